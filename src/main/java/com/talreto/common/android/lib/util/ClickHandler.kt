/*
 * Clickable text span that runs the given handler when clicked.
 */
package com.talreto.common.android.lib.util

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class ClickHandler(
    private val handler: () -> Unit, private val drawUnderline: Boolean, private val clickTextColor: Int
) : ClickableSpan() {
    override fun onClick(widget: View) {
        handler.invoke()
    }

    override fun updateDrawState(ds: TextPaint) {
        // With underline, the default span styling is kept and only the color is replaced; without
        // it, only the underline is removed.
        if (drawUnderline) {
            super.updateDrawState(ds)
            ds.color = clickTextColor
        } else {
            ds.isUnderlineText = false
        }
    }
}
