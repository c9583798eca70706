/*
 * Stand-in for Umeng's page analytics (com.umeng.analytics.MobclickAgent), an analytics service that
 * is not served here. A plain stand-in: it keeps the page-collection mode and records nothing.
 */
package com.umeng.analytics;

public class MobclickAgent {
    public enum PageMode { AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL }

    private static PageMode pageMode = PageMode.AUTO;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }
}
