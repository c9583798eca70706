/*
 * Implements every TextWatcher callback as a no-op, so a listener on a text field overrides only
 * the callbacks it reacts to.
 */
package com.talreto.common.android.lib.widget

import android.text.Editable
import android.text.TextWatcher

/**
 * A TextWatcher with empty bodies, so a subclass overrides only what it needs.
 */
open class DefaultTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(editable: Editable?) {}
}
