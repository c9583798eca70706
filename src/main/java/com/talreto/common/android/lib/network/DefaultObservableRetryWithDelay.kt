package com.talreto.common.android.lib.network

import com.talreto.common.android.lib.exception.WKApiException
import com.talreto.common.android.lib.exception.WKIgnoreException
import com.talreto.common.android.lib.util.UtilLog

import io.reactivex.a.b.a_2
import io.reactivex.b.h
import io.reactivex.k

import java.util.concurrent.TimeUnit

class DefaultObservableRetryWithDelay(
    private val maxRetries: Int,
    private val retryDelayMillis: Int,
    private val tag: String
) :
    h<k<Throwable>, k<*>> {


    private var retryCount: Int = 0

    override fun apply(attempts: k<Throwable>): k<*> {
        return attempts.flatMap {
            UtilLog.d("DefaultObservableRetryWithDelay", tag, retryCount, maxRetries, retryDelayMillis, it)
            it.printStackTrace()
            // API errors and WKIgnoreException are passed on without a retry or a delay.
            if (it is WKApiException) {
                k.error(it)
            } else {
                if (it !is WKIgnoreException) {
                    //不是被过滤掉的异常错误的话重试
                    if (retryCount++ < maxRetries) k.timer(
                        (retryDelayMillis * retryCount).toLong(), TimeUnit.MILLISECONDS
                    ).observeOn(a_2.a()) else k.error(it)
                } else {
                    k.error(it)
                }

            }
        }
    }

}
