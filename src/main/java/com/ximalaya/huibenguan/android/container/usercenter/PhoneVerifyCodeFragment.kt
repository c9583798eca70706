/*
 * Drives the second step of SMS login. The user enters the code, and verifySmsCode exchanges the
 * phone and code for an smsKey. That key then logs in either directly or, in bind mode, together
 * with the biz key from the arguments. Both logins share loginCallback, which stores the account
 * and asks LoginViewModel to load the user before the dashboard opens. The phone number lives in a
 * field rather than in the arguments and is carried across recreation through the saved state.
 */
package com.ximalaya.huibenguan.android.container.usercenter

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.talreto.common.android.lib.util.UtilToast
import com.ximalaya.huibenguan.android.LoginViewModel
import com.ximalaya.huibenguan.android.base.BaseFragment
import com.ximalaya.huibenguan.android.container.navigation.NavigationActivity
import com.ximalaya.huibenguan.android.container.usercenter.login.UserLoginHelper
import com.ximalaya.huibenguan.android.tool.ClickGuard
import com.ximalaya.jinjinread.android.R
import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew
import com.ximalaya.ting.android.loginservice.LoginRequests
import com.ximalaya.ting.android.loginservice.LoginService
import com.ximalaya.ting.android.loginservice.base.ResultCallback
import com.ximalaya.ting.android.loginservice.model.VerifySmsResponse

/**
 * The SMS code page: the code sent to the phone is verified, then the phone logs in (in bind mode,
 * "bind_phone" 2, the third-party account of "arg.biz_key" is bound to it and logs in); the account
 * is stored, the user's profile fetched and the dashboard opened.
 */
class PhoneVerifyCodeFragment : BaseFragment() {
    /**
     * Set by newInstance; an instance the system re-creates gets it back only through onCreate's
     * saved state.
     */
    private var phone = ""

    companion object {
        private const val KEY_PHONE = "phone"

        /**
         * The code page for [phone] (digits only), whose code the caller has had sent. The caller
         * sets the arguments ("bind_phone", "arg.biz_key"), so the phone is kept apart from them.
         */
        fun newInstance(phone: String, sendCode: Boolean): PhoneVerifyCodeFragment =
            PhoneVerifyCodeFragment().also { it.phone = phone }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, a restored page would show the tip and send requests with an empty number.
        savedInstanceState?.getString(KEY_PHONE)?.let { phone = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_PHONE, phone)
    }

    override fun getLayoutId(): Int = R.layout.fragment_phone_verify_code

    /**
     * A missing bind_phone counts as 1, plain login; only 2 selects binding. The argument is read
     * at each use, so the value at the time of the call decides.
     */
    private val bindMode get() = arguments?.getInt("bind_phone", 1) == 2

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTitleBar(view, getString(R.string.login_code_title))
        view.findViewById<TextView>(R.id.codeTipTV)!!.text = getString(R.string.login_code_sent, phone)
        view.findViewById<View>(R.id.loginBtn)!!.setOnClickListener {
            // Taps that ClickGuard reports as fast are ignored, so one tap sends one verification.
            if (!ClickGuard.isFastClick()) verify(view.findViewById<EditText>(R.id.codeET)!!.text.toString())
        }
    }

    private fun verify(code: String) {
        // Anything but exactly six characters is rejected here with the hint toast and no request.
        // The check counts characters, not digits.
        if (code.length != 6) return UtilToast.show(getString(R.string.login_code_hint))
        val params = LoginService.getInstance().getLoginConfig()
        LoginRequests.verifySmsCode(params, hashMapOf("mobile" to phone, "code" to code), object : ResultCallback<VerifySmsResponse> {
            override fun onSuccess(response: VerifySmsResponse?) {
                val smsKey = response?.smsKey
                // A non-zero ret and a missing smsKey both end here, with the server's message
                // toasted if there is one.
                if (response?.ret != 0 || smsKey == null) return showError(response?.msg)
                if (bindMode) {
                    val bizKey = arguments?.getString("arg.biz_key").orEmpty()
                    // A missing biz key is sent as an empty string.
                    LoginRequests.loginByBizKey(params, hashMapOf("bizKey" to bizKey, "smsKey" to smsKey), loginCallback)
                } else {
                    LoginRequests.loginWithSmsKey(params, hashMapOf("mobile" to phone, "smsKey" to smsKey), loginCallback)
                }
            }

            override fun onError(code: Int, message: String?) = showError(message)
        })
    }

    /**
     * One callback serves both login paths, so what follows success is the same for binding and
     * plain login.
     */
    private val loginCallback = object : ResultCallback<LoginInfoModelNew> {
        override fun onSuccess(model: LoginInfoModelNew?) {
            if (model == null || model.ret != 0) return showError(model?.msg)
            // The account is saved before the activity is checked, so a login that completes after
            // the page has gone still takes effect; only the navigation is skipped.
            UserLoginHelper.saveAccount(model)
            val activity = activity ?: return
            // The ViewModel is scoped to the activity, and the dashboard opens only when its login
            // callback runs.
            ViewModelProvider(activity).get(LoginViewModel::class.java).login { NavigationActivity.start(activity) }
        }

        override fun onError(code: Int, message: String?) = showError(message)
    }

    private fun showError(message: String?) {
        // Errors without a message show nothing to the user.
        if (!message.isNullOrEmpty()) UtilToast.show(message)
    }
}
