/*
 * Exposes app-wide session and configuration values as properties grouped in nested singletons.
 * Most properties are backed by SharedPreferences through a UtilSharedPreference delegate that
 * each getter and setter creates anew for a fixed string key, so Store keeps no copy of its own
 * and every access goes through that delegate. Nullable properties write the key's default when
 * given null. Two object values are stored as JSON via UtilGson, where an empty string means
 * absent. Doorbell, Notification and Config.DEBUG live only in memory and reset when the process
 * restarts.
 */
package com.ximalaya.huibenguan.android.model

import com.talreto.common.android.lib.FineLib
import com.talreto.common.android.lib.util.UtilGson
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.UtilSharedPreference
import com.ximalaya.huibenguan.android.tool.DebugUtil
import com.ximalaya.ting.kid.domain.model.account.Account

object Store {

    object Login {
        /**
         * Reads as -1 until a date has been written.
         */
        var jwtTokenDate: Long
            set(value) {
                // A local delegated property bound to the key, so assigning it on the next line
                // writes through to the preference instead of to a backing field.
                var jwtTokenDate by UtilSharedPreference("jwt_Token_date", -1L)
                jwtTokenDate = value
                UtilLog.d("Store.Login", "------set jwtToken $jwtTokenDate")
            }
            get() {
                val jwtTokenDate by UtilSharedPreference("jwt_Token_date", -1L)
                UtilLog.d("jwtToken date $jwtTokenDate")
                return jwtTokenDate
            }

        var email:  String?
            get() {
                val email by UtilSharedPreference("email", "")
                return email
            }
            set(value) {
                var email by UtilSharedPreference("email", "")
                // Null is stored as an empty string, so after a null write the getter returns ""
                // rather than null.
                email = value ?: ""
                UtilLog.d("Store.email", "------set email $email")
            }

        /**
         * Reads as false until set; writing null stores false.
         */
        var agreePolicy: Boolean?
            get() {
                val agreePolicy by UtilSharedPreference("policy", false)
                return agreePolicy
            }
            set(value) {
                var agreePolicy by UtilSharedPreference("policy", false)
                agreePolicy = value ?: false
                UtilLog.d("Store.agreePolicy", "------set agreePolicy $agreePolicy")
            }

        var agreePolicyVersion: String?
            get() {
                // The preference key differs from the property name, so values already saved under
                // this key are found only while the key string stays the same.
                val agreePolicyVersion by UtilSharedPreference("QMPrivacyAgreementVersion", "")
                return agreePolicyVersion
            }
            set(value) {
                var agreePolicyVersion by UtilSharedPreference("QMPrivacyAgreementVersion", "")
                agreePolicyVersion = value ?: ""
                UtilLog.d("Store.agreePolicyVersion", "------set agreePolicyVersion $agreePolicyVersion")
            }

        // Stored as JSON under "login_info"
        var basicInfo: Account.BasicInfo?
            set(value) {
                // The old JSON is read first only so it can be logged before it is replaced.
                var loginInfoString by UtilSharedPreference<String>("login_info", "")
                UtilLog.d("Store.loginInfo", "------loginInfo set before $loginInfoString  ")
                // If serialization yields null, an empty string is stored, which the getter treats
                // as no info.
                loginInfoString = UtilGson.toJson(value) ?: ""
                UtilLog.d("Store.loginInfo", "------loginInfo set after $loginInfoString")
            }
            get() {
                val loginInfoString by UtilSharedPreference<String>("login_info", "")
                // An empty stored string gives null without calling Gson; any other string is
                // parsed into Account.BasicInfo.
                return if (loginInfoString.isNotEmpty())
                    UtilGson.fromJson(loginInfoString, Account.BasicInfo::class.java) else null
            }

        /**
         * Resets only email and basicInfo; the token date and policy values are left as they are.
         */
        fun cleanAll() {
            UtilLog.d("Store.Login", "------cleanAll")
            email = null
            basicInfo = null
        }
    }

    object Doorbell {
        /**
         * Held only in memory, starting as null on every process start.
         */
        var deviceToken: String? = null
    }

    object Notification {
        /**
         * In-memory counter that restarts at 0 with the process.
         */
        var count: Int = 0

    }

    // 一些配置项
    object Config {
        /**
         * The initializer writes the backing field directly and does not run the setter, so
         * FineLib.DEBUG is synced only once this property is assigned.
         */
        var DEBUG: Boolean = true
            set(value) {
                field = value
                FineLib.DEBUG = value
            }

