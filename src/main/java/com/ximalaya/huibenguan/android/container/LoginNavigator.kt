/*
 * Entry points to LoginActivity that Java can call as static methods; every overload ends in one
 * startActivity, with the bundle put into the intent's extras.
 */
package com.ximalaya.huibenguan.android.container

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.ximalaya.huibenguan.android.base.BaseActivity
import com.ximalaya.huibenguan.android.container.usercenter.LoginActivity

/**
 * Opens the SMS login page. The bundle is the page's arguments: "need_back_btn" (Boolean),
 * "bind_phone" (Int: 1 log in, 2 bind a phone), "arg.biz_key" (the passport's key for the bind or
 * the risk check) and "verify_risk" (Boolean).
 */
object LoginNavigator {

    @JvmStatic
    fun openLoginPage(activity: Activity) = openLoginPage(activity, Bundle())

    @JvmStatic
    fun openLoginPage(activity: Activity, bundle: Bundle) {
        activity.startActivity(Intent(activity, LoginActivity::class.java).putExtras(bundle))
    }

    /** The next login step from a login page (a phone to bind, or risk control). */
    @JvmStatic
    fun start(activity: BaseActivity, bundle: Bundle) = openLoginPage(activity, bundle)
}
