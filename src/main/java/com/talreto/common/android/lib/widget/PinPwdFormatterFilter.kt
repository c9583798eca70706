/*
 * An input filter that trims each edit to the digits that still fit.
 */
package com.talreto.common.android.lib.widget

import android.text.InputFilter
import android.text.Spanned

/**
 * Lets only digits in, and at most itemNum of them.
 */
class PinPwdFormatterFilter(private val itemNum: Int) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val digits = source.subSequence(start, end).filter { it.isDigit() }
        // Room is the limit minus the text that survives the edit. For example, with a limit of 6
        // and 4 digits present, replacing 1 of them leaves room for 3, so pasting 12a34 keeps 123.
        val room = itemNum - (dest.length - (dend - dstart))
        val kept = digits.take(room.coerceAtLeast(0))
        // null keeps the source as it is
        return if (kept.length == end - start) null else kept
    }
}
