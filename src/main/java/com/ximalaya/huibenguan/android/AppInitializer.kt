/*
 * A start-up hook that is static for Java callers; its debug line appears only while FineLib.DEBUG
 * is set.
 */
package com.ximalaya.huibenguan.android

import com.talreto.common.android.lib.util.UtilLog

/**
 * The app-wide start-up step that needs no consent (MainApplication.onCreate, after the settings
 * store). Everything else waits for consent, so it only marks the start in the debug log.
 */
object AppInitializer {

    @JvmStatic
    fun init() {
        UtilLog.d("AppInitializer", "app start")
    }
}