        var sentryDsn: String?
            get() {
                val dsn by UtilSharedPreference("sentry_dsn", "")
                return dsn
            }
            set(value) {
                var dsn by UtilSharedPreference("sentry_dsn", "")
                dsn = value ?: ""
                UtilLog.d("Store.Login ", "----userID $dsn")
            }

        var  needCheckNotification: Boolean
            get() {
                // Defaults to true, so the check runs until it is explicitly turned off.
                val check by UtilSharedPreference("need_check_notification", true)
                return check
            }
            set(value) {
                var check by UtilSharedPreference("need_check_notification", true)
                check = value
                UtilLog.d("Store.Config", "----needCheckNotification $check")
            }

        // Stored as JSON under "device_build_info"
        var deviceBuildInfo: DeviceBuildInfo?
            set(value) {
                var infoString by UtilSharedPreference<String>("device_build_info", "")
                infoString = UtilGson.toJson(value) ?: ""
                UtilLog.d("Store.Login ", "----deviceBuildInfo $infoString")
            }
            get() {
                val infoString by UtilSharedPreference<String>("device_build_info", "")
                return if (infoString.isNotEmpty())
                    UtilGson.fromJson(infoString, DeviceBuildInfo::class.java) else null
            }

        var envConfig: Int?
            get() {
                // The default comes from DebugUtil.defaultEnv() on each access, and a null write
                // stores that same default.
                val envConfig by UtilSharedPreference("env_config", DebugUtil.defaultEnv())
                return envConfig
            }
            set(value) {
                var envConfig by UtilSharedPreference("env_config", DebugUtil.defaultEnv())
                envConfig = value ?:  DebugUtil.defaultEnv()
                UtilLog.d("Store.envConfig", "------set envConfig $envConfig")
            }

        var logSwitch: Boolean?
            set(value) {
                // The default follows FineLib.DEBUG at the moment of access, so an unset switch
                // changes with the DEBUG flag, which the DEBUG setter updates.
                var logSwitch by UtilSharedPreference<Boolean>("log_config", FineLib.DEBUG)
                logSwitch = value ?: FineLib.DEBUG
                UtilLog.d( "Store.logSwitch","------set logSwitch $logSwitch")
            }
            get() {
                val logSwitch by UtilSharedPreference<Boolean>("log_config", FineLib.DEBUG)
                return logSwitch
            }

        //线上日志
        var xLogReportSwitch: Boolean
            get() {
                // Reads as false until enabled.
                val swt by UtilSharedPreference("xlog_single_config", false)
                return swt
            }
            set(value) {
                var swt by UtilSharedPreference("xlog_single_config", false)
                swt = value
                UtilLog.d( "Store","------set single $swt")
            }
        //开发日志
        var xLogDevSwitch: Boolean
            get() {
                // Kept under its own key, separate from the online log switch, and also reads as
                // false until enabled.
                val swt by UtilSharedPreference("xlog_dev_config", false)
                return swt
            }
            set(value) {
                var swt by UtilSharedPreference("xlog_dev_config", false)
                swt = value
                UtilLog.d( "Store","------set dev $swt")
            }

        //隐私日志
        var isReportPrivacyTraceSwitch: Boolean
            get() {
                // Reads as false until set; the setter writes without logging.
                val isReportPrivacyTrace by UtilSharedPreference("xlog_privacy_trace", false)
                return isReportPrivacyTrace
            }
            set(value) {
                var isReportPrivacyTrace by UtilSharedPreference("xlog_privacy_trace", false)
                isReportPrivacyTrace = value
            }

        // 第一次加载
        var h5FirstLoad: String
            get() {
                // Reads as an empty string until a value has been stored.
                val firstLoad by UtilSharedPreference("h5_first_load", "")
                return firstLoad
            }
            set(value) {
                var firstLoad by UtilSharedPreference("h5_first_load", "")
                firstLoad = value
            }

        // msg_toast 第一次初始化
        var msgToastFirstLoad: Boolean
            get() {
                // Reads as false until set to true.
                val firstLoad by UtilSharedPreference("msgToastFirstLoad", false)
                return firstLoad
            }
            set(value) {
                var firstLoad by UtilSharedPreference("msgToastFirstLoad", false)
                firstLoad = value
            }

        //是否开启推荐
        var  recommendOpen: Boolean?
            get() {
                // The getter's default is true while the setter's is false: an unset value reads
                // as true, but writing null stores false, so the next read returns false.
                val recommendOpen by UtilSharedPreference("recommend_open", true)
                return recommendOpen
            }
            set(value) {
                var recommendOpen by UtilSharedPreference("recommend_open", false)
                recommendOpen = value ?: false
                UtilLog.d("Store.recommendOpen", "------set recommendOpen $recommendOpen")
            }

    }

}
