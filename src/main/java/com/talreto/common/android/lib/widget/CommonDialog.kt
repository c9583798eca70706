/*
 * Shows a caller-supplied view as a dialog and exposes it to a priority-ordered dialog scheme
 * through DialogOrderInterface. newInstance stores the view and window options in plain fields.
 * onCreateView picks the window background and returns the view, and onActivityCreated then
 * applies the optional spring animation and the window size and gravity. showDialog adds the
 * fragment through showSafe only after attachFragmentManager and attachTag have both supplied
 * values. onDismiss forwards to the listener set through setDisMissListener.
 */
package com.talreto.common.android.lib.widget

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.talreto.common.android.lib.R
import com.talreto.common.android.lib.util.UtilBlueEye
import com.talreto.common.android.lib.util.UtilDialogSpringAnim

class CommonDialog : DialogFragment(),DialogOrderInterface {
    private var customView: View? = null//自定义的View
    private var backgroundColor: Int? = null//背景颜色
    /**
     * These flags are nullable; every read treats null as false, through ?: false or == true.
     */
    private var isCanceledOnTouchOutside: Boolean? = false//是否点击外部空白处隐藏
    private var isShowAnimation: Boolean? = false//显示动画
    private var isOwnBackground: Boolean? = false
    private var gravity: Int? = null
    private var dialogShowCallBack: (() -> Unit)? = null

    /**
     * Only width and height are read, in onActivityCreated; null, or no params at all, means
     * WRAP_CONTENT.
     */
    private var layoutParams: ViewGroup.LayoutParams? = null


    companion object {
        /**
         * 创建对话框
         *
         * @param view                   内容视图 (必填)
         * @param backgroundColor        背景颜色 (为0时透明且无遮罩)
         * @param isCanceledOnTouchOutside   触摸外部是否隐藏(默认否)
         * @param cancelable                 是否可取消(默认是)
         * @param isShowAnimation            是否有进入弹窗动画(默认没有)
         * @param isOwnBackground            是否有自定义背景(默认没有)
         * @param layoutParams               窗口宽高(默认包裹内容)
         * @param gravity                    窗口位置(默认居中)
         */
        fun newInstance(view: View,
                        backgroundColor: Int? = Color.WHITE,
                        isCanceledOnTouchOutside: Boolean? = false,
                        cancelable: Boolean = true,
                        isShowAnimation: Boolean? = false,
                        isOwnBackground: Boolean? = false,
                        layoutParams:ViewGroup.LayoutParams? = null,
                        gravity:Int? = null
        ): CommonDialog {
            val commonDialog = CommonDialog()
            commonDialog.customView = view
            commonDialog.backgroundColor = backgroundColor
            commonDialog.isCanceledOnTouchOutside = isCanceledOnTouchOutside
            // isCancelable is the DialogFragment property, which the fragment itself applies to
            // its dialog; every other option lives only in this instance's fields.
            commonDialog.isCancelable = cancelable
            commonDialog.isShowAnimation = isShowAnimation
            commonDialog.isOwnBackground = isOwnBackground
            commonDialog.layoutParams = layoutParams
            commonDialog.gravity = gravity
            return commonDialog
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view and options are not saved, so a dialog that the system recreates (after a
        // rotation or a process restore) has none: it closes instead of showing empty.
        if (customView == null) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        //去掉dialog的标题栏
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCanceledOnTouchOutside(isCanceledOnTouchOutside ?: false)
        //设置背景颜色
        if (isOwnBackground == true) {//自定义背景色
            // A transparent window lets the custom view draw its own background; the default dim
            // behind the dialog is kept.
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        } else {
            // Only Color.TRANSPARENT gives a transparent window with no dim. Any other value, including the white
            // default, uses the dialog_backgroud drawable, and the colour itself is not applied.
            if (backgroundColor == Color.TRANSPARENT) {
                dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog?.window?.setDimAmount(0f)
            } else {
                dialog?.window?.setBackgroundDrawableResource(R.drawable.dialog_backgroud)
            }
        }
        // When UtilBlueEye.getBlueEyeOpen() is set, the filter colour is laid over the whole decor view
        // as a foreground.
        if (UtilBlueEye.getBlueEyeOpen()) {
            dialog?.window?.decorView?.foreground = ColorDrawable(UtilBlueEye.getFilterColor(true))
        }
        // The same View instance is handed over each time, and the DialogFragment sets it as the
        // dialog's content.
        return customView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if(isShowAnimation==true){
            // rootView is the topmost parent of the custom view, so the spring animation acts on
            // the whole hierarchy it sits in.
            customView?.rootView?.let{
                UtilDialogSpringAnim.applySpringAnim(it)
            }
        }
        dialog?.window?.let { window ->
            val windowParams = window.attributes
            // Example: params with width MATCH_PARENT and a null height give a window of
            // MATCH_PARENT by WRAP_CONTENT.
            windowParams?.width = layoutParams?.width?:WindowManager.LayoutParams.WRAP_CONTENT
            windowParams?.height = layoutParams?.height?: WindowManager.LayoutParams.WRAP_CONTENT
            windowParams?.gravity = gravity?:Gravity.CENTER
            window.attributes = windowParams
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fires each time the fragment's view is created, which is before the dialog is shown in
        // onStart, so the callback must be set before showing.
        dialogShowCallBack?.invoke()
    }

    override var dismissListener: DialogInterface.OnDismissListener? = null
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // super.onDismiss runs first, so the fragment's own dismissal handling has already started
        // when the listener is called.
        dismissListener?.onDismiss(dialog)
    }
    /**
     * 获取布局View
     */
    fun getContentView(): View? {
        return customView
    }

    /**
     * 使用add而不是show
     *
     * @param fm 事务管理器
     */
    fun showSafe(fm: FragmentManager, tag: String) {
        // add with commitAllowingStateLoss does not throw after the host has saved its state, but
        // such a transaction can then be lost on restore.
        val transaction = fm.beginTransaction()
        transaction.add(this, tag)
        transaction.commitAllowingStateLoss()
    }

    /**
     * 对话框处理的优先级
     */
    override var dialogLevel: Int? = 0//优先级

    override fun configurePriority(priority: Int) {
        dialogLevel = priority
    }

    override var innerFragmentManager: FragmentManager? = null
    override fun attachFragmentManager(manager: FragmentManager?) {
        innerFragmentManager = manager
    }

    override var innerTag: String? = null
    override fun attachTag(tag: String?) {
        innerTag = tag
    }

    override fun setDisMissListener(dismissListener: DialogInterface.OnDismissListener) {
        this.dismissListener = dismissListener
    }


    /**
     * Does nothing unless both a FragmentManager and a tag have been attached.
     */
    override fun showDialog() {
        this.innerFragmentManager?.let { fm ->
            this.innerTag?.let { tag ->
                showSafe(fm, tag)
            }
        }
    }

    /**
     * Calling it with no argument clears the callback.
     */
    fun setDialogShowCallback(dialogShowCallBack: (() -> Unit)?=null){
        this.dialogShowCallBack = dialogShowCallBack
    }

}
