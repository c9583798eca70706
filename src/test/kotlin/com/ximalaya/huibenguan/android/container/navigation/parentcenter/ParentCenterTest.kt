package com.ximalaya.huibenguan.android.container.navigation.parentcenter

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.talreto.common.android.lib.idleUntil
import com.ximalaya.huibenguan.android.WebActivity
import com.ximalaya.huibenguan.android.container.navigation.signedInApp
import com.ximalaya.jinjinread.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServerRule

@RunWith(RobolectricTestRunner::class)
class ParentCenterTest {
    @get:Rule
    val server = StandInServerRule()

    private fun View.row(id: Int) = findViewById<View>(id)!!
    private fun View.value(id: Int) = row(id).findViewById<TextView>(R.id.itemValue)!!.text.toString()

    @Test
    fun headerShowsTheSignedInUserAndTheRowsLeadWhereTheySay() {
        signedInApp(server.server, uid = 42)
        val page = Robolectric.buildActivity(ParentCenterActivity::class.java).setup().get()
        val root = page.findViewById<View>(R.id.contentFrame)!!
        idleUntil { root.findViewById<TextView>(R.id.userName)!!.text == "user42" }
        assertEquals("42", root.value(R.id.userId))
        assertEquals("138****0000", root.value(R.id.userNum))

        fun open(id: Int): Intent {
            root.row(id).performClick()
            return shadowOf(page).nextStartedActivity
        }
        open(R.id.exchangeMember).let {
            assertEquals(WebActivity::class.java.name, it.component!!.className)
            assertEquals("兑换会员", it.getStringExtra("arg.title"))
            assertTrue(it.getStringExtra("arg.uri")!!.startsWith("https://m.example/gatekeeper/growth-marketing/exchange-code"))
        }
        assertEquals("https://m.example/feedback", open(R.id.feedback).getStringExtra("arg.uri"))
    }
}
