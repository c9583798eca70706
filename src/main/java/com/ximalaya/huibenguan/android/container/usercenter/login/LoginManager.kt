/*
 * Wraps the login service for the login page. Sending a code differs only in the biz value, and
 * both send sendType 1. Third-party login first asks the sign-in SDK for an openId, then sends it
 * with the source name to the passport. The UiCallback kept here is shared with LoginRequests.
 * login wires its listener into that callback only when it is a LoginCallback, so codes such as
 * 20004 reach the same listener.
 */
package com.ximalaya.huibenguan.android.container.usercenter.login

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.ximalaya.huibenguan.android.container.usercenter.model.LoginInfo
import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew
import com.ximalaya.ting.android.loginservice.BaseResponse
import com.ximalaya.ting.android.loginservice.LoginRequests
import com.ximalaya.ting.android.loginservice.LoginService
import com.ximalaya.ting.android.loginservice.LoginSource
import com.ximalaya.ting.android.loginservice.UiCallback
import com.ximalaya.ting.android.loginservice.base.ResultCallback
import java.lang.ref.WeakReference
import standin.signin.WeChatSignIn

/**
 * The SMS login page's requests to the login service: SMS codes to log in or to bind a phone, and
 * third-party login.
 */
class LoginManager {
    /**
     * Held weakly, so the page can be collected while this manager lives; get() may return null.
     */
    private var callback: WeakReference<UiCallback>? = null

    /** The UI for the passport codes that need it (the login service holds it weakly); null detaches it. */
    fun setCallback(callback: WeakReference<UiCallback>?) {
        this.callback = callback
        // This manager and the login service get the same reference, so passing null detaches
        // both.
        LoginRequests.setUiCallbackRef(callback)
    }

    fun sendLoginVerifyCode(activity: Activity?, mobile: String, callback: ResultCallback<BaseResponse>) =
        sendCode(activity, BIZ_LOGIN, mobile, callback)

    fun sendBindVerifyCode(activity: Activity?, mobile: String, callback: ResultCallback<BaseResponse>) =
        sendCode(activity, BIZ_BIND, mobile, callback)

    private fun sendCode(activity: Activity?, biz: Int, mobile: String, callback: ResultCallback<BaseResponse>) {
        // An activity that is not a FragmentActivity is passed on as null by the safe cast.
        LoginRequests.sendSmsCode(
            activity as? FragmentActivity, biz, LoginService.getInstance().getLoginConfig(),
            hashMapOf("mobile" to mobile, "sendType" to "1"), callback
        )
    }

    /**
     * Logs in with the third-party account of [type] (4: WeChat, the one the page offers): the
     * sign-in service's identity goes to the passport. Logged in (code 0), the account is stored
     * before [listener] hears of it; a phone to bind or risk control come through the callback set
     * with setCallback.
     */
    fun login(activity: Activity?, showLoading: Boolean, listener: LoginListener, type: Int) {
        (callback?.get() as? LoginCallback)?.listener = listener
        // start is called before authorization begins, so the listener hears start first even when
        // authorization fails at once.
        listener.start()
        WeChatSignIn.authorize { code, openId, message ->
            if (code != WeChatSignIn.OK) {
                // Any code other than OK ends here with the SDK's code and message, and the
                // passport is not asked.
                listener.fail(code, message)
                return@authorize
            }
            // openId is taken as non-null once authorization reports OK.
            val identity = hashMapOf("source" to LoginSource.getSourceName(type), "openId" to openId!!)
            LoginRequests.requestLoginInfo(type, LoginService.getInstance().getLoginConfig(), identity,
                object : ResultCallback<LoginInfoModelNew> {
                    override fun onSuccess(model: LoginInfoModelNew?) {
                        // A null model fails with code -1 and no message.
                        if (model == null) return listener.fail(-1, null)
                        UserLoginHelper.saveAccount(model)
                        // The listener gets the passport's ret as LoginInfo.code and branches on
                        // it: 0 means logged in, while 20004 and 20005 need another step.
                        listener.successs(LoginInfo(model.ret, model.bizKey))
                    }

                    override fun onError(code: Int, message: String?) = listener.fail(code, message)
                })
        }
    }

    companion object {
        /**
         * The biz values sent to sendSmsCode to tell a login code from a binding code.
         */
        private const val BIZ_LOGIN = 1
        private const val BIZ_BIND = 2
    }
}
