package com.ximalaya.huibenguan.android.container.navigation.parentcenter

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talreto.common.android.lib.idleUntil
import com.ximalaya.huibenguan.android.WebActivity
import com.ximalaya.huibenguan.android.container.navigation.mine.ShowImageActivity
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
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AboutAppTest {
    @get:Rule
    val server = StandInServerRule()

    @Test
    fun versionPolicyRowsLicencePhoneAndIcpLink() {
        val app = signedInApp(server.server)
        val page = Robolectric.buildActivity(AboutAppActivity::class.java).setup().get()
        val root = page.findViewById<View>(R.id.contentFrame)!!
        fun text(id: Int) = root.findViewById<TextView>(id)!!.text.toString()
        fun open(row: Int): Intent {
            root.findViewById<View>(row)!!.performClick()
            return shadowOf(page).nextStartedActivity
        }
        assertEquals("版本 1.0.4", text(R.id.aboutAppVersionTv))
        mapOf(
            R.id.policyAboutUser to "user-service-policy", R.id.policyAboutPrivacy to "privacy-policy",
            R.id.policyAboutThirdpartSdk to "third-party-sdk-list", R.id.policyUserInfoList to "user-info-list",
            R.id.policyAboutPermissions to "permission-list", R.id.policyAboutChildProtection to "child-info-protection"
        ).forEach { (row, name) ->
            val web = open(row)
            assertEquals(WebActivity::class.java.name, web.component!!.className)
            assertEquals(root.findViewById<View>(row)!!.findViewById<TextView>(R.id.itemTitle)!!.text, web.getStringExtra("arg.title"))
            assertTrue(web.getStringExtra("arg.uri")!!.startsWith("https://docs.example/storages/$name.html"))
        }

        val dial = open(R.id.customerServiceTelephone)
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals(Uri.parse("tel:4000000000"), dial.data)

        assertEquals("备案号：沪ICP备2021000246号-11A >", text(R.id.icpName))
        SystemClock.sleep(3_600_000) // ClickGuard: any tap accepted in an earlier test now lies far behind
        assertEquals("https://beian.miit.gov.cn/", open(R.id.icpName).getStringExtra("arg.uri"))

        val licence = open(R.id.businessLicense)
        assertEquals("https://images.example/storages/business-license.png", licence.getStringExtra(ShowImageActivity.ARG_URL))
        assertEquals("营业执照", licence.getStringExtra(ShowImageActivity.ARG_TITLE))
        val image = File(app.filesDir, "licence.png").apply {
            outputStream().use { Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val shown = Robolectric.buildActivity(ShowImageActivity::class.java,
            Intent(licence).putExtra(ShowImageActivity.ARG_URL, Uri.fromFile(image).toString())).setup().get()
        assertEquals("营业执照", shown.findViewById<TextView>(R.id.headTitle)!!.text)
        val view = shown.findViewById<ImageView>(R.id.showImage)!!
        idleUntil { (view.drawable as? BitmapDrawable)?.bitmap?.width == 6 }
    }
}
