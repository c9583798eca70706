/*
 * Builds a two-entry map from AccountHolder's current account on every call, or an empty map.
 * CommonInterceptor and CookieUtil merge it into their cookies.
 */
package com.ximalaya.huibenguan.android.service.interceptor

import com.ximalaya.ting.kid.data.web.AccountHolder

/**
 * The parameters that every request to the app's servers carries, so that the servers know who
 * asks: the signed-in user's uid and token, none while nobody is signed in. Read at each request,
 * so a login or logout counts from the next one. Needs the data services (AccountHolder.init).
 */
class CommonParamsProvider {

    fun getParams(): Map<String, String> {
        val basicInfo = AccountHolder.getInstance().getCurrentAccount()?.basicInfo
        val token = basicInfo?.token
        // A null or empty token means no parameters at all, even when a uid is known.
        if (token.isNullOrEmpty()) {
            return emptyMap()
        }
        return mapOf("uid" to basicInfo.uid.toString(), "token" to token)
    }
}
