package com.ximalaya.huibenguan.android.container.navigation

import android.app.Application
import com.talreto.common.android.lib.FineLib
import com.talreto.common.android.lib.util.UtilImageCoil
import com.ximalaya.huibenguan.android.ApplicationTag
import com.ximalaya.huibenguan.android.model.StoreManager
import com.ximalaya.huibenguan.android.model.StoreViewModel
import com.ximalaya.huibenguan.android.service.AccountManagerImpl
import com.ximalaya.huibenguan.android.service.ApiConfigFactory
import com.ximalaya.huibenguan.android.service.PluginImpl
import com.ximalaya.huibenguan.android.service.RepositoryImpl
import com.ximalaya.huibenguan.android.service.interceptor.CommonInterceptor
import com.ximalaya.huibenguan.android.service.interceptor.CommonParamsProvider
import com.ximalaya.huibenguan.android.web.env.WebServiceEnvProvider
import com.ximalaya.ting.kid.data.web.AccountHolder
import com.ximalaya.ting.kid.data.web.WebOptions
import com.ximalaya.ting.kid.data.web.WebProvider
import com.ximalaya.ting.kid.data.web.WebStorage
import com.ximalaya.ting.kid.data.web.WebTokenProvider
import com.ximalaya.ting.kid.data.web.internal.http.RequestClient
import com.ximalaya.ting.kid.domain.model.account.Account
import com.ximalaya.ting.kid.domain.service.ServiceRegistry
import io.reactivex.plugins.RxJavaPlugins
import okhttp3.OkHttpClient
import org.robolectric.RuntimeEnvironment
import standin.server.StandInServer

/** The app's services as MainApplication sets them up after consent, with user [uid] signed in at [server]. */
fun signedInApp(server: StandInServer, uid: Long = 42): Application {
    val app = RuntimeEnvironment.getApplication()
    FineLib.initLib(app, "/qiqi", "qiqi_sp")
    StoreManager.init(StoreViewModel(app))
    RxJavaPlugins.setErrorHandler { }
    val client = OkHttpClient.Builder().addInterceptor(CommonInterceptor().apply { setParamsProvider(CommonParamsProvider()) }).build()
    RequestClient.init(client, WebServiceEnvProvider.getInstance(app).provideWebServiceEnv())
    UtilImageCoil.init(app)
    AccountHolder.init(app)
    val holder = AccountHolder.getInstance()
    val requests = RequestClient.getInstance()
    val tokens = WebTokenProvider(holder, ApiConfigFactory.create(), requests)
    ServiceRegistry.init(AccountManagerImpl(app, requests, holder), tokens, WebStorage(holder, requests),
        WebProvider(holder, requests), RepositoryImpl(requests), PluginImpl(app, tokens), WebOptions(client, ApplicationTag()))
    server.tokens["t$uid"] = uid
    ServiceRegistry.getInstance().accountService.updateBasicInfo(Account.BasicInfo().apply { this.uid = uid; token = "t$uid"; mPhone = "138****0000" })
    return app
}
