/*
 * Shows, hides or blocks the soft keyboard for a view, and watches global layout passes on a root
 * view to infer whether the keyboard is open. Both watchers subtract the visible window frame's
 * bottom edge from the root view's height, and treat a gap larger than a quarter of that height as
 * the keyboard. doMonitorSoftKeyboard keeps reporting until the caller removes the returned
 * listener. getSoftKeyboardHeight removes its own listener after its first report.
 */
package com.talreto.common.android.lib.util

import android.content.Context
import android.graphics.Rect
import android.text.InputType
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * 软键盘工具集，提供显示、隐藏、监听等功能。
 */
object UtilKeyboard {

    private val TAG = this.javaClass.simpleName

    // --------------------------------------------------
    // 显示软键盘
    // --------------------------------------------------

    /**
     * 显示软键盘
     * @param context 上下文
     * @param view 需要获取焦点的 View（通常为 EditText）
     */
    fun showSoftInput(context: Context, view: View) {
        // Focus is requested before calling the input manager, which is asked to show the keyboard
        // for this view.
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.requestFocus()
        val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.showSoftInput(view, InputMethodManager.SHOW_FORCED)
    }

    // --------------------------------------------------
    // 隐藏软键盘
    // --------------------------------------------------

    /**
     * 隐藏软键盘
     * @param context 上下文
     * @param view 当前与软键盘绑定的 View（通常为 EditText）
     */
    fun hideSoftInput(context: Context, view: View) {
        val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the view's window token, so this only acts on a view attached to a window.
        inputManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * 禁止输入框调起系统软键盘
     * @param text 目标 EditText
     */
    fun hideSystemSoftKeyboard(text: EditText?) {
        if (UtilBuild.isUpHoneycomb()) {
            try {
                // Calls setShowSoftInputOnFocus(false) through reflection. Any failure is only
                // printed, leaving the keyboard behaviour unchanged.
                val method = EditText::class.java.getMethod(
                    "setShowSoftInputOnFocus",
                    Boolean::class.javaPrimitiveType
                )
                method.isAccessible = true
                method.invoke(text, false)
            } catch (e: SecurityException) {
                e.printStackTrace()
            } catch (e: NoSuchMethodException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // Outside the isUpHoneycomb branch, reflection is skipped and the input type is
            // cleared instead; a null text is ignored here.
            text?.inputType = InputType.TYPE_NULL
        }
    }

    // --------------------------------------------------
    // 软键盘显示监听
    // --------------------------------------------------

    /**
     * 监听软键盘显示状态（isShow, keyboardHeight）
     * @param rootView 监听的根 View（一般为 rootView 或 decorView）
     * @param onShowListener 回调，参数为 isShow: Boolean, keyboardHeight: Int
     * @return 注册的 ViewTreeObserver.OnGlobalLayoutListener，取消监听时可移除
     */
    fun doMonitorSoftKeyboard(
        rootView: View,
        onShowListener: (isShow: Boolean, keyboardHeight: Int) -> Unit
    ): ViewTreeObserver.OnGlobalLayoutListener {
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            val rect = Rect()
            rootView.getWindowVisibleDisplayFrame(rect)
            val screenHeight = rootView.rootView.height
            // For example, a root height of 2400 and a visible bottom of 1500 give 900, which is
            // above 2400 / 4 = 600, so isShow is true. The callback also fires with false on every
            // other layout pass.
            val keyboardHeight = screenHeight - rect.bottom
            UtilLog.d(TAG, rect.bottom, screenHeight, keyboardHeight)
            // 软键盘显示的标准：键盘高度 > 屏幕高度的 1/4
            onShowListener(keyboardHeight > screenHeight / 4, keyboardHeight)
        }
        // To stop the callbacks, the caller must remove the returned listener from this view's
        // tree observer.
        rootView.viewTreeObserver.addOnGlobalLayoutListener(listener)
        return listener
    }

    /**
     * 动态获取软键盘高度
     * @param rootView 监听的根 View（一般为 decorView）
     * @param onGetSoftHeight 回调，参数为键盘高度（像素）
     */
    fun getSoftKeyboardHeight(
        rootView: View,
        onGetSoftHeight: (Int) -> Unit
    ) {
        val layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val rect = Rect()
                rootView.getWindowVisibleDisplayFrame(rect)
                val screenHeight = rootView.rootView.height
                val keyboardHeight = screenHeight - rect.bottom
                // 键盘弹出后回调一次高度并移除监听
                if (keyboardHeight > screenHeight / 4) {
                    rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    onGetSoftHeight(keyboardHeight)
                }
            }
        }
        rootView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

}
