/*
 * Wraps one shared OkHttpClient and WebServiceEnv in a process-wide instance that init sets and
 * getInstance returns. request is the only call that does I/O, and it runs synchronously on the
 * caller's thread.
 */
package com.ximalaya.ting.kid.data.web.internal.http

import com.ximalaya.ting.kid.data.web.env.WebServiceEnv
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The data layer's HTTP client: the app's OkHttpClient and the web-service environment that the
 * service URLs are built on. The app sets it up once, in `MainApplication.initHttpClient`.
 */
class RequestClient private constructor(private val httpClient: OkHttpClient, val env: WebServiceEnv) {

    fun getHttpClient(): OkHttpClient = httpClient

    /**
     * POSTs [params] as a form to [url] and returns the response body: the servers' JSON envelope,
     * which `ResponseParser` reads. Blocking: call it off the main thread.
     */
    fun request(url: String, params: Map<String, Any>): String {
        // Each value is sent as its toString(), so 5L becomes "5".
        val form = FormBody.Builder().apply { params.forEach { (name, value) -> add(name, value.toString()) } }.build()
        // use closes the response, and a missing body gives "". The status code is not checked, so
        // only a failed call throws (IOException from execute).
        return httpClient.newCall(Request.Builder().url(url).post(form).build()).execute().use { it.body?.string().orEmpty() }
    }

    companion object {
        @Volatile
        private var instance: RequestClient? = null

        @JvmStatic
        fun init(httpClient: OkHttpClient, env: WebServiceEnv) {
            instance = RequestClient(httpClient, env)
        }

        /**
         * Throws IllegalStateException until init has run; create, below, returns this same shared
         * instance, not a new one.
         */
        @JvmStatic
        fun getInstance(): RequestClient = instance ?: throw IllegalStateException("RequestClient.init was not called")

        /** The client for callers that are handed no instance (the config center's signer). */
        @JvmStatic
        fun create(): RequestClient = getInstance()
    }
}
