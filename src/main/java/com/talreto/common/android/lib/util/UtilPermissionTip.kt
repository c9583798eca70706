/*
 * Shows two styled permission dialogs built on CommonDialog: a tip shown before a permission
 * request, and a guide that sends the user to the app's settings page. Both inflate a layout, set
 * title and body text, then apply text appearances and backgrounds from the shared
 * permissionDialogStyle, falling back to library resources when the style or a field is null. The
 * tip runs the caller's request callback only from its agree button; the guide calls
 * goPermissionSetting from its confirm button. Each dialog reads the style once while building its
 * view, so set it before showing.
 */
package com.talreto.common.android.lib.util

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.talreto.common.android.lib.R
import com.talreto.common.android.lib.widget.CommonDialog

/**
 * Process-wide override read by both dialogs; null, the default, gives every element the library's
 * style and drawable, and changing it does not restyle a dialog already shown.
 */
var permissionDialogStyle: PermissionTipStyle? = null

/**
 * Inflating with no parent drops the root's layout params from XML; every lookup is
 * force-unwrapped, so a layout missing any of these ids throws NullPointerException here.
 */
private fun Context.buildPermissionTipView(permissionTipInfo: PermissionTipInfo): View {
    val contentView = View.inflate(this, R.layout.qcommon_dialog_permission_tip, null)
    contentView.findViewById<ImageView>(R.id.dialogTopIcon)!!.setImageResource(permissionTipInfo.icon)
    val dialogTitle = contentView.findViewById<TextView>(R.id.dialogTitle)!!
    val dialogSubTitle = contentView.findViewById<TextView>(R.id.dialogSubTitle)!!
    val tvAgree = contentView.findViewById<TextView>(R.id.agreeBtn)!!
    val ivClose = contentView.findViewById<View>(R.id.dialogClose)!!
    dialogSubTitle.text = permissionTipInfo.subTitle
    dialogTitle.text = permissionTipInfo.title
    // Single-argument setTextAppearance was added in API 23; applied after the text, it replaces
    // any size or color the layout gave these views.
    dialogTitle.setTextAppearance(
        permissionDialogStyle?.titleStyle ?: R.style.DefaultPermissionTipTitle
    )
    dialogSubTitle.setTextAppearance(
        permissionDialogStyle?.contentStyle ?: R.style.DefaultPermissionTipContent
    )
    tvAgree.setTextAppearance(
        permissionDialogStyle?.confirmBtnStyle ?: R.style.DefaultPermissionConfirmBtn
    )
    ivClose.setBackgroundResource(permissionDialogStyle?.closeIv ?: R.drawable.qcommon_dialog_permission_ic_close)
    tvAgree.setBackgroundResource(
        permissionDialogStyle?.confirmBtnBg ?: R.drawable.qcommon_selector_bg_button
    )
    contentView.setBackgroundResource(
        permissionDialogStyle?.dialogBg ?: R.drawable.qcommon_dialog_permission_shape_drawable
    )
    return contentView
}


/**
 * The dialog is created with false for cancelable and isCanceledOnTouchOutside; close runs onClose
 * when given, agree runs doRequestPermission, and tag is the fragment tag for later lookup with
 * findFragmentByTag.
 */
fun showPermissionTipDialog(
    context: Context,
    fragmentManager: FragmentManager,
    tag: String,
    permissionTipInfo: PermissionTipInfo,
    doRequestPermission: () -> Unit,
    onClose:(() -> Unit)? = null
) {
    val contentView = context.buildPermissionTipView(permissionTipInfo)
    val dialog = CommonDialog.newInstance(
        contentView,
        cancelable = false,
        isCanceledOnTouchOutside = false,
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    )
    // Both listeners call dismiss before the callback, so the callback runs with the tip already
    // being removed.
    contentView.findViewById<View>(R.id.dialogClose)!!.setOnClickListener {
        dialog.dismiss()
        onClose?.invoke()
    }

    contentView.findViewById<View>(R.id.agreeBtn)!!.setOnClickListener {
        dialog.dismiss()
        doRequestPermission()
    }

    // DialogFragment.show commits a transaction, which throws IllegalStateException after the
    // host's state has been saved, so call this only before that point.
    dialog.show(fragmentManager, tag)
}

/**
 * Passes no cancel settings to CommonDialog and returns the DialogFragment, letting the caller
 * dismiss it later.
 */
fun showPermissionGuideDialog(
    activity: FragmentActivity,
    title: CharSequence,
    content: CharSequence
): DialogFragment {

    val contentView = View.inflate(activity, R.layout.qcommon_dialog_permission_guide, null)
    val permissionDialog = CommonDialog.newInstance(
        contentView,
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    )
    val tvContent = contentView.findViewById<TextView>(R.id.tvContent)!!
    val tvTitle = contentView.findViewById<TextView>(R.id.title)!!
    val confirmBtn = contentView.findViewById<TextView>(R.id.confirmBtn)!!
    val closeBtn = contentView.findViewById<View>(R.id.closeIv)!!
    tvContent.text = content
    tvTitle.text = title
    tvTitle.setTextAppearance(
        permissionDialogStyle?.titleStyle ?: R.style.DefaultPermissionTipTitle
    )
    tvContent.setTextAppearance(
        permissionDialogStyle?.contentStyle ?: R.style.DefaultPermissionTipContent
    )
    confirmBtn.setTextAppearance(
        permissionDialogStyle?.confirmBtnStyle ?: R.style.DefaultPermissionConfirmBtn
    )
    closeBtn.setBackgroundResource(permissionDialogStyle?.closeIv ?: R.drawable.qcommon_dialog_permission_ic_close)
    confirmBtn.setBackgroundResource(
        permissionDialogStyle?.confirmBtnBg ?: R.drawable.qcommon_selector_bg_button
    )
    contentView.setBackgroundResource(
        permissionDialogStyle?.dialogBg ?: R.drawable.qcommon_dialog_permission_shape_drawable
    )
    // Confirm dismisses and then opens the app details settings page for activity; close only
    // dismisses and reports nothing to the caller.
    confirmBtn.setOnClickListener {
        permissionDialog.dismiss()
        goPermissionSetting(activity)
    }
    closeBtn.setOnClickListener {
        permissionDialog.dismiss()
    }
    // The tag is the literal string javaClass, not a class name, so every guide dialog shares it.
    permissionDialog.showSafe(activity.supportFragmentManager, "javaClass")
    return permissionDialog
}
