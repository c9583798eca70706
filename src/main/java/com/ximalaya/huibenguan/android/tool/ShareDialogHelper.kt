/*
 * Wraps one given view in a new material bottom sheet and shows it at once.
 */
package com.ximalaya.huibenguan.android.tool

import android.app.Activity
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Shows a view (such as the other-login sheet of the SMS login page) as a bottom sheet.
 */
object ShareDialogHelper {

    /** Shows [view] in a bottom sheet over [activity] and returns the sheet, for the caller to dismiss. */
    @JvmStatic
    fun showBottomSheet(view: View, activity: Activity): BottomSheetDialog {
        val dialog = BottomSheetDialog(activity)
        // A view that already sits inside another parent cannot be added here.
        dialog.setContentView(view)
        dialog.show()
        return dialog
    }
}
