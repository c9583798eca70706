/*
 * Contract for a dialog that is queued: callers set its priority, manager and tag through the
 * configure and attach methods, then call showDialog. Every field is nullable.
 */
package com.talreto.common.android.lib.widget

import android.content.DialogInterface

import androidx.fragment.app.FragmentManager

/**
 * A dialog that can be queued and shown later: it carries its priority, its manager and tag, and
 * a dismiss listener.
 */
interface DialogOrderInterface {
    var dismissListener: DialogInterface.OnDismissListener?
    var dialogLevel: Int?
    var innerFragmentManager: FragmentManager?
    var innerTag: String?

    fun configurePriority(priority: Int)

    fun attachFragmentManager(manager: FragmentManager?)

    fun attachTag(tag: String?)

    fun setDisMissListener(dismissListener: DialogInterface.OnDismissListener)

    fun showDialog()
}
