/*
 * Builds a retryWhen handler for a Flowable. Each upstream error passes through apply, and a
 * WKIgnoreException ends the stream at once. Any other error is retried after a delay that grows
 * with each attempt, until maxRetries is used up. After that the error is passed on.
 */
package com.talreto.common.android.lib.network

import com.talreto.common.android.lib.exception.WKIgnoreException
import com.talreto.common.android.lib.util.UtilLog

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function

import java.util.concurrent.TimeUnit

class DefaultFlowableRetryWithDelay(
    private val maxRetries: Int,
    private val retryDelayMillis: Int,
    private val tag: String
) :
    Function<Flowable<Throwable>, Flowable<*>> {

    /**
     * The counter lives on the instance and is only ever incremented, so a reused instance keeps
     * counting across subscriptions.
     */
    private var retryCount: Int = 0

    override fun apply(attempts: Flowable<Throwable>): Flowable<*> {
        return attempts.flatMap {
            UtilLog.d("DefaultFlowableRetryWithDelay", tag, retryCount, maxRetries, retryDelayMillis, it)
            it.printStackTrace()
            // With maxRetries 3 and retryDelayMillis 1000, the waits are 1000, 2000 and 3000 ms,
            // and the fourth error is emitted.
            if (it !is WKIgnoreException) {
                //不是被过滤掉的异常错误的话重试
                if (retryCount++ < maxRetries) Flowable.timer((retryDelayMillis * retryCount).toLong(), TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread()) else Flowable.error(it)
            } else {
                Flowable.error(it)
            }
        }
    }
}
