package com.ximalaya.ting.kid.data.web.internal.http

import com.ximalaya.ting.kid.data.web.env.WebServiceEnv
import okhttp3.OkHttpClient

/**
 * The data layer's HTTP client: the app's OkHttpClient and the web-service environment that the
 * service URLs are built on. The app sets it up once, in `MainApplication.initHttpClient`.
 */
class RequestClient private constructor(private val httpClient: OkHttpClient, val env: WebServiceEnv) {

    fun getHttpClient(): OkHttpClient = httpClient

    companion object {
        @Volatile
        private var instance: RequestClient? = null

        @JvmStatic
        fun init(httpClient: OkHttpClient, env: WebServiceEnv) {
            instance = RequestClient(httpClient, env)
        }

        @JvmStatic
        fun getInstance(): RequestClient = instance ?: throw IllegalStateException("RequestClient.init was not called")
    }
}
