/*
 * Drops upload events already seen on the same page. Each event becomes a JSON key built from its
 * key, metaId, manual flag, message type, service id and props, with exploreType removed. A static
 * concurrent map holds, per page name, a map used as a set of these keys. filterDuplicate fills
 * that set and clearCache forgets a page's set. An event with a propsM list is checked entry by
 * entry and trimmed to the new entries; otherwise its single props map decides. Deduplication only
 * runs while the dispatcher's config exists and has it enabled.
 */
package com.ximalaya.ting.android.xmtrace.pagetrace;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ximalaya.ting.android.xmtrace.TraceDispatcher;
import com.ximalaya.ting.android.xmtrace.model.UploadEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EventDeduplicator {
    private static final String[] excludedPages = {"com.ximalaya.ting.android.main.fragment.find.vip.VipFragment",
            "com.ximalaya.ting.android.main.fragment.quality.QualityAlbumFragment"};
    private static ConcurrentHashMap<String, Map<String, String>> eventCache = new ConcurrentHashMap<>();
    private static Gson gson = new GsonBuilder().create();
    private static String lastKey = "";
    private static volatile int version = 0;

    /**
     * Returns null for a null object. It also returns null when serialization throws, because the
     * exception is caught and printed; addIfNew then sees an empty key.
     */
    public static String toJson(Object object) {
        try {
            if (object == null) return null;
            return gson.toJson(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true only when the key was absent, and records it with an empty-string value. A null
     * or empty key counts as not new, so the caller drops that entry or event.
     */
    private static boolean addIfNew(Map<String, String> map, UploadEvent event, Map<String, String> props) {
        String key = EventKey.fromEvent(event, props).toJson();
        if (TextUtils.isEmpty(key)) return false;

        if (map.containsKey(key)) return false;

        map.put(key, "");
        return true;
    }

    /**
     * After this, events on the page pass again as new; null or empty names are ignored.
     */
    public static void clearCache(String pageName) {
        if (TextUtils.isEmpty(pageName)) return;
        eventCache.remove(pageName);
    }

    /**
     * 同一页面内服务、类型、属性等都相同的事件认为是重复事件
     *
     * @return true: 没有重复, false: 事件重复, 应该丢弃
     */
    public static boolean filterDuplicate(String pageName, UploadEvent event) {
        // Events without a page name are never deduplicated.
        if (TextUtils.isEmpty(pageName)) return true;

        if (TraceDispatcher.getInstance().getConfig() != null && TraceDispatcher.getInstance().getConfig().isDeduplicateEnabled()) {
            Map<String, String> map = eventCache.get(pageName);
            if (map == null) {
                // putIfAbsent keeps the map that another thread may have put first.
                Map<String, String> created = new ConcurrentHashMap<>();
                map = eventCache.putIfAbsent(pageName, created);
                if (map == null) map = created;
            }

            if (event.propsM != null && !event.propsM.isEmpty()) {
                int size = event.propsM.size();
                List<UploadEvent.PropsM> result = new ArrayList<>();
                // Each entry gets its own key from the shared event fields plus that entry's
                // props. Because the walk runs backwards, kept entries end up in reverse order.
                // Example: entries A, B, C where only B was seen before gives result [C, A].
                for (int i = size - 1; i >= 0; i--) {
                    UploadEvent.PropsM propsM = event.propsM.get(i);
                    if (addIfNew(map, event, propsM.props)) result.add(propsM);
                }
                // If every entry was a duplicate the whole event is dropped; otherwise the event
                // keeps only the new entries.
                if (result.isEmpty()) return false;

                event.propsM = result;

            } else if (event.props != null) {
                // Reached only when there are no propsM entries; an event with neither propsM nor
                // props falls through and passes.
                return addIfNew(map, event, event.props);
            }
        }
        return true;
    }


    /**
     * Two events count as duplicates exactly when these fields serialize to equal JSON strings.
     */
    static class EventKey {
        public String key;
        public int metaId;
        public Map<String, String> props;
        public boolean manual;
        public int messageType;
        public String serviceId;

        String toJson() {
            return EventDeduplicator.toJson(this);
        }

        static EventKey fromEvent(UploadEvent event, Map<String, String> props) {
            EventKey key = new EventKey();
            key.manual = event.isManual;
            key.key = event.key;
            key.metaId = event.metaId;
            key.messageType = event.mt;
            key.serviceId = event.serviceId;
            // Copying the map keeps the caller's props intact while exploreType is removed, so
            // events differing only in exploreType share a key.
            if (props != null) {
                key.props = new HashMap<>(props);
                // 排除exploreType属性
                key.props.remove("exploreType");
            }
            return key;
        }
    }
}
