/*
 * Logcat echo for logs, switched on by init from the app's debuggable flag. The flag is volatile,
 * so logging threads see it once init has run. Before init, or in a non-debuggable build, onLog
 * does nothing.
 */
package com.ximalaya.ting.android.xmlog.debug;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.android.xmlog.manager.XmLogConfig;

/**
 * In a debuggable app, echoes every log (its content with the head's common parameters) to
 * logcat under the tag XmLogDebug.
 */
public class LogDebugger {

    private static volatile boolean enabled;

    public static void init(Context context, XmLogConfig config) {
        enabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void onLog(XmLogger.Builder builder) {
        if (enabled && builder != null) {
            android.util.Log.d("XmLogDebug", builder.getType() + "/" + builder.getSubType() + " " + builder.getDebugLog());
        }
    }
}
