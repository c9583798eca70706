/*
 * Exercises the settings page. The recommendation switch writes Store.Config.recommendOpen, and
 * clearing the cache deletes the image cache directory and reports by toast. The device-info and
 * about rows open their pages, and the test-page row shows only once the test environment is
 * stored. Cache measuring and clearing finish later, so idleUntil runs the looper until the size
 * row is filled or the toast appears.
 */
package com.ximalaya.huibenguan.android.container.navigation.setting

import android.view.View
import androidx.appcompat.widget.SwitchCompat
import com.ximalaya.huibenguan.android.AppStart.idleUntil
import com.ximalaya.huibenguan.android.WebActivity
import com.ximalaya.huibenguan.android.container.navigation.NavigationActivity
import com.ximalaya.huibenguan.android.container.navigation.dashboard
import com.ximalaya.huibenguan.android.container.navigation.mine.DeviceDiagnosisActivity
import com.ximalaya.huibenguan.android.container.navigation.openRow
import com.ximalaya.huibenguan.android.container.navigation.parentcenter.AboutAppActivity
import com.ximalaya.huibenguan.android.container.navigation.rowValue
import com.ximalaya.huibenguan.android.container.navigation.tap
import com.ximalaya.huibenguan.android.container.navigation.text
import com.ximalaya.huibenguan.android.model.Store
import com.ximalaya.huibenguan.android.tool.DebugUtil
import com.ximalaya.jinjinread.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServerRule
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingTest {
    @get:Rule
    val server = StandInServerRule()

    /**
     * Opens a fresh settings page from the given home on each call. The second test relies on this
     * to see the row change after the environment is stored.
     */
    private fun NavigationActivity.settings() = openRow(R.string.mine_setting, SettingActivity::class.java)

    @Test
    fun recommendSwitchClearCacheDiagnosisAndAbout() {
        val home = dashboard(server.server)
        // A 3000-byte file under image_cache gives the size row something to measure and gives
        // clearing something to delete.
        val junk = File(home.cacheDir, "image_cache/junk.png").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(3000)) }
        val page = home.settings()

        val switch = page.findViewById<SwitchCompat>(R.id.recommendSwitchBtn)!!
        // The switch starts checked while recommendOpen has not been set to false.
        assertTrue("on until the user turns it off", switch.isChecked)
        switch.performClick()
        assertEquals(false, Store.Config.recommendOpen)

        // The test waits for the size row to hold a value, so the click comes after the cache was
        // measured.
        idleUntil { page.rowValue(R.id.clearCacheLayout).isNotEmpty() }
        page.findViewById<View>(R.id.clearCacheLayout)!!.performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "缓存已清除" }
        assertFalse(junk.exists())
        // Clearing must remove the image_cache directory itself, not only the files in it.
        assertFalse(File(home.cacheDir, "image_cache").exists())

        // Because tap returns only the intent, the diagnosis activity is built from that intent to
        // read its text. The first line of that text must name app version 1.0.4.
        val diagnosis = Robolectric.buildActivity(DeviceDiagnosisActivity::class.java, page.tap(R.id.deviceInfo, DeviceDiagnosisActivity::class.java)).setup().get()
        assertTrue(diagnosis.text(R.id.diagnosisInfo).startsWith("应用版本：1.0.4\n"))
        page.tap(R.id.aboutApp, AboutAppActivity::class.java)
    }

    @Test
    fun theTestPageRowShowsOnlyInDebug() {
        val home = dashboard(server.server)
        // Before any environment is stored, the test-page row is GONE.
        assertEquals(View.GONE, home.settings().findViewById<View>(R.id.testSchema)!!.visibility)

        // Settings pages read the stored environment when they open, so only a page opened after
        // this line shows the row.
        Store.Config.envConfig = DebugUtil.ENV_TEST
        val debug = home.settings()
        assertEquals(View.VISIBLE, debug.findViewById<View>(R.id.testSchema)!!.visibility)
        // The row opens the bundled asset page in WebActivity.
        assertEquals("file:///android_asset/testSchema.html", debug.tap(R.id.testSchema, WebActivity::class.java).getStringExtra("arg.uri"))
    }
}
