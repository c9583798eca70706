/*
 * Extension helpers for views. They cover resizing and margins through layout params, running code
 * once a size is measured, enabled state with dimming, text-change callbacks, horizontal slide
 * animations, a press-and-spring touch effect, clickable substrings and SwipeRefreshLayout
 * styling. Each helper writes straight to its receiver and keeps no state between calls, apart
 * from the listeners and animators it registers. They change view properties and start animators,
 * so they belong on the main thread.
 */
package com.talreto.common.android.lib.util

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.Rect
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.talreto.common.android.lib.R
import com.talreto.common.android.lib.widget.DefaultTextWatcher

/**
 * The view must already have layout params, from a parent or set earlier. Writing them back and
 * requesting layout makes the new height take effect, and MATCH_PARENT or WRAP_CONTENT work as
 * well as pixel values.
 */
fun View.setHeight(height: Int) {
    val params = layoutParams
    params.height = height
    layoutParams = params
    requestLayout()
}

fun View.setWidth(width: Int) {
    val params = layoutParams
    params.width = width
    layoutParams = params
    requestLayout()
}

/**
 * Returns the top edge, in root-view coordinates, of the part of the view now visible on screen. A
 * view partly scrolled off therefore reports its clipped top, not its layout top.
 */
fun View.globalVisibleTop(): Int {
    val rect = Rect()
    this.getGlobalVisibleRect(rect)
    return rect.top
}

/**
 * Runs block at once if the view already has a nonzero width and height. Otherwise it registers a
 * global-layout listener that runs block each time a layout brings a new nonzero height, and
 * removes itself at the first later layout whose height equals the last one handled. For example,
 * layouts of height 0, 300, 300 run block once at 300 and remove the listener on the second 300.
 */
fun <T : View> T.waitForHeight(block: (T) -> Unit) {
    if (this.measuredWidth > 0 && this.measuredHeight > 0) {
        block(this)
        return
    }
    this.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        // Height at the last run of block, null until block has run once, so zero-size layouts
        // before measurement never cause removal.
        var lastHeight: Int? = null
        override fun onGlobalLayout() {
            if (lastHeight != null && lastHeight == this@waitForHeight.measuredHeight) {
                this@waitForHeight.viewTreeObserver.removeOnGlobalLayoutListener(this)
                return
            }
            // 确保View已经完成测量
            if (this@waitForHeight.measuredWidth > 0 && this@waitForHeight.measuredHeight > 0) {
                if (lastHeight == null || lastHeight != this@waitForHeight.measuredHeight) {
                    lastHeight = this@waitForHeight.measuredHeight
                    block(this@waitForHeight)
                }
            }
        }
    })
}

/**
 * A disabled view is dimmed to disabledAlpha and an enabled one is restored to full opacity, so
 * setEnabledAlpha(false) leaves alpha at 0.5.
 */
inline fun View.setEnabledAlpha(enabled: Boolean, disabledAlpha: Float = 0.5f) {
    isEnabled = enabled
    alpha = if (enabled) 1f else disabledAlpha
}

/**
 * Each call adds another watcher and none is removed, so calling twice runs both callbacks on
 * every edit. A null Editable reaches onChange as the string "null".
 */
fun EditText.afterTextChange(onChange: (String) -> Unit) {
    val textWatcher = object : DefaultTextWatcher() {
        override fun afterTextChanged(editable: Editable?) {
            onChange(editable.toString())
        }
    }
    addTextChangedListener(textWatcher)
}

/**
 * Throws ClassCastException unless the parent gives the view MarginLayoutParams. Only the top
 * margin changes, and the other three are written back unchanged.
 */
inline fun View.setMarginTop(top: Int) {
    val params = layoutParams as ViewGroup.MarginLayoutParams
    params.setMargins(params.leftMargin, top, params.rightMargin, params.bottomMargin)
    layoutParams = params
}

/**
 * The start margin follows layout direction: left in LTR, right in RTL. The same
 * MarginLayoutParams requirement as setMarginTop applies.
 */
inline fun View.setMarginStart(start: Int) {
    val params = layoutParams as ViewGroup.MarginLayoutParams
    params.marginStart = start
    layoutParams = params
}

/**
 * Slides the view horizontally over 450 ms, using the screen width rather than the view's own
 * width as the distance. Hiding moves it from 0 to -width, then sets GONE and resets the
 * translation. Showing makes it VISIBLE at +width and moves it to 0, so it enters from the right.
 */
fun View.slidLeft(hide: Boolean) {
    val width = UtilScreen.screenWidth.toFloat()
    val animator = ValueAnimator.ofFloat(0.0f, 1.0f)
    val src = if (hide) 0.0f else 1.0f
    animator.addUpdateListener {
        // With width 1080 and animatedValue 0.5, hiding gives 1080 * (0 - 0.5) = -540, and showing
        // gives 1080 * (1 - 0.5) = 540.
        translationX = width * (src - (it.animatedValue as Float))
    }
    animator.duration = 450L
    animator.interpolator = FastOutSlowInInterpolator()
    if (hide) {
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                visibility = View.GONE
                // Clears the offset so the view sits in its normal place when something else makes
                // it visible again.
                translationX = 0.0f
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
    } else {
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // The view is placed off-screen before it turns visible, so it does not flash at
                // its resting spot before the first frame.
                translationX = width
                visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
    }
    animator.start()
}

