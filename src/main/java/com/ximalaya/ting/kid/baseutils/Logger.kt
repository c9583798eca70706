/*
 * Writes every message to logcat at debug level, with no build or flag check.
 */
package com.ximalaya.ting.kid.baseutils

import android.util.Log

/**
 * The data layer's debug log.
 */
object Logger {

    @JvmStatic
    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
