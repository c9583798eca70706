package com.ximalaya.huibenguan.android.model

/**
 * The device's system bar sizes in px: the status bar on top, the navigation bar at the bottom.
 */
data class DeviceBuildInfo(val top: Int, val bottom: Int)
