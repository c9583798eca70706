/*
 * Plain fields that Gson serializes by name when uploadPending sends a batch, so renaming a field
 * renames its JSON key; null fields are left out.
 */
package com.ximalaya.ting.android.xmtrace.model;

import java.util.List;
import java.util.Map;

/** One trace event as it is uploaded, with the page trace ids it carries. */
public class UploadEvent {
    public String key;
    public int metaId;
    /** The message type. */
    public int mt;
    public String serviceId;
    public boolean isManual;
    public Map<String, String> props;
    /** Several property sets that share this event's other fields (one per item shown, say). */
    public List<PropsM> propsM;
    public String ubtPrevTraceId;
    public String ubtTraceId;
    public List<UbtSourceModel> ubtSource;

    /**
     * Each entry has its own props and its own ubtTraceId.
     */
    public static class PropsM {
        public Map<String, String> props;
        public String ubtTraceId;
    }
}
