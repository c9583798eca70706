/*
 * Drives the app's start under Robolectric, with a server rule answering its network calls. Most
 * tests store state first through AppStart, launch MainActivity and then follow the chain of
 * started activities with nextStarted. They idle the main looper and wait on background answers
 * where the flow needs them. Without consent, a non-cancelable policy dialog appears 500 ms after
 * launch; with consent, the app goes to the login page or, when signed in, to the dashboard, which
 * passes on any launch link.
 */
package com.ximalaya.huibenguan.android

import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import com.ximalaya.huibenguan.android.AppStart.agreed
import com.ximalaya.huibenguan.android.AppStart.app
import com.ximalaya.huibenguan.android.AppStart.idle
import com.ximalaya.huibenguan.android.AppStart.idleUntil
import com.ximalaya.huibenguan.android.AppStart.launch
import com.ximalaya.huibenguan.android.AppStart.launcherIntent
import com.ximalaya.huibenguan.android.AppStart.nextStarted
import com.ximalaya.huibenguan.android.AppStart.signIn
import com.ximalaya.huibenguan.android.AppStart.startNext
import com.ximalaya.huibenguan.android.container.navigation.NavigationActivity
import com.ximalaya.huibenguan.android.container.usercenter.LoginActivity
import com.ximalaya.huibenguan.android.model.Store
import com.ximalaya.huibenguan.android.model.StoreManager
import com.ximalaya.huibenguan.android.tool.ClickableSpanLink
import com.ximalaya.jinjinread.android.R
import com.ximalaya.ting.android.configurecenter.ConfigureCenter
import com.ximalaya.ting.kid.data.web.internal.http.RequestClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServerRule

