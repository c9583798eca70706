package com.talreto.common.android.lib.network

import com.talreto.common.android.lib.exception.WKIgnoreException
import com.talreto.common.android.lib.util.UtilLog

import io.reactivex.a.b.a_2
import io.reactivex.b.h
import io.reactivex.e_2

import java.util.concurrent.TimeUnit

class DefaultFlowableRetryWithDelay(
    private val maxRetries: Int,
    private val retryDelayMillis: Int,
    private val tag: String
) :
    h<e_2<Throwable>, e_2<*>> {

    /**
     * Kept per instance and never reset, so maxRetries caps every retry made through one instance.
     */
    private var retryCount: Int = 0

    override fun apply(attempts: e_2<Throwable>): e_2<*> {
        return attempts.a {
            UtilLog.d("DefaultFlowableRetryWithDelay", tag, retryCount, maxRetries, retryDelayMillis, it)
            it.printStackTrace()
            if (it !is WKIgnoreException) {
                //不是被过滤掉的异常错误的话重试
                if (retryCount++ < maxRetries) e_2.a((retryDelayMillis * retryCount).toLong(), TimeUnit.MILLISECONDS)
                    .a(a_2.a()) else e_2.a(it)
            } else {
                e_2.a(it)
            }
        }
    }
}
