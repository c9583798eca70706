/*
 * MainActivity is the start screen that decides whether the user sees the privacy dialog, the main
 * navigation screen or a login page. On create it finishes a duplicate launcher instance, stores
 * system-bar insets in Store.Config and publishes any launch URI. After a 500 ms delay it either
 * shows the privacy dialog or continues. Agreeing, by the button or by a mode-switch event, stores
 * the agreement and continues after 1.2 s. goDashboardOrLogin then sends online accounts to
 * NavigationActivity and runs the one-key login chain for everyone else; any failure in that chain
 * falls back to the regular login page. The shared mutable state is policyDialog, needBackBtn and
 * the view model used after a one-key login.
 */
package com.ximalaya.huibenguan.android

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.chuanglan.shanyan_sdk.a_2
import com.chuanglan.shanyan_sdk.f.b
import com.talreto.common.android.lib.util.UtilLog
import com.ximalaya.huibenguan.android.base.BaseActivity
import com.ximalaya.huibenguan.android.binding.PolicyDialogBinding
import com.ximalaya.huibenguan.android.container.LoginNavigator
import com.ximalaya.huibenguan.android.container.navigation.NavigationActivity
import com.ximalaya.huibenguan.android.container.usercenter.login.UserLoginHelper
import com.ximalaya.huibenguan.android.model.DeviceBuildInfo
import com.ximalaya.huibenguan.android.model.Store
import com.ximalaya.huibenguan.android.model.StoreManager
import com.ximalaya.huibenguan.android.model.info.UserInfo
import com.ximalaya.huibenguan.android.router.UriRouter
import com.ximalaya.huibenguan.android.tool.ClickableSpanLink
import com.talreto.common.android.lib.network.UtilNetwork
import com.talreto.common.android.lib.widget.CommonDialog
import com.ximalaya.ting.android.configurecenter.ConfigureCenter
import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew
import com.ximalaya.ting.android.loginservice.LoginRequests
import com.ximalaya.ting.android.loginservice.LoginService
import com.ximalaya.ting.android.loginservice.base.ResultCallback
import com.ximalaya.ting.android.quicklogin.QuickLoginListener
import com.ximalaya.ting.android.quicklogin.QuickLoginManager
import com.ximalaya.ting.android.quicklogin.QuickLoginRequest
import com.ximalaya.ting.android.quicklogin.QuickLoginUiProvider
import com.ximalaya.ting.kid.domain.service.ServiceRegistry
import com.ximalaya.jinjinread.android.R

class MainActivity : BaseActivity() {

    companion object Launcher {
        private val requiredPermissions = arrayOf(Manifest.permission.READ_PHONE_STATE)

        /**
         * Reads the remote policy version with an empty-string default; checkPolicyAndShowDialog
         * treats any blank result as "no version to compare".
         */
        fun getAgreePolicyVersion(): String {
            return ConfigureCenter.getInstance().getString("AppVersion", "QMPrivacyAgreementVersion", "")
        }

        /**
         * A null context returns before any intent is built. With addFlags, NEW_TASK plus
         * CLEAR_TASK makes the new instance the root of a fresh task, so the isTaskRoot check in
         * onCreate does not finish it.
         */
        fun startMainActivity(context: Context?, addFlags: Boolean = false, bundle: Bundle? = null) {
            val intent = Intent(context ?: return, MainActivity::class.java)
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            if (addFlags) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            context.startActivity(intent)
        }
    }

