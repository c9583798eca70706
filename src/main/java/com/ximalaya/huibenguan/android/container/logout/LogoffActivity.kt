/*
 * Shows the logoff screen inside its own head bar. Back only finishes this activity. Submit calls
 * MainApplication.logoutSdk with true and does nothing else here.
 */
package com.ximalaya.huibenguan.android.container.logout

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ximalaya.huibenguan.android.MainApplication
import com.ximalaya.huibenguan.android.base.BaseActivity
import com.ximalaya.jinjinread.android.R

/**
 * Account deletion (logoff): what deleting the account means, and the request to do it. The app's
 * account service offers no deletion of its own: the request signs the account out as the logout
 * does (its session ends at the account server, the app's store is cleared and the app starts
 * again at MainActivity).
 */
class LogoffActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // true keeps the content clear of the system bars; initWindow is not called on this
        // screen.
        setContentLayout(R.layout.activity_logoff, true)
        // The lookups with !! require the layout to hold these ids; a missing one throws during
        // creation.
        findViewById<TextView>(R.id.headTitle)!!.setText(R.string.logoff_title)
        findViewById<View>(R.id.backBtn)!!.setOnClickListener { finish() }
        findViewById<View>(R.id.logoffSubmitBtn)!!.setOnClickListener {
            MainApplication.instance.logoutSdk(true)
        }
    }

    companion object {
        /** A null activity starts nothing. */
        fun start(activity: Activity?) {
            activity?.startActivity(Intent(activity, LogoffActivity::class.java))
        }
    }
}
