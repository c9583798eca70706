/*
 * Rewrites the field's whole text after every edit to the grouped form, keeping the cursor logic
 * to the platform's replace.
 */
package com.ximalaya.huibenguan.android.container.usercenter

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.talreto.common.android.lib.widget.DefaultTextWatcher

/**
 * The SMS login page's phone input: keeps the digits grouped 3 4 4 ("138 0000 0000"), the 13
 * characters that the page counts as a complete number.
 */
class PhoneNumberEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {
    init {
        addTextChangedListener(object : DefaultTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                val s = editable ?: return
                // Non-digits are dropped and at most 11 digits kept, so pasting "+86
                // 138-0000-0000" yields 86138000000.
                val digits = s.filter { it.isDigit() }.take(11)
                val grouped = buildString {
                    // A space goes before the digits at index 3 and 7, so 13800000000 becomes "138
                    // 0000 0000".
                    digits.forEachIndexed { i, c -> if (i == 3 || i == 7) append(' '); append(c) }
                }
                // replace fires afterTextChanged again; this equality check ends that second pass,
                // and without it the watcher would loop.
                if (grouped != s.toString()) s.replace(0, s.length, grouped)
            }
        })
    }
}
