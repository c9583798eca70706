/*
 * Robolectric tests of network helpers, with ConnectivityManager and TelephonyManager driven
 * through their shadows. They cover ConnectionLiveData following the default network, and
 * UtilNetwork's connectivity, carrier and address queries. QHttpClient's global headers and
 * interceptors are checked by answering requests in an interceptor, so no server is reached.
 * Status codes and bodies are mapped to messages and codes. QHttpClient is a shared singleton, so
 * the test clears its headers and interceptors before and after use.
 */
package com.talreto.common.android.lib

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import com.talreto.common.android.lib.network.ConnectionLiveData
import com.talreto.common.android.lib.network.QHttpClient
import com.talreto.common.android.lib.network.UtilNetwork
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    private val app = initLib()
    private val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @Test
    fun connectionLiveDataFollowsTheDefaultNetwork() {
        val live = ConnectionLiveData(app)
        val values = mutableListOf<Boolean>()
        val observer = androidx.lifecycle.Observer<Boolean> { values += it }
        live.observeForever(observer)
        // Observing first delivers true for the current network. The value arrives through the
        // main looper, hence the wait.
        idleUntil { values.isNotEmpty() }
        // Reports the active network as lost on every registered callback, iterating over a copy
        // of the list. The live data then posts false as its second value.
        shadowOf(cm).networkCallbacks.toList().forEach { it.onLost(cm.activeNetwork!!) }
        idleUntil { values.size == 2 }
        assertEquals(listOf(true, false), values)
        live.removeObserver(observer)
        // Removing the last observer unregisters the network callback, leaving the shadow's list
        // empty.
        assertTrue(shadowOf(cm).networkCallbacks.isEmpty())
    }

    @Test
    fun networkStateReadsTransportsCarrierAndAddress() {
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        // Connectivity is judged from the active network's transports. Wi-Fi counts as connected,
        // but once Wi-Fi is swapped for Bluetooth alone, isConnected turns false.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        assertTrue(UtilNetwork.isConnected(app))
        assertTrue(UtilNetwork.isWifi(app))
        shadowOf(caps).removeTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_BLUETOOTH)
        assertFalse(UtilNetwork.isConnected(app))

        val tm = app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // The SIM operator code decides the carrier name returned: 46001 maps to a named carrier,
        // while 31026 yields "None".
        shadowOf(tm).setSimOperator("46001")
        assertEquals("Unicom", UtilNetwork.getCarrierOperator(app))
        shadowOf(tm).setSimOperator("31026")
        assertEquals("None", UtilNetwork.getCarrierOperator(app))

        // With an active ethernet network the address read is 0.0.0.0. With no active network,
        // getIpAddress returns null.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED))
        assertEquals("0.0.0.0", UtilNetwork.getIpAddress(app))
        shadowOf(cm).setActiveNetworkInfo(null)
        assertNull(UtilNetwork.getIpAddress(app))
    }

    @Test
    fun httpClientSendsConfiguredHeadersThroughItsInterceptors() {
        val seen = mutableListOf<Request>()
        // Records every request and answers with 200 and a body of "method url", so each test call
        // returns without a network.
        val echo = Interceptor { chain ->
            val request = chain.request()
            seen += request
            okhttp3.Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body("${request.method} ${request.url}".toResponseBody()).build()
        }
        // Headers and interceptors live in the shared client, so they are cleared first and the
        // client is rebuilt with this setup.
        QHttpClient.removeAllHeaders().removeAllInterceptor()
            .addHeader("User-Agent", "lib-test").addHeaders(mapOf("Cookie" to "a=1", "X-Id" to "7"))
            .addInterceptor(echo).setApiBaseUrl("http://localhost/").initClient(true)
        // Parameters follow the map's order and are URL-encoded: & becomes %26 and # becomes %23.
        // Reading the parameter back gives the original "x&y#z".
        val got = QHttpClient.getSync("http://localhost/items", linkedMapOf("a" to 1, "b" to "x&y#z"))!!
        assertEquals("GET http://localhost/items?a=1&b=x%26y%23z", got.body!!.string())
        assertEquals("x&y#z", seen[0].url.queryParameter("b"))
        assertEquals(listOf("lib-test"), seen[0].headers("User-Agent"))
        // getCookie returns the value configured for the Cookie header.
        assertEquals("a=1", QHttpClient.getCookie())

        // replaceHeader changes the value for later requests. postSync sends the map as a JSON
        // body, checked by writing it into a buffer.
        QHttpClient.replaceHeader("X-Id", "8")
        QHttpClient.postSync("http://localhost/save", mapOf("k" to "v"))!!.close()
        assertEquals("8", seen[1].header("X-Id"))
        assertEquals("""{"k":"v"}""", Buffer().also { seen[1].body!!.writeTo(it) }.readUtf8())
        // initClient also built the Retrofit instance on the configured base URL.
        assertEquals("http://localhost/", QHttpClient.getRetrofit().baseUrl().toString())
        QHttpClient.removeAllHeaders().removeAllInterceptor()
    }

    @Test
    fun httpErrorsMapToMessagesAndCodes() {
        val fallback = "Something went wrong. Please try again later."
        // getErrorMsg returns the generic fallback for 500 and 401 whatever the body, and its own
        // fixed text for 503. For 400 it returns the JSON "message", or the raw body if that is
        // not JSON. A 422 with no body gives a fixed unknown-error text.
        assertEquals(fallback, UtilNetwork.getErrorMsg(500, """{"message":"ignored"}"""))
        assertEquals(fallback, UtilNetwork.getErrorMsg(401, null))
        assertEquals("服务器忙，请稍后重试", UtilNetwork.getErrorMsg(503, "busy"))
        assertEquals("bad phone", UtilNetwork.getErrorMsg(400, """{"message":"bad phone","code":1001}"""))
        assertEquals("plain text", UtilNetwork.getErrorMsg(400, "plain text"))
        assertEquals("未知异常", UtilNetwork.getErrorMsg(422, null))
        // getErrorCode reads "code" whether it is a number or a numeric string. It returns null
        // when the key is absent or the body is not JSON.
        assertEquals(1003, UtilNetwork.getErrorCode("""{"code":"1003"}"""))
        assertEquals(1001, UtilNetwork.getErrorCode("""{"code":1001}"""))
        assertNull(UtilNetwork.getErrorCode("""{"message":"x"}"""))
        assertNull(UtilNetwork.getErrorCode("not json"))
        assertEquals("You are not logged in", UtilNetwork.FineLibErrorCode.NotLoginError.codeMessage)
    }
}
