/*
 * Checks the consent flow on the basic mode screen. Each of its three buttons opens the same
 * policy dialog, tagged ProtocolDialog. Cancel removes the dialog and leaves the activity running,
 * while agree finishes the activity and sets the mode-switch event to true. The dialog's text
 * holds three clickable links, and the first one opens a browser chooser.
 */
package com.ximalaya.huibenguan.android

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.view.View
import android.widget.TextView
import com.talreto.common.android.lib.widget.CommonDialog
import com.ximalaya.huibenguan.android.model.StoreManager
import com.ximalaya.huibenguan.android.tool.ClickableSpanLink
import com.ximalaya.jinjinread.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseModeActivityTest {

    @Test
    fun buttonsShowThePolicyDialogCancelStaysAgreeFinishesAndSwitchesMode() {
        val activity = Robolectric.buildActivity(BaseModeActivity::class.java).setup().get()
        val fm = activity.supportFragmentManager

        // Clicks a button, lets the main looper commit the dialog fragment, checks that the dialog
        // shows and returns its content.
        fun open(button: Int): View {
            activity.findViewById<View>(button)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = fm.findFragmentByTag("ProtocolDialog") as CommonDialog
            assertTrue(dialog.dialog!!.isShowing)
            return dialog.getContentView()!!
        }

        // All three buttons open the dialog, and cancel returns to the screen each time.
        for (button in listOf(R.id.startBtn, R.id.switchLessonIv, R.id.lessonListIv)) {
            open(button).findViewById<View>(R.id.cancelBtn)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(fm.findFragmentByTag("ProtocolDialog"))
            assertFalse(activity.isFinishing)
        }

        val content = open(R.id.startBtn)
        // This dialog has no close button, so only cancel and agree leave it.
        assertEquals(View.GONE, content.findViewById<View>(R.id.closeIV)!!.visibility)
        val message = content.findViewById<TextView>(R.id.message1TV)!!
        // The links are ClickableSpanLink spans in the message's Spanned text.
        val links = (message.text as Spanned).let { it.getSpans(0, it.length, ClickableSpanLink::class.java) }
        assertEquals(3, links.size)
        links[0].onClick(message)
        val chooser = shadowOf(activity).nextStartedActivity
        // The chooser wraps the browser intent in EXTRA_INTENT, and that intent carries the link's
        // address as its data.
        val target = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://static.example/docs/policy1.html", target.dataString)
        // Following a link agrees to nothing: the mode event is still unset.
        assertNull(StoreManager.switchModeEvent().value)

        content.findViewById<View>(R.id.agreeBtn)!!.performClick()
        assertTrue(activity.isFinishing)
        assertEquals(true, StoreManager.switchModeEvent().value)
    }
}
