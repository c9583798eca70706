/*
 * Sets up every process of the app: onCreate initializes stores, shared preferences, a
 * pre-initialization of the analytics SDK and a global RxJava error handler, then runs the
 * networking, data-service, SDK and web setup only if the user has agreed to the privacy policy.
 * The main process additionally gets login, lifecycle observers, crash reporting, logging,
 * tracing, analytics, offline and push setup. Other processes get only logging, tracing and the
 * DNS cache, and an "xmccengine" process also gets its own activity callbacks. When consent comes
 * later, initSdkAfterPolicy replays the consent-gated steps. Logout flows from logoutSdk or a
 * broadcast into handleLogout, which posts restartApp to reset stores and relaunch MainActivity.
 */
package com.ximalaya.huibenguan.android

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.chuanglan.shanyan_sdk.view.CTCCPrivacyProtocolActivity
import com.talreto.common.android.lib.FineLib
import com.talreto.common.android.lib.exception.UtilException
import com.talreto.common.android.lib.util.UtilImageCoil
import com.talreto.common.android.lib.util.UtilLog
import com.meituan.android.walle.WalleChannelReader
import com.qimiaosiwei.android.download.Downloader
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mmkv.MMKV
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.WebView
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.ximalaya.huibenguan.android.container.navigation.dashboard.DashboardHelper
import com.ximalaya.huibenguan.android.container.usercenter.login.LoginHelper
import com.ximalaya.huibenguan.android.http.HttpClientFactory
import com.ximalaya.huibenguan.android.jssdk.JsSdkNetworkAdapter
import com.ximalaya.huibenguan.android.jssdk.XmInitSdkProviderOrActions
import com.ximalaya.huibenguan.android.model.Store
import com.ximalaya.huibenguan.android.model.StoreManager
import com.ximalaya.huibenguan.android.model.StoreViewModel
import com.ximalaya.huibenguan.android.offline.OfflineManager
import com.ximalaya.huibenguan.android.service.AccountManagerImpl
import com.ximalaya.huibenguan.android.service.ApiConfigFactory
import com.ximalaya.huibenguan.android.service.PluginImpl
import com.ximalaya.huibenguan.android.service.RepositoryImpl
import com.ximalaya.huibenguan.android.service.TraceHttpUtil
import com.ximalaya.huibenguan.android.config.ConfigInitializer
import com.ximalaya.huibenguan.android.service.config.LogUploadRequester
import com.ximalaya.huibenguan.android.service.interceptor.CommonInterceptor
import com.ximalaya.huibenguan.android.service.interceptor.CommonNetworkInterceptor
import com.ximalaya.huibenguan.android.service.interceptor.CommonParamsProvider
import com.ximalaya.huibenguan.android.start.InitPushTask
import com.talreto.common.android.lib.network.ConnectionLiveData
import com.ximalaya.huibenguan.android.tool.CookieUtil
import com.ximalaya.huibenguan.android.tool.DebugUtil
import com.ximalaya.huibenguan.android.tool.DeviceUtil
import com.ximalaya.huibenguan.android.tool.PrivacyDialogHelper
import com.talreto.common.android.lib.util.UtilProcess
import com.ximalaya.huibenguan.android.tool.WebViewDataDirUtil
import com.ximalaya.huibenguan.android.web.env.WebServiceEnvProvider
import com.ximalaya.jinjinread.android.R
import com.ximalaya.ting.android.encryptservice.EncryptUtil
import com.ximalaya.ting.android.hybridview.JsSdkCoreManager
import com.ximalaya.ting.android.loginservice.LoginService
import com.ximalaya.ting.android.loginservice.base.LoginException
import com.ximalaya.ting.android.loginservice.base.LoginRequestParams
import com.ximalaya.ting.android.opensdk.constants.BaseConstants
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk
import com.ximalaya.ting.android.quicklogin.QuickLoginManager
import com.ximalaya.ting.android.xmlog.XmLogger
import com.ximalaya.ting.android.xmlog.manager.XmLogConfig
import com.ximalaya.ting.android.xmlogmanager.uploadlog.UploadLogHandler
import com.ximalaya.ting.android.xmpointtrace.XMPointTraceApi
import com.ximalaya.ting.android.xmtrace.TraceConfig
import com.ximalaya.ting.android.xmtrace.TraceDispatcher
import com.ximalaya.ting.android.xmutil.app.AppStateTracker
import com.ximalaya.ting.kid.data.web.AccountHolder
import com.ximalaya.ting.kid.data.web.WebOptions
import com.ximalaya.ting.kid.data.web.WebProvider
import com.ximalaya.ting.kid.data.web.WebStorage
import com.ximalaya.ting.kid.data.web.WebTokenProvider
import com.ximalaya.ting.kid.data.web.internal.PunchInfoService
import com.ximalaya.ting.kid.data.web.internal.http.RequestClient
import com.ximalaya.ting.kid.domain.service.AccountManager
import com.ximalaya.ting.kid.domain.service.AccountNotifier
import com.ximalaya.ting.kid.domain.service.Options
import com.ximalaya.ting.kid.domain.service.Plugin
import com.ximalaya.ting.kid.domain.service.Provider
import com.ximalaya.ting.kid.domain.service.Repository
import com.ximalaya.ting.kid.domain.service.ServiceBase
import com.ximalaya.ting.kid.domain.service.ServiceRegistry
import com.ximalaya.ting.kid.domain.service.Storage
import com.ximalaya.ting.kid.domain.service.TokenProvider
import com.ximalaya.ting.kid.sdk.KidSdk
import io.reactivex.plugins.RxJavaPlugins
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession
import kotlin.properties.Delegates
import okhttp3.Cache
import okhttp3.OkHttpClient

