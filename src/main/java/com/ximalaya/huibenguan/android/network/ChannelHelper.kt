package com.ximalaya.huibenguan.android.network

import com.ximalaya.ting.android.configurecenter.ConfigureCenter

/**
 * Addresses of the app's pages that the config center may move.
 */
object ChannelHelper {

    /** The list of the personal information the app collects: config "AppVersion"/"QMUserInfoListURL", else the built-in page. */
    fun userInfoListUrl(): String =
        ConfigureCenter.getInstance().getString("AppVersion", "QMUserInfoListURL", "https://docs.example/storages/user-info-list.html")
}
