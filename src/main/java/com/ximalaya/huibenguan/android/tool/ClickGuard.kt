/*
 * One timestamp is shared by the whole app, so a tap on one button also blocks a tap on another
 * within the interval.
 */
package com.ximalaya.huibenguan.android.tool

import android.os.SystemClock

/**
 * Drops taps that come too soon after the last accepted one, so that a double tap does one thing.
 */
object ClickGuard {
    private const val MIN_INTERVAL_MS = 500L

    /** Starts one interval back, so the first tap is always accepted. */
    private var lastClickTime = -MIN_INTERVAL_MS

    /**
     * True when this tap comes within 500 ms of the last accepted one: the caller drops it. An
     * accepted tap starts a new interval; a dropped one does not.
     */
    @JvmStatic
    fun isFastClick(): Boolean {
        // elapsedRealtime does not jump when the wall clock is changed, so a clock change can
        // neither skip nor stretch the interval.
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return true
        }
        lastClickTime = now
        return false
    }
}
