/*
 * Shows a phone-number page that requests a login verification code or, when bind_phone is 2, a
 * bind code, and on success pushes PhoneVerifyCodeFragment with the same mode and biz key.
 * Arguments are read before the binding is inflated, because the view setup and listeners depend
 * on the mode. The next button looks enabled only when the text is 13 characters long and the
 * policy box is ticked, and policyChecked is saved across state restores. The skip and close
 * buttons open a bottom sheet whose image button starts a third-party login through LoginManager.
 * A global layout listener lifts the input area when the keyboard shrinks the window, and because
 * the binding is nulled in onDestroyView, delayed callbacks check for it.
 */
package com.ximalaya.huibenguan.android.container.usercenter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import com.talreto.common.android.lib.util.UtilActivity
import com.talreto.common.android.lib.util.UtilKeyboard
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.UtilToast
import com.talreto.common.android.lib.util.afterTextChange
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ximalaya.huibenguan.android.MainActivity
import com.ximalaya.huibenguan.android.base.BaseActivity
import com.ximalaya.huibenguan.android.base.BaseFragment
import com.ximalaya.huibenguan.android.binding.PhoneVerifyBinding
import com.ximalaya.huibenguan.android.container.LoginNavigator
import com.ximalaya.huibenguan.android.container.navigation.NavigationActivity
import com.ximalaya.huibenguan.android.WebActivity
import com.ximalaya.huibenguan.android.container.usercenter.login.LoginCallback
import com.ximalaya.huibenguan.android.container.usercenter.login.LoginListener
import com.ximalaya.huibenguan.android.container.usercenter.login.LoginManager
import com.ximalaya.huibenguan.android.container.usercenter.model.LoginInfo
import com.ximalaya.huibenguan.android.model.Store
import com.ximalaya.huibenguan.android.tool.ClickGuard
import com.ximalaya.huibenguan.android.tool.ClickableSpanLink
import com.ximalaya.huibenguan.android.tool.PrivacyDialogHelper
import com.ximalaya.huibenguan.android.tool.ShareDialogHelper
import com.ximalaya.ting.android.loginservice.BaseResponse
import com.ximalaya.ting.android.loginservice.UiCallback
import com.ximalaya.ting.android.loginservice.base.ResultCallback
import com.ximalaya.ting.android.quicklogin.QuickLoginManager
import com.ximalaya.ting.kid.domain.model.account.Account
import com.ximalaya.jinjinread.android.R
import java.lang.ref.WeakReference

/**
 * @desc 手机验证登录
 */
