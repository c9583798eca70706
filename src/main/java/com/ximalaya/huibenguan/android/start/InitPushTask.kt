/*
 * Runs as a plain Runnable whose only act is one debug line naming the package, so running it any
 * number of times has no other effect.
 */
package com.ximalaya.huibenguan.android.start

import android.content.Context
import com.talreto.common.android.lib.util.UtilLog

/**
 * Sets push up after consent. Push is a service that this build has no provider for (a plain
 * stand-in, see the README), so the task only says in the debug log that push is off.
 */
class InitPushTask(private val context: Context) : Runnable {

    override fun run() {
        UtilLog.d("InitPushTask", "push is off in this build (${context.packageName})")
    }
}
