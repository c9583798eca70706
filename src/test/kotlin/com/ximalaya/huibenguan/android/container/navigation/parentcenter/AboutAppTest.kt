/*
 * Walks from the dashboard through settings to the about page and checks what each row opens. That
 * covers six policy documents in WebActivity, a dial intent, the ICP link and the licence image in
 * ShowImageActivity. The image page is then loaded from a local PNG to see the picture actually
 * shown.
 */
package com.ximalaya.huibenguan.android.container.navigation.parentcenter

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ximalaya.huibenguan.android.AppStart.idleUntil
import com.ximalaya.huibenguan.android.AppStart.startNext
import com.ximalaya.huibenguan.android.WebActivity
import com.ximalaya.huibenguan.android.container.navigation.dashboard
import com.ximalaya.huibenguan.android.container.navigation.mine.ShowImageActivity
import com.ximalaya.huibenguan.android.container.navigation.openRow
import com.ximalaya.huibenguan.android.container.navigation.setting.SettingActivity
import com.ximalaya.huibenguan.android.container.navigation.tap
import com.ximalaya.huibenguan.android.container.navigation.text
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
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AboutAppTest {
    @get:Rule
    val server = StandInServerRule()

    @Test
    fun versionPolicyRowsLicencePhoneAndIcpLink() {
        val settings = dashboard(server.server).openRow(R.string.mine_setting, SettingActivity::class.java)
        settings.findViewById<View>(R.id.aboutApp)!!.performClick()
        val page = startNext(AboutAppActivity::class.java)
        assertEquals("版本 1.0.4", page.text(R.id.aboutAppVersionTv))
        // Maps each policy row to the document name its URL must contain.
        mapOf(
            R.id.policyAboutUser to "user-service-policy", R.id.policyAboutPrivacy to "privacy-policy",
            R.id.policyAboutThirdpartSdk to "third-party-sdk-list", R.id.policyUserInfoList to "user-info-list",
            R.id.policyAboutPermissions to "permission-list", R.id.policyAboutChildProtection to "child-info-protection"
        ).forEach { (row, name) ->
            val web = page.tap(row, WebActivity::class.java)
            // The web page's title is the row's own itemTitle text.
            assertEquals(page.findViewById<View>(row)!!.findViewById<TextView>(R.id.itemTitle)!!.text, web.getStringExtra("arg.title"))
            // startsWith leaves room for anything after the .html path.
            assertTrue(web.getStringExtra("arg.uri")!!.startsWith("https://docs.example/storages/$name.html"))
        }

        page.findViewById<View>(R.id.customerServiceTelephone)!!.performClick()
        // The phone row starts a dial intent rather than a call, which needs no permission.
        val dial = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals(Uri.parse("tel:4000000000"), dial.data)

        assertEquals("备案号：沪ICP备2021000246号-11A >", page.text(R.id.icpName))
        assertEquals("https://beian.miit.gov.cn/", page.tap(R.id.icpName, WebActivity::class.java).getStringExtra("arg.uri"))

        val licence = page.tap(R.id.businessLicense, ShowImageActivity::class.java)
        assertEquals("https://images.example/storages/business-license.png", licence.getStringExtra(ShowImageActivity.ARG_URL))
        assertEquals("营业执照", licence.getStringExtra(ShowImageActivity.ARG_TITLE))
        // A 6 by 4 PNG written into filesDir, so the image page can load from a file URI.
        val image = File(page.filesDir, "licence.png").apply {
            outputStream().use { Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // The same intent with only ARG_URL replaced, so the title extra still comes from the
        // licence row.
        val shown = Robolectric.buildActivity(ShowImageActivity::class.java,
            Intent(licence).putExtra(ShowImageActivity.ARG_URL, Uri.fromFile(image).toString())).setup().get()
        assertEquals("营业执照", shown.text(R.id.headTitle))
        val view = shown.findViewById<ImageView>(R.id.showImage)!!
        // Loading finishes later. The wait ends when the view holds a bitmap 6 pixels wide, which
        // is this PNG.
        idleUntil { (view.drawable as? BitmapDrawable)?.bitmap?.width == 6 }
    }
}