/**
 * The system creates one instance per process and runs onCreate in each, so every step below is
 * gated by isMainProcess, the process name or policy consent.
 */
class MainApplication : Application() {


    companion object {

        /**
         * Held only in memory, so it starts false in every process; it is separate from
         * Store.Login.agreePolicy, which is what isAgreePolicy reads.
         */
        private var policyAgreed: Boolean = false
        fun isPolicyAgreed(): Boolean = policyAgreed
        fun setPolicyAgreed(agreed: Boolean) {
            policyAgreed = agreed
        }

        /**
         * Delegates.notNull throws IllegalStateException if this is read before onCreate assigns
         * it, so nothing may use it before Application.onCreate runs.
         */
        var instance: MainApplication by Delegates.notNull()
            private set

        /** Whether the quick-login SDK is ready: one-key login is offered only then. */
        fun isInited(): Boolean = QuickLoginCallback.inited

    }

    /**
     * Assigned in onCreate for every process; it is null only before that.
     */
    var connectionLiveData: ConnectionLiveData? = null
        private set

    /**
     * Lazy cache for getChannel; once filled it holds the URL-encoded channel.
     */
    private var channel: String? = null
    /**
     * Set true in onCreate when the process name contains "xmccengine", and set back to false by
     * the SDK callbacks when any activity starts.
     */
    private var xmcEngineProcess = false
    /**
     * Defaults to true, and onCreate also uses true when UtilProcess cannot tell, so an unknown
     * process gets the full main-process setup.
     */
    private var isMainProcess = true
    /**
     * Created by initLoginService; until then the login request bridge returns null for every
     * request.
     */
    var loginHelper: LoginHelper? = null
        private set

    /**
     * Filled and emptied by registerActivityCallbacks, and finished by clearActivities(true) on
     * restart; it holds strong references until each activity's onActivityDestroyed.
     */
    private val activities = ArrayList<Activity>()
    /**
     * While true, each newly created activity is replaced by MainActivity and finished. It becomes
     * false once a MainActivity is created as task root or while no activity is started. Example:
     * the process is restored straight into another activity; it launches MainActivity and
     * finishes, and the new MainActivity then clears the flag.
     */
    private var pendingMainLaunch = true

    /**
     * The same key is passed to both preInit and the consent-gated init.
     */
    private val umengAppKey = "YOUR_UMENG_APP_KEY"

