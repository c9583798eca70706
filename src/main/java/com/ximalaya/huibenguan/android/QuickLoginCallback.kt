/*
 * Records the outcome of the quick-login SDK's init in one process-wide flag that any thread can
 * read; only this class's callbacks can change it.
 */
package com.ximalaya.huibenguan.android

import com.talreto.common.android.lib.util.UtilLog
import com.ximalaya.ting.android.quicklogin.QuickLoginInitCallback

/**
 * The quick-login SDK's init result (MainApplication.initQuickLogin). [inited] is what
 * MainApplication.isInited() tells: one-key login is offered only once the SDK is ready, else the
 * SMS login page opens.
 */
class QuickLoginCallback : QuickLoginInitCallback {

    override fun onInitSuccess() {
        inited = true
    }

    override fun onInitFailed(code: Int, message: String?) {
        inited = false
        UtilLog.d("QuickLoginCallback", "quick login init failed: $code $message")
    }

    companion object {
        /**
         * Volatile, so a read on another thread sees the value from the latest callback.
         */
        @Volatile
        var inited = false
            private set
    }
}
