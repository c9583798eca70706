/*
 * Holds the application context that init stores; checkUpdate takes its absence to mean setup has
 * not run and returns without a word.
 */
package com.ximalaya.huibenguan.android.offline

import android.content.Context
import com.talreto.common.android.lib.util.UtilLog

/**
 * The offline packages of the web pages: set up once after consent (init), and checked for updates
 * each time the app comes to the foreground (checkUpdate; not before init). This build ships no
 * offline package and its servers offer none, so a check finds nothing to fetch and says so in the
 * debug log.
 */
object OfflineManager {
    private const val TAG = "OfflineManager"
    private var context: Context? = null

    @JvmStatic
    fun init(context: Context) {
        // Keeps the application context, not the caller's, so a passed activity is not held for
        // the object's lifetime.
        this.context = context.applicationContext
    }

    @JvmStatic
    fun checkUpdate() {
        if (context == null) {
            return
        }
        UtilLog.d(TAG, "checkUpdate: no offline package offered")
    }
}
