/*
 * An empty start-up hook: init ignores its flag and sets nothing up, so calling it never has any
 * effect.
 */
package com.ximalaya.huibenguan.android.container.navigation.dashboard

/**
 * The dashboard's start-up hook, called by MainApplication before consent (init(true)). The
 * dashboard (NavigationActivity) needs nothing set up ahead, so it does nothing.
 */
object DashboardHelper {

    @JvmStatic
    fun init(enabled: Boolean) {
    }
}