    private var viewModel: LoginViewModel? = null
    private var policyDialog: DialogFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        initWindow()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        // When this instance is not its task's root and was started by a MAIN/LAUNCHER intent, it
        // finishes at once, so the already running task is shown instead of a second start screen.
        if (!isTaskRoot) {
            val intent: Intent = getIntent()
            val action = intent.action
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                finish()
                return
            }
        }
        // The view model is read later by LoginResultCallback to finish a one-key login.
        viewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        // The listener runs on every insets dispatch, so Store.Config.deviceBuildInfo is rewritten
        // each time the insets change.
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView, { v, insets ->
            this.onApplyWindowInsets(v, insets)
        })
        handleIntent(intent)
        UserLoginHelper.init(this)

        checkPolicyAndShowDialog()

    }

    /**
     * A top inset of 0 falls back to the platform status_bar_height dimension. If that lookup
     * throws, the fallback is 48 dp through dpToPx. For example, 48 dp at density 3.0 gives (144 +
     * 0.5).toInt() = 144 px. The bottom inset is stored as given, even when it is 0.
     */
    private fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        UtilLog.d("MainActivity", "-----initLayout 0 ${insets.systemWindowInsetTop} " +
                "||bottom ${insets.systemWindowInsetBottom}")
        // Lets the view apply its default inset handling; the insets are then returned unconsumed.
        ViewCompat.onApplyWindowInsets(v, insets)
        var topPx: Int = insets.systemWindowInsetTop
        if (topPx == 0) {
            try {
                val identifier: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
                topPx = resources.getDimensionPixelSize(identifier)
            } catch (e: Exception) {
                e.printStackTrace()
                topPx = dpToPx(this, 48f)
            }
        }
        Store.Config.deviceBuildInfo = DeviceBuildInfo(topPx, insets.systemWindowInsetBottom)
        UtilLog.d("MainActivity", "-----initLayout ${Store.Config.deviceBuildInfo}")
        return insets
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops every observer this activity owns on the application's connection LiveData.
        MainApplication.instance.connectionLiveData?.removeObservers(this)
    }

    /**
     * 先检测隐私协议，再检查其它内容
     */
    private fun checkPolicyAndShowDialog() {
        // A missing stored flag counts as not agreed.
        var isAgree = Store.Login.agreePolicy ?: false
        val version = getAgreePolicyVersion()
        val nativeVersion = Store.Login.agreePolicyVersion
        UtilLog.d("MainActivity", "-----shouldShowDialog " + isAgree
                + ",version:" + version + ",nativeVersion:" + nativeVersion)
        // A blank remote version skips the check. Agreement is reset only when a local version
        // exists and differs. With no local version stored, the remote version is saved and the
        // stored agreement stands, so that a later change asks again.
        if (version.isNotBlank()) {
            // 协议版本号与本地版本号不一致时，重置同意状态并更新本地存储的版本号
            if (nativeVersion?.isNotBlank() == true && version != nativeVersion) {
                // Example: remote "3", stored "2", agreement true gives agreement false, stored
                // "3", and the dialog is shown. Remote "3" with stored null only saves "3" and
                // keeps the agreement.
                Store.Login.agreePolicy = false
                Store.Login.agreePolicyVersion = version
                isAgree = false
            } else if (nativeVersion.isNullOrBlank()) {
                Store.Login.agreePolicyVersion = version
            }
        }
        val agreePolicy = isAgree
        UtilLog.d("MainActivity", "-----shouldShowDialog " + agreePolicy)
        // Handler() binds to the calling thread's looper, here the main thread. The decision runs
        // 500 ms later; showPolicyDialog checks for a destroyed activity itself, while the agreed
        // path goes straight to navigation.
        Handler().postDelayed({
            proceedAfterPolicyCheck(agreePolicy)
        }, 500L)
    }

    private fun proceedAfterPolicyCheck(agreePolicy: Boolean) {
        if (agreePolicy) {
            goDashboardOrLogin()
        } else {
            showPolicyDialog()
        }
    }

    /**
     * Only intents that carry data publish to openCocosSignal. A relaunch into the running
     * activity goes through onNewIntent instead, which routes the URI directly.
     */
    private fun handleIntent(intent: Intent?) {
        val uri = intent?.dataString
        if (uri != null) {
            StoreManager.openCocosSignal().setValue(uri)
        }
        UtilLog.d("MainActivity", "-------handleIntent $intent uri $uri")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val uri = intent?.data
        if (intent != null && uri != null) {
            UtilLog.d("MainActivity", "-----onNewIntent $uri")
            UriRouter.handleUri(this, uri.toString())
        }
    }


    /**
     * 隐私政策协议
     */
    private fun showPolicyDialog() {
        // These guards stop the dialog from being shown on a dead activity or stacked on top of a
        // visible copy.
        if (this.isDestroyed || this.isFinishing) {
            return
        }
        if (policyDialog?.isVisible == true || supportFragmentManager.isDestroyed) {
            return
        }
        dismissPolicyDialog()
        val viewDialog = View.inflate(this, R.layout.view_dialog_policy, null)
        val viewBinding = PolicyDialogBinding.bind(viewDialog)
        // The dialog is not cancelable, so back presses and outside touches do nothing. It closes
        // only through the close icon, the agree button, or doAgree's navigation.
        policyDialog = CommonDialog.newInstance(viewDialog, null, null, true)
        policyDialog?.isCancelable = false
        if (policyDialog is CommonDialog) {
            (policyDialog as CommonDialog).showSafe(
                    supportFragmentManager,
                    "ProtocolDialog"
            )
        }
        // This plain text is replaced right away by the spannable built in setupPolicyLinks.
        viewBinding.message1TV.text = getString(R.string.main_policy)
        setupPolicyLinks(viewBinding.message1TV)

        viewBinding.modeSwitchBtn.setOnClickListener { v -> openModeChooser(v) }

        viewBinding.closeIV?.setOnClickListener { v ->
            exitOnPolicyRefuse(v)
        }

        // SDK initialisation runs only while MainApplication reports no agreement yet. The
        // lambda's last expression is postDelayed, so its type is () -> Boolean, which is why the
        // click and event handlers take that type. Each call schedules its own navigation 1.2 s
        // later.
        val doAgree = {
            if (!MainApplication.instance.isAgreePolicy()) {
                MainApplication.instance.initSdkAfterPolicy()
            }
            showLoading()
            Store.Login.agreePolicy = true
            Handler().postDelayed({
                hideLoading()
                goDashboardOrLogin()
            }, 1200)
        }
        viewBinding.agreeBtn.setOnClickListener { v ->
            onAgreeClicked(doAgree, v)
        }

        // The observer is tied to this activity's lifecycle: an event reaches it once the activity
        // is started again, and it is removed when the activity is destroyed. Every mode-switch
        // event, whatever its value, is treated as agreeing.
        StoreManager.switchModeEvent().observe(this, Observer {
            onSwitchModeEvent(doAgree, it)
        })
    }

    private fun openModeChooser(v: View) {
        BaseModeActivity.start(this)
    }

    /**
     * Refusing stores nothing and finishes the activity, so the dialog returns on the next launch.
     */
    private fun exitOnPolicyRefuse(v: View) {
        dismissPolicyDialog()
        finish()
    }

    private fun onAgreeClicked(doAgree: () -> Boolean, v: View) {
        dismissPolicyDialog()
        doAgree()
    }

    private fun onSwitchModeEvent(doAgree: () -> Boolean, event: Boolean?) {
        doAgree()
    }

    /**
     * The reference is cleared only when the dialog was visible; otherwise policyDialog keeps
     * pointing at the old instance.
     */
    private fun dismissPolicyDialog() {
        if (policyDialog?.isVisible == true) {
            policyDialog?.dismiss()
            policyDialog = null
        }
    }

    /**
     * Link ranges come from the bracket pairs in main_policy: the first 《…》 opens the user
     * agreement, the next pair after the first 》 opens the privacy policy, and the last pair opens
     * children's privacy. For "a《X》b《Y》c《Z》" the ranges are [1,4), [5,8) and [9,12). The +1 makes
     * each closing bracket clickable. The string must hold the pairs in that order.
     */
    private fun setupPolicyLinks(messageView: TextView) {
        messageView.highlightColor = Color.TRANSPARENT // 点击后的颜色为透明，否则会一直出现高亮
        val agreement = getString(R.string.main_policy)
        val ss = SpannableString(agreement)
        ss.setSpan(
                ClickableSpanLink {
                    // 协议
                    openUserAgreement(it)
                },
                agreement.indexOf("《", 0),
                agreement.indexOf("》", 0) + 1,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        ss.setSpan(
                ClickableSpanLink {
                    // 隐私协议
                    openPrivacyPolicy(it)
                },
                agreement.indexOf("《", agreement.indexOf("》", 0) + 1),
                agreement.indexOf("》", agreement.indexOf("》", 0) + 1) + 1,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        ss.setSpan(
                ClickableSpanLink {
                    // 儿童隐私协议
                    openChildPrivacy(it)
                },
                agreement.lastIndexOf("《"),
                agreement.lastIndexOf("》") + 1,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        messageView.text = ss
        // LinkMovementMethod is what lets the ClickableSpanLink spans receive taps.
        messageView.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun openUserAgreement(widget: View) {
        UtilLog.d("MainActivity", "-----11111")
        openUrl(this, "https://docs.example/policy/user-agreement.html")
    }

    private fun openPrivacyPolicy(widget: View) {
        openUrl(this, "https://docs.example/policy/privacy-policy.html")
    }

    private fun openChildPrivacy(widget: View) {
        openUrl(this, "https://docs.example/policy/child-privacy.html")
    }

    /**
     * The URL is shown through a chooser. If no app can handle it, startActivity throws and a
     * toast is shown instead of crashing.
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

    /**
     * Without a network connection the login page opens, but this activity is not finished, unlike
     * the other branches.
     */
    private fun goDashboardOrLogin() {
        val hasNet = UtilNetwork.isConnected(this)
        UtilLog.d("MainActivity", "---goDashboardOrLogin  hasNet $hasNet")
        if (!hasNet) {
            LoginNavigator.openLoginPage(this)
            return
        }
        // For an online account, the stored basic info is pushed to the account service first.
        // This activity's extras are then passed to NavigationActivity, and the activity finishes
        // without animation.
        if (ServiceRegistry.getInstance().getAccountService().isOnline()) {
            val basicInfo = Store.Login.basicInfo
            if (basicInfo != null) {
                ServiceRegistry.getInstance().getAccountService().updateBasicInfo(basicInfo)
            }
            NavigationActivity.start(this, intent.extras)
            finishActivity()
        } else {
            startLoginFlow()
        }
    }

    /**
     * Runs after the view model's login succeeds: it closes the quick login page, then opens
     * NavigationActivity without extras.
     */
    private var userInfoSuccessCallback: (UserInfo) -> Unit = {
        QuickLoginManager.closeLoginPage()
        NavigationActivity.start(this)
    }

    /**
     * If MainApplication is not initialised, the regular login page opens directly. Otherwise
     * needBackBtn is reset and the one-key login chain starts.
     */
    private fun startLoginFlow() {
        if (!MainApplication.isInited()) {
            UtilLog.d("MainActivity", "common_login")
            onLoginErrorMessage("isInited later", 0)
            openLoginPageWithBundle()
        } else {
            UtilLog.d("MainActivity", "quick_login")
            needBackBtn = false
            startOneKeyLogin()
        }
    }

    /**
     * need_back_btn is added only when needBackBtn is true. That value is set in onOpenSuccess, so
     * only a regular page reached after the quick page opened gets it.
     */
    private fun openLoginPageWithBundle() {
        val bd = Bundle()
        if (needBackBtn == true) {
            bd.putBoolean("need_back_btn", true)
        }
        LoginNavigator.openLoginPage(this, bd)
        finishActivity()
    }

    /**
     * overridePendingTransition(0, 0) right after finish suppresses the closing animation.
     */
    private fun finishActivity() {
        finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Nullable, but every read compares with == true, so null behaves like false.
     */
    private var needBackBtn: Boolean? = false


    /**
     * Builds the UI config object that LoginViewProvider hands to QuickLoginManager. The builder
     * chain only passes constants, colours, drawables and the three policy titles with their URLs.
     * The custom "other phone" text is added as a centred TextView inside a FrameLayout, and
     * tapping it falls back to the regular login page.
     */
    private fun buildLoginUiConfig(context: Context): b {
        val otherPhoneLogin = TextView(context)
        otherPhoneLogin.text = context.getString(R.string.login_other_type)
        otherPhoneLogin.setTextSize(16f)
        otherPhoneLogin.setTextColor(context.getColor(com.talreto.common.android.lib.R.color.color999999))
        val otherLoginParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        otherLoginParams.gravity = Gravity.CENTER_HORIZONTAL
        otherPhoneLogin.layoutParams = otherLoginParams
        otherPhoneLogin.setOnClickListener(View.OnClickListener { v ->
            otherPhoneLoginClick(v)
        })
        val otherLoginLayout = FrameLayout(context)
        otherLoginLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        otherLoginLayout.addView(otherPhoneLogin)
        // On API 26 and above, the typeface copy runs 200 ms later so the view has a parent by
        // then. The try/catch covers only the posting, not the posted work.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                otherPhoneLogin.postDelayed({
                    adjustPrivacyTextTypeface(otherPhoneLogin)
                }, 200)
            } catch (ignored: Exception) {
            }
        }
        val config = b.a_2()
                .a(true)
                .a(Color.parseColor("#ffffff"))
                .a("")
                .a(ContextCompat.getDrawable(context, R.drawable.selector_quick_login_bg))
                .b(ContextCompat.getDrawable(context, R.drawable.splash_logo))
                .b(100)
                .c(103)
                .d(102)
                .b(false)
                .e(context.getColor(com.talreto.common.android.lib.R.color.color333333))
                .f(263)
                .g(26)
                .d(true)
                .b(context.getString(R.string.button_quick_login))
                .j(context.getColor(com.talreto.common.android.lib.R.color.color713700))
                .c(ContextCompat.getDrawable(context, R.drawable.selector_bg_button))
                .i(329).h(16).k(306).l(42)
                .a("服务协议", "https://docs.example/policy/user-agreement.html")
                .b("互联网隐私协议", "https://docs.example/policy/privacy-policy.html")
                .c("儿童隐私协议", "https://docs.example/policy/child-privacy.html")
                .a(context.getColor(com.talreto.common.android.lib.R.color.color999999), context.getColor(com.talreto.common.android.lib.R.color.color333333))
                .n(77)
                .e(false)
                .q(getColor(com.talreto.common.android.lib.R.color.color999999))
                .g(false)
                .p(16)
                .o(241)
                .e(false)
                .f(false)
                .a(context.getString(R.string.privacy_prefix), "", "", "", "")
                .a(6, 6, 4, 6)
                .m(12)
                .c(true)
                .d(ContextCompat.getDrawable(context, R.drawable.login_checkbox_uncheck))
                .e(ContextCompat.getDrawable(context, R.drawable.login_checkbox_check))
                .a(otherLoginLayout, false, 0, 20, 0, 0, null)
                .h(false)
                .c(getString(R.string.choose_policy_box))
                .a()
        // Forwards the three-argument result callback to onOneKeyLoginResult.
        a_2.a().a { type, code, message ->
            onOneKeyLoginResult(type, code, message)
        }
        return config
    }

    private fun otherPhoneLoginClick(v: View) {
        UtilLog.d("MainActivity", "其他手机号登陆")
        openLoginPageWithBundle()
    }

    /**
     * Only the direct parent and its descendants are searched: the privacy text by its resource
     * id, then every direct TextView child. Each one gets the "other phone" text's typeface.
     */
    private fun adjustPrivacyTextTypeface(otherPhoneLogin: TextView) {
        UtilLog.d("MainActivity", "------otherPhoneLogin ${otherPhoneLogin.parent}")
        val parent = otherPhoneLogin.parent
        if (parent is ViewGroup) {
            val privacyText = parent.findViewById<TextView>(R.id.shanyan_view_privacy_text)
            if (privacyText != null) {
                privacyText.typeface = otherPhoneLogin.typeface
            }
            for (item in parent.children) {
                UtilLog.d("MainActivity", "-----otherPhoneLogin $item")
                if (item is TextView) {
                    item.typeface = otherPhoneLogin.typeface
                }
            }
        }
    }

    /**
     * Logs every result; action 2 also prints its code to standard output. No navigation happens
     * here.
     */
    private fun onOneKeyLoginResult(action: Int, code: Int, message: String?) {
        /***************************以下为一键登录回调结果判断************************************/
        UtilLog.d("MainActivity", "-----oneKeyLogin type $action code $code message $message")
        if (action == 2) {
            println("MainActivity.ActionListner  " + code)
        }
    }

    /**
     * The two-argument callback result decides, in onOneKeyLoginCallback, whether the quick login
     * page can be opened.
     */
    private fun startOneKeyLogin() {
        a_2.a().a { code, message ->
            onOneKeyLoginCallback(code, message)
        }
    }

    /**
     * Only code 1022 opens the quick login page. Any other code closes it and falls back to the
     * regular login page.
     */
    private fun onOneKeyLoginCallback(code: Int, message: String?) {
        /***************************以下为一键登录回调结果判断************************************/
        if (code == 1022) {
            QuickLoginManager.openLoginPage(LoginViewProvider(buildLoginUiConfig(MainApplication.instance)), object : QuickLoginListener {
                // Once the quick page is open, this activity finishes. needBackBtn is set so a
                // later fallback page shows a back button.
                override fun onOpenSuccess() {
                    UtilLog.d("MainActivity", "----打开一键登录页成功")
                    needBackBtn = true
                    finishActivity()
                }

                override fun onGetTokenFailed(code: Int, message: String) {
                    UtilLog.d("MainActivity", "----获取token失败 code = $code   message = $message")
                    onLoginErrorMessage("----获取token失败 code = $code   message = $message", code)
                    QuickLoginManager.closeLoginPage()
                    // Every failure code except 1011 also opens the regular login page. With 1011
                    // the user is left with nothing opened here.
                    if (code != 1011) {
                        openLoginPageWithBundle()
                    }
                }

                override fun onOpenFailed(code: Int, message: String) {
                    UtilLog.d("MainActivity", "----打开一键登录页失败 code=$code  message=$message")
                    QuickLoginManager.closeLoginPage()
                    onLoginErrorMessage("----打开一键登录页失败 code=$code  message=$message", code)
                    openLoginPageWithBundle()
                }

                // The request parameters from the quick login page are sent with the login
                // service's config. LoginResultCallback receives the outcome.
                override fun onRequestParams(result: QuickLoginRequest) {
                    LoginRequests.oneKeyLoginAndLogin(
                            LoginService.getInstance().getLoginConfig(),
                            result.getRequestParams(),
                            LoginResultCallback(this@MainActivity)
                    )
                }
            })
        } else {
            UtilLog.d("MainActivity", "code=$code,s=$message")
            onLoginErrorMessage("code=$code,s=$message", code)
            QuickLoginManager.closeLoginPage()
            openLoginPageWithBundle()
        }
    }

    private fun onLoginErrorMessage(message: String, code: Int) {
    }

    /**
     * With no context, density 1.5 is assumed. Otherwise the result is rounded to the nearest
     * pixel: for example, 48 dp at density 2.75 gives (132 + 0.5).toInt() = 132.
     */
    private fun dpToPx(context: Context?, dp: Float): Int {
        if (context == null) {
            return (dp * 1.5).toInt()
        }
        val scale = context.resources.displayMetrics.density
        return (dp * scale + 0.5f).toInt()
    }

    /**
     * Returns the built config unchanged as Any, which is the form QuickLoginUiProvider expects.
     */
    class LoginViewProvider(val config: b) : QuickLoginUiProvider {
        override fun getUiConfig(): Any? {
            return config
        }
    }

    /**
     * On success, the account is saved when present, then the view model logs in with
     * userInfoSuccessCallback. On error, the quick page is closed and the regular login page
     * opens.
     */
    class LoginResultCallback(private val activity: MainActivity) : ResultCallback<LoginInfoModelNew?> {
        override fun onSuccess(loginInfo: LoginInfoModelNew?) {
            UtilLog.d("MainActivity", "----一键登录成功" + loginInfo)
            if (loginInfo != null) {
                UserLoginHelper.saveAccount(loginInfo)
            }
            activity.viewModel?.login(activity.userInfoSuccessCallback)
        }

        override fun onError(code: Int, message: String) {
            UtilLog.d("MainActivity", "i=$code,s=$message")
            QuickLoginManager.closeLoginPage()
            activity.openLoginPageWithBundle()
            activity.onLoginErrorMessage("----打开一键登录页失败 i=$code  s=$message", code)
        }

    }

}
