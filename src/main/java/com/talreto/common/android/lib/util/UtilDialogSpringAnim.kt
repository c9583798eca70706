/*
 * Plays a pop-in effect on a view. applySpringAnim sets the view's scale and alpha to zero, then
 * springs scaleX, scaleY and alpha back to 1. SpringAnimInstance holds the three SpringAnimation
 * objects; getInstance builds them through the outer companion's createSpringAnimation, and start
 * runs them together.
 */
package com.talreto.common.android.lib.util

import android.view.View
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

class UtilDialogSpringAnim {

    class SpringAnimInstance {

        /**
         * Assigned only by getInstance. Calling start on an instance built any other way throws,
         * because these lateinit fields are still unassigned.
         */
        lateinit var scaleXAnimation: SpringAnimation
        lateinit var scaleYAnimation: SpringAnimation
        lateinit var alphaAnimation: SpringAnimation

        fun start() {
            scaleXAnimation.start()
            scaleYAnimation.start()
            alphaAnimation.start()
        }

        companion object {
            private const val INITIAL_SCALE = 1f
            /**
             * Scale uses a stiff spring with damping below 1, so it overshoots slightly and
             * settles quickly. Alpha uses a much softer spring, so it fades in more slowly.
             */
            private const val STIFFNESS_SCALE = 750f
            private const val DAMPING_RATIO_SCALE = 0.7f

            private const val INITIAL_ALPHA = 1.0f
            private const val STIFFNESS_ALPHA = 60f
            private const val DAMPING_RATIO_ALPHA = 0.5f

            fun getInstance(scalingView: View): SpringAnimInstance = SpringAnimInstance().apply {
                scaleXAnimation = createSpringAnimation(
                    scalingView, SpringAnimation.SCALE_X, INITIAL_SCALE,
                    STIFFNESS_SCALE, DAMPING_RATIO_SCALE
                )
                scaleYAnimation = createSpringAnimation(
                    scalingView, SpringAnimation.SCALE_Y, INITIAL_SCALE,
                    STIFFNESS_SCALE, DAMPING_RATIO_SCALE
                )
                alphaAnimation = createSpringAnimation(
                    scalingView, SpringAnimation.ALPHA, INITIAL_ALPHA,
                    STIFFNESS_ALPHA, DAMPING_RATIO_ALPHA
                )
            }
        }
    }

    companion object {
        private fun createSpringAnimation(
            view: View, property: DynamicAnimation.ViewProperty, finalPosition: Float,
            stiffness: Float, dampingRatio: Float
        ): SpringAnimation = SpringAnimation(view, property).apply {
            spring = SpringForce(finalPosition).apply {
                this.stiffness = stiffness
                this.dampingRatio = dampingRatio
            }
        }

        fun applySpringAnim(targetView: View) {

            // Initial 'Zoom Out' animation state.
            targetView.scaleX = 0f
            targetView.scaleY = 0f
            targetView.alpha = 0f

            // Each spring runs from the zeroed values set above to the final position 1, so the
            // view grows and fades in from nothing. Each call builds a new set of animations.
            SpringAnimInstance.getInstance(targetView).start()
        }
    }
}
