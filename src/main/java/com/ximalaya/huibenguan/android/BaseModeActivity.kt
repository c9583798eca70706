/*
 * Shows a screen whose three buttons all open the same policy dialog. Cancelling only dismisses
 * the dialog. Agreeing finishes the screen and sets the shared switch-mode value in StoreManager
 * to true. The dialog's message gets three clickable titles, and each one opens its own document
 * through a browser chooser.
 */
package com.ximalaya.huibenguan.android

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.talreto.common.android.lib.util.UtilLog
import com.ximalaya.huibenguan.android.base.BaseActivity
import com.ximalaya.huibenguan.android.binding.PolicyDialogBinding
import com.ximalaya.huibenguan.android.model.StoreManager
import com.ximalaya.huibenguan.android.tool.ClickableSpanLink
import com.talreto.common.android.lib.widget.CommonDialog
import com.ximalaya.jinjinread.android.R

class BaseModeActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, BaseModeActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initWindow()
        setContentView(R.layout.activity_base_mode)
        // Listeners are bound after setContentView because findViewById needs the inflated layout,
        // and each `!!` throws if that id is missing from it.
        bindButtons()
    }

    private fun bindButtons() {
        findViewById<View>(R.id.startBtn)!!.setOnClickListener { showPolicyDialog() }
        findViewById<View>(R.id.switchLessonIv)!!.setOnClickListener { showPolicyDialog() }
        findViewById<View>(R.id.lessonListIv)!!.setOnClickListener { showPolicyDialog() }
    }

    private fun showPolicyDialog() {
        // The view is inflated with no parent so that the dialog can host it as its root.
        val binding = PolicyDialogBinding.bind(View.inflate(this, R.layout.view_dialog_policy, null))
        val dialogFragment = CommonDialog.newInstance(binding.root, isCanceledOnTouchOutside = false, cancelable = true)
        // The texts and listeners below are set after the dialog is shown; they still take effect
        // because they change the same view objects the dialog holds.
        dialogFragment.showSafe(supportFragmentManager, "ProtocolDialog")
        setupPolicyLinks(binding.message1TV)
        // closeIV is nullable in the binding, so when it is absent this step is skipped.
        binding.closeIV?.visibility = View.GONE
        binding.titleTV.text = "温馨提示"
        binding.message1TV.textSize = 14f
        binding.cancelBtn.setOnClickListener { dialogFragment.dismissAllowingStateLoss() }
        binding.agreeBtn.setOnClickListener {
            // Agreeing never dismisses the dialog itself; it goes away with the finished activity,
            // since it lives in this activity's fragment manager.
            finish()
            StoreManager.switchModeEvent().value = true
        }
    }

    private fun setupPolicyLinks(tv: TextView) {
        // A transparent highlight colour keeps a tapped link from getting a coloured selection
        // background.
        tv.highlightColor = Color.TRANSPARENT
        // The string must contain three 《…》 pairs in order. For example, in "a《X》b《Y》c《Z》" the
        // first span covers indices 1 to 4, end exclusive, which is exactly 《X》 including both
        // brackets.
        val spannable = SpannableString(getString(R.string.main_policy_base_mode))
        // Each of the three 《...》 titles in the text opens its own document
        spannable.setSpan(
            ClickableSpanLink {
                // Only logs the tap before opening the document.
                UtilLog.d("MainActivity", "-----11111")
                openUrl(
                    this, "https://static.example/docs/policy1.html"
                )
            },
            spannable.indexOf("《", 0),
            spannable.indexOf("》", 0) + 1,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        // Searching from just past the first 》 finds the second title.
        var begin = spannable.indexOf("》") + 1
        spannable.setSpan(
            ClickableSpanLink {
                openUrl(
                    this, "https://static.example/docs/policy2.html"
                )
            },
            spannable.indexOf("《", begin),
            spannable.indexOf("》", begin) + 1,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        // In the example above, begin goes from 5 to 9, just past the second 》, so the next
        // searches find 《Z》 at 10 to 13.
        begin = spannable.indexOf("》", begin) + 1
        spannable.setSpan(
            ClickableSpanLink {
                openUrl(
                    this, "https://static.example/docs/policy3.html"
                )
            },
            spannable.indexOf("《", begin),
            spannable.indexOf("》", begin) + 1,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )

        tv.text = spannable
        // Without LinkMovementMethod, taps would not reach the ClickableSpans and the titles would
        // not respond.
        tv.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Wraps an ACTION_VIEW intent in a chooser. Any exception from starting it, such as no app
     * able to handle the link, is printed and reported with a short toast instead of crashing.
     */
    private fun openUrl(context: Context, url: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(url)
        try {
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"))
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(context, "链接错误或无浏览器", Toast.LENGTH_SHORT).show()
        }
    }
}
