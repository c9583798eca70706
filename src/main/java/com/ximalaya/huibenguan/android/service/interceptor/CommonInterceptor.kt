/*
 * Reads the provider afresh on each request, so a sign-in or sign-out takes effect from the next
 * request. With no provider set, requests pass through unchanged.
 */
package com.ximalaya.huibenguan.android.service.interceptor

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the common parameters (setParamsProvider) to each request of the app's main client as
 * cookies, after the request's own cookies; a cookie that the request already names keeps the
 * request's value. Cookies, not query or form fields, so that signed request bodies stay as signed.
 */
class CommonInterceptor : Interceptor {
    private var paramsProvider: CommonParamsProvider? = null

    fun setParamsProvider(provider: CommonParamsProvider) {
        paramsProvider = provider
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // A blank Cookie header counts as none, so it is replaced rather than kept.
        val own = request.header("Cookie")?.takeIf { it.isNotBlank() }
        // Cookie names are the text before each '=', trimmed. Example: "a=1; uid=9" gives {a,
        // uid}, so the common uid is dropped and only token is added after the request's own
        // cookies.
        val ownNames = own?.split(';')?.map { it.substringBefore('=').trim() }?.toSet().orEmpty()
        val common = paramsProvider?.getParams().orEmpty().filterKeys { it !in ownNames }
        // Nothing to add, so the original request goes on untouched.
        if (common.isEmpty()) {
            return chain.proceed(request)
        }
        val cookie = (listOfNotNull(own) + common.map { "${it.key}=${it.value}" }).joinToString("; ")
        return chain.proceed(request.newBuilder().header("Cookie", cookie).build())
    }
}
