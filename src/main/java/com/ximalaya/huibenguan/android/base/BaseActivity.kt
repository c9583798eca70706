/*
 * Shared base for activities. initWindow draws content under a transparent status bar.
 * setContentLayout restores the insets on the layout root where asked. showLoading and hideLoading
 * add and remove one blocking overlay, which loadingView tracks.
 */
package com.ximalaya.huibenguan.android.base

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat

/**
 * The app's activities: window set-up, content layout and a loading indicator.
 */
open class BaseActivity : AppCompatActivity() {
    private var loadingView: View? = null

    /**
     * Lays the window out behind a transparent status bar. It may run before super.onCreate.
     */
    fun initWindow() {
        window.statusBarColor = Color.TRANSPARENT
        WindowCompat.setDecorFitsSystemWindows(window, false)
    }

    /**
     * Sets [layoutId] as the content. With [fitSystemWindows] the content keeps clear of the system
     * bars, which matters after initWindow.
     */
    fun setContentLayout(layoutId: Int, fitSystemWindows: Boolean) {
        setContentView(layoutId)
        // Child 0 of the content frame is the root that setContentView inflated; with the flag
        // set, it takes the system bar insets as padding.
        findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0).fitsSystemWindows = fitSystemWindows
    }

    /**
     * Covers the content with a progress indicator that takes the touches, until hideLoading.
     */
    fun showLoading() {
        // Guards against stacking a second overlay, so repeated calls still show only one.
        if (loadingView != null) return
        val cover = FrameLayout(this).apply {
            isClickable = true
            addView(ProgressBar(context), FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
        // The overlay is added last, so it draws above the layout.
        findViewById<ViewGroup>(android.R.id.content)!!.addView(cover,
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        loadingView = cover
    }

    fun hideLoading() {
        // Detaches the overlay from whatever parent holds it; a call with no overlay shown does
        // nothing.
        loadingView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        loadingView = null
    }
}
