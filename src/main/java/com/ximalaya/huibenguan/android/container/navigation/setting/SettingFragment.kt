/*
 * Builds the settings screen. onCreateView inflates the layout, sets the title, binds each row
 * through the item binders and wires the logout button. The rows open device diagnosis and the
 * about page, plus a test page that is bound only when DebugUtil.isDebug() is true, and a
 * confirmation dialog that leads to LogoffActivity. A switch writes the recommendation preference
 * to Store.Config. Both confirmation dialogs are CommonDialog instances shown on the host
 * activity's fragment manager. The logout dialog is kept in a field, so a new request first
 * dismisses any earlier one.
 */
package com.ximalaya.huibenguan.android.container.navigation.setting

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import com.talreto.common.android.lib.util.UtilResource
import com.talreto.common.android.lib.util.setTouchSpringAnimation
import com.google.android.material.button.MaterialButton
import com.ximalaya.huibenguan.android.MainApplication
import com.ximalaya.huibenguan.android.base.BaseFragment
import com.ximalaya.huibenguan.android.binding.AccountLogoffBinding
import com.ximalaya.huibenguan.android.container.logout.LogoffActivity
import com.ximalaya.huibenguan.android.container.navigation.mine.DeviceDiagnosisActivity
import com.ximalaya.huibenguan.android.container.navigation.parentcenter.AboutAppActivity
import com.ximalaya.huibenguan.android.container.navigation.parentcenter.item.ActivityItemBinder
import com.ximalaya.huibenguan.android.container.navigation.parentcenter.item.ClickItemBinder
import com.ximalaya.huibenguan.android.container.navigation.parentcenter.item.ItemModelFactory
import com.ximalaya.huibenguan.android.WebActivity
import com.ximalaya.huibenguan.android.model.Store
import com.ximalaya.huibenguan.android.tool.DebugUtil
import com.talreto.common.android.lib.widget.CommonDialog
import com.ximalaya.jinjinread.android.R

/**
 * <pre>
 *     desc   : 设置
 * </pre>
 */
class SettingFragment : BaseFragment() {

    /**
     * Assigned in onCreateView. The rootView getter throws if it is read before that assignment.
     */
    private var _rootView: View? = null
    private val rootView: View
        get() = _rootView!!

    /**
     * Holds only the current logout dialog. dismissDialog resets it to null.
     */
    private var logoutDialog: DialogFragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This must run before initTitleBar, initView and bindLogoutButton, because each of them
        // reads rootView.
        _rootView = inflater.inflate(getLayoutId(), container, false)
        initTitleBar(rootView, getString(R.string.mine_setting))

        initView()
        bindLogoutButton()

