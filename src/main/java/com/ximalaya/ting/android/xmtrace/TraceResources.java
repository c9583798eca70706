package com.ximalaya.ting.android.xmtrace;

/**
 * The trace library's view-tag keys (its R.id in a Gradle build). View.setTag(int, Object) takes
 * only application ids (top byte at least 0x02); these use the package byte 0x7E, which the app's
 * own resources (0x7F) don't use, so they meet no other tag key.
 */
public final class TraceResources {

    public static final class TraceIds {
        public static final int trace_id_key_for_fragment_status = 0x7E0F0001;
        public static final int trace_mark_view_is_page_root_view = 0x7E0F0002;
        public static final int trace_id_key_for_page_traceid = 0x7E0F0003;
        public static final int trace_id_key_for_mark = 0x7E0F0004;
        public static final int trace_id_key_bind_page_data_bundle = 0x7E0F0005;
    }
}
