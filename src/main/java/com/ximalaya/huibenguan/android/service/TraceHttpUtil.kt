/*
 * Builds each URL from the web-service base at call time plus the given query parameters. It runs
 * the request synchronously on the caller's thread and returns the body text of a 2xx answer.
 */
package com.ximalaya.huibenguan.android.service

import android.content.Context
import com.ximalaya.huibenguan.android.web.env.WebServiceEnvProvider
import com.ximalaya.ting.android.xmtrace.ITraceHttp
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** The trace library's HTTP access: its requests go to the app's server with the app's OkHttpClient. */
class TraceHttpUtil(private val context: Context, private val client: OkHttpClient) : ITraceHttp {

    override fun get(path: String, params: Map<String, String>): String? =
        call(Request.Builder().url(url(path, params)).build())

    override fun postJson(path: String, params: Map<String, String>, json: String): String? =
        call(Request.Builder().url(url(path, params)).post(json.toRequestBody(JSON)).build())

    /**
     * The environment is fetched again on each call, so a changed server setting applies to the
     * next request. A malformed resulting URL throws here, outside call's catch.
     */
    private fun url(path: String, params: Map<String, String>): HttpUrl =
        WebServiceEnvProvider.getInstance(context).provideWebServiceEnv().url(path).toHttpUrl().newBuilder()
            .apply { params.forEach { (key, value) -> addQueryParameter(key, value) } }
            .build()

    private fun call(request: Request): String? = try {
        // A non-2xx status, a missing body and any exception all give null, so callers cannot tell
        // them apart; use closes the response in every case.
        client.newCall(request).execute().use { if (it.isSuccessful) it.body?.string() else null }
    } catch (e: Exception) {
        null
    }

    companion object {
        private val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
