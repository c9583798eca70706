/*
 * Runs the login service as the app sets it up. LoginService receives LoginRequestParams whose GET
 * and POST go through LoginHelper on RequestClient, and each test calls LoginRequests against the
 * server's passport routes. call wraps one request in an Outcome and idles until that request
 * succeeds or fails. smsCode captures System.out to read the code the server prints, and smsKey
 * turns that code into a key by verifying it. RecordingUi, attached through a weak reference,
 * records the special ret codes that LoginRequests hands to the UI instead of to the callback.
 */
package com.ximalaya.ting.android.loginservice

import com.talreto.common.android.lib.idleUntil
import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.ximalaya.huibenguan.android.container.usercenter.login.LoginHelper
import com.ximalaya.huibenguan.android.web.env.WebServiceEnvProvider
import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew
import com.ximalaya.ting.android.loginservice.base.LoginRequestParams
import com.ximalaya.ting.android.loginservice.base.ResultCallback
import com.ximalaya.ting.android.loginservice.model.BindStatusResult
import com.ximalaya.ting.android.loginservice.model.VerifySmsResponse
import com.ximalaya.ting.android.loginservice.parser.ResponseParser
import com.ximalaya.ting.kid.data.web.internal.http.RequestClient
import com.ximalaya.ting.kid.domain.model.account.Account
import com.ximalaya.ting.kid.domain.service.AccountManager
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.lang.ref.WeakReference
import java.lang.reflect.Proxy
import java.net.ServerSocket
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.Reply
import standin.server.StandInServerRule

/** The login service as MainApplication sets it up (LoginHelper on the app's OkHttp client), against the stand-in passport. */
@RunWith(RobolectricTestRunner::class)
class LoginServiceTest {
    @get:Rule
    val server = StandInServerRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * This is the account LoginHelper sees. Tests set or clear its basic info to act as signed in
     * or signed out.
     */
    private val account = Account()
    private lateinit var params: LoginRequestParams

