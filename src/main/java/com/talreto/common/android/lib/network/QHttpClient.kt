/*
 * Keeps one shared OkHttp client and a Retrofit instance built on it, together with a shared
 * header map and interceptor list that feed them. Callers set the base URL, headers and
 * interceptors first, then call initClient, which builds the OkHttp client and wraps it in
 * Retrofit with RxJava2 call adapters and a Gson converter. Headers are read on every request, so
 * changes to them apply right away. Base URL and interceptor changes only apply when the clients
 * are rebuilt. The get and post helpers call the OkHttp client directly and return null or skip
 * the call if it has not been built.
 */
package com.talreto.common.android.lib.network

import com.talreto.common.android.lib.FineLib
import com.talreto.common.android.lib.util.UtilLog
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.Callback
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object QHttpClient {

    private const val TAG = "QHttpClient"

    private const val USER_AGENT = "User-Agent"
    private const val COOKIE = "Cookie"
    private var apiBaseUrl: String = ""
    private val mAddHeaders = ConcurrentHashMap<String, String>()
    private val mInterceptors = CopyOnWriteArrayList<Interceptor>()
    /**
     * Only the Retrofit converter uses this; the post helpers serialize with a plain Gson(), so
     * Date values in their maps do not use this pattern.
     */
    private val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").create()
    private val MEDIA_TYPE_JSON: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
    /**
     * Assigned only inside createHttpClient, so it stays null until initClient runs.
     */
    private var mHttpClient: OkHttpClient? = null
    private var mRetrofitClient: Retrofit? = null

    /**
     * Without forceInstance, the call does nothing once Retrofit exists. Passing true rebuilds
     * both clients, and that is the only way base URL or interceptor changes made after the first
     * build take effect.
     */
    fun initClient(forceInstance: Boolean = false) {
        if (!forceInstance
            && null != mRetrofitClient
        ) return
        UtilLog.d(
            TAG,
            "-----initClient forceInstance " + forceInstance
        )
        mRetrofitClient = createRetrofit()
    }

    /**
     * Both getters throw instead of returning null when initClient has not run yet.
     */
    fun getRetrofit(): Retrofit {
        if (null == mRetrofitClient) {
            throw NullPointerException("Retrofit is not init")
        }
        return mRetrofitClient!!
    }

    fun getHttpClient(): OkHttpClient {
        if (null == mHttpClient) {
            throw NullPointerException("QHttpClient is not init")
        }
        return mHttpClient!!
    }

    /**
     * Blocks the calling thread. Query parameters come from splitUrl, and the caller owns the
     * returned Response and must close it.
     */
    @Throws(IOException::class)
    fun getSync(url: String, map: Map<String, Any>?): Response? {
        val request = Request.Builder()
            .url(splitUrl(url, map))
        return mHttpClient?.newCall(request.build())?.execute()
    }

    fun getAsync(url: String, map: Map<String, Any>?, callback: Callback) {
        val request = Request.Builder()
            .url(splitUrl(url, map))
        mHttpClient?.newCall(request.build())?.enqueue(callback)
    }

    /**
     * A non-empty map is sent as a JSON object body. A null or empty map sends a zero-length body
     * that is still labelled as JSON.
     */
    fun postSync(url: String, map: Map<String, Any>?): Response? {
        val request = Request.Builder()
            .url(url)
        if (map == null || map.isEmpty()) {
            val body = "".toRequestBody(MEDIA_TYPE_JSON)
            request.post(body)
        } else {
            val body = Gson().toJson(map).toRequestBody(MEDIA_TYPE_JSON)
            request.post(body)
        }
        return mHttpClient?.newCall(request.build())?.execute()
    }

    fun postAsync(url: String, map: Map<String, Any>?, callback: Callback) {
        val request = Request.Builder()
            .url(url)
        if (map == null || map.isEmpty()) {
            val body = "".toRequestBody(MEDIA_TYPE_JSON)
            request.post(body)
        } else {
            val body = Gson().toJson(map).toRequestBody(MEDIA_TYPE_JSON)
            request.post(body)
        }
        mHttpClient?.newCall(request.build())?.enqueue(callback)
    }

    /**
     * Lets the caller build the request. Shared headers and interceptors still apply because they
     * live on the client.
     */
    fun postAsync(request: Request.Builder, callback: Callback) {
        mHttpClient?.newCall(request.build())?.enqueue(callback)
    }

    fun splitUrl(url: String, map: Map<String, Any>?): String {
        if (map == null || map.isEmpty()) return url
        // Keys and values are URL-encoded, e.g. "u" with {a=1, b=x&y} gives "u?a=1&b=x%26y".
        val sb = StringBuilder()
        for ((key, value) in map) {
            sb.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(value.toString(), "UTF-8"))
            sb.append("&")
        }
        // Drops the "&" left after the last pair; the early return guarantees at least one pair
        // exists.
        sb.deleteCharAt(sb.length - 1)
        return "$url?$sb"
    }

    /**
     * An existing value for the same key is overwritten, because the map holds one value per key.
     */
    fun addHeader(headKey: String, headValue: String): QHttpClient {
        mAddHeaders[headKey] = headValue
        return this
    }

    fun addHeaders(map: Map<String, String>): QHttpClient {
        mAddHeaders.putAll(map)
        return this
    }

    fun removeHeader(headKey: String): QHttpClient {
        mAddHeaders.remove(headKey)
        return this
    }

    fun removeAllHeaders(): QHttpClient {
        mAddHeaders.clear()
        return this
    }

    fun replaceHeader(headKey: String, headValue: String): QHttpClient {
        if (mAddHeaders.containsKey(headKey)) {
            mAddHeaders.remove(headKey)
        }
        mAddHeaders[headKey] = headValue
        return this
    }

    /**
     * Also clears User-Agent and Cookie unless the new map contains them.
     */
    fun replaceHeaders(map: Map<String, String>): QHttpClient {
        mAddHeaders.clear()
        mAddHeaders.putAll(map)
        return this

    }

    fun setApiBaseUrl(url: String): QHttpClient {
        apiBaseUrl = url
        return this
    }

    fun getApiBaseUrl(): String {
        return apiBaseUrl
    }

    fun getUserAgent(): String? {
        return mAddHeaders[USER_AGENT]
    }

    fun getCookie(): String? {
        return mAddHeaders[COOKIE]
    }

    fun getHeader(headKey: String): String? {
        return mAddHeaders[headKey]
    }

    /**
     * Returns the live map rather than a copy, so the caller sees later changes.
     */
    fun getHeaders(): Map<String, String> {
        return mAddHeaders
    }

    /**
     * Interceptors are copied into the builder only in createHttpClient, so additions after
     * initClient need initClient(true).
     */
    fun addInterceptor(interceptor: Interceptor): QHttpClient {
        mInterceptors.add(interceptor)
        return this
    }

    fun addInterceptors(addInterceptors: List<Interceptor>): QHttpClient {
        mInterceptors.addAll(addInterceptors)
        return this
    }

    fun removeInterceptor(interceptor: Interceptor): QHttpClient {
        mInterceptors.remove(interceptor)
        return this
    }

    fun removeAllInterceptor(): QHttpClient {
        mInterceptors.clear()
        return this
    }

    private fun createHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        // Added first, so the logging and custom interceptors see requests that already carry the
        // shared headers.
        builder.addInterceptor(Interceptor { chain ->
            val originRequest = chain.request()
            val newBuilder = originRequest.newBuilder()
            for (entry in mAddHeaders.entries) {
                // A configured User-Agent replaces the default one instead of being appended
                if (entry.key == USER_AGENT) {
                    newBuilder.removeHeader(USER_AGENT)
                }
                // addHeader appends, so a header the request already has, other than User-Agent,
                // is sent twice with both values.
                newBuilder.addHeader(entry.key, entry.value)
            }
            chain.proceed(newBuilder.build())
        })
        // In debug builds, full request and response bodies are written to the log.
        if (FineLib.DEBUG) {
            val logInterceptor = HttpLoggingInterceptor { message ->
                UtilLog.v(
                    "OkHttp",
                    message
                )
            }
            logInterceptor.level = HttpLoggingInterceptor.Level.BODY
            builder.addInterceptor(logInterceptor)
        }
        for (interceptor in mInterceptors) {
            builder.addInterceptor(interceptor)
        }
        // Stored so that the helpers and getHttpClient use the same client as Retrofit.
        mHttpClient = builder.build()
        return mHttpClient!!
    }

    private fun createRetrofit(): Retrofit {
        val builder = Retrofit.Builder()
            .baseUrl(apiBaseUrl)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(createHttpClient())
        return builder.build()
    }

}
