package com.talreto.common.android.lib.exception

/**
 * An API error: an HTTP error status, or an error code in a successful body. The Observable retry
 * policy (DefaultObservableRetryWithDelay) passes it on without a retry.
 */
open class WKApiException(
    responseCode: Int? = null,
    errMsg: String,
    errorCode: Int? = null,
    val extra: String? = null,
) : QApiException(responseCode, errMsg, errorCode)

/**
 * HTTP 401, or a "not logged in" error code in the body.
 */
class WKTokenExpiredException(statusCode: Int?, msg: String) : WKApiException(statusCode, msg)

/**
 * An error the server marks as worth another try (error code 2046); it is not a WKApiException,
 * so the retry policies retry it.
 */
class WKApiRetryException(statusCode: Int?, msg: String) : QException(statusCode, msg)

/**
 * An error that the retry policies pass on without a retry.
 */
class WKIgnoreException : Exception()
