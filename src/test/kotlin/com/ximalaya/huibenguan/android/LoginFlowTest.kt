/*
 * Drives each login path through the app's own activities under Robolectric. The rule's server
 * answers the passport calls and prints each SMS it sends to the console. Tests store consent with
 * agreed(), launch, and follow the intents the app starts through nextStarted and startNext. They
 * then check the page each path ends on and the masked phone stored in Store.Login. The private
 * helpers hold the repeated steps, among them an SMS login that reads its code from console
 * output.
 */
package com.ximalaya.huibenguan.android

import android.Manifest
import android.content.pm.PackageInfo
import android.telephony.TelephonyManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.chuanglan.shanyan_sdk.view.ShanYanOneKeyActivity
import com.ximalaya.huibenguan.android.AppStart.agreed
import com.ximalaya.huibenguan.android.AppStart.app
import com.ximalaya.huibenguan.android.AppStart.console
import com.ximalaya.huibenguan.android.AppStart.idle
import com.ximalaya.huibenguan.android.AppStart.idleUntil
import com.ximalaya.huibenguan.android.AppStart.launch
import com.ximalaya.huibenguan.android.AppStart.nextStarted
import com.ximalaya.huibenguan.android.AppStart.startNext
import com.ximalaya.huibenguan.android.container.navigation.NavigationActivity
import com.ximalaya.huibenguan.android.container.usercenter.LoginActivity
import com.ximalaya.huibenguan.android.model.Store
import com.ximalaya.huibenguan.android.model.StoreManager
import com.ximalaya.jinjinread.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.server.Reply
import standin.server.StandInServerRule

/** The logins that start from the app's start: one-key, SMS, third-party; each ends on the dashboard. */
@RunWith(RobolectricTestRunner::class)
class LoginFlowTest {
    @get:Rule
    val server = StandInServerRule()

