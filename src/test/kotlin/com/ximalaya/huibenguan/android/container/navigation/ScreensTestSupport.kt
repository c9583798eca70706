/*
 * Shared steps for the screen tests: reach a logged-in dashboard the way the app does, then open
 * pages from it and read their texts.
 */
package com.ximalaya.huibenguan.android.container.navigation

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import com.ximalaya.huibenguan.android.AppStart.agreed
import com.ximalaya.huibenguan.android.AppStart.idleUntil
import com.ximalaya.huibenguan.android.AppStart.launch
import com.ximalaya.huibenguan.android.AppStart.nextStarted
import com.ximalaya.huibenguan.android.AppStart.signIn
import com.ximalaya.huibenguan.android.AppStart.startNext
import com.ximalaya.huibenguan.android.model.StoreManager
import com.ximalaya.jinjinread.android.R
import standin.server.StandInServer

/** User [uid]'s dashboard, reached from the app's start: consent stored, a logged-in launch, the profile loaded. */
fun dashboard(server: StandInServer, uid: Long = 42): NavigationActivity {
    // Consent and a signed-in account must be in place before launch. The launcher then goes to
    // the dashboard and not to the login page.
    agreed()
    signIn(server, uid)
    launch()
    return startNext(NavigationActivity::class.java).also { idleUntil { StoreManager.userInfo().value != null } }
}

/** Taps the dashboard's row titled [title] and starts the page it opens, a [type]. */
fun <T : Activity> NavigationActivity.openRow(title: Int, type: Class<T>): T {
    // Every child of homeRows is cast to TextView, and first() throws when no row has that title.
    findViewById<ViewGroup>(R.id.homeRows)!!.children.first { (it as TextView).text == getString(title) }.performClick()
    return startNext(type)
}

/** Taps the view [id] of this page; the intent of the page it opens must be a [type]. */
fun <T : Activity> Activity.tap(id: Int, type: Class<T>): Intent {
    // Returns the intent only, leaving the caller to build the page if it needs one.
    findViewById<View>(id)!!.performClick()
    return nextStarted(type)
}

fun Activity.text(id: Int): String = findViewById<TextView>(id)!!.text.toString()

/** The value shown on the row [id] (layout about_item). */
fun Activity.rowValue(id: Int): String = findViewById<View>(id)!!.findViewById<TextView>(R.id.itemValue)!!.text.toString()
