/*
 * Passes a caught throwable to UtilLog.e, which writes it with its stack trace even outside debug.
 */
package com.talreto.common.android.lib.exception

import com.talreto.common.android.lib.util.UtilLog

object UtilException {
    /**
     * Logs a caught throwable with where it came from, so that it is not lost.
     */
    fun handlerThrowable(tag: String, source: String, throwable: Throwable) {
        UtilLog.e(tag, source, throwable)
    }
}