    /**
     * Grants READ_PHONE_STATE and sets the line-1 number, both of which the one-key page needs. A
     * malformed number such as 12345 is refused by the carrier.
     */
    private fun simNumber(number: String) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setLine1Number(number)
    }

    /** The app's start with a SIM: the carrier's one-key page, the launcher page finished under it. */
    private fun oneKeyPage(): ShanYanOneKeyActivity {
        val main = launch()
        val page = startNext(ShanYanOneKeyActivity::class.java)
        // The launcher must have finished itself when it hands over. Its controller is then driven
        // to destroyed, so its lifecycle ends before the page is used.
        assertTrue(main.get().isFinishing)
        main.pause().stop().destroy()
        return page
    }

    /**
     * The privacy box is ticked first, because an unticked tap on the login button toasts a
     * reminder instead.
     */
    private fun ShanYanOneKeyActivity.tickAndLogIn() {
        requireViewById<View>(R.id.shanyan_view_privacy_checkbox).performClick()
        requireViewById<View>(R.id.shanyan_view_bt_one_key_login).performClick()
    }

    /**
     * Reads need_back_btn from the next LoginActivity intent. A missing extra reads false, so the
     * fallback assertions fail unless the app sets it.
     */
    private fun smsPageNeedsBackButton() = nextStarted(LoginActivity::class.java).getBooleanExtra("need_back_btn", false)

    /**
     * All taps in these tests go through here, so any two are at least 500 ms of idle time apart.
     */
    private fun tap(view: View) {
        idle(500) // taps closer than that are dropped
        view.performClick()
    }

    /** Enters [mobile] on the SMS page, asks for the code and enters it on the code page; the code is the one the passport sent. */
    private fun smsLogin(page: LoginActivity, mobile: String, wrongCodeFirst: Boolean = false) {
        page.findViewById<EditText>(R.id.phoneNumET)!!.setText(mobile)
        // console returns what was printed while the block ran. The block ends once the code-entry
        // fragment is attached.
        val sent = console {
            tap(page.findViewById(R.id.nextBtn)!!)
            idleUntil { page.supportFragmentManager.findFragmentByTag("PhoneVerifyCodeFragment") != null }
        }
        assertEquals("已发送验证码", ShadowToast.getTextOfLatestToast())
        // Takes the six digits after the message text. The !! fails the test if no SMS to that
        // number was printed.
        val code = Regex("SMS to $mobile: your code is (\\d{6})").find(sent)!!.groupValues[1]
        val codePage = page.supportFragmentManager.findFragmentByTag("PhoneVerifyCodeFragment")!!.requireView()
        if (wrongCodeFirst) {
            // One more than the real code, wrapped and zero-padded to six digits, so it never
            // matches. For example, 004711 gives 004712 and 999999 gives 000000.
            codePage.findViewById<EditText>(R.id.codeET)!!.setText(((code.toInt() + 1) % 1_000_000).toString().padStart(6, '0'))
            tap(codePage.findViewById(R.id.loginBtn)!!)
            // The rejection toast must appear before the right code is entered on the same page.
            idleUntil { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        }
        codePage.findViewById<EditText>(R.id.codeET)!!.setText(code)
        tap(codePage.findViewById(R.id.loginBtn)!!)
    }

    @Test
    fun oneKeyLoginReachesTheDashboard() {
        simNumber("13800000001")
        agreed()
        val page = oneKeyPage()
        page.tickAndLogIn()
        nextStarted(NavigationActivity::class.java)
        assertTrue(page.isFinishing)
        assertEquals("138****0001", Store.Login.basicInfo!!.mPhone)
        assertTrue(StoreManager.userInfo().value!!.nickname!!.startsWith("user"))
    }

    @Test
    fun oneKeyFailuresFallBackToTheSmsPage() {
        simNumber("13800000002")
        agreed()
        oneKeyPage().onBackPressed()
        idle()
        assertNull("back on the carrier's page opens nothing", shadowOf(app).nextStartedActivity)

        val page = oneKeyPage()
        (page.window.decorView.findViewsWithText(R.string.login_other_type)).performClick()
        assertTrue(smsPageNeedsBackButton())

        // From here the passport refuses the one-key login with ret 1014.
        server.server.route("/passport/onekey/login") { Reply(200, """{"ret":1014,"msg":"一键登录校验失败"}""") }
        oneKeyPage().tickAndLogIn()
        assertTrue("the passport refuses", smsPageNeedsBackButton())

        simNumber("12345")
        oneKeyPage().tickAndLogIn()
        assertTrue("the carrier refuses", smsPageNeedsBackButton())
    }

    /**
     * Returns the one view whose text equals the string resource. single() throws when none or
     * several match.
     */
    private fun View.findViewsWithText(text: Int): View =
        ArrayList<View>().also { findViewsWithText(it, context.getString(text), View.FIND_VIEWS_WITH_TEXT) }.single()

    @Test
    fun smsLoginNeedsTheTickChecksTheCodeAndIsKeptForTheNextLaunch() {
        agreed()
        launch()
        // Built from the launcher's intent, so recreate() can replay a configuration change with
        // the same extras.
        val controller = Robolectric.buildActivity(LoginActivity::class.java, nextStarted(LoginActivity::class.java)).setup()
        controller.get().findViewById<EditText>(R.id.phoneNumET)!!.setText("13800001111")
        controller.recreate() // a rotation: the number stays, the box stays unticked
        val page = controller.get()
        val phone = page.findViewById<EditText>(R.id.phoneNumET)!!
        assertEquals("138 0000 1111", phone.text.toString())
        tap(page.findViewById(R.id.nextBtn)!!)
        // The box is still unticked, so the next button toasts the choose_policy_box reminder.
        assertEquals(app.getString(R.string.choose_policy_box), ShadowToast.getTextOfLatestToast())
        page.findViewById<View>(R.id.policyCheckArea)!!.performClick()

        // Tries a wrong code first. The same page must still take the right one afterwards.
        smsLogin(page, "13800001111", wrongCodeFirst = true)
        nextStarted(NavigationActivity::class.java)
        assertEquals("138****1111", Store.Login.basicInfo!!.mPhone)

        agreed() // the next launch
        launch()
        nextStarted(NavigationActivity::class.java)
    }

    @Test
    fun thirdPartyLoginResultCodes() {
        agreed()
        launch()
        val page = startNext(LoginActivity::class.java)
        page.findViewById<View>(R.id.policyCheckArea)!!.performClick()
        // skipBtn opens the third-party dialog, and its share_weixin_pic option starts that login.
        fun wechat() {
            tap(page.findViewById(R.id.skipBtn)!!)
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.share_weixin_pic)!!.performClick()
        }
        wechat()
        idleUntil { ShadowToast.getTextOfLatestToast() == "未安装微信" }

        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        wechat()
        val bind = nextStarted(LoginActivity::class.java)
        // A first third-party login asks for a phone to bind. bind_phone must be 2, and the
        // default of 1 makes a missing extra fail.
        assertEquals(2, bind.getIntExtra("bind_phone", 1))
        val bindPage = Robolectric.buildActivity(LoginActivity::class.java, bind).setup().get()
        assertEquals(app.getString(R.string.login_bind_phone), bindPage.findViewById<TextView>(R.id.titleTV)!!.text)
        // The bind page hides the policy box, so smsLogin needs no tick here.
        assertEquals(View.GONE, bindPage.findViewById<View>(R.id.policyLayout)!!.visibility)
        smsLogin(bindPage, "13800002222")
        nextStarted(NavigationActivity::class.java)

        // Clearing the stored login makes the next check show what this login stored: the account
        // bound above.
        Store.Login.basicInfo = null
        wechat()
        nextStarted(NavigationActivity::class.java)
        assertEquals("the bound account", "138****2222", Store.Login.basicInfo!!.mPhone)

        // The login-info call now answers ret 20005 with a bizKey. That answer must open the
        // risk-verification page carrying the key.
        server.server.route("/passport/login/info") { Reply(200, """{"ret":20005,"msg":"账号风控","bizKey":"risk1"}""") }
        wechat()
        val risk = nextStarted(LoginActivity::class.java)
        assertEquals(true to "risk1", risk.getBooleanExtra("verify_risk", false) to risk.getStringExtra("arg.biz_key"))
    }
}
