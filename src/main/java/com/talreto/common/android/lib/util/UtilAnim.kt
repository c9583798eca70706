/*
 * Plays a 150 ms float animation from 0 to 1, passes each frame to a callback and returns the
 * started animator so a caller may cancel it.
 */
package com.talreto.common.android.lib.util

import android.animation.ValueAnimator

object UtilAnim {
    private const val DURATION = 150L

    /**
     * Runs block on every frame of a short animation whose animatedValue goes from 0f to 1f.
     */
    fun animValue(block: (ValueAnimator) -> Unit): ValueAnimator =
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = DURATION
            addUpdateListener(block)
            start()
        }
}