class PhoneVerifyFragment : BaseFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView. getBinding() and the many binding!! uses
     * assume a live view, so code that can run later must test this field first.
     */
    private var binding: PhoneVerifyBinding? = null
    private var bindPhone: Int? = 1//1不需要绑定手机号,2需要绑定访问手机号
    /**
     * Passed on to the code page only when non-null; login mode normally leaves it unset.
     */
    private var bizKey: String? = null
    /**
     * Stays null when there are no arguments; initViews compares with == true, so null hides the
     * back button.
     */
    private var needBackButton: Boolean? = false //后退按钮
    private var policyChecked = true
    private var requestComplete = true//防止重复点击
    /**
     * Held so the sheet's cancel and image buttons can dismiss the dialog they were shown in.
     */
    private var shareDialog: BottomSheetDialog? = null//第三方登录弹窗
    /**
     * Only startLogin stores a manager here, so onDestroyView can detach its callback; the
     * code-sending methods use local managers.
     */
    private var loginManager: LoginManager? = null
    /**
     * Kept as a field so the WeakReference handed to LoginManager in startLogin stays reachable
     * for as long as the fragment lives.
     */
    private val loginCallback: UiCallback =
        LoginErrorCallback()//登录回调函数

    //键盘监听回调函数
    private var keyboardVisible = false
    /**
     * keyboardHeight is recomputed on each layout pass; screenHeight and keyLayoutTop are captured
     * once, when they are first non-zero.
     */
    private var keyboardHeight = 0
    private var screenHeight = 0
    private var keyLayoutTop = 0

    /**
     * Registered in onCreate on the activity's decor view and removed in onDestroyView.
     */
    private lateinit var keyboardListener: ViewTreeObserver.OnGlobalLayoutListener

    companion object {
        private const val KEY_POLICY_CHECKED = "policy_checked"

        fun newInstance(): PhoneVerifyFragment {
            return PhoneVerifyFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_phone_verify
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Must run before initViews and bindListeners, which branch on bindPhone and
        // needBackButton.
        readArguments()
        binding = PhoneVerifyBinding.inflate(inflater, container, false)
        initViews()
        bindListeners()
        return getBinding().root
    }

    override fun readArguments() {
        // With no arguments the page is in login mode (1), as with an argument bundle that lacks
        // the key.
        bindPhone = arguments?.getInt("bind_phone", 1) ?: 1
        bizKey = arguments?.getString("arg.biz_key")
        // getBoolean returns false when a bundle lacks the key, but the safe call gives null when
        // there is no bundle.
        needBackButton = arguments?.getBoolean("need_back_btn")
    }

    private fun initViews() {
        if (needBackButton == true) {
            initTitleBar(binding!!.root, "")
            binding!!.titleBar.backBtn.visibility = View.VISIBLE
        } else {
            binding!!.titleBar.backBtn.visibility = View.GONE
        }
        setupAgreementLinks(binding!!.legTV)
        // Mode 2 gets the bind title; every other value, including a missing argument, gets the
        // code-login title.
        binding!!.titleTV.text = if (bindPhone == 2) getString(R.string.login_bind_phone)
        else getString(R.string.login_phone_vcode)
        // In bind mode the agreement text and checkbox are hidden; bindListeners then leaves
        // policyChecked true, so the hidden box never blocks the next step.
        val show = bindPhone != 2
        binding!!.legTV.visibility = if (show) View.VISIBLE else View.GONE
        binding!!.policyLayout.visibility = if (show) View.VISIBLE else View.GONE
        binding!!.policyCheckBox.visibility = if (show) View.VISIBLE else View.GONE
        // Only a visual dim; onNextClick checks the number and the tick itself rather than relying
        // on this alpha.
        binding!!.nextBtn.alpha = 0.4f
        binding!!.phoneNumET.requestFocus()
    }

    /**
     * This runs after bindListeners has reset policyChecked to false for login mode. Restored
     * non-blank input takes back the tick saved with it; with no saved tick (a view rebuilt from the
     * back stack) it keeps the value bindListeners set.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        val txt = binding!!.phoneNumET.text
        if (!txt.isNullOrBlank()) {
            // When a bundle exists but lacks the key, getBoolean returns false. For example,
            // restoring "138" with a saved true ticks the box again.
            policyChecked = savedInstanceState?.getBoolean(KEY_POLICY_CHECKED) ?: policyChecked
            updatePolicyCheckbox(policyChecked)
            binding!!.nextBtn.alpha = if (isPhoneNumberComplete() && policyChecked) 1.0f else 0.4f
        }
    }

    /**
     * @desc 绑定监听
     */
    private fun bindListeners() {
        // Each listener forwards to a private handler so the checks live in one place.
        binding!!.nextBtn.setOnClickListener { onNextClick(it) }
        binding!!.phoneNumET.afterTextChange {
            UtilLog.d("PhoneVerifyFragment", "-----phoneNum $it")
            // Recomputed on every edit, because both conditions can change independently; the
            // toggle handler repeats the same rule.
            binding!!.nextBtn.alpha = if (isPhoneNumberComplete() && policyChecked) 1.0f else 0.4f
            updateClearIcon(binding!!.phoneNumET, binding!!.clearBtn)
        }
        binding!!.clearBtn.setOnClickListener { onClearClick(it) }
        binding!!.skipBtn.setOnClickListener { onSkipClick(it) }
        binding!!.closeBtn.setOnClickListener { onCloseClick(it) }
        binding!!.titleTV.setOnLongClickListener { onPolicyLabelLongClick(it) }
        binding!!.policyCheckArea.setOnClickListener { onPolicyToggleClick(it) }
        // Login mode starts unticked so the user must agree actively; bind mode keeps the initial
        // true.
        if (bindPhone != 2)
            policyChecked = false
        updatePolicyCheckbox(policyChecked)
    }

    //下一步
    private fun onNextClick(view: View) {
        // Three guards in order: a rapid repeat tap, a login-code request still pending, then an
        // incomplete number, which returns silently.
        if (ClickGuard.isFastClick()) return
        if (!requestComplete) {
            UtilLog.d("PhoneVerifyFragment", "-----request not complete")
            return
        }
        if (!isPhoneNumberComplete()) return
        if (!policyChecked) {
            UtilToast.show(getString(R.string.choose_policy_box))
            return
        }
        // Any value other than 1, including 2, sends a bind code instead.
        if (bindPhone == 1)
            goToPhoneVerifyCode()
        else
            goToBindPhone()
    }

    //清除
    private fun onClearClick(view: View) {
        // Empties the field, which fires afterTextChange, so the button dims and the clear icon
        // hides.
        binding!!.phoneNumET.setText("")
    }

    //跳过
    private fun onSkipClick(view: View) {
        // Skip and close do the same thing: the keyboard goes and the other-login sheet comes up.
        hideKeyboardAndShare()
    }

    //关闭
    private fun onCloseClick(view: View) {
        hideKeyboardAndShare()
    }

    private fun onPolicyLabelLongClick(view: View): Boolean {
        // Returning true consumes the long press, so no ordinary click follows it.
        PrivacyDialogHelper.show(activity)
        return true
    }

    //隐私政策checkbox
    private fun onPolicyToggleClick(view: View) {
        // Flipping a plain boolean; the drawable is the only visual state and must be refreshed
        // with it.
        policyChecked = !policyChecked
        updatePolicyCheckbox(policyChecked)

        binding!!.nextBtn.alpha =
            if (!isPhoneNumberComplete() || !policyChecked) 0.4f else 1.0f
    }

    /**
     * @desc 隐藏键盘显示登录弹窗
     */
    private fun hideKeyboardAndShare() {
        activity?.let { UtilKeyboard.hideSoftInput(it, binding!!.phoneNumET) }
        showShareDialog()
    }

    private fun updatePolicyCheckbox(checked: Boolean) {
        if (checked) binding!!.policyCheckBox.setBackgroundResource(R.drawable.login_checkbox_check)
        else binding!!.policyCheckBox.setBackgroundResource(R.drawable.login_checkbox_uncheck)
    }

    private fun isPhoneNumberComplete(): Boolean {
        val text = binding!!.phoneNumET.text
        // The length counts every character, separators included, while getPhoneDigits strips all
        // non-digits before sending; an empty or null text is never complete.
        return (text?.length == 13)
    }

    private fun updateClearIcon(input: TextView, clearBtn: View?) {
        val len = input.text.length
        // INVISIBLE rather than GONE keeps the button's space, so the field does not shift when
        // the icon appears.
        clearBtn?.visibility = if (len > 0) View.VISIBLE else View.INVISIBLE
    }

    /**
     * @desc 显示登录弹窗
     */
    private fun showShareDialog() {
        // Does nothing when the fragment is detached; inflateShareView also returns null without
        // an activity.
        activity?.apply {
            inflateShareView(this)?.let {
                shareDialog = ShareDialogHelper.showBottomSheet(it, this)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Sets two stored flags on each resume, and only when they are unset, so later resumes
        // leave them unchanged.
        if (Store.Config.isReportPrivacyTraceSwitch.not()) {
            Store.Config.isReportPrivacyTraceSwitch = true
        }
        if (Store.Login.agreePolicyVersion.isNullOrBlank()) {
            Store.Login.agreePolicyVersion = MainActivity.getAgreePolicyVersion()
        }
        //显示输入法
        getBinding().root.postDelayed({ showKeyboardOf() }, 250)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onViewStateRestored, and only when the field holds restored text.
        outState.putBoolean(KEY_POLICY_CHECKED, policyChecked)
    }

    private fun showKeyboardOf() {
        // The delayed call can arrive after onDestroyView, when there is no binding.
        if (binding == null) return
        activity?.let { UtilKeyboard.showSoftInput(it, getBinding().phoneNumET) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //注册键盘显示隐藏监听
        keyboardListener = UtilKeyboard.doMonitorSoftKeyboard(
            requireActivity().window.decorView
        ) { show, height ->
            if (keyboardVisible == show) return@doMonitorSoftKeyboard
            keyboardVisible = show
            UtilLog.d("PhoneVerifyFragment", "-----visible $show height $height")
        }
    }

    private fun goToPhoneVerifyCode() {
        val loginManager = LoginManager()
        val phoneNum = getPhoneDigits()
        UtilLog.d("PhoneVerifyFragment", "----goPhoneVerifyCode phoneNum ${getBinding().phoneNumET.text} new $phoneNum")
        // Cleared here and set again in both branches of loginVerifyCodeCallback, so onNextClick
        // ignores taps while the request is pending.
        requestComplete = false
        loginManager.sendLoginVerifyCode(activity, phoneNum, loginVerifyCodeCallback)
    }

    /**
     * @desc 去绑定手机号和登录是不同的接口
     */
    private fun goToBindPhone() {
        val loginManager = LoginManager()
        val phoneNum = getPhoneDigits()
        UtilLog.d("PhoneVerifyFragment", "----goPhoneVerifyCode phoneNum ${getBinding().phoneNumET.text} new $phoneNum")
        // Uses the same callback as the login path, so a success also opens the code page, with
        // bind_phone passed through.
        loginManager.sendBindVerifyCode(activity, phoneNum, loginVerifyCodeCallback)
    }

    /**
     * Runs after a network round trip, possibly when the view is gone; getPhoneDigits then returns
     * an empty string instead of touching a null binding.
     */
    private val loginVerifyCodeCallback = object : ResultCallback<BaseResponse> {
        override fun onSuccess(response: BaseResponse?) {
            requestComplete = true
            Log.d("PhoneVerifyFragment", "loginVerifyCodeCallback onSuccess >> ")
            // A null response still re-enables the button but opens no code page; an answer other
            // than ret 0 (such as "try again later") sends no code: its message is shown.
            if (response != null && response.ret != 0) UtilToast.show(response.msg ?: "")
            if (response != null && response.ret == 0) {
                Log.d("PhoneVerifyFragment", "ret=" + response.ret + ", msg=" + response.msg)
                UtilToast.show("已发送验证码")

                // The digits are read again at success time, so they reflect the field's current
                // text.
                val fragment = PhoneVerifyCodeFragment.newInstance(getPhoneDigits(), false)
                val bundle = Bundle()
                // The same Bundle object is set as arguments before biz_key is added, so the later
                // put still reaches the fragment.
                bundle.putInt("bind_phone", bindPhone ?: 1)
                fragment.arguments = bundle
                if (bizKey != null)
                    bundle.putString("arg.biz_key", bizKey)
                // Added on top of this fragment in contentFrame and put on the back stack, so back
                // returns to the number entry.
                UtilActivity.addFragment(
                    parentFragmentManager,
                    fragment,
                    R.id.contentFrame,
                    addToBackStack = true
                )
            }
        }

        override fun onError(code: Int, message: String?) {
            requestComplete = true
            Log.e("PhoneVerifyFragment", "loginVerifyCodeCallback >> code=$code, message=$message")
            // A null message shows no toast; the button is still re-enabled above.
            if (message != null) UtilToast.show(message)
        }
    }

    private fun getPhoneDigits(): String {
        binding?.let {
            // For example, "1a2-3" becomes "123".
            return it.phoneNumET.text
                .toString()
                .replace("[^\\d]".toRegex(), "")
        }
        return ""
    }


    /**
     * @desc 设置连接子文本
     */
    private fun setupAgreementLinks(tip: TextView) {
        // Removes the default highlight that LinkMovementMethod shows behind a tapped span.
        tip.highlightColor = Color.TRANSPARENT
        // The string must contain three 《》 pairs. The first span covers the first pair and the
        // second covers the pair after the first 》. The third covers the last pair.
        val spLeg: Spanned = Html.fromHtml(getString(R.string.login_leg))
        val ssLeg = SpannableString(spLeg)
        val clickLeg = ClickableSpanLink(
            SpanUrlServiceOnClickListener(WeakReference(requireContext()))
        )
        // For "A《x》B《y》C《z》" the spans cover indices 1–4, 5–8 and 9–12. Each end index adds one so
        // the closing 》 is included.
        ssLeg.setSpan(
            clickLeg, spLeg.indexOf("《", 0),
            spLeg.indexOf("》", 0) + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        val clickPolicy = ClickableSpanLink(
            SpanUrlPolicyOnClickListener(WeakReference(requireContext()))
        )
        ssLeg.setSpan(
            clickPolicy, spLeg.indexOf("《", spLeg.indexOf("》", 0) + 1),
            spLeg.indexOf("》", spLeg.indexOf("》", 0) + 1) + 1,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        val clickChild = ClickableSpanLink(
            SpanUrlPolicyChildOnClickListener(WeakReference(requireContext()))
        )
        ssLeg.setSpan(
            clickChild, spLeg.lastIndexOf("《"),
            spLeg.lastIndexOf("》") + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        tip.text = ssLeg
        // Without this movement method the spans would render but not receive taps.
        tip.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * @desc 超链接服务协议
     */
    class SpanUrlServiceOnClickListener(private val contextRef: WeakReference<Context>) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            UtilLog.d("MainActivity", "-----11111")
            contextRef.get()?.let {
                WebActivity.start(
                    it,
                    uri = "https://static.example/storages/service.html",
                    title = ""
                )
            }
        }
    }

    /**
     * @desc 超链接隐私政策
     */
    class SpanUrlPolicyOnClickListener(private val contextRef: WeakReference<Context>) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            UtilLog.d("MainActivity", "-----22222")
            contextRef.get()?.let {
                WebActivity.start(
                    it,
                    uri = "https://static.example/storages/privacy.html",
                    title = ""
                )
            }
        }
    }

    /**
     * @desc 超链接儿童隐私保护
     */
    class SpanUrlPolicyChildOnClickListener(private val contextRef: WeakReference<Context>) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            UtilLog.d("MainActivity", "-----22222")
            contextRef.get()?.let {
                WebActivity.start(
                    it,
                    uri = "https://static.example/storages/child-privacy.html",
                    title = it.getString(R.string.policy_about_child_protection)
                )
            }
        }
    }

    /**
     * @desc 登录错误函数
     */
    class LoginErrorCallback : LoginCallback() {
        override fun onFailure(code: Int) {
            //登录失败
        }
    }

    override fun onPause() {
        super.onPause()
        // Hidden both here and in onStop; the call in onStop is skipped when there is no activity.
        UtilKeyboard.hideSoftInput(requireContext(), getBinding().phoneNumET)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // requireActivity throws when the fragment is detached, and getBinding throws on a null
        // binding; the catch only logs, and the finally block still runs.
        try {
            requireActivity().window.decorView.viewTreeObserver
                .removeOnGlobalLayoutListener(keyboardListener)
            getBinding().skipBtn.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
        } catch (e: Exception) {
            UtilLog.d("PhoneVerifyFragment", "-----e:$e")
        } finally {
            // Runs whether or not removal succeeded, so the view is released and the manager's
            // callback is detached either way.
            this.binding = null
            loginManager?.setCallback(null)
        }
    }
    override fun onStop() {
        super.onStop()
        activity?.let { UtilKeyboard.hideSoftInput(it, getBinding().phoneNumET) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer is taken from skipBtn at this point; onDestroyView removes the listener
        // through the same button.
        getBinding().skipBtn.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
    }

    /**
     * @desc 键盘监听
     */
    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        updateKeyboardLayout()
    }

    /**
     * For example, with screenHeight 2000 and a visible frame of 1200, keyboardHeight is 800 and
     * the ratio is 0.6, below 0.7. With inputLayout.top at 1500, the move is 800 − 500 = 300; at
     * density 2 the margin is 46, so translateY is −346.
     */
    private fun updateKeyboardLayout() {
        activity ?: return
        if (binding == null) return
        val r = Rect()
        val contentView = activity?.findViewById<View>(android.R.id.content)
        if (screenHeight == 0) {
            // Captured on the first pass with a non-zero height and kept, so later passes measure
            // against it. While it is 0, the shift branch is never taken.
            screenHeight = contentView?.height ?: 0
        }
        contentView?.getWindowVisibleDisplayFrame(r)
        val visibleHeight = r.bottom - r.top
        keyboardHeight = screenHeight - visibleHeight
        if (keyLayoutTop == 0) {
            keyLayoutTop = getBinding().skipBtn.top
        }
        val pTop: Int = getBinding().inputLayout.top
        //键盘高度减去输入框距离底部的高度,移动距离
        val needMoveDistance = keyboardHeight - (screenHeight - pTop)
        val keyboardShownRatio = 0.7
        // At 70% or more of the screen visible the keyboard counts as hidden, and all three views
        // return to translation 0.
        if (screenHeight > 0 && (visibleHeight.toFloat() / screenHeight) < keyboardShownRatio) {
            // 23dp converted to pixels, e.g. 46px at density 2.
            val margin = activity?.let { TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 23f, it.resources.displayMetrics
            ) } ?: 46f
            // The same offset is applied to the input area and both buttons, so they move
            // together.
            val translateY = -needMoveDistance - margin
            getBinding().inputLayout.animate()
                .translationY(translateY)
                .setDuration(0)
                .start()
            getBinding().skipBtn.animate()
                .translationY(translateY)
                .setDuration(0)
                .start()
            getBinding().closeBtn.animate()
                .translationY(translateY)
                .setDuration(0)
                .start()
        } else {
            // Duration 0 makes both the shift and the reset jump at once rather than animate.
            getBinding().skipBtn.animate()
                .translationY(0f)
                .setDuration(0)
                .start()
            getBinding().closeBtn.animate()
                .translationY(0f)
                .setDuration(0)
                .start()
            getBinding().inputLayout.animate()
                .translationY(0f)
                .setDuration(0)
                .start()
        }
    }

    /**
     * Throws if called after onDestroyView; the asynchronous paths check binding before using it.
     */
    private fun getBinding(): PhoneVerifyBinding = binding!!

    //弹窗的View填充
    private fun inflateShareView(activity: Activity?): View? {
        // A null activity yields no view; the safe calls then skip the listener setup and return
        // null.
        val shareView =
            activity?.let { View.inflate(it, R.layout.view_dialog_other_login, null) }
        shareView?.findViewById<TextView>(R.id.share_cancel)?.setOnClickListener {
            onShareCancelClick(it)
        }
        shareView?.findViewById<ImageView>(R.id.share_weixin_pic)?.setOnClickListener {
            onShareWeixinClick(it)
        }
        return shareView
    }

    /**
     * @desc 弹窗响应
     */
    private fun onShareCancelClick(view: View) {
        shareDialog?.dismiss()
    }

    private fun onShareWeixinClick(view: View) {
        // The tick is checked again here, because the sheet can be opened while the box is
        // unticked.
        if (!policyChecked) {
            UtilToast.show(getString(R.string.choose_policy_box))
            return
        }
        // The dialog is dismissed after the login has started; the result arrives through the
        // listener below.
        startLogin()
        shareDialog?.dismiss()
    }

    /**
     * @desc 开启登录
     */
    private fun startLogin() {
        val loginManager = LoginManager()
        this.loginManager = loginManager
        // The callback is passed weakly; loginCallback, as a field, keeps it reachable.
        loginManager.setCallback(WeakReference(loginCallback))
        loginManager.login(
            activity,
            false,
            object : LoginListener {
                override fun successs(loginInfo: LoginInfo) {
                    UtilLog.d("PhoneVerifyFragment", "successs $loginInfo,$loginInfo")
                    // 20004 opens the login navigator in bind mode 2 with a back button, and 20005
                    // opens it with verify_risk set. Both pass the returned bizKey. Any other code
                    // goes to the navigation activity and closes the quick-login page.
                    when (loginInfo.code) {
                        20004 -> {
                            //需要绑定手机号码
                            val bundle = Bundle()//绑定手机号码
                            bundle.putInt("bind_phone", 2)
                            bundle.putString("arg.biz_key", loginInfo.bizKey)
                            bundle.putBoolean("need_back_btn", true)
                            (activity as? BaseActivity)?.let { LoginNavigator.start(it, bundle) }
                        }
                        20005 -> {
                            //账号风控
                            val bundle = Bundle()
                            bundle.putBoolean("verify_risk", true)//账号风控
                            bundle.putString("arg.biz_key", loginInfo.bizKey)//账号风控key
                            bundle.putBoolean("need_back_btn", true)//账号风控标记触发后退
                            (activity as? BaseActivity)?.let { LoginNavigator.start(it, bundle) }
                        }
                        else -> {
                            activity?.let {
                                NavigationActivity.start(it)
                                QuickLoginManager.closeLoginPage()
                            }
                        }
                    }
                }

                override fun fail(code: Int, message: String?) {
                    UtilLog.d("PhoneVerifyFragment", "fail $code,$message")
                    if (message != null) UtilToast.show(message)
                }

                override fun start() {
                    UtilLog.d("PhoneVerifyFragment", "login start")
                }
            },
            Account.ThirdPartyUserInfo.THIRDPARTY_ID_WEIXIN /*微信登录*/
        )
    }
}
