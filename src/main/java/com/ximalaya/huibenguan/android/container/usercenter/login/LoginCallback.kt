/*
 * Turns the login service's UiCallback events into LoginListener calls. Codes that need another
 * step go out as successs, carrying the code and the biz key. The rest go out as fail, after
 * onFailure gives subclasses a hook. With no listener set, only onFailure runs.
 */
package com.ximalaya.huibenguan.android.container.usercenter.login

import com.ximalaya.huibenguan.android.container.usercenter.model.LoginInfo
import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew
import com.ximalaya.ting.android.loginservice.UiCallback
import com.ximalaya.ting.android.loginservice.base.LoginRequestParams
import com.ximalaya.ting.android.loginservice.base.ResultCallback
import com.ximalaya.ting.android.loginservice.parser.ResponseParser

/**
 * The login page's answer to the passport codes that the login service hands to the UI: a phone to
 * bind (20004) and risk control (20005) go on as LoginInfo to the running login's [listener];
 * the other codes end it as a failure, which subclasses hear in [onFailure].
 */
open class LoginCallback : UiCallback {
    /** The login in progress (LoginManager.login sets it). */
    var listener: LoginListener? = null

    open fun onFailure(code: Int) {}

    /**
     * onFailure runs before the listener, so a subclass sees the failure first.
     */
    private fun fail(code: Int, message: String?) {
        onFailure(code)
        listener?.fail(code, message)
    }

    override fun onRet20000(msg: String?) = fail(20000, msg)

    override fun onRet20004(loginInfo: LoginInfoModelNew) {
        // Delivered through successs rather than fail, so the listener branches on LoginInfo.code
        // to take the next step with the biz key.
        listener?.successs(LoginInfo(20004, loginInfo.bizKey))
    }

    override fun onRet20005(loginInfo: LoginInfoModelNew) {
        listener?.successs(LoginInfo(20005, loginInfo.bizKey))
    }

    /**
     * Ends the login as a failure, carrying the model's message.
     */
    override fun onRet20012(loginInfo: LoginInfoModelNew) = fail(20012, loginInfo.msg)

    override fun <T> onRet33009(
        loginInfo: LoginInfoModelNew, params: LoginRequestParams?, url: String?,
        map: Map<String, String>?, callback: ResultCallback<T>?, parser: ResponseParser<T>?, method: String?
    ) = fail(33009, loginInfo.msg)

    override fun onToSetPassword() {}
}
