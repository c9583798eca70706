/*
 * Stand-in for Umeng's analytics set-up (com.umeng.commonsdk.UMConfigure), an analytics service that
 * is not served here. A plain stand-in: it collects and sends nothing.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    /** Before consent: only the key and channel are taken; nothing is collected. */
    public static void preInit(Context context, String appKey, String channel) {
    }

    /** After consent: the analytics would start here. */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