/**
 * Mirror of slidLeft. Hiding moves from 0 to +width, and showing starts at -width so the view
 * comes in from the left.
 */
fun View.slidRight(hide: Boolean) {
    val width = UtilScreen.screenWidth.toFloat()
    val animator = ValueAnimator.ofFloat(0.0f, 1.0f)
    val src = if (hide) 0.0f else -1.0f
    animator.addUpdateListener {
        // With width 1080, showing, and animatedValue 0.25, the result is 1080 * (-1 + 0.25) =
        // -810.
        translationX = width * (src + (it.animatedValue as Float))
    }
    animator.duration = 450L
    animator.interpolator = FastOutSlowInInterpolator()
    if (hide) {
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                visibility = View.GONE
                translationX = 0.0f
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
    } else {
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                translationX = -width
                visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
    }
    animator.start()
}

/**
 * Shrinks the view toward scale on press and springs it back to 1 on release or cancel.
 * isClickable makes the view consume ACTION_DOWN so that ACTION_UP reaches this listener.
 * Returning false keeps the view's own click handling working.
 */
fun View.setTouchSpringAnimation(scale: Float = 0.8f, changeElevation: Boolean = false, dampingRatio: Float = 0.2f) {
    isClickable = true
    // Read once when the listener is set, so elevation changes made elsewhere later are
    // overwritten by this effect.
    val elevationOriginal = elevation
    setOnTouchListener { v, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                UtilAnim.animValue {
                    // animatedValue is taken as a Float blend factor, where 0 means resting and 1
                    // means fully pressed; it drives both scale and elevation.
                    val value = it.animatedValue as Float
                    // Linear blend from 1 to scale: with scale 0.8 and value 0.5 the view is at
                    // 0.9.
                    val currentScale = (1.0f - value) * 1.0f + scale * value
                    v.scaleX = currentScale
                    v.scaleY = currentScale
                    if (changeElevation) v.elevation = elevationOriginal * (1 - value)
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Snaps to the fully pressed scale so both springs, and the elevation fraction
                // below, always start from scale even if the press animation had not finished.
                v.scaleX = scale
                v.scaleY = scale
                // With low stiffness and the default dampingRatio of 0.2, the springs overshoot
                // past 1 and wobble before they settle.
                val scaleXAnimation = SpringAnimation(v, DynamicAnimation.SCALE_X, 1f)
                val scaleYAnimation = SpringAnimation(v, DynamicAnimation.SCALE_Y, 1f)
                val scaleXSpring = scaleXAnimation.spring
                scaleXSpring.dampingRatio = dampingRatio
                scaleXSpring.stiffness = SpringForce.STIFFNESS_LOW
                val scaleYSpring = scaleYAnimation.spring
                scaleYSpring.dampingRatio = dampingRatio
                scaleYSpring.stiffness = SpringForce.STIFFNESS_LOW
                if (changeElevation) {
                    // Only the X spring drives elevation. X and Y share start, target and spring
                    // settings, so they move in step.
                    scaleXAnimation.addUpdateListener { _, value, _ ->
                        val fraction = (value - scale) / (1.0f - scale)
                        // In the last 1% below rest, the exact original elevation is set instead
                        // of a value just short of it.
                        if (fraction > 0.99f && fraction < 1f) {
                            v.elevation = elevationOriginal
                            return@addUpdateListener
                        }
                        v.elevation = elevationOriginal * fraction
                    }
                }
                scaleXAnimation.start()
                scaleYAnimation.start()
            }
        }
        false
    }
}

/**
 * Makes the first occurrence of subString clickable with a ClickHandler span built from handler,
 * underline and color, and does nothing if it is absent. The span goes over a plain-string copy of
 * the text, so any existing spans are lost. An empty subString matches at index 0 with zero
 * length.
 */
fun TextView.setClickable(subString: String, handler: () -> Unit = {}, underline: Boolean = true, @ColorInt color: Int) {
    val text = text.toString()
    val start = text.indexOf(subString)
    val end = start + subString.length
    UtilLog.d("UtilView", "-----textView start $start || $text")
    if (start < 0) return
    val spannableString = SpannableString(text)
    spannableString.setSpan(ClickHandler(handler, underline, color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    linksClickable = true
    isClickable = true
    // LinkMovementMethod is what routes taps to clickable spans. The transparent highlight hides
    // the colour it would otherwise paint over the pressed link.
    movementMethod = LinkMovementMethod.getInstance()
    highlightColor = Color.TRANSPARENT
    setText(spannableString)
}

/**
 * With no arguments, the spinner's start offset becomes 1.1 times its current value, truncated to
 * Int (40 becomes 44), and the end offset is kept. false means the indicator does not scale as it
 * appears.
 */
fun SwipeRefreshLayout.customize(start: Int? = null, end: Int? = null) {
    setProgressViewOffset(
        false,
        start ?: (progressViewStartOffset * 1.1).toInt(),
        end ?: progressViewEndOffset
    )
    // The refresh spinner cycles through these two colour resources.
    setColorSchemeResources(R.color.brand_color_blue, R.color.color212121)
}
