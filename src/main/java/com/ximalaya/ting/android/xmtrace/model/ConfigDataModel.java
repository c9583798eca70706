/*
 * Holds the server's trace configuration in four static maps keyed by track point id, shared by
 * every thread that reads them. update clears all four and then refills them from one response, so
 * a reader running during update can see empty or partly filled maps.
 */
package com.ximalaya.ting.android.xmtrace.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The trace configuration from the trace server: the exposure track points that get trace ids,
 * the click track points with the exposure each one shares its id with, and the track points kept
 * as sources with their attributes.
 */
public class ConfigDataModel {
    public static final Map<Integer, Boolean> traceMetaIdMap = new ConcurrentHashMap<>();
    public static final Map<Integer, Boolean> clickMetaIdMap = new ConcurrentHashMap<>();
    public static final Map<Integer, Integer> traceClickIdMap = new ConcurrentHashMap<>();
    public static final Map<Integer, ResouceModel> gResoucesMap = new ConcurrentHashMap<>();

    /**
     * Replaces the configuration with the server's:
     * {"exposures":[id,...], "clicks":{"clickId":exposureId,...}, "resources":{"id":["attr",...],...}}.
     */
    public static void update(JSONObject json) {
        traceMetaIdMap.clear();
        clickMetaIdMap.clear();
        traceClickIdMap.clear();
        gResoucesMap.clear();
        JSONArray exposures = json.optJSONArray("exposures");
        // A missing section leaves its map empty; optInt reads a non-numeric exposure entry as 0.
        for (int i = 0; exposures != null && i < exposures.length(); i++) {
            traceMetaIdMap.put(exposures.optInt(i), Boolean.TRUE);
        }
        JSONObject clicks = json.optJSONObject("clicks");
        // A non-numeric key makes parseInt throw out of update, after the maps were already
        // cleared.
        for (Iterator<String> it = clicks == null ? null : clicks.keys(); it != null && it.hasNext(); ) {
            String key = it.next();
            clickMetaIdMap.put(Integer.parseInt(key), Boolean.TRUE);
            // For example, "clicks":{"12":5} gives clickMetaIdMap 12→true and traceClickIdMap
            // 12→5; a non-numeric value is read as 0.
            traceClickIdMap.put(Integer.parseInt(key), clicks.optInt(key));
        }
        JSONObject resources = json.optJSONObject("resources");
        for (Iterator<String> it = resources == null ? null : resources.keys(); it != null && it.hasNext(); ) {
            String key = it.next();
            ResouceModel model = new ResouceModel();
            model.metaId = Integer.parseInt(key);
            model.attrs = new ArrayList<>();
            // A resource whose value is not an array gets an empty attrs list.
            JSONArray attrs = resources.optJSONArray(key);
            for (int i = 0; attrs != null && i < attrs.length(); i++) {
                model.attrs.add(attrs.optString(i));
            }
            gResoucesMap.put(model.metaId, model);
        }
    }
}
