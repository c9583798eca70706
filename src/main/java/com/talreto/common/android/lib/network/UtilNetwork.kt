/*
 * Reports the device's connection state, turns HTTP failures into a message or a numeric code, and
 * builds RxJava retryWhen handlers. The connectivity checks use NetworkInfo below API 23 and
 * NetworkCapabilities from API 23 on. Any exception in them means "not connected". The error
 * helpers parse a response body with Gson and swallow parse failures, so callers always get a
 * value or null. The handler properties are mutable function values: each takes a code, a tag, an
 * interval and a policy flag and returns a Function for retryWhen. That function wraps each
 * upstream error in an ErrorCodeBean and emits either a timer, which retries, or an error, which
 * stops. Every decision reads FineCommonNetWorkLib.getRetryCount() at the moment each error
 * arrives.
 */
package com.talreto.common.android.lib.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import com.talreto.common.android.lib.util.UtilLog
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import java.net.ConnectException
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.UnknownServiceException
import java.util.Enumeration
import java.util.concurrent.TimeUnit

object UtilNetwork {

    /**
     * Log tag passed to UtilLog.d when a connectivity query throws.
     */
    private val TAG = "UtilNetwork"

    const val NETWORK_NO = -1
    const val NETWORK_UNKNOWN = 1
    const val NETWORK_2G = 2
    const val NETWORK_3G = 3
    const val NETWORK_4G = 4
    const val NETWORK_WIFI = 5

    private const val WCDMA = "WCDMA"
    private const val CDMA2000 = "CDMA2000"
    private const val TD_SCDMA = "TD-SCDMA"

    private const val NETWORK_TYPE_GSM = 16
    private const val NETWORK_TYPE_TD_SCDMA = 17
    private const val NETWORK_TYPE_IWLAN = 18

    /**
     * Each constant pairs a numeric code with user-facing text. codeMessage is an exhaustive when
     * expression, so a new constant will not compile until it gets a branch.
     */
    enum class FineLibErrorCode(val code: Int) {
        ServerError(100), ForbiddenError(101), AlreadyLoggedIn(1000), InputPatternError(1001),
        VerificationCodeAccountError(1002), EmailOrPasswordError(1003), LoginWithoutVerifyError(1004),
        EmailEmptyError(1006), VerificationCodeForgetPwdError(1007), NotLoginError(1008),
        VerificationCodeChangePwdError(1009), OldPwdError(1010), NewPwdPatternError(1011),
        EmailPatternError(1012), RequestParaError(1013), EmailUsedError(1014), NeedToVerifyError(1020),
        CreateMqttError(1021), UserNotFindError(1023), DeviceSnNotFindError(1024),
        DeviceShareLimitError(1025);

        val codeMessage: String
            get() = when (this) {
                ServerError -> "Something went wrong. Please try again later"
                ForbiddenError -> "The request is not allowed"
                AlreadyLoggedIn -> "You are already logged in"
                InputPatternError -> "Your request failed"
                VerificationCodeAccountError -> "Your verification code is incorrect"
                EmailOrPasswordError -> "Email or password is incorrect"
                LoginWithoutVerifyError -> "Please check your email to verify your account first"
                EmailEmptyError -> "An email must be provided"
                VerificationCodeForgetPwdError -> "The code is incorrect"
                NotLoginError -> "You are not logged in"
                VerificationCodeChangePwdError -> "The email or verification code is incorrect"
                OldPwdError -> "The password is incorrect"
                NewPwdPatternError -> "The request to change password failed. Please check to make sure your password meets the requirements and try again"
                EmailPatternError -> "The email format is incorrect. Please check it and try again"
                RequestParaError -> "There is a problem with your request. Please try again later"
                EmailUsedError -> "The email has been registered"
                NeedToVerifyError -> "You need to verify your account first"
                CreateMqttError -> "Failed to create MQTT credentials"
                UserNotFindError -> "The user does not exist"
                DeviceSnNotFindError -> "The device does not exist"
                DeviceShareLimitError -> "The device share limit has been hit"
            }
    }

