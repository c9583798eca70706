/*
 * Wraps a suspend call that returns a Retrofit Response into a Flow of its body, run on
 * Dispatchers.IO, with helper operators for retry, errors, each value and completion. Two
 * file-level handlers are shared by every flow: the business handler changes how failed HTTP codes
 * are mapped and sees each body, and the error handler is called from doOnError.
 */
package com.talreto.common.android.lib.util

import com.talreto.common.android.lib.exception.QApiException
import com.talreto.common.android.lib.exception.QException
import com.talreto.common.android.lib.network.UtilNetwork
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.retryWhen
import retrofit2.Response

private var businessHandler: BusinessErrorHandler? = null
private var errorHandler: FlowErrorHandler? = null

/**
 * 发起请求
 */
fun <T> getFlow(request: suspend () -> Response<T>?): Flow<T> {
    // flowOn affects only the upstream, so the request and the body mapping run on IO while the
    // collector keeps its own context.
    return flow {
        val response: Response<T>? = request()
        response ?: throw QException(errMsg = "response is null")
        emit(response)
    }.attemptGetResponseBody()
        .flowOn(Dispatchers.IO)
}

/**
 * 异常捕获
 */
private fun catchException(e: Throwable) {
    // Errors thrown by the global handler are only printed, so they cannot replace the original
    // error.
    try {
        errorHandler?.handleError(e)
    } catch (t: Throwable) {
        t.printStackTrace()
    }
    e.printStackTrace()
}

/**
 * 重试
 * @param num 重试次数
 * @param delay 重试间隔时间
 */
fun <T> Flow<T>.doRetry(num: Int = 1, delay: Long = 1000): Flow<T> {
    return this.retryWhen { cause, attempt ->
        delay((attempt + 1) * delay)
        // attempt starts at 0, so num 1 allows one retry and num 0 allows none.
        attempt < num
    }
}

/**
 * 错误捕获
 */
fun <T> Flow<T>.doOnError(bloc: (e: Throwable) -> Unit): Flow<T> {
    // catch sees only upstream errors; after bloc the flow completes without rethrowing.
    return this.catch { e ->
        bloc(e)
        catchException(e)
    }
}


fun <T> Flow<T>.doOnNext(bloc: suspend (value: T) -> Unit): Flow<T> {
    return this.onEach {
        bloc(it)
    }
}

fun <T> Flow<T>.doOnComplete(bloc: () -> Unit): Flow<T> {
    return this.onCompletion {
        bloc()
    }
}

fun setErrorHandler(handler: FlowErrorHandler) {
    errorHandler = handler
}

fun setBusinessErrorHandler(handler: BusinessErrorHandler) {
    businessHandler = handler
}

/**
 * 取出响应体，请求失败或响应体为空时抛出 QApiException
 */
fun <T> Flow<Response<T>>.attemptGetResponseBody(): Flow<T> {
    return map { value ->
        if (!value.isSuccessful) {
            val httpCode = value.code()
            if (businessHandler != null) {
                // The error body is not read here; the message comes only from the handler, or is
                // empty if it returns null.
                throw QApiException(httpCode, businessHandler?.handleHttpError(httpCode) ?: "")
            } else {
                val error = value.errorBody()?.string()
                    ?: throw QApiException(errMsg = "response.errorBody() is null")

                val errorMsg = UtilNetwork.getErrorMsg(httpCode, error)
                val errorCode = UtilNetwork.getErrorCode(error)
                throw QApiException(httpCode, errorMsg, errorCode)
            }
        }
        val body = value.body() ?: throw QApiException(errMsg = "response.body() is null")
        // Called for every successful body before it is emitted.
        businessHandler?.handleBusinessError(body)
        body
    }
}
