/*
 * Runtime permission helpers: requesting through RequestPermissionObserver on the main thread,
 * reading the result map, checking grants and rationale state, and opening the app's settings
 * page. requestPermission gives the observer the activity's ActivityResultRegistry and adds it to
 * the lifecycle before calling doRequest.
 */
package com.talreto.common.android.lib.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

/**
 * 在主线程通过 RequestPermissionObserver 申请权限
 */
fun requestPermission(
    activity: FragmentActivity?,
    permissions: Array<String>,
    onResult: Map<@JvmSuppressWildcards String, @JvmSuppressWildcards Boolean>.() -> Unit
) {
    // An empty list or a null activity returns without calling onResult, so callers waiting on it
    // get no callback.
    if (permissions.isEmpty()) return
    activity ?: return
    val doRequest = {
        val activityResultRegistry = activity.activityResultRegistry
        RequestPermissionObserver(activityResultRegistry).also {
            activity.lifecycle.addObserver(it)
        }.doRequest(permissions, onResult = onResult)
    }
    // Lifecycle observers must be added on the main thread, so calls from other threads are posted
    // to the main looper and run later.
    if (Looper.getMainLooper() == Looper.myLooper()) {
        doRequest()
    } else {
        Handler(Looper.getMainLooper()).post {
            doRequest()
        }
    }
}


/**
 * 校验全部权限授予授予了,
 */
fun Map<String,Boolean>?.isGrantAll(): Boolean {
    // A null or empty map yields true, so no results count as all granted; the first false value
    // returns false at once.
    this?.entries.orEmpty()
        .forEach {
            if (!it.value) {
                return false
            }
        }
    return true
}

/**
 * 判断某些权限是否是永久的授权.也就是拒绝了授权后,是否还能申请权限，false 表示可以，true 表示不可以
 */
fun somePermissionPermanentlyDenied(activity: Activity, vararg permissions: String): Boolean {
    // Returns true at the first permission with no rationale to show; the platform also reports no
    // rationale before the first request, so the answer means permanent denial only after a
    // denial.
    permissions.forEach { permission ->
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            return true
        }
    }
    return false
}

/**
 * 判断某些权限是否获取
 */
fun hasPermission(context: Context, vararg permissions: String): Boolean {
    // Unlike isGrantAll, an empty list gives false here; otherwise every permission must be
    // PERMISSION_GRANTED.
    if (permissions.isEmpty()) {
        return false
    }
    permissions.forEach { permission ->
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            return false
        }
    }
    return true
}



/**
 * 跳到权限设置页
 */
fun goPermissionSetting(activity: Activity) {
    // The data URI has the form package:packageName, which selects this app's details page.
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        .setData(Uri.fromParts("package", activity.packageName, null))
    activity.startActivity(intent)
}
