/*
 * Two entry points. init registers the app with the sign-in SDK. saveAccount turns the passport's
 * answer into a BasicInfo, which it gives to the account service and also stores.
 */
package com.ximalaya.huibenguan.android.container.usercenter.login

import android.app.Activity
import com.ximalaya.huibenguan.android.model.Store
import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew
import com.ximalaya.ting.kid.domain.model.account.Account
import com.ximalaya.ting.kid.domain.model.account.Child
import com.ximalaya.ting.kid.domain.service.ServiceRegistry
import standin.signin.WeChatSignIn

/**
 * The app's side of signing in: the third-party sign-in it offers is set up at each start, and a
 * passport login is stored as the one-key login stores it.
 */
object UserLoginHelper {
    private const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"

    @JvmStatic
    fun init(activity: Activity) {
        WeChatSignIn.register(activity, WECHAT_APP_ID)
    }

    /**
     * Makes [loginInfo] the signed-in account (its token goes with the app's requests), keeps it for
     * the next launch (Store.Login.basicInfo) and starts with no child chosen: what every login path
     * (one-key, SMS, third-party) does with the passport's answer.
     */
    @JvmStatic
    fun saveAccount(loginInfo: LoginInfoModelNew) {
        // Only these four fields are filled; the other BasicInfo fields keep their defaults.
        val basicInfo = Account.BasicInfo()
        // The stored flag is the inverse of toSetPwd.
        basicInfo.setPwd = !loginInfo.toSetPwd
        basicInfo.mPhone = loginInfo.mobileMask
        basicInfo.token = loginInfo.token
        basicInfo.uid = loginInfo.uid
        val accountService = ServiceRegistry.getInstance().getAccountService()
        // The service and the store receive the same BasicInfo object, so the in-memory account
        // and the stored copy start out identical.
        accountService.updateBasicInfo(basicInfo)
        Store.Login.basicInfo = basicInfo
        // A new Child replaces any child left from a previous account.
        accountService.setChild(Child())
    }
}
