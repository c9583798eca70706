/*
 * Contract for handling business error data and turning an HTTP code into text.
 */
package com.talreto.common.android.lib.util

interface BusinessErrorHandler {
    fun handleBusinessError(data: Any?)

    fun handleHttpError(code: Int): String
}
