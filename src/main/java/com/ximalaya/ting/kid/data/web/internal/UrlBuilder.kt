/*
 * Each URL is the environment's base URL plus one fixed path; a trailing slash on the base is
 * dropped, so a single slash separates the two.
 */
package com.ximalaya.ting.kid.data.web.internal

import com.ximalaya.ting.kid.data.web.env.WebServiceEnv

/**
 * The URLs of the data services (punch-in, account, token), on the web-service environment.
 */
class UrlBuilder(private val env: WebServiceEnv) {

    fun getPunchInfoUrl(): String = env.url("/punch/info")

    fun getAccountInfoUrl(): String = env.url("/account/info")

    fun getLogoutUrl(): String = env.url("/account/logout")

    fun getTokenUrl(): String = env.url("/token/resolve")
}
