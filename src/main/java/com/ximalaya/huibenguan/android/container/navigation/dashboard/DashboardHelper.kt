package com.ximalaya.huibenguan.android.container.navigation.dashboard

/**
 * The dashboard's start-up switch, set by MainApplication before consent (init(true)) and read by
 * the dashboard.
 */
object DashboardHelper {
    var enabled = false
        private set

    @JvmStatic
    fun init(enabled: Boolean) {
        this.enabled = enabled
    }
}
