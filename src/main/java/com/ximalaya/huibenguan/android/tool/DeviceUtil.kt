/*
 * Reads the id and the version straight from the system on each call. A preferences file serves
 * only as the store for a generated id.
 */
package com.ximalaya.huibenguan.android.tool

import android.content.Context
import com.talreto.common.android.lib.util.UtilDevice
import java.util.UUID

/**
 * The device and app facts that the app's servers are told (page trace, common cookies).
 */
object DeviceUtil {
    private const val PREFERENCES = "device_util"
    private const val KEY_DEVICE_ID = "device_id"

    /**
     * The Android id; on a device without one, a random id made once and kept in the app's
     * preferences, so that the servers see one device across launches.
     */
    @JvmStatic
    fun getDeviceId(context: Context): String {
        // A null or empty Android id falls through to the stored id.
        UtilDevice.getAndroidId(context)?.takeIf { it.isNotEmpty() }?.let { return it }
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        // The id is made on first need and stored, so later calls find it and return the same
        // value.
        return preferences.getString(KEY_DEVICE_ID, null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString(KEY_DEVICE_ID, it).apply() }
    }

    /** The app's version name from its manifest ("" when it has none). */
    @JvmStatic
    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
