/*
 * Exercises start-up pieces on their own under Robolectric, against the rule's server. It covers
 * the one-key SDK from its first call to a passport login, the shared HTTP client's interceptor
 * with its token handling, and channel reading from a hand-built APK. Each test wires the
 * singletons it needs itself, such as QuickLoginManager, RequestClient, LoginService and
 * AccountHolder, without launching the app.
 */
package com.ximalaya.huibenguan.android

import com.talreto.common.android.lib.idleUntil
import android.Manifest
import android.app.Application
import android.content.Context
import android.telephony.TelephonyManager
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.chuanglan.shanyan_sdk.a_2
import com.chuanglan.shanyan_sdk.f.b
import com.chuanglan.shanyan_sdk.view.ShanYanOneKeyActivity
import com.meituan.android.walle.WalleChannelReader
import com.ximalaya.huibenguan.android.container.usercenter.login.LoginHelper
import com.ximalaya.huibenguan.android.service.interceptor.CommonInterceptor
import com.ximalaya.huibenguan.android.service.interceptor.CommonParamsProvider
import com.ximalaya.huibenguan.android.web.env.WebServiceEnvProvider
import com.ximalaya.jinjinread.android.R
import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew
import com.ximalaya.ting.android.loginservice.LoginRequests
import com.ximalaya.ting.android.loginservice.LoginService
import com.ximalaya.ting.android.loginservice.base.LoginRequestParams
import com.ximalaya.ting.android.loginservice.base.ResultCallback
import com.ximalaya.ting.android.quicklogin.QuickLoginListener
import com.ximalaya.ting.android.quicklogin.QuickLoginManager
import com.ximalaya.ting.android.quicklogin.QuickLoginRequest
import com.ximalaya.ting.kid.data.web.AccountHolder
import com.ximalaya.ting.kid.data.web.internal.http.RequestClient
import com.ximalaya.ting.kid.domain.model.account.Account
import com.ximalaya.ting.kid.domain.service.AccountManager
import java.io.File
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import java.nio.ByteOrder
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServerRule

/** The start chain's own rules that the start-up tests do not reach. */
@RunWith(RobolectricTestRunner::class)
class StartChainTest {
    @get:Rule
    val server = StandInServerRule()

    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun carrierTokenOfTheQuickLoginPageLogsTheSimNumberIn() {
        // Polls QuickLoginCallback.inited for up to 10 s, as init answers later.
        QuickLoginManager.init(app, mapOf("appId" to "app"), QuickLoginCallback())
        idleUntil(10_000) { QuickLoginCallback.inited }
        var preFetch = 0
        // The callback's code lands in preFetch. 0 stands for no answer yet, which is why the wait
        // polls for a non-zero value.
        a_2.a().a { code, _ -> preFetch = code }
        idleUntil(10_000) { preFetch != 0 }
        assertEquals("no SIM number, no one-key login", 1023, preFetch)

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setLine1Number("13800000000")
        // The same call, made after granting the permission and setting a number, must answer
        // 1022.
        a_2.a().a { code, _ -> preFetch = code }
        idleUntil(10_000) { preFetch == 1022 }
        val events = mutableListOf<String>()
        var request: QuickLoginRequest? = null
        // The string in the first argument is the reminder toasted on the unticked tap below. The
        // listener logs its callbacks in order.
        QuickLoginManager.openLoginPage({ b.a_2().e(false).c("tick the box").a() }, object : QuickLoginListener {
            override fun onOpenSuccess() { events += "open" }
            override fun onGetTokenFailed(code: Int, message: String) { events += "token failed $code" }
            override fun onOpenFailed(code: Int, message: String) { events += "open failed $code" }
            override fun onRequestParams(result: QuickLoginRequest) { request = result }
        })
        // The page is built from the intent the manager started, and setting it up fires
        // onOpenSuccess.
        val page = Robolectric.buildActivity(ShanYanOneKeyActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals(listOf("open"), events)
        val login = page.requireViewById<View>(R.id.shanyan_view_bt_one_key_login)
        login.performClick()
        assertEquals("tick the box", ShadowToast.getTextOfLatestToast())
        page.requireViewById<View>(R.id.shanyan_view_privacy_checkbox).performClick()
        login.performClick()
        idleUntil(10_000) { request != null }

        // the passport server takes the carrier's token for that number
        RequestClient.init(OkHttpClient(), WebServiceEnvProvider.getInstance(app).provideWebServiceEnv())
        // Every method of this AccountManager proxy returns null. The helper serves the GET and
        // POST calls that LoginService is given next.
        val loginHelper = LoginHelper(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AccountManager::class.java)) { _, _, _ -> null } as AccountManager, app)
        LoginService.getInstance().init(app, object : LoginRequestParams {
            override fun getContext(): Context = app
            override fun requestGet(s: String, map: Map<String, String>?): String? = loginHelper.requestGet(s, map)
            override fun requestPost(s: String, map: Map<String, String>?): String? = loginHelper.requestPost(s, map)
        })
        var info: LoginInfoModelNew? = null
        // An error answer throws with its code and message.
        LoginRequests.oneKeyLoginAndLogin(LoginService.getInstance().loginConfig, request!!.requestParams, object : ResultCallback<LoginInfoModelNew> {
            override fun onSuccess(model: LoginInfoModelNew?) { info = model }
            override fun onError(code: Int, message: String?) = throw AssertionError("$code $message")
        })
        idleUntil(10_000) { info != null }
        assertEquals("138****0000", info!!.mobileMask)

