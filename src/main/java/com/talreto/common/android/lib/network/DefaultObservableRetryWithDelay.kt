/*
 * Works like the Flowable version as a retryWhen handler for an Observable. Each error goes
 * through apply. A WKApiException or a WKIgnoreException ends the stream at once. Any other error
 * is retried after a delay of retryDelayMillis times the attempt number, until maxRetries attempts
 * are used.
 */
package com.talreto.common.android.lib.network

import com.talreto.common.android.lib.exception.WKApiException
import com.talreto.common.android.lib.exception.WKIgnoreException
import com.talreto.common.android.lib.util.UtilLog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function

import java.util.concurrent.TimeUnit

class DefaultObservableRetryWithDelay(
    private val maxRetries: Int,
    private val retryDelayMillis: Int,
    private val tag: String
) :
    Function<Observable<Throwable>, Observable<*>> {


    /**
     * The counter is kept per instance and never reset, so one instance's retries are shared by
     * every error it sees.
     */
    private var retryCount: Int = 0

    override fun apply(attempts: Observable<Throwable>): Observable<*> {
        return attempts.flatMap {
            UtilLog.d("DefaultObservableRetryWithDelay", tag, retryCount, maxRetries, retryDelayMillis, it)
            it.printStackTrace()
            // API errors are surfaced right away and use up no retry.
            if (it is WKApiException) {
                Observable.error(it)
            } else {
                // The post-increment compares first and then counts. With maxRetries 2 and a 500
                // ms delay, the waits are 500 and 1000 ms, and the third error is emitted.
                if (it !is WKIgnoreException) {
                    //不是被过滤掉的异常错误的话重试
                    if (retryCount++ < maxRetries) Observable.timer(
                        (retryDelayMillis * retryCount).toLong(), TimeUnit.MILLISECONDS
                    ).observeOn(AndroidSchedulers.mainThread()) else Observable.error(it)
                } else {
                    Observable.error(it)
                }

            }
        }
    }

}
