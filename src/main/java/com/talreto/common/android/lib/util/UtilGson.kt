/*
 * Wraps a shared Gson instance for JSON parsing and serialising, with reified helpers that build a
 * TypeToken so generic element types survive erasure.
 */
package com.talreto.common.android.lib.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

object UtilGson {

    private val gson = Gson()

    fun <T> fromJson(json: String, clazz: Class<T>): T? = gson.fromJson(json, clazz)

    fun <T> fromJson(json: String, type: Type): T? = gson.fromJson(json, type)

    inline fun <reified T> fromJsonArray(s: String?): List<T>? {
        // A public inline function cannot reach the private gson field, so it creates its own
        // instance.
        val gson = Gson()
        val type = object : TypeToken<List<T>>() {}.type
        return gson.fromJson(s, type)
    }

    fun toJson(src: Any?): String = gson.toJson(src)

    inline fun <reified T> getBean(string: String): T? {
        val type = object : TypeToken<T>() {}.type
        return fromJson(string, type)
    }
}
