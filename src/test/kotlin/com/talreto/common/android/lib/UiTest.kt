/*
 * Robolectric tests of the UI helpers on a resumed FragmentActivity. They cover permission
 * requests and the permission dialogs, CommonDialog's show rules and window options, and adding
 * fragments. They also cover the soft keyboard, click spans and view extensions, image loading,
 * the album, camera and crop intent chain, and the drawing of CircularProgressView and
 * CustomInputView. Posted main-looper work is run with idleFor or idleUntil before each check.
 * Started activities are read back from the shadow activity in order. Drawing checks use a
 * recording Canvas after a fixed 400×100 layout.
 */
package com.talreto.common.android.lib

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.text.Spanned
import android.text.TextPaint
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.talreto.common.android.lib.util.ClickHandler
import com.talreto.common.android.lib.util.PermissionTipInfo
import com.talreto.common.android.lib.util.UtilActivity
import com.talreto.common.android.lib.util.bindBundle
import com.talreto.common.android.lib.util.UtilImageCoil
import com.talreto.common.android.lib.util.UtilImageLoader
import com.talreto.common.android.lib.util.UtilKeyboard
import com.talreto.common.android.lib.util.afterTextChange
import com.talreto.common.android.lib.util.goPermissionSetting
import com.talreto.common.android.lib.util.hasPermission
import com.talreto.common.android.lib.util.isGrantAll
import com.talreto.common.android.lib.util.requestPermission
import com.talreto.common.android.lib.util.setClickable
import com.talreto.common.android.lib.util.setEnabledAlpha
import com.talreto.common.android.lib.util.setTouchSpringAnimation
import com.talreto.common.android.lib.util.showPermissionGuideDialog
import com.talreto.common.android.lib.util.showPermissionTipDialog
import com.talreto.common.android.lib.widget.CircularProgressView
import com.talreto.common.android.lib.widget.CommonDialog
import com.talreto.common.android.lib.widget.CustomInputView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UiTest {
    private val app = initLib()
    /**
     * setup() brings the activity to the resumed state, so fragment transactions and dialogs can
     * run on it.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val fm = activity.supportFragmentManager

    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Fails with a NullPointerException if the view has no child with that id.
     */
    private fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!

    /**
     * Pops the next started intent from the shadow, so successive calls return successive intents.
     */
    private fun nextIntent() = shadowOf(activity).nextStartedActivity

    @Test
    fun grantedPermissionsReachTheCallback() {
        // Granting in advance lets the request resolve without a prompt. The callback gets a
        // permission-to-granted map as its receiver.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        var result: Map<String, Boolean>? = null
        requestPermission(activity, arrayOf(Manifest.permission.CAMERA)) { result = this }
        idleUntil { result != null }
        assertEquals(mapOf(Manifest.permission.CAMERA to true), result)
        assertTrue(result.isGrantAll())
        assertFalse(mapOf("a" to true, "b" to false).isGrantAll())
        assertTrue(hasPermission(activity, Manifest.permission.CAMERA))
        // hasPermission is true only if every listed permission is granted, and false when none
        // are listed.
        assertFalse(hasPermission(activity, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO))
        assertFalse(hasPermission(activity))
        // Opens the app's details settings page, addressed by a "package:" URI built from the
        // package name.
        goPermissionSetting(activity)
        val settings = nextIntent()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${app.packageName}", settings.dataString)
    }

    @Test
    fun permissionDialogsWireTheirButtons() {
        var requested = false
        var closed = false
        // Shows a CommonDialog under tag "tip". Its agree button calls the first lambda and
        // removes the dialog without calling the close lambda.
        showPermissionTipDialog(activity, fm, "tip", PermissionTipInfo("Camera", "For photos", android.R.drawable.ic_menu_camera),
            { requested = true }) { closed = true }
        idleFor(0)
        val tip = (fm.findFragmentByTag("tip") as CommonDialog).getContentView()!!
        assertEquals("Camera", tip.find<TextView>(R.id.dialogTitle).text)
        // textSize is in pixels: the title is asserted at 18 and the subtitle at 14.
        assertEquals(18f, tip.find<TextView>(R.id.dialogTitle).textSize)
        assertEquals(14f, tip.find<TextView>(R.id.dialogSubTitle).textSize)
        tip.find<View>(R.id.agreeBtn).performClick()
        idleFor(0)
        assertTrue(requested)
        assertFalse(closed)
        assertNull(fm.findFragmentByTag("tip"))

        // The guide dialog's confirm button opens the same app-settings page.
        val guide = showPermissionGuideDialog(activity, "Storage", "Allow it in settings")
        idleFor(0)
        assertTrue(guide.dialog!!.isShowing)
        (guide as CommonDialog).getContentView()!!.find<View>(R.id.confirmBtn).performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextIntent().action)
    }

    @Test
    fun commonDialogShowsOnlyWhenAttachedAndAppliesItsWindowOptions() {
        val content = TextView(activity)
        val dialog = CommonDialog.newInstance(content, cancelable = false, gravity = Gravity.BOTTOM,
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        var shown = false
        var dismissed = false
        dialog.setDialogShowCallback { shown = true }
        dialog.setDisMissListener { dismissed = true }
        // Without a fragment manager, showDialog shows nothing. Once a manager and tag are
        // attached, it is added under that tag and the show callback fires.
        dialog.showDialog()
        idleFor(0)
        assertFalse(shown)
        dialog.attachFragmentManager(fm)
        dialog.attachTag("common")
        dialog.showDialog()
        idleFor(0)
        assertTrue(shown)
        assertSame(dialog, fm.findFragmentByTag("common"))
        // The cancelable flag, gravity and MATCH_PARENT width given to newInstance reach the
        // dialog and its window attributes.
        assertFalse(dialog.isCancelable)
        val window = dialog.dialog!!.window!!.attributes
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, window.width)
        assertEquals(Gravity.BOTTOM, window.gravity)
        dialog.dismiss()
        idleFor(0)
        assertTrue(dismissed)

        // A dialog shown with showSafe is not restored when its activity is recreated, so the new
        // manager has no "kept" fragment.
        val rotated = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        CommonDialog.newInstance(TextView(rotated.get())).showSafe(rotated.get().supportFragmentManager, "kept")
        idleFor(0)
        rotated.recreate()
        idleFor(0)
        assertNull(rotated.get().supportFragmentManager.findFragmentByTag("kept"))
    }

    @Test
    fun fragmentsAreAddedUnderTheirClassNameOnce() {
        // The container needs an id, because addFragment places fragments by container id.
        val container = android.widget.FrameLayout(activity).apply { id = View.generateViewId() }
        activity.setContentView(container)
        // bindBundle sets the fragment's arguments from the lambda and returns the fragment.
        val page = Fragment().bindBundle { putString("arg.uri", "u") }
        // addFragment tags the fragment with its class's simple name, here "Fragment". Adding the
        // same instance again with the back-stack flag still leaves one fragment in the container
        // and one back-stack entry.
        UtilActivity.addFragment(fm, page, container.id, false)
        idleFor(0)
        UtilActivity.addFragment(fm, fm.findFragmentByTag("Fragment")!!, container.id, true)
        idleFor(0)
        assertSame(page, fm.findFragmentById(container.id))
        assertEquals("u", page.requireArguments().getString("arg.uri"))
        assertEquals(1, fm.backStackEntryCount)
    }

    @Test
    fun softKeyboardShowsAndHides() {
        val edit = EditText(activity)
        activity.setContentView(edit)
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Showing and hiding are read from the InputMethodManager shadow.
        UtilKeyboard.showSoftInput(activity, edit)
        assertTrue(shadowOf(imm).isSoftInputVisible)
        UtilKeyboard.hideSoftInput(activity, edit)
        assertFalse(shadowOf(imm).isSoftInputVisible)
        // hideSystemSoftKeyboard stops the EditText from opening the keyboard when it gains focus.
        UtilKeyboard.hideSystemSoftKeyboard(edit)
        assertFalse(edit.showSoftInputOnFocus)
    }

    @Test
    fun viewExtensionsAndClickSpans() {
        val text = TextView(activity).apply { text = "Read the policy" }
        var clicked = false
        // Spans the first "policy", which starts at index 9 of "Read the policy". The span paints
        // in the given colour and calls the lambda on click.
        text.setClickable("policy", { clicked = true }, true, Color.RED)
        val spanned = text.text as Spanned
        val span = spanned.getSpans(0, spanned.length, ClickHandler::class.java).single()
        assertEquals(9, spanned.getSpanStart(span))
        val paint = TextPaint()
        span.updateDrawState(paint)
        assertEquals(Color.RED, paint.color)
        span.onClick(text)
        assertTrue(clicked)

        val edit = EditText(activity)
        var typed = ""
        // afterTextChange passes the whole text after each change.
        edit.afterTextChange { typed = it }
        edit.setText("12")
        assertEquals("12", typed)
        val button = View(activity)
        // A disabled view is drawn at half alpha; enabling restores it before the touch test.
        button.setEnabledAlpha(false)
        assertEquals(0.5f, button.alpha)
        button.setEnabledAlpha(true)
        // On press the view scales to 0.9 within 300 ms. On cancel it springs back to 1, checked
        // with a looser tolerance after 3 s.
        button.setTouchSpringAnimation(0.9f)
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        idleFor(300)
        assertEquals(0.9f, button.scaleX, 0.001f)
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0f, 0f, 0))
        idleFor(3000)
        assertEquals(1f, button.scaleX, 0.01f)
    }

    @Test
    fun coilLoadsABitmapIntoTheImageView() {
        // Image loading finishes asynchronously, so the test polls until the view holds the
        // 8-pixel-wide bitmap.
        UtilImageCoil.init(app)
        val image = ImageView(app)
        val bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        UtilImageCoil.load(image, bitmap = bitmap, size = 8, placeholder = R.drawable.dialog_backgroud)
        idleUntil { image.drawable is BitmapDrawable && (image.drawable as BitmapDrawable).bitmap.width == 8 }
    }

    @Test
    fun albumPickAndCameraChainToCropAndReportTheCroppedFile() {
        val fragment = Fragment()
        fm.beginTransaction().add(fragment, "f").commitNow()
        // The album path starts a document picker. Its result, on request code 200, starts a crop
        // of the picked URI.
        UtilImageLoader.startCameraOrAlbumActivity(fragment, isAlbum = true)
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, nextIntent().action)
        val picked = Uri.parse("content://media/1")
        UtilImageLoader.handleActivityResult(fragment, 200, Activity.RESULT_OK, Intent().setData(picked),
            UtilImageLoader.SIZE_4_3, { _, _ -> }, {})
        val crop = nextIntent()
        assertEquals("com.android.camera.action.CROP", crop.action)
        assertEquals(picked, crop.data)
        // SIZE_4_3 sets the crop's output height to 768 pixels.
        assertEquals(768, crop.getIntExtra("outputY", 0))
        var path: String? = null
        var failed = false
        // The crop result arrives on request code 300. RESULT_OK reports the path of the crop's
        // output URI, while result code 7 calls the failure callback.
        UtilImageLoader.handleActivityResult(fragment, 300, Activity.RESULT_OK, null, onCropImageSuccess = { _, p -> path = p }) {}
        UtilImageLoader.handleActivityResult(fragment, 300, 7, null, onCropImageSuccess = { _, _ -> }) { failed = true }
        @Suppress("DEPRECATION")
        assertEquals(crop.getParcelableExtra<Uri>("output")!!.path, path)
        assertTrue(failed)

        val authority = "com.ximalaya.jinjinread.android.fileProvider"
        // The camera writes to a URI under the given file-provider authority, and the intent
        // grants write access to it. Request code 100 then starts a crop of that photo.
        UtilImageLoader.startCameraOrAlbumActivity(fragment, isAlbum = false, authority)
        val capture = nextIntent()
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        @Suppress("DEPRECATION")
        val photo = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals(authority, photo.authority)
        assertTrue(capture.flags and Intent.FLAG_GRANT_WRITE_URI_PERMISSION != 0)
        UtilImageLoader.handleActivityResult(fragment, 100, Activity.RESULT_OK, null, onCropImageSuccess = { _, _ -> }) {}
        assertEquals(photo, nextIntent().data)
    }

    /**
     * Canvas that records instead of drawing: each arc's sweep and colour, and each rounded rect's
     * colour, in call order.
     */
    private class Recorder(private val shapes: MutableList<Int>) : Canvas() {
        override fun drawArc(oval: RectF, start: Float, sweep: Float, useCenter: Boolean, paint: Paint) {
            shapes += sweep.toInt()
            shapes += paint.color
        }

        override fun drawRoundRect(rect: RectF, rx: Float, ry: Float, paint: Paint) {
            shapes += paint.color
        }
    }

    /**
     * Measures and lays out at exactly 400×100 before drawing, so onDraw works with a known size.
     */
    private fun View.drawn(): List<Int> {
        measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        layout(0, 0, 400, 100)
        return mutableListOf<Int>().also { draw(Recorder(it)) }
    }

    @Test
    fun circularProgressDrawsItsRingAndArc() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.progress, "25").addAttribute(R.attr.progColor, "#FF0000").build()
        val view = CircularProgressView(activity, attrs)
        // The ring is drawn first as a full 360° arc in light grey. The progress arc follows: 25%
        // of 360 = 90°, in the red from the attribute.
        assertEquals(listOf(360, Color.LTGRAY, 90, Color.RED), view.drawn())
        // setProgress animates to 60 over 200 ms, so after 300 ms the value has settled at 60.
        view.setProgress(60, 200)
        idleFor(300)
        assertEquals(60, view.progress)
    }

    @Test
    fun customInputTakesDigitsUpToItsCountAndColoursFilledBoxes() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.select_color, "#00FF00")
            .addAttribute(R.attr.normal_color, "#0000FF").build()
        val input = CustomInputView(activity, attrs).apply { layoutParams = ViewGroup.LayoutParams(400, 100) }
        var done: String? = null
        input.onInputComplete = { done = it }
        input.setText("12")
        // With two digits entered, the two filled boxes use select_color and the two empty ones
        // normal_color, four boxes in all.
        assertEquals(listOf(Color.GREEN, Color.GREEN, Color.BLUE, Color.BLUE), input.drawn())
        // Non-digits are dropped and input stops at four digits, so "9a87654" becomes "9876".
        // Filling the last box fires onInputComplete with that text.
        input.setText("9a87654")
        assertEquals("9876", input.text.toString())
        assertEquals("9876", done)
    }
}
