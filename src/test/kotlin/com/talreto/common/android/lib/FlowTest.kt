/*
 * Tests the coroutine Flow wrappers around a Retrofit call. getFlow emits a successful body or
 * throws a QException or QApiException, and doRetry calls the block again on failure. doOnNext,
 * doOnError and doOnComplete observe the stream, while a global FlowErrorHandler and an optional
 * BusinessErrorHandler see errors and bodies. The library is initialised per test instance, and
 * the business handler is static, so it is cleared after each test.
 */
package com.talreto.common.android.lib

import com.talreto.common.android.lib.exception.QApiException
import com.talreto.common.android.lib.exception.QException
import com.talreto.common.android.lib.util.BusinessErrorHandler
import com.talreto.common.android.lib.util.FlowErrorHandler
import com.talreto.common.android.lib.util.doOnComplete
import com.talreto.common.android.lib.util.doOnError
import com.talreto.common.android.lib.util.doOnNext
import com.talreto.common.android.lib.util.doRetry
import com.talreto.common.android.lib.util.getFlow
import com.talreto.common.android.lib.util.setBusinessErrorHandler
import com.talreto.common.android.lib.util.setErrorHandler
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class FlowTest {
    init {
        initLib()
    }

    @After
    fun dropBusinessHandler() {
        // The business handler is a private top-level field, reached by reflection and set to null
        // so a handler installed in one test sees nothing from the next.
        Class.forName("com.talreto.common.android.lib.util.UtilFlowKt").getDeclaredField("businessHandler")
            .apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun flowsEmitBodiesRetryAndReportErrors() = runBlocking {
        val next = mutableListOf<String>()
        assertEquals(listOf("ok"), getFlow { Response.success("ok") }.doOnNext { next += it }.toList())
        assertEquals(listOf("ok"), next)
        var attempts = 0
        val errors = mutableListOf<Throwable>()
        val handled = mutableListOf<Throwable>()
        var completed = false
        setErrorHandler(object : FlowErrorHandler {
            override fun handleError(error: Throwable) { handled += error }
        })
        // Each call returns 404. doRetry(1, 1) allows one extra call, so attempts ends at 2. The
        // final error goes to doOnError and the global handler, and collect does not throw,
        // because doOnComplete still runs afterwards.
        getFlow<String> { attempts++; Response.error(404, """{"message":"gone"}""".toResponseBody()) }
            .doRetry(1, 1).doOnError { errors += it }.doOnComplete { completed = true }.collect()
        assertEquals(2, attempts)
        // The JSON "message" in a 404 body is not used; the generic fallback text becomes errMsg.
        assertEquals("Something went wrong. Please try again later.", (errors.single() as QApiException).errMsg)
        assertEquals(errors, handled)
        assertTrue(completed)
        // A block returning null makes the flow throw a QException with this message instead of
        // emitting anything.
        val missing = runCatching { getFlow<String> { null }.toList() }.exceptionOrNull() as QException
        assertEquals("response is null", missing.errMsg)
    }

    @Test
    fun aBusinessHandlerSeesBodiesAndNamesHttpErrors() = runBlocking {
        val bodies = mutableListOf<Any?>()
        // handleBusinessError receives each successful body. Whatever handleHttpError returns
        // becomes the QApiException message for an HTTP error, so 502 gives "http 502".
        setBusinessErrorHandler(object : BusinessErrorHandler {
            override fun handleBusinessError(data: Any?) { bodies += data }
            override fun handleHttpError(code: Int) = "http $code"
        })
        getFlow { Response.success("b") }.toList()
        assertEquals(listOf<Any?>("b"), bodies)
        val error = runCatching { getFlow<String> { Response.error(502, "{}".toResponseBody()) }.toList() }.exceptionOrNull()
        assertEquals("http 502", (error as QApiException).errMsg)
    }
}