    /**
     * The message starts as the raw body, or as a fixed fallback text when the body is null.
     * Statuses 401, 403, 404, 500, 502, 503 and 504 replace it with fixed text and never read the
     * body. Any other status tries the body's "message" field. For example, 400 with
     * {"message":"Bad input"} returns "Bad input". 400 with a body of plain "oops" fails to parse
     * and returns "oops" unchanged.
     */
    fun getErrorMsg(code: Int, body: String?): String {
        var msg = body ?: "未知异常"
        when (code) {
            401, 500 -> {
                msg = "Something went wrong. Please try again later."
            }
            502 -> {
                msg = "网关请求失败，请稍后重试"
            }
            503 -> {
                msg = "服务器忙，请稍后重试"
            }
            504 -> {
                msg = "网关请求超时，请稍后重试"
            }
            403 -> {
                msg = "请求被拒绝或找不到文件"
            }
            404 -> {
                msg = "Something went wrong. Please try again later."
            }
            else -> {
                try {
                    // asJsonObject throws IllegalStateException for a body that parses but is not
                    // an object, such as an array. The message then stays as the raw body.
                    val result = JsonParser().parse(body).asJsonObject
                    val errorMessage = result.get("message")
                    if (null != errorMessage) {
                        // A numeric message is returned as its text. JSON null or a nested object
                        // throws here, and the catch-all at the end swallows it.
                        val tempMsg = errorMessage.asString
                        if (null != tempMsg) {
                            msg = tempMsg
                        }
                    }
                } catch (e: IllegalStateException) {
                    // The three named exceptions print a stack trace. Any other exception is
                    // dropped silently, and every path keeps the message set so far.
                    e.printStackTrace()
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                } catch (e: ClassCastException) {
                    e.printStackTrace()
                } catch (ignored: Exception) {
                }
            }
        }
        return msg
    }

