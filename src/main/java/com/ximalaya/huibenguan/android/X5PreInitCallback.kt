/*
 * Receives the start-up callbacks of the X5 web engine and only writes them to the debug log,
 * which appears while FineLib.DEBUG is set; nothing here waits on them or reacts to them.
 */
package com.ximalaya.huibenguan.android

import com.talreto.common.android.lib.util.UtilLog
import com.tencent.smtt.sdk.QbSdk

/**
 * X5's start-up report (QbSdk.initX5Environment): whether the X5 core loaded; when it did not, the
 * web pages run on the system WebView.
 */
class X5PreInitCallback : QbSdk.PreInitCallback {

    override fun onCoreInitFinished() {
        UtilLog.d(TAG, "X5 core init finished")
    }

    override fun onViewInitFinished(isX5: Boolean) {
        UtilLog.d(TAG, "X5 view init finished, X5 core in use: $isX5")
    }

    private companion object {
        const val TAG = "X5PreInitCallback"
    }
}
