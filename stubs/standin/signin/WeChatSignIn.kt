/*
 * Stand-in for WeChat sign-in (the WeChat app authorizing this app for its user), a sign-in service
 * that is not rebuilt here. The app registers its app id at start (UserLoginHelper.init); an
 * authorization then answers on the main thread with the openId of this phone's WeChat user for the
 * app (made on the first authorization and kept, as WeChat keeps it), which the passport's
 * third-party login takes. WeChat counts as installed when the package manager knows its package,
 * com.tencent.mm; without it, or before registration, the answer is an error.
 */
package standin.signin

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import java.util.UUID

object WeChatSignIn {
    const val OK = 0
    const val ERR_NOT_REGISTERED = -1
    const val ERR_NOT_INSTALLED = -2
    private const val WECHAT_PACKAGE = "com.tencent.mm"

    private var context: Context? = null
    private var appId: String? = null

    fun register(context: Context, appId: String) {
        this.context = context.applicationContext
        this.appId = appId
    }

    /** Asks WeChat to authorize the app: [result] gets (OK, openId, "") or (an error code, null, its message). */
    fun authorize(result: (code: Int, openId: String?, message: String) -> Unit) {
        val context = context
        // This always succeeds once registered and installed, answering the openId itself; real
        // WeChat lets the user cancel or deny, and gives a short-lived code that a server
        // exchanges for the openId.
        val answer = when {
            context == null || appId.isNullOrEmpty() -> Triple(ERR_NOT_REGISTERED, null, "微信登录未初始化")
            !installed(context) -> Triple(ERR_NOT_INSTALLED, null, "未安装微信")
            else -> Triple(OK, openId(context), "")
        }
        Handler(Looper.getMainLooper()).post { result(answer.first, answer.second, answer.third) }
    }

    private fun installed(context: Context) = try {
        context.packageManager.getPackageInfo(WECHAT_PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    private fun openId(context: Context): String {
        val prefs = context.getSharedPreferences("wechat_sign_in", Context.MODE_PRIVATE)
        val key = "openId_$appId"
        return prefs.getString(key, null) ?: UUID.randomUUID().toString().also { prefs.edit().putString(key, it).apply() }
    }
}
