/*
 * Forwards the span's click to an ordinary click listener, so one listener can serve both buttons
 * and text links.
 */
package com.ximalaya.huibenguan.android.tool

import android.text.style.ClickableSpan
import android.view.View

/**
 * A link in a text: a tap on it goes to [listener] with the text view.
 */
class ClickableSpanLink(private val listener: View.OnClickListener) : ClickableSpan() {
    override fun onClick(widget: View) = listener.onClick(widget)
}
