/*
 * Response base with mutable, nullable status and error fields; ErrorInfo pairs an error code with
 * its message, and the code defaults to 0.
 */
package com.talreto.common.android.lib.network

/**
 * Base of response bodies that carry an error beside a successful HTTP status;
 * attemptGetResponseBody turns a non-null error into an exception.
 */
open class ResponseInfo(
    var statusCode: Int? = null,
    var error: ErrorInfo? = null,
) {
    data class ErrorInfo(val code: Int = 0, val message: String = "")
}
