/*
 * Stand-in for Umeng's page analytics (com.umeng.analytics.MobclickAgent), an analytics service that
 * is not served here. A plain stand-in: it records nothing.
 */
package com.umeng.analytics;

public class MobclickAgent {
    public enum PageMode { AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL }

    public static void setPageCollectionMode(PageMode mode) {
    }
}
