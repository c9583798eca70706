/*
 * Drives three ways of leaving an account and expects the same end state from each: logout
 * confirmed in the settings dialog, the external login broadcast, and account deletion through
 * LogoffActivity. Each test opens the dashboard or settings against the rule's server and triggers
 * its path. The test then hands the pages that should close to assertStartedAgainSignedOut, which
 * checks the restart, the server session, the stored login and the onward start of LoginActivity.
 */
package com.ximalaya.huibenguan.android.container.navigation.setting

import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.ximalaya.huibenguan.android.AppStart.app
import com.ximalaya.huibenguan.android.AppStart.idle
import com.ximalaya.huibenguan.android.AppStart.nextStarted
import com.ximalaya.huibenguan.android.AppStart.startNext
import com.ximalaya.huibenguan.android.MainActivity
import com.ximalaya.huibenguan.android.container.logout.LogoffActivity
import com.ximalaya.huibenguan.android.container.navigation.dashboard
import com.ximalaya.huibenguan.android.container.navigation.openRow
import com.ximalaya.huibenguan.android.container.usercenter.LoginActivity
import com.ximalaya.huibenguan.android.model.Store
import com.ximalaya.huibenguan.android.model.StoreManager
import com.ximalaya.jinjinread.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.server.StandInServerRule

/** Logout (settings dialog, external broadcast) and account deletion: the app starts again at MainActivity, signed out. */
@RunWith(RobolectricTestRunner::class)
class LogoutTest {
    @get:Rule
    val server = StandInServerRule()

    /**
     * The looper is idled first so that the dialog fragment the click committed is attached. Its
     * window's root view is returned so that the dialog's buttons can be found by id. A missing
     * fragment, or one of another type, fails the test through the cast or the non-null
     * assertions.
     */
    private fun dialog(page: SettingActivity, tag: String): View {
        idle()
        return (page.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog!!.window!!.decorView
    }

    private fun settings() = dashboard(server.server).openRow(R.string.mine_setting, SettingActivity::class.java)

    /**
     * The order matters here. The MainActivity intent is read before the activity is built from
     * it, and only that build leads to the LoginActivity start that is checked last.
     */
    private fun assertStartedAgainSignedOut(vararg pages: Activity) {
        val main = nextStarted(MainActivity::class.java)
        // Both flags are required, so the app starts again in a new task with the old task
        // cleared, not on top of it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, main.flags)
        pages.forEach { assertTrue(it.isFinishing) }
        // The token must also be gone from the server's token map, which shows that sign-out
        // reached the server and not only local state.
        assertFalse("the server session ended", server.server.tokens.containsKey("t42"))
        assertNull(Store.Login.basicInfo)
        assertNull(StoreManager.userInfo().value)
        // Building MainActivity from the captured intent shows what a fresh start does when nobody
        // is signed in.
        Robolectric.buildActivity(MainActivity::class.java, main).setup()
        nextStarted(LoginActivity::class.java)
    }

    @Test
    fun logoutConfirmedInTheSettingsDialog() {
        val page = settings()
        page.findViewById<View>(R.id.logoutBtn)!!.performClick()
        val confirm = dialog(page, "LogoutDialog")
        assertEquals("确定要退出登录吗？", confirm.findViewById<TextView>(R.id.title)!!.text)
        confirm.findViewById<View>(R.id.confirmBtn)!!.performClick()
        assertStartedAgainSignedOut(page)
    }

    @Test
    fun logoutByTheExternalBroadcast() {
        val home = dashboard(server.server)
        // The broadcast is sent from the application itself, so no settings page has to be open
        // for this path.
        app.sendBroadcast(Intent("com.gemd.xmdisney.action.login"))
        assertStartedAgainSignedOut(home)
    }

    @Test
    fun logoffDialogLeadsToLogoffActivityWhichSignsOut() {
        val page = settings()
        page.findViewById<View>(R.id.logoff)!!.performClick()
        val logoff = dialog(page, "LogoffDialog")
        val title = logoff.findViewById<TextView>(R.id.confirmTitleTV)!!.text as Spanned
        assertEquals("注销账号后，账号的全部数据将被清除且无法恢复，确定要注销吗？", title.toString())
        // The title must carry exactly one colour span, because single() fails on zero or several.
        // The text under that span must equal the highlighted clause.
        assertEquals("账号的全部数据将被清除且无法恢复", title.getSpans(0, title.length, ForegroundColorSpan::class.java).single()
            .let { title.subSequence(title.getSpanStart(it), title.getSpanEnd(it)).toString() })
        logoff.findViewById<View>(R.id.confirmBtn)!!.performClick()
        // The confirm click starts the deletion page, which is brought up here so that its submit
        // button can be pressed.
        val deletion = startNext(LogoffActivity::class.java)
        deletion.findViewById<View>(R.id.logoffSubmitBtn)!!.performClick()
        // The settings page and the deletion page must both be finishing.
        assertStartedAgainSignedOut(page, deletion)
    }
}
