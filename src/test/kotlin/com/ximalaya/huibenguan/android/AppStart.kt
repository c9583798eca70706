/*
 * Helpers that the launch tests share to set up stored state and drive the app's start under
 * Robolectric. Tests call agreed and signIn first to store consent and an account, then launch to
 * start MainActivity and run its delays. idle, idleUntil and nextStarted advance the main looper
 * and read what the app started, and console captures printed output. The Application is read anew
 * on every use, so it is always the one Robolectric made for the current test.
 */
package com.ximalaya.huibenguan.android

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.ximalaya.huibenguan.android.container.usercenter.login.UserLoginHelper
import com.ximalaya.huibenguan.android.model.Store
import com.ximalaya.huibenguan.android.tool.ClickGuard
import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.server.StandInServer

/**
 * "Start the app" for tests. Robolectric creates the Application of the manifest (MainApplication)
 * for each test, as Android does at a process start; these start the launcher activity and run the
 * main looper through the start-up's delays.
 */
object AppStart {
    /**
     * A getter rather than a stored value: each test gets a new Application, so a cached one would
     * belong to an earlier test.
     */
    val app: MainApplication get() = ApplicationProvider.getApplicationContext()

    /** The launcher's intent for MainActivity. */
    fun launcherIntent(): Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    /**
     * A start with consent stored: MainApplication.onCreate's consent-gated start-up (the same list
     * as initSdkAfterPolicy) runs, as it would for a launch after the user agreed.
     */
    fun agreed() {
        // Set first, so the start-up runs with consent already stored.
        Store.Login.agreePolicy = true
        app.initSdkAfterPolicy()
    }

    /**
     * A signed-in user [uid], stored as a login stores it (after [agreed]); the stand-in [server]
     * knows the account's token, so the user API answers with the user's profile ("user<uid>").
     */
    fun signIn(server: StandInServer, uid: Long) {
        // For uid 7 the token is "t7": the server maps it to 7, and the saved account carries the
        // same token.
        server.tokens["t$uid"] = uid
        UserLoginHelper.saveAccount(LoginInfoModelNew().apply { this.uid = uid; token = "t$uid"; mobileMask = "138****0000" })
    }

    /**
     * The launcher starts MainActivity with [intent]; its 500 ms policy check runs. The tap guard
     * starts with no tap, as in a new process (Robolectric's clock starts again in each test).
     */
    fun launch(intent: Intent = launcherIntent()): ActivityController<MainActivity> {
        // lastClickTime is a static long reached by reflection; -500 puts the last tap before the
        // start of the restarted clock.
        ClickGuard::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, -500L)
        // 600 ms covers the 500 ms check with time to spare.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { idle(600) }
    }

    /** Runs the main looper's tasks due within [ms] of the clock. */
    fun idle(ms: Long = 0) {
        // Advances Robolectric's clock by ms and runs whatever falls due; 0 runs only the tasks
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    /** Idles until [condition] holds: answers from the servers come through background threads. */
    fun idleUntil(condition: () -> Boolean) {
        // A real-time limit of 10 s, because the fake clock alone can't tell when the background
        // threads are done.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            // Each turn moves the fake clock 10 ms and sleeps 5 ms of real time, so background
            // threads get to post their answers to the looper.
            idle(10)
            Thread.sleep(5)
        }
    }

    /** The next activity the app started: it must be a [type]. */
    fun <T : Activity> nextStarted(type: Class<T>): Intent {
        var intent: Intent? = null
        // nextStartedActivity takes the intent off the queue, so it is kept in intent at the
        // moment it appears.
        idleUntil { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        assertEquals(type.name, intent!!.component!!.className)
        return intent!!
    }

    /** Starts the next activity the app started, as Android would: it must be a [type]. */
    fun <T : Activity> startNext(type: Class<T>): T = Robolectric.buildActivity(type, nextStarted(type)).setup().get()

    /** What the stand-in servers print while [block] runs (the passport prints the SMS codes it sends). */
    fun console(block: () -> Unit): String {
        val console = ByteArrayOutputStream()
        val out = System.out
        // Autoflush is on, so each println reaches the buffer at once.
        System.setOut(PrintStream(console, true))
        try {
            block()
        } finally {
            System.setOut(out)
        }
        return console.toString()
    }
}