    override fun onCreate() {
        super.onCreate()
        // Only empties the list without finishing anything, since no activity exists yet at this
        // point.
        clearActivities(false)
        isMainProcess = UtilProcess.isMainProcess(this) ?: true
        Log.d("Application", "----onCreate isMainProcess $isMainProcess")
        instance = this
        connectionLiveData = ConnectionLiveData(this.applicationContext)
        // The store must exist before anything below reads it; restartApp replaces it with a fresh
        // StoreViewModel.
        StoreManager.init(StoreViewModel(instance))
        // Only preInit runs before consent; the full UMConfigure.init waits in initUmeng.
        preInitUmeng()
        // Set up unconditionally and before the first isAgreePolicy check below.
        FineLib.initSharePreference(this, "qiqi_sp")
        DashboardHelper.init(true)
        AppInitializer.init()
        // Routes errors RxJava cannot deliver into onRxJavaError; without a handler, RxJava passes
        // them to the thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler {
            onRxJavaError(it)
        }
        // The same sequence is repeated in initSdkAfterPolicy for consent given later, so the two
        // blocks must be changed together.
        if (isAgreePolicy()) {
            FineLib.initLib(
                this,
                "/qiqi",
                "qiqi_sp",
                "com.ximalaya.jinjinread.android.fileProvider"
            )
            PrivacyDialogHelper.init()
            MMKV.initialize(this)
            // Must come before initDataServices, which reads RequestClient.getInstance().
            initHttpClient()
            UtilImageCoil.init(this)
            // Builds the ServiceRegistry that initKidSdk and initLoginService read, so it must
            // stay before them.
            initDataServices()
            initEncrypt()
            initKidSdk()
            initX5WebView()
        }

        if (isMainProcess) {
            // Registered even without consent, and only here, because initSdkAfterPolicy does not
            // register it.
            registerLoginReceiver()
            if (isAgreePolicy()) {
                initLoginService()
                Downloader.init(null, !DebugUtil.isReleaseEnv())
                initJsSdk(this)
                registerLifecycleObserver()
                initQuickLogin()
                initBugly()
                initXmLog()
                initXmTrace()
                initDnsCache()
                initUmeng()
                initPlugins()
                OfflineManager.init(this)
                InitPushTask(this).run()
                registerActivityCallbacks()
            }

        } else {
            initXmLog()
            initXmTrace()
            initDnsCache()
        }

