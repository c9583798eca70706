/*
 * Shows toasts and skips blank or whitespace-only text. show uses the application from FineLib,
 * while showSafe uses the caller's context and does nothing when it is null.
 */
package com.talreto.common.android.lib.util

import android.content.Context
import android.widget.Toast

import com.talreto.common.android.lib.FineLib

object UtilToast {
    fun show(text: String, duration: Int = Toast.LENGTH_SHORT) {
        if (text.isBlank()) return
        Toast.makeText(FineLib.currentApplication, text, duration).show()
    }

    fun showSafe(text: String, context: Context? = null, duration: Int = Toast.LENGTH_SHORT) {
        if (text.isBlank() || context == null) return
        Toast.makeText(context, text, duration).show()
    }
}
