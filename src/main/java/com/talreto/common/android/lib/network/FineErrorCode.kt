/*
 * Defines the negative failure codes the default retry policies assign and the retry limit they
 * share, a constant three failures exposed through getRetryCount.
 */
package com.talreto.common.android.lib.network

/**
 * Codes the default retry policies give to failures: TIMEOUT for a refused or lost connection;
 * an ExceptionBean with UPGRADE_SUCCESS_VERIFY_FAILED fails at once.
 */
enum class FineErrorCode(val code: Int) {
    TIMEOUT(-1),
    UPGRADE_SUCCESS_VERIFY_FAILED(-2),
}

object FineCommonNetWorkLib {
    private const val RETRY_COUNT = 3

    /**
     * The number of failures after which the default retry policies give up.
     */
    fun getRetryCount(): Int = RETRY_COUNT
}
