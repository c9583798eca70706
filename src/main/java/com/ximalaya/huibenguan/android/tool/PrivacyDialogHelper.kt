/*
 * A process-wide flag picks between two message strings. Nothing resets the flag, so once it is
 * set the notice says agreed until the process ends.
 */
package com.ximalaya.huibenguan.android.tool

import android.app.Activity
import android.app.AlertDialog
import com.ximalaya.jinjinread.android.R

/**
 * The privacy notice that can be shown again after launch (a long press on the SMS login page's
 * title). init() runs once the user has agreed to the policies in this process (MainApplication), so
 * the notice then says so; before that it says they are not agreed yet.
 */
object PrivacyDialogHelper {
    /**
     * Starts false in every new process, so the notice says not agreed until init runs again
     * there.
     */
    private var agreed = false

    @JvmStatic
    fun init() {
        agreed = true
    }

    /** Shows the notice over [activity]; nothing when there is no activity or it is closing. */
    @JvmStatic
    fun show(activity: Activity?) {
        if (activity == null || activity.isFinishing) {
            return
        }
        AlertDialog.Builder(activity)
            .setTitle(R.string.privacy_dialog_title)
            .setMessage(if (agreed) R.string.privacy_dialog_agreed else R.string.privacy_dialog_not_agreed)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
