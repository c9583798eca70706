/*
 * Publishes connectivity as a LiveData<Boolean>. When it gets its first active observer, it posts
 * a snapshot from activeNetworkInfo. It then registers a callback that posts true when a network
 * becomes available and false when one is lost. On API 24 and up it follows the default network;
 * on API 22–23 it follows any cellular or Wi‑Fi network. Below API 22 only the snapshot is posted.
 * postValue is used because the callbacks do not run on the main thread.
 */
package com.talreto.common.android.lib.network

import android.annotation.TargetApi
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.os.Build

import androidx.lifecycle.LiveData

import com.talreto.common.android.lib.util.UtilLog

class ConnectionLiveData(val context: Context) : LiveData<Boolean>() {
    //region variables
    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Keeps the most recent callback so onInactive can unregister it; each
     * getConnectivityManagerCallback call replaces it.
     */
    private var connectivityManagerCallback: ConnectivityManager.NetworkCallback? = null
    //endregion

    //region lifecycle management

    override fun onActive() {
        super.onActive()
        // Posting a snapshot first gives observers a value before the system reports any network
        // event.
        updateConnection()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(getConnectivityManagerCallback())
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            lollipopNetworkAvailableRequest()
        }
    }

    override fun onInactive() {
        super.onInactive()
        // The field is not cleared after unregistering; the next onActive builds and stores a new
        // callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            connectivityManagerCallback?.let {
                connectivityManager.unregisterNetworkCallback(it)
            }
        }
    }

    //endregion

    //region methods
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private fun lollipopNetworkAvailableRequest() {
        val builder = NetworkRequest.Builder()
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        connectivityManager.registerNetworkCallback(builder.build(), getConnectivityManagerCallback())
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private fun getConnectivityManagerCallback(): ConnectivityManager.NetworkCallback {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Both callers sit behind the same SDK check, so this branch is not reached from
            // within the class.
            throw IllegalAccessError("Should not happened")
        }
        val connectivityManagerCallback = object : ConnectivityManager.NetworkCallback() {

            override fun onAvailable(network: Network) {
                UtilLog.d(TAG, "-------onAvailable $network ")
                postValue(true)

            }

            override fun onLost(network: Network) {
                UtilLog.d(TAG, "-------onLost $network")
                postValue(false)
            }


        }
        this.connectivityManagerCallback = connectivityManagerCallback

        return connectivityManagerCallback

    }

    private fun updateConnection() {
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        // A missing active network counts as disconnected, so the posted value is never null.
        val isConnected = activeNetwork?.isConnected == true
        postValue(isConnected)
    }


    //endregion
    companion object {
        const val TAG = "ConnectionLiveData"
    }
}
