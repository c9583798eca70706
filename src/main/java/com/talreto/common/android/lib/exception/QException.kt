/*
 * Base exception carrying a response code, message, error code and title, of which only errMsg can
 * be read from outside.
 */
package com.talreto.common.android.lib.exception

open class QException(
    private val responseCode: Int? = null,
    val errMsg: String,
    private val errorCode: Int? = null,
    private val errTitle: String? = null,
) : Exception() {


    /**
     * The superclass is built with no message, so getMessage() gives null; the details appear only
     * here and in errMsg.
     */
    override fun toString(): String {
        return "QException(responseCode=$responseCode, errMsg='$errMsg', errorCode=$errorCode, errTitle=$errTitle)"
    }
}