    /**
     * Reads the body's "code" field through asString, so both 1003 and "1003" give 1003. The
     * result is null when the field is absent or the body fails to parse or is not an object.
     */
    fun getErrorCode(body: String?): Int? {
        var result: Int? = null
        try {
            val errorCode = JsonParser().parse(body).asJsonObject.get("code")
            if (errorCode != null) {
                val tempCode = errorCode.asString
                if (tempCode != null) {
                    result = tempCode.toInt()
                }
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * 判断网络是否连接
     *
     * @param context Context
     * @return Boolean
     */
    fun isConnected(context: Context): Boolean {
        // Below API 23 the answer is NetworkInfo.isConnected. From API 23 on, the active network
        // counts only if it has a Wi-Fi, cellular or Ethernet transport, so any other transport
        // returns false. Capabilities are not checked for internet access or validation.
        try {
            val connectivity =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // ConnectivityManager.activeNetwork and the capabilities lookup need API 23, which is
            // why the older path is kept.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                val info = connectivity.activeNetworkInfo
                return info != null && info.isConnected
            } else {
                val network = connectivity.activeNetwork
                val capabilities = connectivity.getNetworkCapabilities(network)
                // When there is no active network, the capabilities are null and control falls
                // through to the false at the end.
                if (capabilities != null) {
                    return (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                }
            }
        } catch (e: Exception) {
            // Any failure is logged and reported as not connected, for example a SecurityException
            // when the network-state permission is missing.
            UtilLog.d(TAG, "isConnected 获取网络状态失败：原因：${e.message}")
        }
        return false
    }

    /**
     * 判断是否是wifi连接
     */
    fun isWifi(context: Context): Boolean {
        // Same version split as isConnected. Below API 23 it compares the legacy network type with
        // TYPE_WIFI; from API 23 on it checks only the Wi-Fi transport. Null capabilities or any
        // exception give false.
        try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                val ni = cm.activeNetworkInfo
                return ni != null && ni.type == ConnectivityManager.TYPE_WIFI
            } else {
                val network = cm.activeNetwork
                val capabilities = cm.getNetworkCapabilities(network)
                if (capabilities != null) {
                    return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                }
            }
        } catch (e: Exception) {
            UtilLog.d(TAG, "isWifi 获取网络状态失败：原因：${e.message}")
        }
        return false
    }

    /**
     * 获取运营商
     * @mnc Mobile Network Code (MNC)
     */
    fun getCarrierOperator(context: Context): String {
        // Matches the SIM operator string exactly against four fixed code lists and returns the
        // label of the list that contains it. An empty, unknown or unreadable operator leaves the
        // result "None".
        val simOperator: String
        var carrier = "None"
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        try {
            simOperator = telephonyManager.simOperator
            // let here only scopes the name oper. simOperator is a non-null String, so there is no
            // null branch.
            simOperator.let { oper ->
                if (oper == "46000" || oper == "46002" || oper == "46004" || oper == "46007" || oper == "46008"
                ) {
                    carrier = "Mobile"
                } else if (oper == "46001" || oper == "46006" || oper == "46009") {
                    carrier = "Unicom"
                } else if (oper == "46003" || oper == "46005" || oper == "46011") {
                    carrier = "Telecom"
                } else if (oper == "46020") {
                    carrier = "Tietong"
                }
            }
        } catch (e: Exception) {
            // Only the operator read and the matching are inside this try. The getSystemService
            // call above runs before it.
            e.printStackTrace()
        }
        return carrier
    }

    /**
     * 获取所有网络数据
     *
     * @param context Context
     * @return String
     */
    fun getNetworkCapabilities(context: Context): String {
        // Goes through every network the system knows about, not just the active one. A network is
        // kept when its capabilities text contains "INTERNET". It is then classified by transport
        // in the order cellular, Wi-Fi, Ethernet, so a network with both cellular and Wi-Fi
        // transports is recorded as CELLULAR.
        val networkList: MutableList<NetworkInfoLog> = ArrayList()
        val connectivityManager: ConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        for (network in connectivityManager.allNetworks) {
            val networkCapabilities = connectivityManager.getNetworkCapabilities(network)
            // Null capabilities become an empty string, which fails the "INTERNET" check, so the
            // network is skipped.
            val capabilities = networkCapabilities?.toString() ?: ""
            if (capabilities.contains("INTERNET")) {
                if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    makeNetLog("CELLULAR", networkCapabilities, networkList)
                } else if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    makeNetLog("WIFI", networkCapabilities, networkList)
                } else if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    makeNetLog("ETHERNET", networkCapabilities, networkList)
                }
            }
        }

        // Joins the entries' own string forms with commas. With no qualifying network the result
        // is an empty string.
        return networkList.joinToString(separator = ",")
    }

    /**
     * Appends one entry to the caller's list, holding the transport label and the downstream
     * bandwidth in kbps as a decimal string.
     */
    private fun makeNetLog(type: String, capabilities: NetworkCapabilities, networkList: MutableList<NetworkInfoLog>) {
        val log = NetworkInfoLog(type, capabilities.linkDownstreamBandwidthKbps.toString())
        networkList.add(log)
    }

    /**
     * 获取连接网络的IP地址
     */
    fun getIpAddress(context: Context?): String? {
        // A null context returns null before any system service is touched.
        if (context == null) {
            return null
        }
        var hostIp: String? = null
        val connectivityManager: ConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        // A missing or disconnected active network, or a connected type that none of the branches
        // match, returns null.
        if (null != networkInfo && networkInfo.isConnected) {
            if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                // For mobile data, scans every interface in enumeration order and returns the
                // first non-loopback IPv4 address. IPv6 addresses are skipped. If no IPv4 address
                // is found, the loop ends and null is returned.
                val nis: Enumeration<*> = NetworkInterface.getNetworkInterfaces()
                while (nis.hasMoreElements()) {
                    val networkInterface: NetworkInterface = nis.nextElement() as NetworkInterface
                    val addresses: Enumeration<InetAddress> = networkInterface.inetAddresses
                    while (addresses.hasMoreElements()) {
                        val address: InetAddress = addresses.nextElement()
                        if (!address.isLoopbackAddress) {
                            if (address is Inet4Address) {
                                return address.hostAddress
                            }
                        }
                    }
                }
            } else if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                // On Wi-Fi the address comes from WifiManager as a packed int and is converted to
                // dotted form below.
                val wifiManager: WifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val wifiInfo: WifiInfo = wifiManager.connectionInfo
                val ipAddress: Int = wifiInfo.ipAddress
                hostIp = intIP2StringIP(ipAddress)

            } else if (networkInfo.type == ConnectivityManager.TYPE_ETHERNET) {
                // Ethernet always gets this fixed string, not an address read from an interface.
                hostIp = "0.0.0.0"
            }
        }
        return hostIp
    }

    /**
     * Takes the least significant byte as the first octet. For example, 0x0100A8C0 gives
     * 192.168.0.1. Each shift is masked with 0xFF, so a negative int still yields octets from 0 to
     * 255.
     */
    private fun intIP2StringIP(ip: Int): String {
        return ((ip and 0xFF).toString() + "."
                + (ip shr 8 and 0xFF) + "."
                + (ip shr 16 and 0xFF) + "."
                + (ip shr 24 and 0xFF))
    }

    /**
     * 默认的错误处理提示
     */
    var generateFlowableRetryWhenHandler: (code: String, tag: Int, retryInterval: Int, isBackoffPolicy: Boolean) -> Function<Flowable<Throwable>, Flowable<*>> =
            { code: String, _: Int, retryInterval: Int, isBackoffPolicy: Boolean ->
                if (isBackoffPolicy) {
                    // Backoff policy: the error at zero-based index i gets retryCount i+1 and
                    // waits 2^retryCount seconds. With getRetryCount() returning 3, the first
                    // counted error waits 2 s, the second waits 4 s, and the third has count 3,
                    // which is not below 3, so its throwable ends the stream. In this branch both
                    // retryInterval and tag are ignored.
                    Function<Flowable<Throwable>, Flowable<*>> { errors ->
                        errors.zipWith(Flowable.range(0, Int.MAX_VALUE),
                                BiFunction<Throwable, Int, ErrorCodeBean> { error, i ->
                                    val errorCodeBean = ErrorCodeBean()
                                    // A code string that is not a decimal integer matches no
                                    // ExceptionBean.
                                    // Only an ExceptionBean whose code equals it, or a
                                    // ConnectException, gets a retry count here.
                                    if ((error is ExceptionBean && error.code == code.toIntOrNull())) {
                                        errorCodeBean.errorThrowable = error
                                        errorCodeBean.retryCount = i + 1
                                    } else if (error is ConnectException) {
                                        errorCodeBean.errorThrowable = error
                                        // This branch does not read errorCode later; only
                                        // retryCount decides.
                                        errorCodeBean.errorCode = FineErrorCode.TIMEOUT.code
                                        errorCodeBean.retryCount = i + 1
                                    } else {
                                        // Any other error is not retried: it fails the stream.
                                        errorCodeBean.errorThrowable = error
                                        errorCodeBean.retryCount = FineCommonNetWorkLib.getRetryCount()
                                    }
                                    errorCodeBean
                                }).flatMap { errorCodeBean ->
                            if (errorCodeBean.retryCount < FineCommonNetWorkLib.getRetryCount()) {
                                // The shift gives a positive wait only while retryCount is below
                                // 31. The retry limit therefore has to stay under 32 for the delay
                                // to make sense.
                                val second = 1 shl errorCodeBean.retryCount
                                Flowable.timer(second.toLong(), TimeUnit.SECONDS)
                            } else {
                                // errorThrowable is set in every branch of the zip function, so
                                // the assertion holds. Emitting an error here makes retryWhen end
                                // the source with that throwable.
                                Flowable.error<Long>(errorCodeBean.errorThrowable!!)
                            }
                        }
                    }
                } else {
                    // Fixed-interval policy: every ExceptionBean is counted whatever its code, and
                    // the code parameter is not used. ConnectException and UnknownServiceException
                    // are both recorded as TIMEOUT, and all other errors stop the stream at once.
                    Function<Flowable<Throwable>, Flowable<*>> { errors ->
                        errors.zipWith(
                                Flowable.range(0, Int.MAX_VALUE),
                                BiFunction<Throwable, Int, ErrorCodeBean> { error, retryCount ->
                                    val errorCodeBean = ErrorCodeBean()
                                    if (error is ExceptionBean) {
                                        // The ExceptionBean's own code is kept so that the flatMap
                                        // below can recognise the one code that is never retried.
                                        errorCodeBean.errorCode = error.code
                                        errorCodeBean.errorThrowable = error
                                        errorCodeBean.retryCount = retryCount + 1
                                    } else if ((error is ConnectException) || (error is UnknownServiceException)) {
                                        errorCodeBean.errorThrowable = error
                                        errorCodeBean.errorCode = FineErrorCode.TIMEOUT.code
                                        errorCodeBean.retryCount = retryCount + 1
                                    } else {
                                        // Any other error is not retried: it fails the stream.
                                        errorCodeBean.errorThrowable = error
                                        errorCodeBean.retryCount = FineCommonNetWorkLib.getRetryCount()
                                    }
                                    errorCodeBean
                                }
                        ).flatMap { errorCodeBean: ErrorCodeBean ->
                            when {
                                // Checked before the count, so an ExceptionBean carrying this code
                                // fails at once, even on its first occurrence.
                                errorCodeBean.errorCode == FineErrorCode.UPGRADE_SUCCESS_VERIFY_FAILED.code -> {
                                    Flowable.error(errorCodeBean.errorThrowable)
                                }
                                // Retries wait a fixed retryInterval milliseconds. A count equal to
                                // getRetryCount() stops retrying, so N allows N-1 waits.
                                errorCodeBean.retryCount < FineCommonNetWorkLib.getRetryCount() -> {
                                    Flowable.timer(retryInterval.toLong(), TimeUnit.MILLISECONDS)
                                }
                                else -> {
                                    Flowable.error(errorCodeBean.errorThrowable)
                                }
                            }
                        }
                    }
                }
            }

    /**
     * 默认的错误处理提示
     */
    var generateObservableRetryWhenHandler: (code: String, tag: Int, retryInterval: Int, isBackoffPolicy: Boolean) -> Function<Observable<Throwable>, Observable<*>> =
            { code: String, _: Int, retryInterval: Int, isBackoffPolicy: Boolean ->
                if (isBackoffPolicy) {
                    // Observable form of the backoff policy above, with the same counts and
                    // 2^retryCount-second waits. It uses the same TIMEOUT marking for
                    // ConnectException and also ignores retryInterval.
                    Function<Observable<Throwable>, Observable<*>> { errors ->
                        // The index comes from an Iterable, read one at a time: an Observable
                        // range has no backpressure and would be buffered whole at subscription.
                        errors.zipWith(0 until Int.MAX_VALUE,
                                BiFunction<Throwable, Int, ErrorCodeBean> { error, i ->
                                    val errorCodeBean = ErrorCodeBean()
                                    // Same rule as the Flowable handler: only an ExceptionBean
                                    // whose code equals the parsed code, or a
                                    // ConnectException gets a retry count.
                                    if ((error is ExceptionBean && error.code == code.toIntOrNull())) {
                                        errorCodeBean.errorThrowable = error
                                        errorCodeBean.retryCount = i + 1
                                    } else if (error is ConnectException) {
                                        errorCodeBean.errorThrowable = error
                                        errorCodeBean.errorCode = FineErrorCode.TIMEOUT.code
                                        errorCodeBean.retryCount = i + 1
                                    } else {
                                        // Any other error is not retried: it fails the stream.
                                        errorCodeBean.errorThrowable = error
                                        errorCodeBean.retryCount = FineCommonNetWorkLib.getRetryCount()
                                    }
                                    errorCodeBean
                                }).flatMap { errorCodeBean ->
                            if (errorCodeBean.retryCount < FineCommonNetWorkLib.getRetryCount()) {
                                // As in the Flowable form, the wait doubles with each counted
                                // retry, and the count must stay below 31 for the shift to give a
                                // positive number of seconds.
                                val second = 1 shl errorCodeBean.retryCount
                                Observable.timer(second.toLong(), TimeUnit.SECONDS)
                            } else {
                                Observable.error<Long>(errorCodeBean.errorThrowable!!)
                            }
                        }
                    }
                } else {
                    // Observable form of the fixed-interval policy. Unlike the Flowable form, only
                    // ConnectException is recorded as TIMEOUT. An UnknownServiceException falls
                    // into the final branch and is not retried.
                    Function<Observable<Throwable>, Observable<*>> { errors ->
                        errors.zipWith(
                                0 until Int.MAX_VALUE,
                                BiFunction<Throwable, Int, ErrorCodeBean> { error, retryCount ->
                                    val errorCodeBean = ErrorCodeBean()
                                    if (error is ExceptionBean) {
                                        errorCodeBean.errorCode = error.code
                                        errorCodeBean.errorThrowable = error
                                        errorCodeBean.retryCount = retryCount + 1
                                    } else if (error is ConnectException) {
                                        errorCodeBean.errorThrowable = error
                                        errorCodeBean.errorCode = FineErrorCode.TIMEOUT.code
                                        errorCodeBean.retryCount = retryCount + 1
                                    } else {
                                        // Any other error is not retried: it fails the stream.
                                        errorCodeBean.errorThrowable = error
                                        errorCodeBean.retryCount = FineCommonNetWorkLib.getRetryCount()
                                    }
                                    errorCodeBean
                                }
                        ).flatMap { errorCodeBean: ErrorCodeBean ->
                            when {
                                // As in the Flowable form, this code ends the stream before the
                                // retry count is looked at.
                                errorCodeBean.errorCode == FineErrorCode.UPGRADE_SUCCESS_VERIFY_FAILED.code -> {
                                    Observable.error(errorCodeBean.errorThrowable)
                                }
                                errorCodeBean.retryCount < FineCommonNetWorkLib.getRetryCount() -> {
                                    // Waits retryInterval milliseconds before resubscribing. The
                                    // limit is read again on every error, so a change to
                                    // getRetryCount() takes effect for the next error.
                                    Observable.timer(retryInterval.toLong(), TimeUnit.MILLISECONDS)
                                }
                                else -> {
                                    Observable.error(errorCodeBean.errorThrowable)
                                }
                            }
                        }
                    }
                }
            }
}
