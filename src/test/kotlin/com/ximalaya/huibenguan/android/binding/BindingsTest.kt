/*
 * Checks the view-binding classes against their inflated layouts. Each field must be the view with
 * its expected ID, and included rows must bind as nested bindings. Removing any required view must
 * make bind() throw a NullPointerException naming that ID's resource name.
 */
package com.ximalaya.huibenguan.android.binding

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import com.ximalaya.jinjinread.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BindingsTest {
    /**
     * Inflating these layouts needs the app theme's attributes, so the application context is
     * wrapped in AppTheme.
     */
    private val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme)
    private val inflater = LayoutInflater.from(context)

    @Test
    fun eachBindingBindsItsInflatedLayout() {
        // the two with inflate go through the woven inflate advice
        val navigation = ActivityNavigationBinding.inflate(inflater)
        assertSame(navigation.root, navigation.rootLayout)
        assertEquals(R.id.tip2, navigation.tipText.id)
        assertEquals(R.id.lottieLoadingSetp2, navigation.loadingAnimation.id)

        val parent = FrameLayout(context)
        // With attachToParent true, the inflated root ends up as a child of parent.
        val about = FragmentAboutAppBinding.inflate(inflater, parent, true)
        assertSame(parent, about.root.parent)
        assertEquals(R.id.policyAboutUser, about.policyUser.root.id)
        assertEquals(R.id.customerServiceTelephone, about.customerServiceTelephone.root.id)
        // Included layouts come back as nested bindings whose root is the view found under the
        // include's ID.
        assertSame(about.root.findViewById(R.id.headBar), about.headBar.root)
        assertSame(about.policyUser.root.findViewById(R.id.itemTitle), about.policyUser.itemTitle)

        // bind() takes an already inflated view that has no parent.
        val update = DialogCheckupdateLayoutBinding.bind(inflater.inflate(R.layout.dialog_checkupdate_layout, null))
        assertEquals(R.id.updateCheckConfirmBtn, update.updateConfirmButton.id)
        assertEquals(R.id.updateCheckcontentCL, update.updateContentLayout.id)

        val config = ViewDialogSwitchConfigBinding.bind(inflater.inflate(R.layout.view_dialog_switch_config, null))
        assertEquals(R.id.envUatRb, config.envUatRadio.id)
        assertEquals(R.id.XLogReportSwt, config.xLogReportSwitch.id)
    }

    @Test
    fun aMissingViewIsNamed() {
        // Each case holds a layout, the ID of a view to remove from it, and the bind function
        // expected to fail on what is left. itemValue sits inside an included row, so it is that
        // nested binding which fails.
        val cases = listOf<Triple<Int, Int, (View) -> Any>>(
            Triple(R.layout.activity_navigation, R.id.tip2, ActivityNavigationBinding::bind),
            Triple(R.layout.fragment_about_app, R.id.icpName, FragmentAboutAppBinding::bind),
            Triple(R.layout.fragment_about_app, R.id.itemValue, FragmentAboutAppBinding::bind),
            Triple(R.layout.dialog_checkupdate_layout, R.id.updateTitleTv, DialogCheckupdateLayoutBinding::bind),
            Triple(R.layout.view_dialog_switch_config, R.id.logSwt, ViewDialogSwitchConfigBinding::bind),
        )
        for ((layout, id, bind) in cases) {
            val root = inflater.inflate(layout, null)
            // findViewById returns the first match, so only that view is detached from its own
            // parent.
            val view = root.findViewById<View>(id)!!
            (view.parent as ViewGroup).removeView(view)
            val error = assertThrows(NullPointerException::class.java) { bind(root) }
            // The message carries the full resource name, in package:id/name form.
            assertEquals("Missing required view with ID: " + context.resources.getResourceName(id), error.message)
        }
    }
}
