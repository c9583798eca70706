/*
 * Stores an on/off flag for a warm screen overlay through UtilSharedPreference, and paints that
 * overlay as a view's foreground. Callers read the flag with getBlueEyeOpen and pass it to
 * handleActivityBlueEye or handleViewBlueEye. Those set a ColorDrawable from getFilterColor, which
 * is transparent when the flag is off and otherwise a fixed amber tint from calculateFilterColor
 * at the default level.
 */
package com.talreto.common.android.lib.util

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View

object UtilBlueEye {

    private const val TAG = "UtilBlueEye"

    private const val FIX_BLUE_EYE_COLOR = false

    const val BLUE_EYE_OPEN = "blue_eye_open"

    fun getBlueEyeOpen(): Boolean {
        val blueEyeOpen by UtilSharedPreference(BLUE_EYE_OPEN, false)
        return blueEyeOpen
    }

    fun setBlueEyeOpen(open: Boolean) {
        var blueEyeOpen by UtilSharedPreference(BLUE_EYE_OPEN, false)
        blueEyeOpen = open
        UtilLog.d(TAG, "------set blueEyeOpen $blueEyeOpen")
    }

    fun handleViewBlueEye(view: View, blueEye: Boolean) {
        view.foreground = ColorDrawable(getFilterColor(blueEye))
    }

    fun handleActivityBlueEye(
        activity: Activity, blueEye: Boolean
    ) {
        val decor = activity.window.decorView
        handleViewBlueEye(decor, blueEye)
    }

    fun getFilterColor(blueEye: Boolean): Int {

        // When the filter is off, a transparent drawable still replaces the current foreground, so
        // turning it off clears any earlier tint.
        if (!blueEye) return Color.TRANSPARENT

        return calculateFilterColor()

    }

    /**
     * @param level
     * 蓝光过滤程度，取值10~80 ,数值越小蓝色过滤效果越弱
     *
     * @return int
     */
    private fun calculateFilterColor(level: Int = 30): Int {

        var clampedLevel = level
        // Level is clamped to 10..80 so clampedLevel / 80f stays within 0.125..1 and every channel stays
        // within 0..255.
        if (clampedLevel < 10) clampedLevel = 10
        else if (clampedLevel > 80) clampedLevel = 80

        //根据百分比生成遮罩的透明度
        val alpha = 180 * (clampedLevel / 80f)
        // At the default level 30 the ratio is 0.375, which gives alpha 67, red 128, green 116 and
        // blue 37 after toInt truncation.
        val red = 200 - 190 * (clampedLevel / 80f)
        val green = 180 - 170 * (clampedLevel / 80f)
        val blue = 60 - 60 * (clampedLevel / 80f)

        return Color.argb(
            alpha.toInt(),
            red.toInt(),
            green.toInt(),
            blue.toInt()
        )

    }
}
