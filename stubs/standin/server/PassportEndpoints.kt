/*
 * Stand-in for the passport (login) server: the endpoints LoginUrls names, under /passport, and
 * the carrier's side of one-key login, /carrier/token (the carrier network that knows the SIM's
 * number hands out a one-time token for it). It hands out nonces and checks each signed body (a
 * nonce it issued, used once; the signature by LoginEncryptUtil's rule), reads mobiles, accounts
 * and passwords with the private key of PasswordEncryptor's public key, issues an SMS code per
 * mobile (printed here, as the SMS would reach the phone) and accepts only that code, turns a
 * verified code into a key and a key into an account (uid, token, masked mobile), answers a
 * carrier token with the masked mobile and a key, and keeps who is logged in (server.tokens; the
 * app sends its token as the cookie "token"). Accounts with a password are read from
 * passport-accounts.txt beside this file ("mobile password" lines); others are made on their first
 * login. A third-party identity (source, openId) that no account has gets ret 20004 and a biz key;
 * a login by that biz key and an SMS key binds it to the mobile's account.
 */
package standin.server

import com.google.gson.Gson
import java.io.File
import java.security.KeyFactory
import java.security.SecureRandom
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import javax.crypto.Cipher

fun passportEndpoints(server: StandInServer) = Passport(server).register()

private const val PRIVATE_KEY =
    "MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgEAAoGBAMyRtBMpxcpwG9U2L80C02u2LV2z3kD72WqjYQwFx1KDl7kczP4Nat4JEejOzgap650N8gcPnNvIChBKro2BXPtOYnTf7TFLruOLdRm22fiaPZr0RQ6wmj060dBjkL1qGWik+SR+MAiVNr2ToHFlb+Kt3NtmVAtqwMrUB3QvAplVAgMBAAECgYEAy5eW6BuCxd6dVK0BFb/iOiitLbx9TZ9Y2lCPnS+DGBPvREPtoEoqOaA9Or3XPbqOy1e9sFlRe0qy+VPaNOqyZYIVn8MtefHrLgpfj2CF0cd4XANdZ6eabzphBme48sFscIBvQBzI7pibMWwIpejMaXQpU3++R7oXtWTEUbb9KQECQQDqCO7i2aPtwNyNJ3BQUwVFIF3nGlZ/Humt+1xTciZX6z5bqheM8RTn+dyiYe3RKfmquythJPU2GBVtJZjijJo9AkEA38TO5SEgyjTdXgS2vrU5bUCEkJl8K1G6BOiJUUalaUkhOWPlzYJacPGbLP1CGwfTF9gmvM0XTZ+y72aGgdAk+QJBANBELNoBVglRFLQkgaVpjAoNGKN9Y7Xye3+RbYLw1UBuHusRva12KOWbDAYRYcI+OWj+8Uaczf5ahk7AI4KQHv0CQFqUj2++/kf8KFPjspn2QB3SjRb/mnzqo1NTUiq9Xz4EZVeW8bJD/xpTIw6OIlFQ1ImFbQDmQHWinMs+BFrOB/kCQQCjOGXs51lOap0Ld9o2hSz+dxY4LDgvTHPnHDO3cWQNGgCBrbSMU9hHPKMQNjXGGgqWuPu3M7MixAXxttZswekx"

/** Third-party sources by name, with their numbers (LoginSource). */
private val SOURCES = mapOf("tSina" to 1, "qzone" to 2, "weixin" to 4)

private class Refused(val ret: Int, msg: String) : Exception(msg)

private class PassportAccount(val uid: Long, val mobile: String, val password: String?) {
    /** source name -> openId */
    val thirdParties = ConcurrentHashMap<String, String>()
}

