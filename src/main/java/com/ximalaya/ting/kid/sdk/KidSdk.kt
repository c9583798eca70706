/*
 * Process-wide singleton holding the application context given to init and handing it to later
 * callers. init must run first: until it does, requireContext and exitAction throw
 * IllegalStateException. The exit action string is built from the stored context's package name,
 * so it differs per app. init and onAppBackground also write log lines under the KidSdk tag.
 */
package com.ximalaya.ting.kid.sdk

import android.content.Context
import com.ximalaya.ting.kid.baseutils.Logger
import com.ximalaya.ting.kid.data.web.env.WebServiceEnv
import com.ximalaya.ting.kid.domain.service.ServiceRegistry

/**
 * The kid SDK's entry for the app: set up after consent with the app's context, its services, its
 * servers and its environment (init), told when the app goes to the background (onAppBackground),
 * and asked for its context and for the action it broadcasts when the reading engine's page closes
 * (requireContext, exitAction).
 */
object KidSdk {
    private const val TAG = "KidSdk"

    private var context: Context? = null

    @JvmStatic
    fun init(context: Context, registry: ServiceRegistry, env: WebServiceEnv, kidEnv: Int) {
        // Keeps the application context instead of the caller's, so an Activity passed to init is
        // not held by this object after it finishes.
        this.context = context.applicationContext
        Logger.log(TAG, "init: servers ${env.url("")}, env $kidEnv")
    }

    /** The app's context; throws before init. */
    @JvmStatic
    fun requireContext(): Context = context ?: throw IllegalStateException("KidSdk.init was not called")

    /** The broadcast action for "the reading engine's page closed", in the app's own namespace. */
    @JvmStatic
    fun exitAction(): String = "${requireContext().packageName}.kid.action.EXIT"

    @JvmStatic
    fun onAppBackground() {
        Logger.log(TAG, "app in background")
    }
}
