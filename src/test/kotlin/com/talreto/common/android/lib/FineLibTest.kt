/*
 * Robolectric tests of library start-up and the small utilities built on it: preference delegates,
 * screen metrics, resources, toasts and the eye-protection filter. initLib writes process-wide
 * state, namely the application, the file path, the debug flag, the network retry handler and the
 * permission dialog style, which every other test relies on. The first test therefore saves and
 * restores what it replaces. The other tests call initLib first, so storage goes to the "lib_test"
 * preferences file.
 */
package com.talreto.common.android.lib

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Toast
import com.talreto.common.android.lib.network.UtilNetwork
import com.talreto.common.android.lib.util.PermissionTipStyle
import com.talreto.common.android.lib.util.UtilBlueEye
import com.talreto.common.android.lib.util.UtilResource
import com.talreto.common.android.lib.util.UtilScreen
import com.talreto.common.android.lib.util.UtilSharedPreference
import com.talreto.common.android.lib.util.UtilToast
import com.talreto.common.android.lib.util.permissionDialogStyle
import io.reactivex.functions.Function
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The xhdpi qualifier fixes density at 2, so the 360dp width becomes 720px and every dp or sp
 * conversion below doubles.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class FineLibTest {

    @Test
    fun initLibSetsStateHandlerPreferencesAndStyle() {
        val app = RuntimeEnvironment.getApplication()
        // Saved so the finally block can put back the shared retry handler, which initLib replaces
        // with the lambda below.
        val savedHandler = UtilNetwork.generateObservableRetryWhenHandler
        val style = PermissionTipStyle(closeIv = 7)
        var handlerArgs: List<Any>? = null
        try {
            // The lambda records the four arguments it is called with, then returns an identity
            // Function. Calling UtilNetwork's handler afterwards and finding the same list proves
            // initLib installed this lambda in its place.
            FineLib.initLib(app, "/init", "init_sp", generateRetryWhenHandler = { code, tag, interval, backoff ->
                handlerArgs = listOf(code, tag, interval, backoff)
                Function { it }
            }, debug = true, style = style)
            assertSame(app, FineLib.currentApplication)
            assertEquals("/init", FineLib.filePath)
            assertTrue(FineLib.DEBUG)
            UtilNetwork.generateObservableRetryWhenHandler("x", 1, 2, false)
            assertEquals(listOf("x", 1, 2, false), handlerArgs)
            assertSame(style, permissionDialogStyle)
            // Preference-backed property delegate. While the key is unset it yields its default,
            // and a write lands in the "init_sp" file that initLib named, as the direct
            // SharedPreferences read below confirms.
            var token by UtilSharedPreference("token", "")
            assertEquals("", token)
            token = "t1"
            assertEquals("t1", app.getSharedPreferences("init_sp", 0).getString("token", null))
            assertEquals("1.3.3", FineLib.getVersion())
        } finally {
            UtilNetwork.generateObservableRetryWhenHandler = savedHandler
            permissionDialogStyle = null
        }
    }

    @Test
    fun sharedPreferenceDelegateKeepsEachType() {
        initLib()
        // Each delegate keeps the type of its default (Long, Int, Boolean). A value written
        // through it is stored and read back with that same type.
        var count by UtilSharedPreference("count", -1L)
        var env by UtilSharedPreference("env", 2)
        var flag by UtilSharedPreference("flag", false)
        assertEquals(-1L, count)
        count = 9L; env = 3; flag = true
        // Fresh delegates on the same keys return the written values (9L, 3, true) rather than
        // their defaults, so the writes reached storage.
        val again by UtilSharedPreference("count", -1L)
        val envAgain by UtilSharedPreference("env", 2)
        val flagAgain by UtilSharedPreference("flag", false)
        assertEquals(listOf<Any>(9L, 3, true), listOf<Any>(again, envAgain, flagAgain))
    }

    @Test
    fun screenMetricsConvertAtTheDeviceDensity() {
        initLib()
        // 720 = 360dp × 2. Orientation 1 is Configuration.ORIENTATION_PORTRAIT, since the
        // configured screen is taller than it is wide.
        assertEquals(720, UtilScreen.screenWidth)
        assertEquals(1, UtilScreen.screenOrientation)
        // At density 2, 10dp is 20px and 50px is 25dp. sp also doubles here, so 14sp gives 28px.
        assertEquals(20, UtilScreen.dp2px(10f))
        assertEquals(25, UtilScreen.px2dp(50))
        assertEquals(28, UtilScreen.sp2px(14f))
        assertTrue(UtilScreen.statusBarHeight > 0)
    }

    @Test
    fun resourcesAreReadFromTheLibraryR() {
        initLib()
        // Values come from the library's own R class. The dimension size_16 resolves to 32px at
        // this density.
        assertEquals(0xFFFFAD00.toInt(), UtilResource.getColor(R.color.colorFFAD00))
        assertEquals(32, UtilResource.getDimensionPixelSize(R.dimen.size_16))
        assertEquals("Close", UtilResource.getString(R.string.qcommon_close))
        // A fraction of 0.5 blends the two colours halfway. The asserted result is a grey with
        // every channel at 0x66.
        assertEquals(Color.rgb(0x66, 0x66, 0x66), UtilResource.getGradientColorById(R.color.color333333, R.color.color999999, 0.5f))
        // A missing asset yields null rather than an exception.
        assertNull(UtilResource.getAssetsFile("missing.bin"))
    }

    @Test
    fun toastsSkipBlankTextAndMissingContext() {
        val app = initLib()
        UtilToast.show("saved")
        assertEquals("saved", ShadowToast.getTextOfLatestToast())
        // Blank text shows no toast, and showSafe with a null context shows nothing. The count
        // therefore stays at the single "saved" toast.
        UtilToast.show("  ")
        UtilToast.showSafe("lost", null)
        assertEquals(1, ShadowToast.shownToastCount())
        // With a context, showSafe shows the text, here with the long duration.
        UtilToast.showSafe("here", app, Toast.LENGTH_LONG)
        assertEquals("here", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun blueEyeFlagPersistsAndTintsViews() {
        val app = initLib()
        UtilBlueEye.setBlueEyeOpen(true)
        assertTrue(UtilBlueEye.getBlueEyeOpen())
        // The flag is persisted under BLUE_EYE_OPEN in the "lib_test" file that initLib set up,
        // not only kept in memory.
        assertTrue(app.getSharedPreferences("lib_test", 0).getBoolean(UtilBlueEye.BLUE_EYE_OPEN, false))
        val view = View(app)
        // With the filter on, the view gets a ColorDrawable foreground of the asserted translucent
        // colour. With it off, getFilterColor returns 0.
        UtilBlueEye.handleViewBlueEye(view, true)
        assertEquals(Color.argb(67, 128, 116, 37), (view.foreground as ColorDrawable).color)
        assertEquals(0, UtilBlueEye.getFilterColor(false))
        // Switches the persisted flag back off so the test leaves it as it found it.
        UtilBlueEye.setBlueEyeOpen(false)
    }
}
