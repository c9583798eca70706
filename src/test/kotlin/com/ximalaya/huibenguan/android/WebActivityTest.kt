/*
 * Checks that WebActivity.start hands its URL to a WebActivity whose WebViewFragment loads it with
 * the fragment's title bar hidden. It also checks that the fragment's back view finishes the
 * activity.
 */
package com.ximalaya.huibenguan.android

import android.app.Activity
import android.view.View
import android.webkit.WebView
import com.ximalaya.jinjinread.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {

    @Test
    fun loadsItsUrlAndItsBackViewClosesIt() {
        // A bare activity to start from, whose shadow records the intent start() sends.
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        WebActivity.start(caller, "Policy", "https://docs.example/policy/privacy-policy.html")
        val intent = shadowOf(caller).nextStartedActivity

        val activity = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        // The page lives in the fragment tagged WebViewFragment, which is committed by the time
        // setup() returns.
        val page = activity.supportFragmentManager.findFragmentByTag("WebViewFragment")!!.requireView()
        val webView = page.findViewById<WebView>(R.id.webView)!!
        assertEquals("https://docs.example/policy/privacy-policy.html", shadowOf(webView).lastLoadedUrl)
        assertEquals(View.GONE, page.findViewById<View>(R.id.webTitleBar)!!.visibility)

        assertFalse(activity.isFinishing)
        page.findViewById<View>(R.id.hbBack)!!.performClick()
        assertTrue(activity.isFinishing)
    }
}
