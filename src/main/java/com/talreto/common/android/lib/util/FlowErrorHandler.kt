/*
 * Single-method contract for handling a Throwable.
 */
package com.talreto.common.android.lib.util

interface FlowErrorHandler {
    fun handleError(error: Throwable)
}