        if (!isMainProcess) {
            // Falls back to an empty name when the lookup fails, so contains is false and the
            // process is treated as an ordinary secondary one.
            val processName = UtilProcess.getProcessName(android.os.Process.myPid()) ?: ""
            if (processName.contains("xmccengine")) {
                xmcEngineProcess = true
                registerSdkActivityCallbacks()
            }
        }
    }

    /**
     * Logs the error, prints its stack trace and hands it to UtilException.handlerThrowable under
     * a fixed source label.
     */
    private fun onRxJavaError(e: Throwable?) {
        UtilLog.e("TAG", "RxJavaPlugins handleError")
        e?.printStackTrace()
        UtilException.handlerThrowable(
            "Source",
            "RxJavaPlugins.ErrorHandler",
            e!!
        )
    }

    private fun preInitUmeng() {
        UMConfigure.preInit(this, umengAppKey, getChannel())
    }

    /**
     * AUTO page mode lets the analytics SDK record activity pages by itself.
     */
    private fun initUmeng() {
        UMConfigure.init(this, umengAppKey, getChannel(), 1, "")
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
    }

    /**
     * Replays the consent-gated work of onCreate once the user agrees. It does not check
     * isAgreePolicy before proceeding or guard against repeated calls, so the caller decides when
     * it runs. Main-process-only steps still follow isMainProcess.
     */
    fun initSdkAfterPolicy() {
        UtilLog.d("Application", "-----initSdkAfterAgreePolicy ${isAgreePolicy()}")
        FineLib.initLib(
            this,
            "/qiqi",
            "qiqi_sp",
            "com.ximalaya.jinjinread.android.fileProvider"
        )
        PrivacyDialogHelper.init()
        MMKV.initialize(this)
        initHttpClient()
        UtilImageCoil.init(this)
        initDataServices()
        initEncrypt()
        initKidSdk()
        initX5WebView()
        if (isMainProcess) {
            initLoginService()
            Downloader.init(null, !DebugUtil.isReleaseEnv())
            initJsSdk(this)
            registerLifecycleObserver()
            initQuickLogin()
            initBugly()
            initXmLog()
            initXmTrace()
            initDnsCache()
            initUmeng()
            initPlugins()
            OfflineManager.init(this)
            InitPushTask(this).run()
            registerActivityCallbacks()
        }
    }

    private fun initPlugins() {
        ConfigInitializer.init(this)
    }


    /**
     * Any broadcast with this action logs out with outsideCallback = true, which skips the
     * foreground and logged-in checks in handleLogout.
     */
    private fun registerLoginReceiver() {
        val filter = IntentFilter()
        filter.addAction("com.gemd.xmdisney.action.login")
        registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                UtilLog.d("Application", "receive broadcast --> ${context?.packageName}")
                logoutSdk(outsideCallback = true)
            }
        }, filter)
    }

    /**
     * The same handling runs on success, error and completion, so logout ends in handleLogout
     * whatever the account service reports.
     */
    fun logoutSdk(outsideCallback: Boolean) {
        ServiceRegistry.getInstance().getAccountService().logout(object : ServiceBase.Callback<Void> {
            override fun onSuccess(result: Void?) {
                handleLogout(outsideCallback)
            }

            override fun onError(error: Throwable?) {
                handleLogout(outsideCallback)
            }

            override fun onComplete() {
                handleLogout(outsideCallback)
            }

        })
    }

    /**
     * ProcessLifecycleOwner reports ON_STOP once no activity of the process is started and
     * ON_START when one starts again. Both handlers recheck consent at event time.
     */
    private fun registerLifecycleObserver() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            private fun onAppBackground() {
                if (isAgreePolicy()) {
                    KidSdk.onAppBackground()
                }
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            private fun onAppForeground() {
                if (isAgreePolicy()) {
                    OfflineManager.checkUpdate()
                }
            }
        })
    }

    private fun initBugly() {
        val isDebug = !DebugUtil.isReleaseEnv()
        // Reports go to the environment's server URL with "/bugly" appended.
        CrashReport.setServerUrl(WebServiceEnvProvider.serverUrl() + "/bugly")
        // A non-release environment selects the debug app id and enables the SDK's debug mode.
        CrashReport.initCrashReport(
            this,
            if (isDebug) "YOUR_BUGLY_DEBUG_APP_ID" else "YOUR_BUGLY_RELEASE_APP_ID",
            isDebug
        )
    }

    private fun initEncrypt() {
        EncryptUtil.getInstance(this)
            .init(this)
    }

    private fun initDnsCache() {
        // Chooses the value from the current environment; any environment not listed gets the same
        // value as test.
        com.sina.util.dnscache.a_2.c_3 = when (DebugUtil.currentEnv()) {
            DebugUtil.ENV_TEST -> {
                4
            }
            DebugUtil.ENV_RELEASE -> {
                1
            }
            DebugUtil.ENV_UAT -> {
                6
            }
            else -> 4
        }
        // The lambda is kept by the library and called whenever it needs cookies, so cookie errors
        // surface through getCommonCookiesOrEmpty.
        com.sina.util.dnscache.a_2.a(this, "com.ximalaya.ting.android", "1") {
            getCommonCookiesOrEmpty()
        }
    }

    /**
     * Turns any exception from cookie lookup into an empty string, so failures do not propagate
     * into the DNS cache library.
     */
    private fun getCommonCookiesOrEmpty(): String {
        return try {
            CookieUtil.getCommonCookies(instance)
        } catch (e: Exception) {
            ""
        }
    }

    private fun initX5WebView() {
        val map: HashMap<String, Any> = HashMap()
        map["use_speedy_classloader"] = true
        map["use_dexloader_service"] = true
        // The TBS settings are applied before initX5Environment so the environment starts with
        // them.
        QbSdk.initTbsSettings(map)

        QbSdk.initX5Environment(this, X5PreInitCallback())
        // Application.getProcessName exists only from API 28. From Android 9 on, WebView data
        // directories cannot be shared between processes, so the "player" and "xmccengine"
        // processes each get a suffix while the main process keeps the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = getProcessName()
            UtilLog.d("Application", "-----initX5Web processName $processName")
            if (processName.contains("player")) {
                WebView.setDataDirectorySuffix("player")
                WebViewDataDirUtil.setDataDirectorySuffix(this, "player")
            } else if (processName.contains("xmccengine")) {
                WebView.setDataDirectorySuffix("xmccengine")
                WebViewDataDirUtil.setDataDirectorySuffix(this, "xmccengine")
            }
        }
    }

    /**
     * Builds the shared client: a 5 MiB response cache in cacheDir, 10-second connect, read and
     * write timeouts, and hostname checks delegated to verifyHostname.
     */
    private fun initHttpClient() {
        val appConfig = WebServiceEnvProvider.getInstance(this).provideWebServiceEnv()
        val builder = OkHttpClient.Builder()
            .cache(Cache(cacheDir, 5 * 1024 * 1024))
            .hostnameVerifier { hostname, session -> verifyHostname(hostname, session) }
            .connectTimeout(10000, TimeUnit.MILLISECONDS)
            .readTimeout(10000, TimeUnit.MILLISECONDS)
            .writeTimeout(10000, TimeUnit.MILLISECONDS)
        val commonInterceptor = CommonInterceptor()
        commonInterceptor.setParamsProvider(CommonParamsProvider())
        // CommonNetworkInterceptor runs for each network exchange, including redirects but not
        // cache hits, while commonInterceptor runs once per call with parameters from
        // CommonParamsProvider.
        RequestClient.init(
            builder.addNetworkInterceptor(CommonNetworkInterceptor())
                .addInterceptor(commonInterceptor)
                .build(),
            appConfig
        )
    }

    /**
     * Needs initHttpClient to have run first. AccountHolder.init must come first because every
     * service below reads AccountHolder.getInstance().
     */
    private fun initDataServices() {
        AccountHolder.init(this)
        val accountManager: AccountManager =
            AccountManagerImpl(this, RequestClient.getInstance(), AccountHolder.getInstance())
        val tokenProvider: TokenProvider =
            WebTokenProvider(AccountHolder.getInstance(), ApiConfigFactory.create(), RequestClient.getInstance())
        val storage: Storage = WebStorage(AccountHolder.getInstance(), RequestClient.getInstance())
        val provider: Provider = WebProvider(AccountHolder.getInstance(), RequestClient.getInstance())
        val options: Options = WebOptions(RequestClient.getInstance().getHttpClient(), ApplicationTag())
        val repository: Repository = RepositoryImpl(RequestClient.getInstance())
        val plugin: Plugin = PluginImpl(this, tokenProvider)
        ServiceRegistry.init(
            accountManager,
            tokenProvider,
            storage,
            provider,
            repository,
            plugin,
            options
        )
        // Runs after ServiceRegistry.init because it reads the registry instance.
        AccountNotifier.getInstance().init(ServiceRegistry.getInstance())
        PunchInfoService(this, ApiConfigFactory.create())
    }

    private fun initXmLog() {
        // Log uploads use a client from HttpClientFactory rather than the RequestClient one.
        val xmlogOkHttpClient = HttpClientFactory.newBuilder().build()
        val logUploadRequester = LogUploadRequester(this, xmlogOkHttpClient)
        // Logs are written to file and synced with encryption off; the app version passed is the
        // fixed string shown, not read from the package.
        XmLogger.init(
            this,
            XmLogConfig.Builder()
                .setSyncEnable(true)
                .setWritFileEnable(true)
                .setEncryptEnable(false)
                .setAppVersion("1.0.4")
                .setExpendInquiry(LogUploadRequester.expendInquiry)
                .setUploadHandler(UploadLogHandler(this, logUploadRequester))
                .setLogDebugListener { message: String? ->
                    logDebug(message)
                }
                .build()
        )
        // Both switches are read only here, so a change takes effect on the next initXmLog call.
        if (Store.Config.xLogDevSwitch) {
            UploadLogHandler.setDevThreshold(100)
        }
        if (Store.Config.xLogReportSwitch) {
            UploadLogHandler.setReportEnabled(true)
        }
        AppStateTracker.init(this)
    }

    /**
     * Forwards the logger's debug messages into the trace dispatcher.
     */
    private fun logDebug(message: String?) {
        TraceDispatcher.getInstance().onLogDebug(message)
    }

    private fun initXmTrace() {
        // This mapping differs from the DNS-cache and JS SDK mappings; an unlisted environment
        // gets the test value 3.
        val serverType: Int = when (DebugUtil.currentEnv()) {
            DebugUtil.ENV_TEST -> {
                3
            }
            DebugUtil.ENV_RELEASE -> {
                2
            }
            DebugUtil.ENV_UAT -> {
                1
            }
            else -> 3
        }
        UtilLog.d("Application", "-----serverType $serverType")

        val traceConfig: TraceConfig = TraceConfig.Builder(
            this,
            TraceHttpUtil(this, HttpClientFactory.newBuilder().build())
        )
            .setDeviceId(DeviceUtil.getDeviceId(this))
            .setAppId("5557")
            .setDebug(ConstantsOpenSdk.isDebug)
            .setVersionName(DeviceUtil.getVersionName(this))
            .setMode(1)
            .setUploadLogCallback { days -> onUploadLogRequest(days) }
            .build()

        // init must precede start; the point-trace API is created in between.
        TraceDispatcher.getInstance().init(this, traceConfig)
        XMPointTraceApi.getInstance(this)
        TraceDispatcher.getInstance().start()
    }

    private fun onUploadLogRequest(days: Int) {
        UploadLogHandler.upload(this, days)
    }

    /**
     * Reads ServiceRegistry, so initDataServices must already have run.
     */
    private fun initKidSdk() {
        KidSdk.init(
            this,
            getDomainService(),
            WebServiceEnvProvider.getInstance(this).provideWebServiceEnv(),
            DebugUtil.kidEnv()
        )
    }

    /**
     * Public so it can be called outside onCreate. It replaces loginHelper with one built on the
     * current account service; the bridge below reads loginHelper on every request, so it sees any
     * later replacement.
     */
    fun initLoginService() {
        loginHelper = LoginHelper(ServiceRegistry.getInstance().getAccountService(), this)
        LoginService.getInstance().init(this, object : LoginRequestParams {
            override fun getContext(): Context {
                return this@MainApplication
            }

            @Throws(LoginException::class)
            override fun requestGet(url: String, map: Map<String, String>?): String? {
                return loginHelper?.requestGet(url, map)
            }

            @Throws(LoginException::class)
            override fun requestPost(url: String, map: Map<String, String>?): String? {
                return loginHelper?.requestPost(url, map)
            }
        })
    }

    fun getDomainService(): ServiceRegistry {
        return ServiceRegistry.getInstance()
    }

    fun isAgreePolicy(): Boolean {
        // A missing stored value counts as not agreed.
        return Store.Login.agreePolicy ?: false
    }

    /**
     * Synchronized because the logout callbacks and the broadcast may call it concurrently. An
     * internal logout is dropped while the app is in the background or when no user info is
     * stored, whereas an outside broadcast always proceeds. Example: outsideCallback = false, app
     * started, user info present, so a restart is posted to the main thread after 100 ms.
     */
    @Synchronized
    fun handleLogout(outsideCallback: Boolean) {
        val isAppForeground =
            ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
        if (!outsideCallback && !isAppForeground) {
            return
        }
        RuntimeException("---logout").printStackTrace()
        if (!(outsideCallback || StoreManager.userInfo().value != null)) {
            return
        }
        UtilLog.d("Application", "-----logout 111")
        // Posting to the main looper puts restartApp on the main thread, where LiveData values may
        // be set directly.
        Handler(Looper.getMainLooper()).postDelayed({
            restartApp()
        }, 100)
    }

    /**
     * The order matters: observers of the old store get the "reStart" signal before it is
     * replaced, then login data is wiped, tracked activities are finished and MainActivity is
     * relaunched.
     */
    private fun restartApp() {
        StoreManager.reStartSignal().value = "reStart"
        StoreManager.init(StoreViewModel(instance))
        Store.Login.cleanAll()
        clearActivities(true)
        MainActivity.startMainActivity(this, addFlags = true)
    }


    /**
     * Returns the cached channel if set; otherwise reads it from the APK through Walle and caches
     * the URL-encoded form, so "a b" becomes "a+b". A null read or an exception returns
     * "default-dev" without caching it, so the next call reads again.
     */
    fun getChannel(): String {
        if (!channel.isNullOrEmpty()) {
            return channel ?: ""
        }
        return try {
            channel = WalleChannelReader.getChannel(this)
            channel?.let {
                URLEncoder.encode(it, "UTF-8").also { channel = it }
            } ?: "default-dev"
        } catch (e: Exception) {
            "default-dev"
        }
    }

    /**
     * True for the fallback channel and for the "for_test" channel.
     */
    fun isDevChannel(): Boolean {
        val channel = getChannel()
        return channel == "default-dev" || channel == "for_test"
    }

    /**
     * Registered only in the main process after consent; it keeps the activities list and the
     * pendingMainLaunch redirect up to date.
     */
    private fun registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {

            // Number of activities started but not yet stopped, counted only from the moment this
            // callback is registered.
            private var startedCount = 0

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activities.add(activity)
                if (activity is MainActivity) {
                    if (startedCount == 0 || activity.isTaskRoot) {
                        pendingMainLaunch = false
                    }
                }
                if (pendingMainLaunch) {
                    MainActivity.startMainActivity(instance, addFlags = true)
                    activity.finish()
                }
            }

            override fun onActivityStarted(activity: Activity) {
                startedCount++
            }

            override fun onActivityResumed(activity: Activity) {
                // Each time the privacy page resumes, its back view gets a listener that finishes
                // that page; a missing view is skipped.
                if (activity is CTCCPrivacyProtocolActivity) {
                    val view = activity.findViewById<View>(R.id.shanyan_view_navigationbar_back)
                    view?.setOnClickListener {
                        activity.finish()
                    }

                }
            }

            override fun onActivityPaused(activity: Activity) = Unit
            override fun onActivityStopped(activity: Activity) {
                startedCount--
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) {
                activities.remove(activity)
            }

        })
    }

    /**
     * With finishAll false it only forgets the tracked activities; with true it finishes them
     * first.
     */
    private fun clearActivities(finishAll: Boolean) {
        if (finishAll) {
            for (act in activities) {
                act.finish()
            }
        }
        activities.clear()
    }

    /**
     * Used only in the "xmccengine" process: when the last started activity stops, the SDK is told
     * the app went to background.
     */
    private fun registerSdkActivityCallbacks() {
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {

            private var startedCount = 0

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

            override fun onActivityStarted(activity: Activity) {
                startedCount++
                xmcEngineProcess = false
            }

            override fun onActivityResumed(activity: Activity) = Unit

            override fun onActivityPaused(activity: Activity) = Unit

            override fun onActivityStopped(activity: Activity) {
                startedCount--
                if (startedCount == 0) {
                    KidSdk.onAppBackground()
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

            override fun onActivityDestroyed(activity: Activity) {
                // shortClassName keeps the full class name when the class is outside the
                // application package, so the comparison is against the full name; destroying that
                // activity broadcasts the SDK's exit action.
                if ("org.xmccs2dx.javascript.AppActivity" == activity.componentName.shortClassName) {
                    KidSdk.requireContext().sendBroadcast(Intent(KidSdk.exitAction()))
                }
            }

        })
    }

    // The platform's own getUserId() is hidden from apps; this one is the signed-in account's id.
    @Suppress("VIRTUAL_MEMBER_HIDDEN")
    fun getUserId(): Long {
        // Returns 0 when no account is signed in.
        return AccountHolder.getInstance().getCurrentAccount()?.id ?: 0L
    }

    private fun initJsSdk(context: Context) {
        // An environment not listed leaves environmentId unchanged.
        when (DebugUtil.currentEnv()) {
            DebugUtil.ENV_TEST -> {
                BaseConstants.environmentId = 2
            }
            DebugUtil.ENV_RELEASE -> {
                BaseConstants.environmentId = 1
            }
            DebugUtil.ENV_UAT -> {
                BaseConstants.environmentId = 6
            }
        }
        val jsSdkCoreManager = JsSdkCoreManager.getInstance()
        jsSdkCoreManager.setDebug(DebugUtil.isDebugMode())
        jsSdkCoreManager.init(
            context,
            XmInitSdkProviderOrActions::class.java,
            JsSdkNetworkAdapter()
        )
    }

    /**
     * Rejects a null hostname or session; otherwise it defers to the platform's default HTTPS
     * hostname verifier.
     */
    private fun verifyHostname(hostname: String?, session: SSLSession?): Boolean {
        if (hostname == null || session == null) {
            return false
        }
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
    }

    private fun initQuickLogin(): Boolean {
        // The parameters map carries only the app id; QuickLoginCallback sets the inited flag that
        // isInited reports.
        QuickLoginManager.init(this, object : HashMap<String?, String?>() {
            init {
                put("appId", "YOUR_QUICK_LOGIN_APP_ID")
            }
        }, QuickLoginCallback())
        // Always returns true.
        return true
    }


}
