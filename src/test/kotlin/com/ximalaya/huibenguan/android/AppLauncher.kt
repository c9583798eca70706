/*
 * Runs the single Robolectric test AppLaunch through JUnitCore from a plain main, so the app
 * starts inside Robolectric with no test runner around it. The test finds the launcher activity
 * from the manifest and starts it. It then runs three seconds of the main looper's clock and
 * prints the visible view tree and any dialog fragments that are showing. main prints the failures
 * and exits with 0 or 1.
 */
package com.ximalaya.huibenguan.android

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app on this machine, where Robolectric is the only Android: the Application from the
 * manifest (MainApplication), then the launcher activity as the launcher starts it; the start-up's
 * delays run, and the screen is printed (views with their ids and texts, and the dialogs shown).
 *   mvn -q test-compile exec:exec@launch
 */
fun main() {
    val result = JUnitCore.runClasses(AppLaunch::class.java)
    // Failures are only printed as their stack traces; nothing rethrows them.
    result.failures.forEach { println(it.trace) }
    // the SDKs' threads (crash report, X5) would keep the JVM alive
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
class AppLaunch {
    @Test
    fun launch() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName) ?: error("no launcher activity")
        // The launch intent's component names the class; asSubclass fails if that class isn't an
        // Activity.
        val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // setup() takes the activity through create, start and resume and makes it visible.
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        // Runs the main looper's tasks that fall due within three seconds of Robolectric's clock,
        // which lets the delayed start-up steps happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        println("application: ${app.javaClass.name}, launcher activity: ${activityClass.name}")
        dump(activity.findViewById(android.R.id.content)!!, 1)
        (activity as? FragmentActivity)?.supportFragmentManager?.fragments?.filterIsInstance<DialogFragment>()?.forEach {
            // A fragment that has no dialog yet is skipped.
            val dialog = it.dialog ?: return@forEach
            if (dialog.isShowing) {
                println("dialog \"${it.tag}\"")
                dump(dialog.window!!.decorView, 1)
            }
        }
    }

    private fun dump(v: View, depth: Int) {
        // An invisible view is left out together with its whole subtree.
        if (v.visibility != View.VISIBLE) return
        // Resource ids carry a non-zero package byte in their top 8 bits. Ids from
        // View.generateViewId don't, and they have no entry name to look up.
        val id = if (v.id != View.NO_ID && v.id ushr 24 != 0) " #" + v.resources.getResourceEntryName(v.id) else ""
        val text = (v as? TextView)?.text?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + v.javaClass.simpleName + id + text)
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }
}