        page.onBackPressed()
        // Backing out reports token failure 1011, after the open event.
        assertEquals(listOf("open", "token failed 1011"), events)
    }

    @Test
    fun mainClientTellsTheServersWhoAsksAndKeepsARequestsOwnToken() {
        val interceptor = CommonInterceptor().apply { setParamsProvider(CommonParamsProvider()) }
        val client = OkHttpClient.Builder().addInterceptor(interceptor).build()
        AccountHolder.init(app)
        // Fetches punch info with an optional Cookie header. It returns data.hasJoin as the server
        // answers for the token it receives.
        val joined = { cookie: String? ->
            val request = Request.Builder().url("${server.server.url}/punch/info?albumId=1001")
            cookie?.let { request.header("Cookie", it) }
            JSONObject(client.newCall(request.build()).execute().body!!.string()).getJSONObject("data").getBoolean("hasJoin")
        }
        assertEquals(false, joined(null))
        // The server maps token t1 to uid 7, which is the account set next.
        server.server.tokens["t1"] = 7L
        AccountHolder.getInstance().setCurrentAccount(Account().apply { basicInfo = Account.BasicInfo().apply { uid = 7L; token = "t1" } })
        assertEquals(true, joined(null))
        // A request that names its own token keeps it, so the server sees other and not t1.
        assertEquals(false, joined("token=other"))
        AccountHolder.getInstance().setCurrentAccount(null)
    }

    @Test
    fun channelIsReadFromTheApksSigningBlock() {
        assertNull("an APK without a signing block has no channel", WalleChannelReader.getChannel(app))
        val json = """{"channel":"a b"}""".toByteArray()
        // One ID-value pair whose 8-byte length counts the 4-byte ID plus the value: 4 + 17 = 21
        // for this 17-byte JSON. The whole pair therefore takes 12 + 17 = 29 bytes.
        val pair = ByteBuffer.allocate(12 + json.size).order(ByteOrder.LITTLE_ENDIAN).putLong(4L + json.size).putInt(0x71777777).put(json)
        // The block's size excludes its leading size field: 29 pair bytes + 8 for the trailing
        // size + 16 for the magic = 53.
        val blockSize = 8L + pair.capacity() + 24 - 8
        // 53 + 8 = 61 bytes: size, pair, size again, magic.
        val block = ByteBuffer.allocate((blockSize + 8).toInt()).order(ByteOrder.LITTLE_ENDIAN)
            .putLong(blockSize).put(pair.array()).putLong(blockSize).put("APK Sig Block 42".toByteArray())
        val entries = ByteArray(30)
        // A 22-byte end-of-central-directory record: signature, eight bytes of disk and entry
        // counts, central directory size 0, and its offset. The offset, 30 + 61 = 91, lies just
        // past the block, followed by a zero comment length. The reader looks for the block right
        // before that offset.
        val eocd = ByteBuffer.allocate(22).order(ByteOrder.LITTLE_ENDIAN).putInt(0x06054b50).putLong(0).putInt(0)
            .putInt(entries.size + block.capacity()).putShort(0)
        val apk = File.createTempFile("app", ".apk").apply { writeBytes(entries + block.array() + eocd.array()) }
        // The reader opens the APK at sourceDir, which is now this 113-byte file.
        app.applicationInfo.sourceDir = apk.path
        assertEquals("a b", WalleChannelReader.getChannel(app))
    }

}
