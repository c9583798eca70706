package com.ximalaya.ting.android.xmtrace;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ximalaya.ting.android.xmtrace.pagetrace.PageTraceManager;
import com.ximalaya.ting.android.xmtrace.utils.IdentityUtils;

import java.util.HashMap;
import java.util.Map;

public class AutoTraceHelper {

    /**
     * 给Fragment的根部View贴上对应的pageKey和是否render标记
     * @return pageKey
     */
    static String attachFragmentPageKey(Fragment fragment, boolean isShown) {
        String pageKey = IdentityUtils.getIdentity(fragment);
        saveTraceMap(fragment.getView(), pageKey, isShown);
        return pageKey;
    }

    /**
     * Merges into the map already tagged on the view rather than replacing it. An empty pageKey
     * keeps the previous one, while isShown is always overwritten as "1" or "0".
     */
    static void saveTraceMap(View view, String pageKey, boolean isShown) {
        if (view == null)
            return;

        Map<String, String> data = getTraceMap(view);
        if (data == null)
            data = new HashMap<>();
        if (!TextUtils.isEmpty(pageKey))
            data.put("pageKey", pageKey);
        data.put("isShown", isShown ? "1": "0");
        view.setTag(R.id.trace_id_key_for_fragment_status, data);
    }

    public static Map<String, String> getTraceMap(View view) {
        if (view == null)
            return null;

        Object tag = view.getTag(R.id.trace_id_key_for_fragment_status);
        // Ignores a tag of another type and treats it as absent.
        if (tag instanceof Map) {
            return (Map<String, String>) tag;
        }

        return null;
    }

    static boolean isPageShown(View view) {
        Map<String, String> traceMap = getTraceMap(view);
        if (traceMap == null)
            return false;

        if (TextUtils.equals("1", traceMap.get("isShown")))
            return true;

        return false;
    }

    static boolean isPageRootView(View view) {
        if (view == null)
            return false;

        // The tag, when set, must be a Boolean, or the cast throws.
        Object obj = view.getTag(R.id.trace_mark_view_is_page_root_view);
        if (obj != null)
            return (boolean) obj;

        return false;
    }


    public static class DataWrap {
        /**
         * Marks a wrap with no position. The constructor always overwrites this default.
         */
        public static final int INVALID_INDEX = -1000;
        private int index = INVALID_INDEX;
        private Object data;

        public DataWrap(int index, Object data) {
            this.index = index;
            this.data = data;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }
    }

    public interface IDataProvider {
        Object getData();

        String getModuleType();

        Object getModule();
    }

    /**
     * 为View绑定所属页面的traceId信息
     */
    public static boolean bindPageTraceId(View view, PageTraceManager.PageInfo pageInfo) {
        view.setTag(R.id.trace_id_key_for_page_traceid, pageInfo);
        return true;
    }

    /**
     * 获取View的所属页面traceId
     */
    public static PageTraceManager.PageInfo getPageTraceId(View view) {
        Object obj = view.getTag(R.id.trace_id_key_for_page_traceid);
        if (obj instanceof PageTraceManager.PageInfo)
            return (PageTraceManager.PageInfo) obj;
        return null;
    }

    /**
     * Returns null unless the page is marked as shown, even if a pageKey is stored.
     */
    public static String getPageKey(View view) {
        Map<String, String> traceMap = getTraceMap(view);
        if (traceMap != null && TextUtils.equals("1", traceMap.get("isShown"))) {
            return traceMap.get("pageKey");
        }
        return null;
    }

    public static String getMark(View view) {
        if (view == null)
            return null;

        Object mark = view.getTag(R.id.trace_id_key_for_mark);

        if (mark instanceof String)
            return mark.toString();

        return null;
    }

    /**
     * Stores a shallow copy, so later changes to the caller's bundle do not show up in the view
     * tag. A null bundle leaves any earlier tag in place.
     */
    public static void bindFragmentData(Fragment fragment, Bundle data) {
        if (data != null) {
            View view = fragment.getView();
            if (view == null) return;
            view.setTag(R.id.trace_id_key_bind_page_data_bundle, data.clone());
        }
    }

    public static void bindActivityData(Activity activity, Bundle data) {
        if (data != null) {
            // Binds to the window's root view, so every view in the activity shares this data.
            View view = activity.getWindow().getDecorView().getRootView();
            if (view == null) return;
            view.setTag(R.id.trace_id_key_bind_page_data_bundle, data.clone());
        }
    }
}
