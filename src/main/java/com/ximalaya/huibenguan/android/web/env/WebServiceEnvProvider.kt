/*
 * Lazily creates one shared provider. Each provideWebServiceEnv call reads the base URL again and
 * wraps it in a new WebServiceEnv, so a changed property applies from the next call.
 */
package com.ximalaya.huibenguan.android.web.env

import android.content.Context
import com.ximalaya.ting.kid.data.web.env.WebServiceEnv

/**
 * Builds the app's web-service environment. The base URL is a setting: the system property
 * [SERVER_URL_PROPERTY] (the stand-in server's address, see the README).
 */
class WebServiceEnvProvider private constructor() {

    fun provideWebServiceEnv(): WebServiceEnv = WebServiceEnv(serverUrl())

    companion object {
        const val SERVER_URL_PROPERTY = "app.server.url"
        private const val DEFAULT_SERVER_URL = "http://localhost:8787"

        @Volatile
        private var instance: WebServiceEnvProvider? = null

        @JvmStatic
        fun getInstance(context: Context): WebServiceEnvProvider =
            instance ?: synchronized(this) {
                // Checked again under the lock, so two threads racing on first use still get one
                // instance.
                instance ?: WebServiceEnvProvider().also { instance = it }
            }

        /** The base URL of the app's servers, from the setting. */
        @JvmStatic
        fun serverUrl(): String = System.getProperty(SERVER_URL_PROPERTY) ?: DEFAULT_SERVER_URL
    }
}
