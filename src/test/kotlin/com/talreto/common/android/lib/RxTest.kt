/*
 * Tests the RxJava retry policies and the response-unwrapping and scheduling extensions. setUp
 * sends the computation scheduler to a TestScheduler, so retry delays pass only when the clock is
 * advanced, and runs main-thread work inline on the trampoline; tearDown undoes both. failing()
 * counts each subscription, so every retry shows as one more. The counter is per test instance and
 * adds up across all counted streams in a test, while Single and Flowable sources built directly
 * are not counted.
 */
package com.talreto.common.android.lib

import android.os.Looper
import com.talreto.common.android.lib.exception.QException
import com.talreto.common.android.lib.exception.WKApiException
import com.talreto.common.android.lib.exception.WKApiRetryException
import com.talreto.common.android.lib.exception.WKIgnoreException
import com.talreto.common.android.lib.exception.WKTokenExpiredException
import com.talreto.common.android.lib.network.DefaultFlowableRetryWithDelay
import com.talreto.common.android.lib.network.DefaultObservableRetryWithDelay
import com.talreto.common.android.lib.network.ExceptionBean
import com.talreto.common.android.lib.network.FineErrorCode
import com.talreto.common.android.lib.network.ResponseInfo
import com.talreto.common.android.lib.network.UtilNetwork
import com.talreto.common.android.lib.util.addTo
import com.talreto.common.android.lib.util.attemptGetResponseBody
import com.talreto.common.android.lib.util.composeForApi
import com.talreto.common.android.lib.util.retryWhenError
import com.talreto.common.android.lib.util.subscribeEmpty
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Response
import java.io.IOException
import java.net.ConnectException
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RxTest {
    private val clock = TestScheduler()
    private var subscriptions = 0

    /**
     * Minimal ResponseInfo: status 200 and no error by default. An ErrorInfo models a business
     * error inside a successful HTTP response.
     */
    class Body(statusCode: Int? = 200, error: ErrorInfo? = null) : ResponseInfo(statusCode, error)

    @Before
    fun setUp() {
        initLib()
        /**
         * Timed retry operators run on the computation scheduler by default. Routing it to clock
         * makes their waits pass only through advanceTimeBy.
         */
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    /**
     * defer runs the block again on every resubscription, so the count is the first attempt plus
     * each retry.
     */
    private fun failing(error: Throwable) = Observable.defer { subscriptions++; Observable.error<Int>(error) }

    private fun error(code: Int, body: String) = Response.error<Body>(code, body.toResponseBody())

    @Test
    fun backoffPolicyWaitsTwoThenFourSecondsThenFails() {
        // Backoff for code "1001": the first retry comes at 2 s and the second 4 s later, at 6 s.
        // So at 5 s the count is still 2, it reaches 3 at 6 s, and then the error passes on.
        val test = failing(ExceptionBean(1001)).retryWhen(UtilNetwork.generateObservableRetryWhenHandler("1001", 0, 1, true)).test()
        clock.advanceTimeBy(2, TimeUnit.SECONDS)
        assertEquals(2, subscriptions)
        clock.advanceTimeBy(3, TimeUnit.SECONDS)
        assertEquals(2, subscriptions)
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        assertEquals(3, subscriptions)
        test.assertError(ExceptionBean::class.java)
    }

    @Test
    fun exhaustedConnectionRetriesFailWithTheConnectException() {
        // All three policies retry a ConnectException twice before failing. By 6 s every stream
        // has failed, and the 6 counted subscriptions are 2 Observables × (1 + 2 retries); the
        // Single is not counted.
        val backoff = failing(ConnectException()).retryWhen(UtilNetwork.generateObservableRetryWhenHandler("", 0, 1, true)).test()
        val singleBackoff = Single.error<Int>(ConnectException()).retryWhenError().test()
        val observableFixed = failing(ConnectException()).retryWhenError(delayMills = 500, autoRetry = false).test()
        clock.advanceTimeBy(6, TimeUnit.SECONDS)
        listOf(backoff, singleBackoff, observableFixed).forEach { it.assertError(ConnectException::class.java) }
        assertEquals(6, subscriptions)
        // With a fixed 500 ms delay, the two retries end at 1000 ms. At 999 ms no error has
        // arrived yet, and it arrives at exactly 1000 ms.
        val fixed = Single.error<Int>(ConnectException()).retryWhenError(delayMills = 500, autoRetry = false).test()
        clock.advanceTimeBy(999, TimeUnit.MILLISECONDS)
        fixed.assertNoErrors()
        clock.advanceTimeBy(1, TimeUnit.MILLISECONDS)
        fixed.assertError(ConnectException::class.java)
    }

    @Test
    fun errorsThatNoPolicyRetriesFailAtOnce() {
        // An IllegalStateException is not retried under either autoRetry setting, so each stream
        // fails at once. Only the two Observables are counted, giving 2.
        for (autoRetry in listOf(true, false)) {
            failing(IllegalStateException()).retryWhenError(autoRetry = autoRetry).test()
                .assertError(IllegalStateException::class.java)
            Single.error<Int>(IllegalStateException()).retryWhenError(autoRetry = autoRetry).test()
                .assertError(IllegalStateException::class.java)
        }
        assertEquals(2, subscriptions)
    }

    @Test
    fun fixedPolicyRetriesAtItsIntervalButNotAFailedUpgradeVerify() {
        // UPGRADE_SUCCESS_VERIFY_FAILED is not retried even though this handler's policy would
        // retry: one subscription and an immediate error.
        val fails = failing(ExceptionBean(FineErrorCode.UPGRADE_SUCCESS_VERIFY_FAILED.code))
            .retryWhen(UtilNetwork.generateObservableRetryWhenHandler("", 0, 5, false)).test()
        fails.assertError(ExceptionBean::class.java)
        assertEquals(1, subscriptions)
        // ExceptionBean(7) under the fixed 500 ms policy: the first retry comes at 500 ms (count
        // 3, after 1 from above plus the first attempt) and the second at 1000 ms (count 4). The
        // error follows the second retry.
        val retried = failing(ExceptionBean(7)).retryWhenError(delayMills = 500, autoRetry = false).test()
        clock.advanceTimeBy(500, TimeUnit.MILLISECONDS)
        assertEquals(3, subscriptions)
        clock.advanceTimeBy(499, TimeUnit.MILLISECONDS)
        assertEquals(3, subscriptions)
        clock.advanceTimeBy(1, TimeUnit.MILLISECONDS)
        assertEquals(4, subscriptions)
        retried.assertError(ExceptionBean::class.java)
    }

    @Test
    fun delayedRetriesStopAtMaxAndSkipApiAndIgnoredErrors() {
        // WKApiException and WKIgnoreException fail without retrying. The Flowable is not counted,
        // so the count stays 1.
        failing(WKApiException(500, "api")).retryWhen(DefaultObservableRetryWithDelay(2, 100, "t")).test()
            .assertError(WKApiException::class.java)
        Flowable.error<Int>(WKIgnoreException()).retryWhen(DefaultFlowableRetryWithDelay(2, 100, "t")).test()
            .assertError(WKIgnoreException::class.java)
        assertEquals(1, subscriptions)
        // An IOException is retried up to the maximum of 2, 100 ms apart. 300 ms covers both,
        // giving 1 + 1 + 2 = 4 subscriptions, and then the error passes on.
        val retried = failing(IOException()).retryWhen(DefaultObservableRetryWithDelay(2, 100, "t")).test()
        clock.advanceTimeBy(300, TimeUnit.MILLISECONDS)
        assertEquals(4, subscriptions)
        retried.assertError(IOException::class.java)
    }

    @Test
    fun responseBodiesAndErrorsBecomeValuesAndExceptions() {
        // Unwraps one response with extra "e" and returns the single error it produced.
        fun fail(response: Response<Body>) =
            Observable.just(response).attemptGetResponseBody(extra = "e").test().errors().single()
        val ok = Body()
        Observable.just(Response.success(ok)).attemptGetResponseBody().test().assertValue(ok)
        val unverified = Body(error = ResponseInfo.ErrorInfo(1004, "verify"))
        // Business code 1004 is not treated as an error: the body comes through as a value.
        Observable.just(Response.success(unverified)).attemptGetResponseBody().test().assertValue(unverified)
        // Business codes choose the exception type: 2046 gives a retry exception, 1008 gives token
        // expiry, and 1234 gives a WKApiException carrying the message and code with responseCode
        // 200.
        assertTrue(fail(Response.success(Body(error = ResponseInfo.ErrorInfo(2046, "again")))) is WKApiRetryException)
        assertTrue(fail(Response.success(Body(error = ResponseInfo.ErrorInfo(1008, "login")))) is WKTokenExpiredException)
        val api = fail(Response.success(Body(error = ResponseInfo.ErrorInfo(1234, "no")))) as WKApiException
        assertEquals("QException(responseCode=200, errMsg='no', errorCode=1234, errTitle=null)", api.toString())
        // HTTP 401 means token expiry. For a 400, the body's JSON message becomes errMsg and the
        // extra passed in is kept on the exception.
        assertTrue(fail(error(401, "{}")) is WKTokenExpiredException)
        val http = fail(error(400, """{"message":"bad","code":1001}""")) as WKApiException
        assertEquals("bad", http.errMsg)
        assertEquals("e", http.extra)
        // The Single variant maps an HTTP 500 to the generic fallback message.
        val single = Single.just(error(500, "{}")).attemptGetResponseBody().test().errors().single() as QException
        assertEquals("Something went wrong. Please try again later.", single.errMsg)
    }

    @Test
    fun composeForApiSubscribesInTheBackgroundAndDeliversOnMain() {
        // Restores the real main-thread scheduler so delivery goes through the main looper.
        // idleUntil then runs that looper until the value is delivered.
        RxAndroidPlugins.reset()
        var worker: Thread? = null
        var deliveredOn: Thread? = null
        var started = false
        Observable.fromCallable { worker = Thread.currentThread(); 1 }
            .composeForApi { started = true }
            .subscribe { deliveredOn = Thread.currentThread() }
        idleUntil { deliveredOn != null }
        assertTrue(started)
        assertNotSame(Looper.getMainLooper().thread, worker)
        assertSame(Looper.getMainLooper().thread, deliveredOn)
    }

    @Test
    fun retryWhenErrorUsesTheDefaultPolicyAndDisposablesAreCollected() {
        // With default arguments, retryWhenError retries a ConnectException twice within 6 s of
        // clock time, giving 3 subscriptions and then the error.
        val test = failing(ConnectException()).retryWhenError().test()
        clock.advanceTimeBy(6, TimeUnit.SECONDS)
        test.assertError(ConnectException::class.java)
        assertEquals(3, subscriptions)
        val bag = CompositeDisposable()
        // subscribeEmpty handles the immediate error itself, and addTo still puts the returned
        // Disposable into the bag.
        failing(IOException()).subscribeEmpty().addTo(bag)
        assertEquals(1, bag.size())
    }
}
