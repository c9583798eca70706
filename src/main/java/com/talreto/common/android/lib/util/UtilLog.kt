/*
 * Writes log lines through android.util.Log; every message is built by join, and debug and verbose
 * output are skipped before join runs when debug is off.
 */
package com.talreto.common.android.lib.util

import android.os.Bundle
import android.util.Log

import com.talreto.common.android.lib.FineLib

/**
 * The library's logger: d and v log only while FineLib.DEBUG is set, e always logs. The values
 * after the tag are joined with spaces; a Throwable is written with its stack trace.
 */
object UtilLog {
    fun d(tag: String, vararg msg: Any?) {
        if (FineLib.DEBUG) Log.d(tag, join(msg))
    }

    fun v(tag: String, vararg msg: Any?) {
        if (FineLib.DEBUG) Log.v(tag, join(msg))
    }

    fun e(tag: String, vararg msg: Any?) {
        Log.e(tag, join(msg))
    }

    /**
     * Bundle.get is deprecated in favour of typed getters, but it lets values of any type be
     * printed.
     */
    @Suppress("DEPRECATION")
    fun printBundle(tag: String, bundle: Bundle?) {
        // A null bundle logs the text null, because the single null value reaches join and is
        // turned into a string.
        d(tag, bundle?.keySet()?.joinToString(", ", "Bundle{", "}") { "$it=${bundle.get(it)}" })
    }

    private fun join(msg: Array<out Any?>): String =
        msg.joinToString(" ") { if (it is Throwable) Log.getStackTraceString(it) else it.toString() }
}
