/*
 * Sets the suffix only where the platform supports it, then always runs the lock-file check for
 * that suffix, on every Android version.
 */
package com.ximalaya.huibenguan.android.tool

import android.content.Context
import android.os.Build
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.UtilWebView

/**
 * Gives a secondary process's system WebView its own data directory, next to X5's (from Android 9
 * two processes may not share one), and clears that directory's lock file when a process that died
 * still holds it. Must run before the process creates a WebView.
 */
object WebViewDataDirUtil {
    private const val TAG = "WebViewDataDirUtil"

    @JvmStatic
    fun setDataDirectorySuffix(context: Context, suffix: String) {
        // setDataDirectorySuffix exists only from API 28; older versions go straight to the lock
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                android.webkit.WebView.setDataDirectorySuffix(suffix)
            } catch (e: IllegalStateException) {
                // a WebView of this process already runs on the directory it has
                UtilLog.d(TAG, "setDataDirectorySuffix $suffix: ${e.message}")
            }
        }
        // Runs even when the suffix call failed, since the lock check does not depend on it.
        UtilWebView.tryLockOrRecreateFile(context, suffix)
    }
}
