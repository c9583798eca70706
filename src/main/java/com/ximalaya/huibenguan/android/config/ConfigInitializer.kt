/*
 * Picks an environment code from the build's debug environment, switches the configure center to
 * it, initializes the center with a request signer, registers a callback that only logs, then asks
 * for updates of two keys.
 */
package com.ximalaya.huibenguan.android.config

import android.content.Context

import com.talreto.common.android.lib.util.UtilLog
import com.ximalaya.huibenguan.android.sdk.signature.SignatureCreator
import com.ximalaya.huibenguan.android.tool.DebugUtil
import com.ximalaya.ting.android.configurecenter.ConfigureCenter
import com.ximalaya.ting.kid.data.web.internal.http.RequestClient

/**
 * 配置中心的初始化
 */
object ConfigInitializer {

    fun init(context: Context) {
        // Starts at 4 and every branch below reassigns it: release gives 1, UAT gives 6, anything
        // else stays 4.
        var environment = 4
        when (DebugUtil.environment()) {
            DebugUtil.ENV_RELEASE -> {
                environment = 1
            }
            DebugUtil.ENV_UAT -> {
                environment = 6
            }
            else -> {
                environment = 4
            }
        }

        //配置中心接口需要对请求的数据进行签名
        val signatureCreator = SignatureCreator(context, RequestClient.create())

        // 指定环境
        ConfigureCenter.getInstance().switchEnvironment(context, environment)
        ConfigureCenter.getInstance().init(context, signatureCreator)

        ConfigureCenter.getInstance().registerConfigureCallback { configureChanged ->
            logRegisterConfigure(configureChanged)
        }

        // Any exception is swallowed, so a failure on "AppVersion" also skips the "SDKControl"
        // update and init still returns normally.
        try {
            ConfigureCenter.getInstance().update(context, "AppVersion")
            ConfigureCenter.getInstance().update(context, "SDKControl")
        } catch (e: Exception) {
            //ignored
        }
    }

    private fun logRegisterConfigure(configureChanged: Boolean) {
        UtilLog.d("Application", "-----registerConfigure $configureChanged")
    }
}
