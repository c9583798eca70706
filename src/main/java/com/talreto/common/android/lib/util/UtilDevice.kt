/*
 * Reports device and app details: build strings, install checks, tablet detection, the URL-encoded
 * manufacturer, the Android ID and storage totals. The OAID and the manufacturer are kept in
 * object fields, so they last for the process. getManufacturer fills its cache on the first
 * successful call and afterwards returns it without reading Build again.
 */
package com.talreto.common.android.lib.util

import android.app.usage.StorageStatsManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.storage.StorageManager
import android.provider.Settings
import android.text.TextUtils
import androidx.core.content.ContextCompat
import java.net.URLEncoder
import java.util.HashMap

object UtilDevice {
    private const val TAG = "UtilDevice"
    private var mManufacturer: String = ""

    private var mOAID = ""
    var OAID: String
        set(oaid) {
            mOAID = oaid
        }
        get() = mOAID

    fun getDeviceInfo(): String {
        return "${Build.BRAND}/${Build.DEVICE}/${Build.VERSION.RELEASE}"
    }

    fun getDeviceModel(): String {
        return "${Build.BRAND} ${Build.MODEL}(${Build.VERSION.RELEASE})"
    }

    fun getAppVersionInfo(
            versionCode: Int, appVersionName: String, buildType: String, isRelease: Boolean
    ) = StringBuilder().apply {
        append("Version code: v$appVersionName($versionCode)$buildType${if (isRelease) "" else "test env"}")
    }.toString()

    fun isAppInstalled(context: Context, appPackageName: String): Boolean {
        var appInstall = true
        try {
            // A missing package is signalled by NameNotFoundException, which the catch below turns
            // into false.
            if (context.packageManager.getPackageInfo(appPackageName, 0) == null) {
                appInstall = false
            }
        } catch (e: PackageManager.NameNotFoundException) {
            appInstall = false
        }
        return appInstall
    }

    // 屏幕布局尺寸达到 large 及以上即视为平板
    fun isTablet(context: Context): Boolean {
        // Infix and binds tighter than >=, so the masked size class is compared, and both large
        // and xlarge count as tablets.
        return context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    fun getManufacturer(): String {
        if (!TextUtils.isEmpty(mManufacturer)) {
            return mManufacturer
        }
        try {
            val manufacturer = Build.MANUFACTURER
            if (!TextUtils.isEmpty(manufacturer)) {
                // Only a non-empty manufacturer is cached. If it is empty or encoding fails,
                // mManufacturer stays empty and the next call tries again.
                mManufacturer = URLEncoder.encode(manufacturer, "utf-8")
            }
        } catch (_: Exception) {
        }
        return mManufacturer
    }

    fun getAndroidId(context: Context): String? {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    fun getStorageInfo(context: Context): Map<String, String> {
        val storageInfo: MutableMap<String, String> = HashMap(2)
        try {
            val storageStatsManager =
                    ContextCompat.getSystemService(context, StorageStatsManager::class.java)
                            ?: return storageInfo
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val totalBytes = storageStatsManager.getTotalBytes(StorageManager.UUID_DEFAULT)
                val freeBytes = storageStatsManager.getFreeBytes(StorageManager.UUID_DEFAULT)
                // Counts zeros anywhere in the byte total to detect round decimal sizes: six or
                // more zeros selects 1000 per unit, otherwise 1024. For example, 128,000,000,000
                // has nine zeros, so it is divided by 1000 three times to give 128.
                val zeroCount = totalBytes.toString().toCharArray().count { it == '0' }
                val radix = if (zeroCount >= 6) 1000 else 1024
                storageInfo["totalStorage"] =
                        decimalFormat(totalBytes / radix.toDouble() / radix / radix) + " GB"
                storageInfo["freeStorage"] =
                        decimalFormat(freeBytes / radix.toDouble() / radix / radix) + " GB"
            }
        } catch (_: Throwable) {
            // ignore storage
        }
        // The map is empty if the service is missing, the SDK is below O, or a call throws. A
        // throw after the first entry leaves only totalStorage.
        return storageInfo
    }
}
