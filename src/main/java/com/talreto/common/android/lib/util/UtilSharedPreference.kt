/*
 * Backs Kotlin delegated properties with one shared SharedPreferences file. initSharedPreference
 * must run before any property is read or written, because preferences is a lateinit shared by
 * every delegate and an access before it throws. The type of default picks the getter, and the
 * type of the new value picks the setter.
 */
package com.talreto.common.android.lib.util

import android.content.Context
import android.content.SharedPreferences

import kotlin.reflect.KProperty

/**
 * A property delegate on one key of the library's shared preferences file, which
 * initSharedPreference opens. Reads give the default until a value is stored.
 */
class UtilSharedPreference<T>(private val name: String, private val default: T) {

    companion object {
        private lateinit var preferences: SharedPreferences

        fun initSharedPreference(context: Context, name: String) {
            preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
        }
    }

    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = with(preferences) {
        // The dispatch is on default, so a null default or a Float default throws on every read.
        when (default) {
            is Long -> getLong(name, default)
            is Int -> getInt(name, default)
            is Boolean -> getBoolean(name, default)
            is String -> getString(name, default)
            else -> throw IllegalArgumentException("unsupported preference type: $name")
        } as T
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        with(preferences.edit()) {
            when (value) {
                is Long -> putLong(name, value)
                is Int -> putInt(name, value)
                is Boolean -> putBoolean(name, value)
                is String -> putString(name, value)
                else -> throw IllegalArgumentException("unsupported preference type: $name")
            }.apply()
        }
    }
}
