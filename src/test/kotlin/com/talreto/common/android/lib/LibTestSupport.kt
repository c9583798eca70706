/*
 * Shared test helpers. initLib sets up the library with the "lib_test" preferences file that the
 * assertions read. idleUntil polls a condition with a deadline.
 */
package com.talreto.common.android.lib

import android.app.Application
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Initialises the library as an app does and returns the application. */
fun initLib(): Application {
    val app = RuntimeEnvironment.getApplication()
    FineLib.initLib(app, "/test", "lib_test", debug = true)
    return app
}

/** Runs the main looper (and waits for other threads) until [done] holds, at most [timeoutMs]. */
fun idleUntil(timeoutMs: Long = 5000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Each round runs the main looper's posted tasks. The 10 ms sleep gives background threads
        // time before the next check.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        // Throws IllegalStateException once the deadline passes with done still false.
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        Thread.sleep(10)
    }
}
