/*
 * Opens the parent-center page from the dashboard of a signed-in user, then checks that the header
 * shows that user and that each row starts the screen it names. Both the header checks and the row
 * checks use the navigation helpers. Each call to tap returns the intent it started, so the test
 * reads that intent's extras and leaves the target activity unbuilt.
 */
package com.ximalaya.huibenguan.android.container.navigation.parentcenter

import com.ximalaya.huibenguan.android.WebActivity
import com.ximalaya.huibenguan.android.container.navigation.dashboard
import com.ximalaya.huibenguan.android.container.navigation.openRow
import com.ximalaya.huibenguan.android.container.navigation.rowValue
import com.ximalaya.huibenguan.android.container.navigation.setting.SettingActivity
import com.ximalaya.huibenguan.android.container.navigation.tap
import com.ximalaya.huibenguan.android.container.navigation.text
import com.ximalaya.jinjinread.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.StandInServerRule

@RunWith(RobolectricTestRunner::class)
class ParentCenterTest {
    /**
     * The rule runs the server that answers the pages' requests, and the test passes it to
     * dashboard.
     */
    @get:Rule
    val server = StandInServerRule()

    @Test
    fun headerShowsTheSignedInUserAndTheRowsLeadWhereTheySay() {
        // Both header values come from uid 42: the name is expected as "user42" and the id row as
        // "42".
        val page = dashboard(server.server, uid = 42).openRow(R.string.home_parent_center, ParentCenterActivity::class.java)
        assertEquals("user42", page.text(R.id.userName))
        assertEquals("42", page.rowValue(R.id.userId))
        // The phone number is expected in masked form, with only its first three and last four
        // digits shown.
        assertEquals("138****0000", page.rowValue(R.id.userNum))

        val exchange = page.tap(R.id.exchangeMember, WebActivity::class.java)
        assertEquals("兑换会员", exchange.getStringExtra("arg.title"))
        // Only the prefix is compared, because the exchange address the page builds can carry more
        // than this fixed path.
        assertTrue(exchange.getStringExtra("arg.uri")!!.startsWith("https://m.example/gatekeeper/growth-marketing/exchange-code"))
        assertEquals("https://m.example/feedback", page.tap(R.id.feedback, WebActivity::class.java).getStringExtra("arg.uri"))
        page.tap(R.id.basicSetting, SettingActivity::class.java)
    }
}
