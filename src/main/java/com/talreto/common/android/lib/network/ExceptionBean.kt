/*
 * Failure data for the retry policies: an exception carrying a business code, and a mutable record
 * of one failed attempt.
 */
package com.talreto.common.android.lib.network

/**
 * An error with a business code, which the default retry policies match against.
 */
class ExceptionBean(val code: Int, message: String? = null) : Exception(message)

/**
 * What a retry policy knows of one failed attempt.
 */
class ErrorCodeBean {
    var errorThrowable: Throwable? = null
    var retryCount: Int = 0
    var errorCode: Int? = null
}
