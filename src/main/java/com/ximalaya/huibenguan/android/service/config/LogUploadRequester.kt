/*
 * Both uploads share post. It adds the optional app version and file name as query parameters to a
 * path on the web-service base, sends the body as plain text and reads the JSON answer.
 * expendInquiry is a separate hook that supplies the device fields of the log heads.
 */
package com.ximalaya.huibenguan.android.service.config

import android.content.Context
import android.os.Build
import com.ximalaya.huibenguan.android.web.env.WebServiceEnvProvider
import com.ximalaya.ting.android.xmlog.action.IExpendInquiry
import java.io.File
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Sends the structured log to the log server: sync log lines as they come, and whole log files.
 * Each call blocks; it returns true when the server took the logs (`ret` 0).
 */
class LogUploadRequester(private val context: Context, private val client: OkHttpClient) {

    fun uploadSyncLogs(lines: List<String>, appVersion: String?): Boolean =
        post("/xmlog/sync", appVersion, null, lines.joinToString("").toRequestBody(TEXT))

    fun uploadLogFile(file: File, appVersion: String?): Boolean =
        post("/xmlog/file", appVersion, file.name, file.asRequestBody(TEXT))

    private fun post(path: String, appVersion: String?, name: String?, body: RequestBody): Boolean {
        val url = WebServiceEnvProvider.getInstance(context).provideWebServiceEnv().url(path).toHttpUrl().newBuilder()
            .apply { appVersion?.let { addQueryParameter("appVersion", it) } }
            .apply { name?.let { addQueryParameter("name", it) } }
            .build()
        return try {
            client.newCall(Request.Builder().url(url).post(body).build()).execute().use {
                // True only for a 2xx status whose JSON body has ret 0. A missing ret reads as -1,
                // and a body that is not JSON throws into the catch below.
                it.isSuccessful && JSONObject(it.body!!.string()).optInt("ret", -1) == 0
            }
        } catch (e: Exception) {
            false
        }
    }

    companion object {
        private val TEXT = "text/plain; charset=utf-8".toMediaType()

        /** The common parameters of every log head: the platform and the device. */
        @JvmField
        val expendInquiry = IExpendInquiry { _, _ ->
            mapOf<String, Any>("platform" to "android", "osVersion" to Build.VERSION.RELEASE, "model" to Build.MODEL)
        }
    }
}
