/*
 * A plain record of one event: the constructor wraps metaId in a new TrackEvent, serviceId and
 * properties are fixed, and trackEvent stays public and replaceable.
 */
package com.ximalaya.ting.android.xmtrace.model;

import java.util.Map;

/** A trace event as it is recorded: its service, its track point and its properties. */
public class Event {

    public static class TrackEvent {
        public int metaId;
    }

    public TrackEvent trackEvent;
    private final String serviceId;
    private final Map<String, Object> properties;

    public Event(String serviceId, int metaId, Map<String, Object> properties) {
        this.serviceId = serviceId;
        this.trackEvent = new TrackEvent();
        this.trackEvent.metaId = metaId;
        // The map is kept as passed, so later changes to it show through getProperties.
        this.properties = properties;
    }

    public String getServiceId() {
        return serviceId;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}