        return rootView
    }

    private fun initView() {
        // The item rows are bound only while the fragment is attached to an activity. The
        // recommendation switch below is set up either way.
        activity?.let {
            ActivityItemBinder(
                it, rootView.findViewById(R.id.clearCacheLayout),
                ItemModelFactory.createItem(getString(R.string.cache_clean))
            )
                .bind()

            ClickItemBinder(
                {
                    // The lambda captures the activity as it was when the rows were bound.
                    DeviceDiagnosisActivity.start(it)
                }, rootView.findViewById(R.id.deviceInfo),
                ItemModelFactory.createItem(getString(R.string.version_test))
            )
                .bind()

            ClickItemBinder({
                openAboutApp()
            }, rootView.findViewById(R.id.aboutApp),
                ItemModelFactory.createItem(getString(R.string.setting_about_app))
            )
                .bind()

            // The test row is made visible and bound only when DebugUtil.isDebug() returns true.
            // Otherwise it keeps whatever visibility the layout gives it.
            if (DebugUtil.isDebug()) {
                rootView.findViewById<View>(R.id.testSchema)!!.visibility = View.VISIBLE

                ClickItemBinder({
                    WebActivity.start(it, "", "file:///android_asset/testSchema.html")
                }, rootView.findViewById(R.id.testSchema),
                    ItemModelFactory.createItem("测试Schema")
                )
                    .bind()
            }

            ClickItemBinder({
                showLogoffDialog()
            }, rootView.findViewById(R.id.logoff),
                ItemModelFactory.createItem(getString(R.string.button_action_logout))
            )
                .bind()
        }

        val switchBtn = rootView.findViewById<SwitchCompat>(R.id.recommendSwitchBtn)!!
        // A stored null counts as enabled. For example, if the value was never written,
        // recommendOpen is null, the ?: gives true and the switch starts checked.
        switchBtn.isChecked = Store.Config.recommendOpen ?: true
        // Each toggle is written straight back to Store.Config, with no confirm step.
        switchBtn.setOnCheckedChangeListener { _, isChecked ->
            Store.Config.recommendOpen = isChecked
        }
    }

    private fun showLogoffDialog() {
        // This is declared before the listeners so their lambdas capture the variable and read the
        // dialog assigned further down at click time. The buttons cannot be clicked before that
        // assignment, because the dialog is not shown yet.
        var commonDialog: DialogFragment? = null
        val view = View.inflate(activity, R.layout.view_dialog_account_logoff, null)
        val accountLogoffBinding = AccountLogoffBinding.bind(view)
        SpannableStringBuilder().run {
            append(getString(R.string.mine_logoff_confirm_title_1))
            append(SpannableString(getString(R.string.mine_logoff_confirm_title_2)).apply {
                // The colour covers the whole middle part, from 0 to its length.
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps the third part, appended afterwards, uncoloured.
                setSpan(
                    ForegroundColorSpan(UtilResource.getColor(R.color.colorff8400)),
                    0,
                    length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            })
            append(getString(R.string.mine_logoff_confirm_title_3))
            // Here this is the builder, so the title gets all three parts, with only the middle
            // one highlighted.
            accountLogoffBinding.confirmTitleTV.text = this
        }
        SpannableStringBuilder().run {
            append(getString(R.string.mine_logoff_confirm_title_4))
            append(SpannableString(getString(R.string.mine_logoff_confirm_title_5)).apply {
                setSpan(
                    ForegroundColorSpan(UtilResource.getColor(R.color.colorff8400)),
                    0,
                    length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            })
            append(getString(R.string.mine_logoff_confirm_title_6))
            accountLogoffBinding.confirmContentTV.text = this
        }

        accountLogoffBinding.closeBtn.setOnClickListener {
            commonDialog?.dismiss()
        }
        accountLogoffBinding.confirmBtn.setOnClickListener {
            // The logoff screen is started before the dialog is dismissed.
            LogoffActivity.start(activity)
            commonDialog?.dismiss()
        }
        accountLogoffBinding.closeBtn.setTouchSpringAnimation(0.98f)
        accountLogoffBinding.confirmBtn.setTouchSpringAnimation(0.98f)

        // This is assigned only after both listeners are set. The listeners pick it up through the
        // captured variable.
        commonDialog = CommonDialog.newInstance(
            view,
            isCanceledOnTouchOutside = true
        )
        // If the fragment is detached, the dialog is created but never shown.
        activity?.let {
            (commonDialog as CommonDialog).showSafe(it.supportFragmentManager, "LogoffDialog")
        }
    }

    private fun bindLogoutButton() {
        rootView.findViewById<MaterialButton>(R.id.logoutBtn)!!.setOnClickListener {
            showLogoutDialog()
        }
    }

    private fun openAboutApp() {
        AboutAppActivity.start(activity)
    }

    private fun showLogoutDialog() {
        // Any earlier logout dialog is closed first, so repeated taps do not stack dialogs.
        dismissDialog(logoutDialog)
        val view = View.inflate(activity, R.layout.view_dialog_change_accept, null)
        view.findViewById<TextView>(R.id.title)!!.text = getString(R.string.logout_confirm)
        view.findViewById<TextView>(R.id.cancelBtn)!!.text = getString(R.string.cancel)
        view.findViewById<TextView>(R.id.messageTV)!!.visibility = View.GONE
        // This is the same view that was read as a TextView above. MaterialButton extends
        // TextView, so both lookups work.
        view.findViewById<MaterialButton>(R.id.cancelBtn)!!.setOnClickListener {
            dismissDialog(logoutDialog)
        }
        view.findViewById<MaterialButton>(R.id.confirmBtn)!!.setOnClickListener {
            // Logout runs before the dialog is dismissed.
            logout()
            dismissDialog(logoutDialog)
        }
        logoutDialog = CommonDialog.newInstance(view = view, isCanceledOnTouchOutside = true)
        activity?.let {
            (logoutDialog as CommonDialog).showSafe(it.supportFragmentManager, "LogoutDialog")
        }
    }

    private fun logout() {
        MainApplication.instance.logoutSdk(true)
    }

    private fun dismissDialog(dialogFragment: DialogFragment?) {
        // Only a visible dialog is dismissed. Either way, logoutDialog is always cleared, and
        // every call in this class passes logoutDialog itself.
        if (dialogFragment?.isVisible == true) {
            dialogFragment.dismiss()
        }
        logoutDialog = null
    }

    companion object {
        fun newInstance(): SettingFragment {
            return SettingFragment()
        }
    }

    override fun getLayoutId(): Int {
        // onCreateView reads this through getLayoutId() to inflate the root view.
        return R.layout.fragment_setting_layout
    }
}
