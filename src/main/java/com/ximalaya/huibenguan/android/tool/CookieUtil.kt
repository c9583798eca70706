/*
 * Makes a fresh params provider on each call, so the cookies follow whoever is signed in at that
 * moment.
 */
package com.ximalaya.huibenguan.android.tool

import android.content.Context
import com.ximalaya.huibenguan.android.service.interceptor.CommonParamsProvider

/**
 * The cookies that requests of the app's side services (the DNS cache) carry: the common
 * parameters (who is signed in, see CommonParamsProvider), the device id and the app version, as
 * one Cookie header value ("name=value; name=value").
 */
object CookieUtil {

    @JvmStatic
    fun getCommonCookies(context: Context): String {
        // Map plus lets the device entries win on a clashing key. With nobody signed in, only
        // deviceId and version remain.
        val cookies = CommonParamsProvider().getParams() +
            mapOf("deviceId" to DeviceUtil.getDeviceId(context), "version" to DeviceUtil.getVersionName(context))
        return cookies.entries.joinToString("; ") { "${it.key}=${it.value}" }
    }
}
