/*
 * The callbacks through which a login reports its start and then its single outcome.
 */
package com.ximalaya.huibenguan.android.container.usercenter.login

import com.ximalaya.huibenguan.android.container.usercenter.model.LoginInfo

/**
 * A third-party login's progress (LoginManager.login), on the main thread: start, then one of
 * successs (the passport answered, see LoginInfo.code) or fail.
 */
interface LoginListener {
    fun start()

    /**
     * Called for every passport answer that is not a failure, including ones that still need
     * binding.
     */
    fun successs(loginInfo: LoginInfo)

    fun fail(code: Int, message: String?)
}
