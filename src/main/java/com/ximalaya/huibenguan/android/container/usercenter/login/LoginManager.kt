package com.ximalaya.huibenguan.android.container.usercenter.login

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.ximalaya.huibenguan.android.base.BaseActivity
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
    private var callback: WeakReference<UiCallback>? = null

    /** The UI for the passport codes that need it (the login service holds it weakly); null detaches it. */
    fun setCallback(callback: WeakReference<UiCallback>?) {
        this.callback = callback
        LoginRequests.setUiCallbackRef(callback)
    }

    fun sendLoginVerifyCode(activity: Activity?, mobile: String, callback: ResultCallback<BaseResponse>) =
        sendCode(activity, BIZ_LOGIN, mobile, callback)

    fun sendBindVerifyCode(activity: Activity?, mobile: String, callback: ResultCallback<BaseResponse>) =
        sendCode(activity, BIZ_BIND, mobile, callback)

    private fun sendCode(activity: Activity?, biz: Int, mobile: String, callback: ResultCallback<BaseResponse>) {
        LoginRequests.sendSmsCode(
            activity as? FragmentActivity, biz, LoginService.getInstance().getLoginConfig(),
            hashMapOf("mobile" to mobile, "sendType" to "1"), callback
        )
    }

    /**
     * Logs in with the third-party account of [type] (4: WeChat): the sign-in service's identity goes
     * to the passport. Logged in (code 0), the account is stored before [listener] hears of it; a
     * phone to bind or risk control come through the callback set with setCallback. With
     * [showLoading] the page shows its loading cover meanwhile.
     */
    fun login(activity: Activity?, showLoading: Boolean, listener: LoginListener, type: Int) {
        val loading = if (showLoading) activity as? BaseActivity else null
        val done = object : LoginListener {
            override fun start() = listener.start()
            override fun successs(loginInfo: LoginInfo) {
                loading?.hideLoading()
                listener.successs(loginInfo)
            }
            override fun fail(code: Int, message: String?) {
                loading?.hideLoading()
                listener.fail(code, message)
            }
        }
        (callback?.get() as? LoginCallback)?.listener = done
        done.start()
        if (type != TYPE_WECHAT) {
            done.fail(-1, "不支持的登录方式")
            return
        }
        loading?.showLoading()
        WeChatSignIn.authorize { code, openId, message ->
            if (code != WeChatSignIn.OK) {
                done.fail(code, message)
                return@authorize
            }
            val identity = hashMapOf("source" to LoginSource.getSourceName(type), "openId" to openId!!)
            LoginRequests.requestLoginInfo(type, LoginService.getInstance().getLoginConfig(), identity,
                object : ResultCallback<LoginInfoModelNew> {
                    override fun onSuccess(model: LoginInfoModelNew?) {
                        if (model == null) return done.fail(-1, null)
                        UserLoginHelper.saveAccount(model)
                        done.successs(LoginInfo(model.ret, model.bizKey))
                    }

                    override fun onError(code: Int, message: String?) = done.fail(code, message)
                })
        }
    }

    companion object {
        const val TYPE_WECHAT = 4
        private const val BIZ_LOGIN = 1
        private const val BIZ_BIND = 2
    }
}
