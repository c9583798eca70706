/*
 * RxJava 2 extensions for Retrofit calls, meant to be chained. attemptGetResponseBody turns a
 * Response into its body or into a typed exception. retryWhenError resubscribes upstream through
 * handlers built by UtilNetwork. If it is placed after attemptGetResponseBody, those exceptions
 * are what it decides on. composeForApi sets the threading. subscribeEmpty and addTo cover
 * subscribing and disposal.
 */
package com.talreto.common.android.lib.util

import com.talreto.common.android.lib.exception.WKApiException
import com.talreto.common.android.lib.exception.WKApiRetryException
import com.talreto.common.android.lib.exception.WKTokenExpiredException
import com.talreto.common.android.lib.network.ResponseInfo
import com.talreto.common.android.lib.network.UtilNetwork

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

fun <T> Single<T>.composeForApi(doOnSubscribe: () -> Unit = {}): Single<T> {

    // The subscribeOn nearest the source wins, so the source subscribes on io. The outer
    // subscribeOn makes the doOnSubscribe callback run on the main thread. Results and errors then
    // arrive on the main thread.
    return subscribeOn(Schedulers.io())
        .doOnSubscribe { doOnSubscribe() }
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
}

fun <T> Single<Response<T>>.attemptGetResponseBody(): Single<T> {
    // Throwing inside map turns each failure into onError, so the body type T never carries an
    // error.
    return map { response ->
        if (response.isSuccessful) {
            // response.isSuccessful == true -> response.body() != null
            response.body() ?: throw WKApiException(null, "response.body() is null")
        } else {
            // The error body can be read only once, so it is captured as a string and then parsed
            // for both the message and the code.
            val errorString = response.errorBody()?.string()
                ?: throw WKApiException(null, "response.errorBody() is null")
            val statusCode: Int = response.code()
            val errorMsg = UtilNetwork.getErrorMsg(
                code = statusCode,
                body = errorString
            )
            // A 401 becomes WKTokenExpiredException, and no error code is parsed from the body.
            if (statusCode == 401) {
                throw WKTokenExpiredException(statusCode, errorMsg)
            } else {
                val errorCode = UtilNetwork.getErrorCode(body = errorString)
                throw WKApiException(statusCode, errorMsg, errorCode)
            }
        }
    }
}

/**
 * extra is passed on as an empty string when it is null. The Single version allows 3 retries by
 * default, while the Observable version below allows 1.
 */
fun <T> Single<T>.retryWhenError(
    extra: String? = null,
    maxRetries: Int = 3,
    delayMills: Int = 1000,
    autoRetry: Boolean = true
): Single<T> {
    return retryWhen(
        UtilNetwork.generateFlowableRetryWhenHandler(
            extra.orEmpty(),
            maxRetries,
            delayMills,
            autoRetry
        )
    )
}

fun <T> Observable<T>.composeForApi(doOnSubscribe: () -> Unit = {}): Observable<T> {

    return subscribeOn(Schedulers.io())
        .doOnSubscribe { doOnSubscribe() }
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
}

/**
 * Same as the Single version, but it also logs each response, attaches extra to the exceptions it
 * builds, and checks for app-level errors inside successful responses.
 */
fun <T> Observable<Response<T>>.attemptGetResponseBody(extra: String? = null): Observable<T> {
    return map { response ->
        UtilLog.d("UtilRxJava", "-----attemptGetResponse $response")
        if (response.isSuccessful) {
            // response.isSuccessful == true -> response.body() != null
            val result =
                response.body() ?: throw WKApiException(null, "response.body() is null", extra = extra)

            // An HTTP success can still carry an error in ResponseInfo.error. A null error skips
            // this block, and the result is returned.
            if (result is ResponseInfo) {
                UtilLog.d("UtilRxJava", "-----errorInfo ${result.error}")
                result.error?.run {
                    // Error codes map to outcomes: 2046 gives a retry exception, NotLoginError
                    // gives token expiry, LoginWithoutVerifyError passes the result through as a
                    // success, and any other code gives WKApiException.
                    if (this.code == 2046) {
                        // error code 2046 is reported as retryable
                        throw WKApiRetryException(result.statusCode, this.message)

                    } else if (this.code == UtilNetwork.FineLibErrorCode.NotLoginError.code) {
                        throw WKTokenExpiredException(result.statusCode, this.message)
                    } else if (this.code == UtilNetwork.FineLibErrorCode.LoginWithoutVerifyError.code) {
                        return@map result
                    } else {
                        throw WKApiException(result.statusCode, this.message, this.code)
                    }
                }
            }

            return@map result
        } else {
            val errorString = response.errorBody()?.string() ?: throw WKApiException(
                null,
                "response.errorBody() is null", extra = extra
            )
            val statusCode: Int = response.code()
            val errorMsg = UtilNetwork.getErrorMsg(
                code = statusCode,
                body = errorString
            )
            if (statusCode == 401) {
                throw WKTokenExpiredException(statusCode, errorMsg)
            } else {
                val errorCode = UtilNetwork.getErrorCode(body = errorString)
                throw WKApiException(statusCode, errorMsg, errorCode, extra = extra)
            }
        }
    }
}

fun <T> Observable<T>.retryWhenError(
    extra: String? = null,
    maxRetries: Int = 1,
    delayMills: Int = 1000,
    autoRetry: Boolean = true
): Observable<T> {
    return retryWhen(
        UtilNetwork.generateObservableRetryWhenHandler(
            extra.orEmpty(),
            maxRetries,
            delayMills,
            autoRetry
        )
    )
}

/**
 * Supplies empty handlers for all three events, so errors are dropped silently instead of going to
 * RxJava's global error handler.
 */
fun <T> Observable<T>.subscribeEmpty() = subscribe({}, {}, {})

fun Disposable.addTo(compositeDisposable: CompositeDisposable) {
    compositeDisposable.add(this)
}
