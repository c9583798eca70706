/*
 * Times each exchange from just before proceeding until proceed returns the response. The body is
 * not read here, so it stays for the caller.
 */
package com.ximalaya.huibenguan.android.service.interceptor

import com.talreto.common.android.lib.util.UtilLog
import okhttp3.Interceptor
import okhttp3.Response

/**
 * The main client's network interceptor: puts each exchange that goes on the wire (method, URL,
 * status, time taken) in the debug log.
 */
class CommonNetworkInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val start = System.nanoTime()
        val response = chain.proceed(request)
        // Nanoseconds are divided by 1,000,000 and truncated, so a 1.9 ms exchange logs as 1 ms.
        UtilLog.d(TAG, "${request.method} ${request.url} -> ${response.code} (${(System.nanoTime() - start) / 1_000_000} ms)")
        return response
    }

    private companion object {
        const val TAG = "CommonNetworkInterceptor"
    }
}