/** The app's start: consent, routing after it, deep links and the process-death guard. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    /**
     * A new server for each test; signIn registers accounts with it.
     */
    @get:Rule
    val server = StandInServerRule()

    /**
     * The dialog's window, or null when the dialog doesn't exist or isn't showing.
     */
    private fun policyDialog(activity: MainActivity): View? =
        (activity.supportFragmentManager.findFragmentByTag("ProtocolDialog") as DialogFragment?)?.dialog?.takeIf { it.isShowing }?.window?.decorView

    @Test
    fun firstLaunchAsksForConsentAndAgreeStartsTheSdksAndGoesOn() {
        // Built here rather than with launch, which would idle past the 500 ms this test watches.
        val controller = Robolectric.buildActivity(MainActivity::class.java, launcherIntent()).setup()
        val activity = controller.get()
        // At 400 ms the delayed check hasn't run yet; at 600 ms it has.
        idle(400)
        assertNull("the dialog comes after 500 ms", policyDialog(activity))
        idle(200)
        val dialog = policyDialog(activity)!!
        assertFalse((activity.supportFragmentManager.findFragmentByTag("ProtocolDialog") as DialogFragment).isCancelable)
        // No login helper yet, because the SDKs wait for consent.
        assertNull(app.loginHelper)

        dialog.findViewById<View>(R.id.agreeBtn)!!.performClick()
        assertEquals(true, Store.Login.agreePolicy)
        assertNotNull("the SDKs started", app.loginHelper)
        val http = RequestClient.getInstance().getHttpClient()
        // Each HTTP timeout is 10 s once the SDKs have started.
        assertEquals(listOf(10_000, 10_000, 10_000), listOf(http.connectTimeoutMillis, http.readTimeoutMillis, http.writeTimeoutMillis))
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        // Some child of the content view is a layout whose first child is a progress bar.
        assertTrue("loading", content.children.any { (it as? ViewGroup)?.getChildAt(0) is ProgressBar })
        // 1300 ms lets the delayed route to the next page run.
        idle(1300)
        // no SIM number: one-key login is not offered, the SMS login page opens
        nextStarted(LoginActivity::class.java)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun closeLeavesAndTheLinksOpenABrowserChooser() {
        // launch already idles past 500 ms, so the dialog is showing.
        val controller = launch()
        val activity = controller.get()
        val dialog = policyDialog(activity)!!
        val message = dialog.findViewById<TextView>(R.id.message1TV)!!
        val links = (message.text as Spanned).let { it.getSpans(0, it.length, ClickableSpanLink::class.java) }
        assertEquals(3, links.size)
        links[2].onClick(message)
        val chooser = shadowOf(app).nextStartedActivity
        // Links open through a chooser that wraps the browser intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("https://docs.example/policy/child-privacy.html", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.dataString)
        // From here on Robolectric throws when no activity resolves an intent, so the next link
        // fails and the app shows its error toast.
        shadowOf(app).checkActivities(true)
        links[0].onClick(message)
        assertEquals("链接错误或无浏览器", ShadowToast.getTextOfLatestToast())

        dialog.findViewById<View>(R.id.closeIV)!!.performClick()
        assertTrue(activity.isFinishing)
        assertEquals(false, Store.Login.agreePolicy)
        // With the activity destroyed, a later mode event, such as the one basic mode's agree
        // sends, must not store consent.
        controller.pause().stop().destroy()
        StoreManager.switchModeEvent().value = true
        idle(1300)
        assertEquals("a mode event after leaving agrees to nothing", false, Store.Login.agreePolicy)
    }

    @Test
    fun aChangedRemotePolicyVersionAsksAgain() {
        agreed()
        // agreed() starts the SDKs, which fetch the remote config; the test waits until the config
        // reports policy version 2.
        idleUntil { ConfigureCenter.getInstance().getString("AppVersion", "QMPrivacyAgreementVersion", "") == "2" }
        launch()
        // The stored version equals the remote one, so the launch keeps consent.
        assertEquals("the version agreed to is kept", "2" to true, Store.Login.agreePolicyVersion to Store.Login.agreePolicy)
        // An older stored version makes the next launch clear consent, store the remote version
        // and show the dialog again.
        Store.Login.agreePolicyVersion = "1"
        val activity = launch().get()
        assertNotNull(policyDialog(activity))
        assertEquals(false, Store.Login.agreePolicy)
        assertEquals("2", Store.Login.agreePolicyVersion)
    }

    @Test
    fun basicModeAgreeGoesOnAsAgreed() {
        val activity = launch().get()
        // The mode switch button leads to BaseModeActivity.
        policyDialog(activity)!!.findViewById<View>(R.id.modeSwitchBtn)!!.performClick()
        val basicMode = startNext(BaseModeActivity::class.java)
        basicMode.findViewById<View>(R.id.startBtn)!!.performClick()
        idle()
        // Basic mode uses the same dialog tag.
        val dialog = (basicMode.supportFragmentManager.findFragmentByTag("ProtocolDialog") as DialogFragment).dialog!!
        dialog.findViewById<View>(R.id.agreeBtn)!!.performClick()
        assertTrue(basicMode.isFinishing)
        assertEquals(true, Store.Login.agreePolicy)
        // Agreeing in basic mode starts the SDKs just as the main dialog does, and the login page
        // follows.
        assertNotNull(app.loginHelper)
        idle(1300)
        nextStarted(LoginActivity::class.java)
    }

    @Test
    fun loggedInGoesToTheDashboardWithTheLaunchExtrasWhichOpensTheLaunchLink() {
        agreed()
        signIn(server.server, 7)
        // A launch link and an extra, as a push message or a link would bring them.
        val intent = launcherIntent().setData(Uri.parse("https://docs.example/help.html")).putExtra("from", "push")
        val main = launch(intent).get()
        // The launch link is published through openCocosSignal, and the extras are passed on to
        // NavigationActivity.
        assertEquals("https://docs.example/help.html", StoreManager.openCocosSignal().value)
        val dashboard = nextStarted(NavigationActivity::class.java)
        assertEquals("push", dashboard.getStringExtra("from"))
        assertTrue(main.isFinishing)

        // Starting the dashboard with that intent opens the link in WebActivity.
        val home = Robolectric.buildActivity(NavigationActivity::class.java, dashboard).setup().get()
        assertEquals("https://docs.example/help.html", nextStarted(WebActivity::class.java).getStringExtra("arg.uri"))
        // The profile comes from the server on a background thread; uid 7 is greeted as user7.
        idleUntil { StoreManager.userInfo().value != null }
        assertEquals("你好，user7", home.findViewById<TextView>(R.id.homeGreeting)!!.text.toString())
        // The first row opens the privacy policy page.
        home.findViewById<ViewGroup>(R.id.homeRows)!!.getChildAt(0).performClick()
        assertEquals("https://docs.example/policy/privacy-policy.html", nextStarted(WebActivity::class.java).getStringExtra("arg.uri"))
    }

    @Test
    fun offlineGoesToTheLoginPageAndANewIntentsLinkIsRouted() {
        agreed()
        // With no active network the app goes to the login page without finishing MainActivity,
        // which stays to take new intents.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setDefaultNetworkActive(false)
        val controller = launch()
        nextStarted(LoginActivity::class.java)
        assertFalse(controller.get().isFinishing)

        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("picturebook://web?url=https%3A%2F%2Fdocs.example%2Fa.html&title=A")))
        val web = nextStarted(WebActivity::class.java)
        assertEquals("https://docs.example/a.html" to "A", web.getStringExtra("arg.uri") to web.getStringExtra("arg.title"))
    }

    @Test
    fun anActivityRestoredBeforeMainActivityGivesWayToIt() {
        agreed()
        // Started without MainActivity before it, as when Android restores it after process death,
        // so it finishes at once.
        val restored = Robolectric.buildActivity(NavigationActivity::class.java).setup().get()
        assertTrue(restored.isFinishing)
        val main = nextStarted(MainActivity::class.java)
        // The new MainActivity clears the task it starts in.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, main.flags)
    }
}