    @Before
    fun setUp() {
        // RequestClient is set up with the environment's web service settings before LoginHelper
        // sends anything through it.
        RequestClient.init(OkHttpClient(), WebServiceEnvProvider.getInstance(app).provideWebServiceEnv())
        // LoginHelper needs only the current account (for its token)
        val accounts = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AccountManager::class.java)) { _, m, _ ->
            if (m.name == "getAccount") account else null
        } as AccountManager
        val loginHelper = LoginHelper(accounts, app)
        LoginService.getInstance().init(app, object : LoginRequestParams {
            override fun getContext(): Context = app

            override fun requestGet(s: String, map: Map<String, String>?): String? = loginHelper.requestGet(s, map)

            override fun requestPost(s: String, map: Map<String, String>?): String? = loginHelper.requestPost(s, map)
        })
        // params is read back from LoginService, so the tests use the config object the service
        // keeps.
        params = LoginService.getInstance().loginConfig
        // Clears any UI callback left over from an earlier test, so special codes come back as
        // plain errors unless a test sets a UI.
        LoginRequests.setUiCallbackRef(null)
    }

    @Test
    fun smsCodeIsSentAndOnlyThatCodeIsAccepted() {
        val code = smsCode(MOBILE)
        // Adds one and wraps at a million, then pads to six digits, so the result always differs
        // from the real code. For example, "999999" becomes 1000000 % 1000000 = 0, which pads to
        // "000000".
        val wrongCode = ((code.toInt() + 1) % 1_000_000).toString().padStart(6, '0')
        val wrong = call<VerifySmsResponse> { LoginRequests.verifySmsCode(params, hashMapOf("mobile" to MOBILE, "code" to wrongCode), it) }
        // The wrong code must end in onError with code 1011.
        assertEquals(1011, wrong.code)
        val right = call<VerifySmsResponse> { LoginRequests.verifySmsCode(params, hashMapOf("mobile" to MOBILE, "code" to code), it) }
        assertEquals(0, right.value!!.ret)
        // The right code must return ret 0 and a smsKey, which key login uses later.
        assertNotNull(right.value!!.smsKey)
    }

    @Test
    fun keyLoginReturnsTheAccount() {
        val login = call<LoginInfoModelNew> { LoginRequests.loginWithSmsKey(params, hashMapOf("mobile" to MOBILE, "smsKey" to smsKey(MOBILE)), it) }.value!!
        assertEquals("138****0000", login.mobileMask)
        assertTrue(login.toSetPwd)
        // The returned token must map to the returned uid in the server's token map, which shows
        // the login created a session.
        assertEquals(login.uid, server.server.tokens[login.token])
        // a used key is gone; a quick login by code reaches the same account
        val again = call<LoginInfoModelNew> { LoginRequests.loginWithSmsKey(params, hashMapOf("mobile" to MOBILE, "smsKey" to "used"), it) }
        // The request with key "used" must end in onError with code 1012.
        assertEquals(1012, again.code)
        val quick = call<LoginInfoModelNew> { LoginRequests.quickLogin(params, hashMapOf("mobile" to MOBILE, "code" to smsCode(MOBILE)), it) }
        // quickLogin with a freshly sent code must return the uid from the key login.
        assertEquals(login.uid, quick.value!!.uid)
    }

    @Test
    fun oneKeyLoginLogsTheCarrierMobileInAndAFailedOneDoesNot() {
        // The carrier token is fetched from the server's /carrier/token route with a plain OkHttp
        // client, outside the login service.
        val token = JsonParser.parseString(OkHttpClient().newCall(Request.Builder().url("${server.server.url}/carrier/token?mobile=$MOBILE").build())
            .execute().body!!.string()).asJsonObject["token"].asString
        val login = call<LoginInfoModelNew?> { LoginRequests.oneKeyLoginAndLogin(LoginService.getInstance().loginConfig, hashMapOf("token" to token), it) }
        assertEquals("138****0000", login.value!!.mobileMask)
        // After the one-key login, the server holds exactly one session token.
        assertEquals(1, server.server.tokens.size)
        // a one-key step that fails (no one-key nonce) ends as its error, and no login follows
        server.server.route("/passport/onekey/nonce") { Reply(200, """{"ret":0}""") }
        val failed = call<LoginInfoModelNew?> { LoginRequests.oneKeyLoginAndLogin(LoginService.getInstance().loginConfig, hashMapOf("token" to token), it) }
        assertEquals(-1, failed.code)
        assertEquals(1, server.server.tokens.size)
    }

    @Test
    fun passwordLoginAcceptsOnlyTheAccountsPassword() {
        // The first argument is null here. A wrong password must end with 1013.
        val wrong = call<LoginInfoModelNew> { LoginRequests.loginWithPassword(null, params, hashMapOf("account" to "13900000001", "password" to "nope"), it) }
        assertEquals(1013, wrong.code)
        val login = call<LoginInfoModelNew> { LoginRequests.loginWithPassword(null, params, hashMapOf("account" to "13900000001", "password" to "pass1234"), it) }.value!!
        assertEquals("139****0001", login.mobileMask)
        assertFalse(login.toSetPwd)
    }

    @Test
    fun requestCoreDispatchesByRetAndHandsTheSpecialCodesToTheUi() {
        // The echo route replies with the "answer" parameter as its body, so each send chooses the
        // exact JSON the parser sees.
        server.server.route("/test/echo") { Reply(200, it.params["answer"]!!) }
        val parser = ResponseParser { JSONObject(it).optString("v") }
        val send = { answer: String, cb: ResultCallback<String> ->
            LoginRequests.getRequest(params, "${server.server.url}/test/echo", hashMapOf("answer" to answer), cb, parser)
        }
        // ret 0 goes to onSuccess with the parser's value, here the "v" field.
        assertEquals("x", call<String> { send("""{"ret":0,"v":"x"}""", it) }.value)
        // A nonzero ret reaches onError with that ret as the code and the reply's msg.
        call<String> { send("""{"ret":1234,"msg":"bad"}""", it) }.let { assertEquals(1234 to "bad", it.code to it.msg) }
        // A reply with no ret must reach onError with -1 and this fixed message.
        call<String> { send("""{"v":"x"}""", it) }.let { assertEquals(-1 to "网络请求失败", it.code to it.msg) }
        // A body that is not JSON must end with defaultErrorCode.
        assertEquals(LoginRequests.defaultErrorCode, call<String> { send("not json", it) }.code)
        // A path with no route must end with the HTTP status, 404, as the code.
        assertEquals(404, call<String> { LoginRequests.postRequest(params, "${server.server.url}/test/none", null, it, parser) }.code)
        // without a UI the special codes are plain errors
        assertEquals(20004, call<String> { send("""{"ret":20004}""", it) }.code)

        val ui = RecordingUi()
        LoginRequests.setUiCallbackRef(WeakReference(ui))
        val unanswered = Outcome<String>()
        // With a UI set, each of these five rets goes to its RecordingUi method and never to the
        // callback, so unanswered must stay not done. For 20000 the message is recorded, and for
        // 33009 the method is recorded.
        for (ret in listOf(20000, 20004, 20005, 20012, 33009)) send("""{"ret":$ret,"msg":"m$ret"}""", unanswered)
        // Events can arrive after the sends return, so the test idles for up to 10 s until all
        // five are in. They are compared as a set, so their order is not checked.
        idleUntil(10_000) { ui.events.size == 5 }
        assertEquals(setOf("20000 m20000", "20004", "20005", "20012", "33009 get"), ui.events.toSet())
        assertFalse(unanswered.done)
        // ret 0 with toSetPwd true must reach onSuccess and must also call onToSetPassword.
        assertEquals("x", call<String> { send("""{"ret":0,"v":"x","toSetPwd":true}""", it) }.value)
        assertEquals("toSetPwd", ui.events.last())
    }

    @Test
    fun thirdPartyLoginBindsAPhoneThenBindAndLoginStatusFollowTheToken() {
        val ui = RecordingUi()
        LoginRequests.setUiCallbackRef(WeakReference(ui))
        val weixin = hashMapOf("source" to "weixin", "openId" to "o-1")
        // The first weixin request is answered through the UI. The bind model recorded by
        // onRet20004 carries the bizKey that loginByBizKey needs.
        LoginRequests.requestLoginInfo(4, params, weixin, Outcome())
        idleUntil(10_000) { ui.events.isNotEmpty() }
        val bizKey = ui.bindModel!!.bizKey
        val login = call<LoginInfoModelNew> { LoginRequests.loginByBizKey(params, hashMapOf("bizKey" to bizKey, "smsKey" to smsKey(MOBILE)), it) }.value!!
        // Setting the account's basic info gives LoginHelper the token for the requests that
        // follow.
        account.setBasicInfo(Account.BasicInfo().apply { uid = login.uid; token = login.token })

        val bound = call<BindStatusResult> { LoginRequests.fetchBindStatus(params, null, it) }.value!!.bindStatus
        // The account must show exactly one binding: third party 4, named weixin.
        assertEquals(listOf(4 to "weixin"), bound.map { it.thirdpartyId to it.thirdpartyName })
        assertEquals(true, call<Boolean> { LoginRequests.checkLoginStatus(params, null, it) }.value)
        // Once the phone is bound, the same weixin request must return the account through the
        // callback.
        assertEquals(login.uid, call<LoginInfoModelNew> { LoginRequests.requestLoginInfo(4, params, weixin, it) }.value!!.uid)

        // Without basic info, the login status must be false and the bind-status request must end
        // with 1020.
        account.setBasicInfo(null)
        assertEquals(false, call<Boolean> { LoginRequests.checkLoginStatus(params, null, it) }.value)
        assertEquals(1020, call<BindStatusResult> { LoginRequests.fetchBindStatus(params, null, it) }.code)
    }

    @Test
    fun aNonceFailureEndsTheLoginWithAnError() {
        server.server.route("/passport/nonce") { Reply(200, """{"ret":0}""") }
        val retry = call<BaseResponse> { LoginRequests.sendSmsCode(null, 1, params, hashMapOf("mobile" to MOBILE), it) }.value!!
        // A nonce reply without a nonce still reaches onSuccess, carrying a BaseResponse with ret
        // -1 and a retry message.
        assertEquals(-1 to "请稍候再试", retry.ret to retry.msg)

        // Binding port 0 and closing the socket at once yields a port with nothing listening.
        // Pointing the server URL property at it must make the key login end with
        // defaultErrorCode.
        val closedPort = ServerSocket(0).use { it.localPort }
        System.setProperty(WebServiceEnvProvider.SERVER_URL_PROPERTY, "http://localhost:$closedPort")
        val down = call<LoginInfoModelNew> { LoginRequests.loginWithSmsKey(params, hashMapOf("mobile" to MOBILE, "smsKey" to "k"), it) }
        assertEquals(LoginRequests.defaultErrorCode, down.code)
    }

    /** Sends an SMS code to [mobile] and reads it off the passport's console, as the user reads the SMS. */
    private fun smsCode(mobile: String): String {
        // System.out is swapped for a buffer only while the code is sent. finally restores the
        // real stream even when the assertion fails.
        val console = ByteArrayOutputStream()
        val out = System.out
        System.setOut(PrintStream(console, true))
        try {
            assertEquals(0, call<BaseResponse> { LoginRequests.sendSmsCode(null, 1, params, hashMapOf("mobile" to mobile, "sendType" to "1"), it) }.value!!.ret)
        } finally {
            System.setOut(out)
        }
        // Takes the six digits printed after this mobile. The non-null assertion fails the test if
        // no line matched.
        return Regex("SMS to $mobile: your code is (\\d{6})").find(console.toString())!!.groupValues[1]
    }

    private fun smsKey(mobile: String): String =
        call<VerifySmsResponse> { LoginRequests.verifySmsCode(params, hashMapOf("mobile" to mobile, "code" to smsCode(mobile)), it) }.value!!.smsKey

    /**
     * Starts the request with a fresh Outcome, then idles for up to 10 s until that Outcome is
     * done. It returns the Outcome after success or error alike.
     */
    private fun <T> call(request: (ResultCallback<T>) -> Unit): Outcome<T> = Outcome<T>().also { request(it); idleUntil(10_000) { it.done } }


    /**
     * onSuccess fills value, and onError fills code and msg. Both set done, which is what call
     * waits on.
     */
    class Outcome<T> : ResultCallback<T> {
        var value: T? = null
        var code: Int? = null
        var msg: String? = null
        var done = false

        override fun onSuccess(result: T) {
            value = result
            done = true
        }

        override fun onError(code: Int, message: String?) {
            this.code = code
            msg = message
            done = true
        }
    }

    /**
     * Adds one string per UI method to events. bindModel keeps the login info passed to
     * onRet20004.
     */
    class RecordingUi : UiCallback {
        val events = mutableListOf<String>()
        var bindModel: LoginInfoModelNew? = null

        override fun onRet20000(msg: String?) {
            events += "20000 $msg"
        }

        override fun onRet20004(loginInfo: LoginInfoModelNew?) {
            bindModel = loginInfo
            events += "20004"
        }

        override fun onRet20005(loginInfo: LoginInfoModelNew?) {
            events += "20005"
        }

        override fun onRet20012(loginInfo: LoginInfoModelNew?) {
            events += "20012"
        }

        override fun <T> onRet33009(loginInfo: LoginInfoModelNew?, params: LoginRequestParams?, url: String?, map: MutableMap<String, String>?,
                                    callback: ResultCallback<T>?, parser: ResponseParser<T>?, method: String?) {
            events += "33009 $method"
        }

        override fun onToSetPassword() {
            events += "toSetPwd"
        }
    }

    companion object {
        /**
         * Every SMS-based flow uses this mobile, and its masked form appears in their results.
         */
        const val MOBILE = "13800000000"
    }
}