private class Passport(private val server: StandInServer) {
    private val nonces = ConcurrentHashMap<String, String>() // nonce -> "login" or "onekey"
    private val accounts = ConcurrentHashMap<String, PassportAccount>() // by mobile
    private val smsCodes = ConcurrentHashMap<String, String>() // mobile -> code
    private val smsKeys = ConcurrentHashMap<String, String>() // key -> mobile
    private val mobileKeys = ConcurrentHashMap<String, String>() // key -> mobile
    private val carrierTokens = ConcurrentHashMap<String, String>() // token -> mobile
    private val bizKeys = ConcurrentHashMap<String, Pair<String, String>>() // key -> (source, openId)
    private val nextUid = AtomicLong(10001)
    private val random = SecureRandom()
    private val privateKey = KeyFactory.getInstance("RSA")
        .generatePrivate(PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)))

    init {
        File("stubs/standin/server/passport-accounts.txt").takeIf { it.isFile }?.forEachLine { line ->
            val f = line.trim().split(Regex("\\s+"))
            if (f.size == 2 && !line.startsWith("#")) accounts[f[0]] = PassportAccount(nextUid.getAndIncrement(), f[0], f[1])
        }
    }

    fun register() {
        answer("/passport/nonce") { mapOf("nonce" to newKey().also { nonces[it] = "login" }) }
        answer("/passport/onekey/nonce") { mapOf("nonce" to newKey().also { nonces[it] = "onekey" }) }
        answer("/passport/sms/send") { call ->
            val mobile = mobile(signed(call)["mobile"])
            val code = String.format("%06d", random.nextInt(1_000_000))
            smsCodes[mobile] = code
            println("[passport] SMS to $mobile: your code is $code")
            emptyMap()
        }
        answer("/passport/sms/verify") { call ->
            val p = signed(call)
            val mobile = checkCode(mobile(p["mobile"]), p["code"])
            mapOf("smsKey" to newKey().also { smsKeys[it] = mobile })
        }
        answer("/passport/login/sms") { call ->
            val p = signed(call)
            val mobile = mobile(p["mobile"])
            if (smsKeys.remove(p["smsKey"].orEmpty()) != mobile) throw Refused(1012, "验证已失效，请重新获取验证码")
            login(account(mobile))
        }
        answer("/passport/login/quick") { call ->
            val p = signed(call)
            login(account(checkCode(mobile(p["mobile"]), p["code"])))
        }
        answer("/passport/login/password") { call ->
            val p = signed(call)
            val account = accounts[decrypt(p["account"])]
            if (account?.password == null || account.password != decrypt(p["password"])) throw Refused(1013, "账号或密码错误")
            login(account)
        }
        answer("/passport/login/info") { call ->
            val source = call.params["source"].orEmpty()
            val openId = call.params["openId"].orEmpty()
            if (source !in SOURCES || openId.isEmpty()) throw Refused(1004, "第三方账号无效")
            val account = accounts.values.firstOrNull { it.thirdParties[source] == openId }
            account?.let { login(it) }
                ?: mapOf("ret" to 20004, "msg" to "请绑定手机号", "bizKey" to newKey().also { bizKeys[it] = source to openId })
        }
        answer("/passport/login/bizkey") { call ->
            val p = signed(call)
            val identity = bizKeys.remove(p["bizKey"].orEmpty()) ?: throw Refused(1012, "验证已失效，请重新登录")
            val mobile = smsKeys.remove(p["smsKey"].orEmpty()) ?: throw Refused(1012, "验证已失效，请重新获取验证码")
            login(account(mobile).also { it.thirdParties[identity.first] = identity.second })
        }
        answer("/carrier/token") { call ->
            val mobile = call.params["mobile"].orEmpty()
            if (!mobile.matches(MOBILE)) throw Refused(1003, "手机号不正确")
            mapOf("token" to newKey().also { carrierTokens[it] = mobile })
        }
        answer("/passport/onekey/login") { call ->
            val mobile = carrierTokens.remove(signed(call, "onekey")["token"].orEmpty()) ?: throw Refused(1014, "一键登录校验失败")
            mapOf("mobile" to mask(mobile), "key" to newKey().also { mobileKeys[it] = mobile })
        }
        answer("/passport/login/mobilekey") { call ->
            val p = signed(call)
            val mobile = mobileKeys.remove(p["key"].orEmpty())
            if (mobile == null || mask(mobile) != p["mobile"]) throw Refused(1012, "验证已失效，请重新登录")
            login(account(mobile))
        }
        answer("/passport/bind/status") { call ->
            val account = loggedIn(call) ?: throw Refused(1020, "未登录")
            mapOf("bindStatus" to account.thirdParties.keys.map { mapOf("thirdpartyId" to SOURCES[it], "thirdpartyName" to it) })
        }
        answer("/passport/login/status/*") { call -> mapOf("login" to (server.signedIn(call) != null)) }
        val authInfo = { call: Call ->
            val source = call.path.substringAfterLast('/')
            if (source !in SOURCES) throw Refused(1004, "不支持的登录方式")
            mapOf("source" to source, "state" to newKey())
        }
        answer("/passport/auth/info/*", authInfo)
        answer("/passport/auth/third/*", authInfo)
    }

    /** Registers [path]; the answer is ret 0 and "ok" with the handler's fields, or the refusal. */
    private fun answer(path: String, handler: (Call) -> Map<String, Any?>) = server.route(path) { call ->
        val out = try {
            mapOf("ret" to 0, "msg" to "ok") + handler(call)
        } catch (e: Refused) {
            mapOf("ret" to e.ret, "msg" to e.message)
        }
        Reply(200, Gson().toJson(out))
    }

    /** The fields of a signed body: its nonce of [kind] is used up here and its signature must match. */
    private fun signed(call: Call, kind: String = "login"): Map<String, String> {
        val p = call.params
        if (nonces.remove(p["nonce"].orEmpty()) != kind) throw Refused(1001, "请求已失效，请重试")
        if (!signatureValid(p)) throw Refused(1002, "签名错误")
        return p
    }

    private fun checkCode(mobile: String, code: String?): String {
        if (code == null || smsCodes[mobile] != code) throw Refused(1011, "验证码错误")
        smsCodes.remove(mobile)
        return mobile
    }

    private fun mobile(encrypted: String?) = decrypt(encrypted).also { if (!it.matches(MOBILE)) throw Refused(1003, "手机号不正确") }

    private fun decrypt(value: String?): String = try {
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, privateKey) }
        String(cipher.doFinal(Base64.getDecoder().decode(value)), Charsets.UTF_8)
    } catch (e: Exception) {
        throw Refused(1003, "手机号或账号无效")
    }

    private fun account(mobile: String) = accounts.computeIfAbsent(mobile) { PassportAccount(nextUid.getAndIncrement(), it, null) }

    private fun login(account: PassportAccount): Map<String, Any?> {
        val token = newKey()
        server.tokens[token] = account.uid
        return mapOf("uid" to account.uid, "token" to token, "mobileMask" to mask(account.mobile), "toSetPwd" to (account.password == null))
    }

    private fun loggedIn(call: Call): PassportAccount? {
        val uid = server.signedIn(call) ?: return null
        return accounts.values.firstOrNull { it.uid == uid }
    }

    private fun newKey() = UUID.randomUUID().toString().replace("-", "")

    private fun mask(mobile: String) = mobile.take(3) + "****" + mobile.takeLast(4)

    companion object {
        val MOBILE = Regex("1\\d{10}")
    }
}
