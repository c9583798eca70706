/*
 * Makes a new UrlBuilder on each call, from the environment that the shared RequestClient holds at
 * that moment.
 */
package com.ximalaya.huibenguan.android.service

import com.ximalaya.ting.kid.data.web.internal.UrlBuilder
import com.ximalaya.ting.kid.data.web.internal.http.RequestClient

/**
 * The data services' URLs, on the environment that [RequestClient] was set up with.
 */
object ApiConfigFactory {

    @JvmStatic
    fun create(): UrlBuilder = UrlBuilder(RequestClient.getInstance().env)
}
