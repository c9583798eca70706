/*
 * Lifecycle observer that registers a multiple-permission request launcher on create and
 * unregisters it on destroy. doRequest stores the result callback and launches the request. Before
 * onCreate the launcher is null, so nothing is launched. Results arrive as a map from permission
 * name to a granted flag.
 */
package com.talreto.common.android.lib.util

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

internal class RequestPermissionObserver(private val activityResultRegistry: ActivityResultRegistry) :
    DefaultLifecycleObserver {

    private var requestPermission: ActivityResultLauncher<Array<String>>? = null
    private var onResult: (Map<String, Boolean>) -> Unit = {}

    companion object {
        const val REGISTER_PERMISSION_KEY = "request_permission"
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        requestPermission = activityResultRegistry.register(
            REGISTER_PERMISSION_KEY,
            ActivityResultContracts.RequestMultiplePermissions()
        ) {
            onResult.invoke(it)
        }
    }

    fun doRequest(permissions: Array<String>, onResult: (Map<String, Boolean>) -> Unit) {
        // Only the latest callback is kept; a second request replaces the earlier one's callback.
        this.onResult = onResult
        requestPermission?.launch(permissions)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        requestPermission?.unregister()
        // Removing itself stops further lifecycle callbacks to this observer.
        owner.lifecycle.removeObserver(this)
    }
}
