/*
 * Returns a new builder on each call, so callers can add their own settings without affecting one
 * another.
 */
package com.ximalaya.huibenguan.android.http

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * Builders for the HTTP clients of the app's side services (log upload, page trace), which run in
 * every process, also before consent: the app's 10 s timeouts, none of the main client's
 * interceptors.
 */
object HttpClientFactory {
    /**
     * The same value applies to connect, read and write; each phase gets 10 s on its own, rather
     * than the whole call.
     */
    private const val TIMEOUT_SECONDS = 10L

    @JvmStatic
    fun newBuilder(): OkHttpClient.Builder = OkHttpClient.Builder()
        .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
}
