/*
 * Stand-in for the vendor's config-center SDK (com.ximalaya.ting.android.configurecenter, not
 * served). It fetches a group's values from the config server (POST /config/group on the app's
 * server, signed through the app's ISignatureCreator), keeps the last values of each group in the
 * app's preferences, and answers getString / getJson from them.
 */
package com.ximalaya.ting.android.configurecenter

import android.content.Context
import android.content.SharedPreferences
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

class ConfigureCenter private constructor() {

    /** What the SDK needs from the app. */
    interface ISignatureCreator {
        fun getHttpClient(): OkHttpClient
        fun getBaseUrl(): String
        fun createSignature(params: Map<String, String>): String
    }

    fun interface ConfigureCallback {
        /** After an update: whether the group's values changed. */
        fun onConfigureChanged(changed: Boolean)
    }

    private val groups = ConcurrentHashMap<String, JSONObject>()
    private val callbacks = CopyOnWriteArrayList<ConfigureCallback>()
    private val worker = Executors.newSingleThreadExecutor { Thread(it, "configure-center").apply { isDaemon = true } }
    private var environment = 1
    private var signer: ISignatureCreator? = null
    private var preferences: SharedPreferences? = null

    fun switchEnvironment(context: Context, environment: Int) {
        this.environment = environment
    }

    /** Loads the values kept from the last updates. */
    fun init(context: Context, signer: ISignatureCreator) {
        this.signer = signer
        val kept = context.getSharedPreferences("configure_center", Context.MODE_PRIVATE)
        preferences = kept
        kept.all.forEach { (group, text) -> groups[group] = JSONObject(text as String) }
    }

    fun registerConfigureCallback(callback: ConfigureCallback) {
        callbacks.add(callback)
    }

    /** Fetches [group] in the background; the callbacks hear whether it changed. */
    fun update(context: Context, group: String) {
        val signer = signer ?: throw IllegalStateException("ConfigureCenter.init was not called")
        worker.execute {
            val changed = try {
                val params = mapOf("group" to group, "env" to environment.toString(), "ts" to System.currentTimeMillis().toString())
                val form = FormBody.Builder().apply {
                    params.forEach { (k, v) -> add(k, v) }
                    add("signature", signer.createSignature(params))
                }.build()
                val request = Request.Builder().url(signer.getBaseUrl().trimEnd('/') + "/config/group").post(form).build()
                val reply = signer.getHttpClient().newCall(request).execute().use { JSONObject(it.body?.string().orEmpty()) }
                if (reply.optInt("ret", -1) != 0) throw IllegalStateException(reply.optString("msg"))
                val items = reply.getJSONObject("data").getJSONObject("items")
                val before = groups.put(group, items)
                preferences?.edit()?.putString(group, items.toString())?.apply()
                before?.toString() != items.toString()
            } catch (e: Exception) {
                false
            }
            callbacks.forEach { it.onConfigureChanged(changed) }
        }
    }

    /** The value of [key] in [group] as text, or [default] when there is none. */
    fun getString(group: String, key: String, default: String): String =
        groups[group]?.opt(key)?.toString() ?: default

    /** The value of [key] in [group] as a JSON object, or null when it is none. */
    fun getJson(group: String, key: String): JSONObject? = when (val value = groups[group]?.opt(key)) {
        is JSONObject -> value
        is String -> try { JSONObject(value) } catch (e: Exception) { null }
        else -> null
    }

    companion object {
        private val INSTANCE = ConfigureCenter()

        @JvmStatic
        fun getInstance(): ConfigureCenter = INSTANCE
    }
}
