/*
 * Turns named vibration types and strengths into a duration in milliseconds and an amplitude, then
 * runs one vibration through the system Vibrator. startVibrate only translates the names and hands
 * the raw values to startCustomVibrate, which can also be called directly. Null or unknown names
 * fall back to 50 ms and amplitude 127.
 */
package com.talreto.common.android.lib.util

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

const val VIBRATE_TYPE_SHORT = "short"
const val VIBRATE_TYPE_LONG = "long"

const val VIBRATE_STRENGTH_LIGHT = "light"
const val VIBRATE_STRENGTH_MEDIUM = "medium"
const val VIBRATE_STRENGTH_HEAVY = "heavy"

fun startVibrate(
    context: Context,
    type: String? = VIBRATE_TYPE_SHORT,
    strength: String? = VIBRATE_STRENGTH_MEDIUM
) {
    val time = getVibrateTime(type)
    val amplitude = getVibrateStrength(strength)
    startCustomVibrate(context, time, amplitude)
}

/**
 * Does nothing if the context yields no Vibrator. On API 26+ createOneShot expects an amplitude
 * from 1 to 255 or the default-amplitude constant.
 */
fun startCustomVibrate(context: Context, time: Long, amplitude: Int) {
    (context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.apply {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrate(VibrationEffect.createOneShot(time, amplitude))
        } else {
            // Before API 26 there is no amplitude control, so only the duration is used and the
            // amplitude is dropped.
            vibrate(time)
        }
    }
}

private fun getVibrateStrength(strength: String?): Int = when (strength) {
    VIBRATE_STRENGTH_LIGHT -> 10
    VIBRATE_STRENGTH_MEDIUM -> 127
    VIBRATE_STRENGTH_HEAVY -> 255
    else -> 127
}

private fun getVibrateTime(type: String?): Long = when (type) {
    VIBRATE_TYPE_LONG -> 2000L
    VIBRATE_TYPE_SHORT -> 50L
    else -> 50L
}
