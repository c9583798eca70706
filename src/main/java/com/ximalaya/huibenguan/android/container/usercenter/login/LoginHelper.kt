/*
 * Performs the login service's HTTP calls synchronously, on the caller's thread. requestGet and
 * requestPost build the request from the map. execute attaches the token cookie, runs the call and
 * turns every failure into a LoginException. Because the calls block, they must not run on the
 * main thread.
 */
package com.ximalaya.huibenguan.android.container.usercenter.login

import android.content.Context
import com.ximalaya.ting.android.loginservice.LoginRequests
import com.ximalaya.ting.android.loginservice.base.LoginException
import com.ximalaya.ting.kid.data.web.internal.http.RequestClient
import com.ximalaya.ting.kid.domain.service.AccountManager
import java.io.IOException
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

/**
 * The login service's transport in the app (MainApplication.initLoginService hands it on): GET with
 * the map as query, POST as a form, both through the app's OkHttp client, with the logged-in
 * account's token as a cookie. Entries with a null value are not sent. A failed call, or an answer
 * other than 2xx, comes back as a LoginException.
 */
class LoginHelper(private val accountManager: AccountManager, context: Context) {

    @Throws(LoginException::class)
    fun requestGet(url: String, map: Map<String, String?>?): String? {
        val httpUrl = url.toHttpUrl().newBuilder()
        // addQueryParameter encodes each value, so the entry "q" to "1 2" adds q=1%202.
        map?.forEach { (k, v) -> if (v != null) httpUrl.addQueryParameter(k, v) }
        return execute(Request.Builder().url(httpUrl.build()))
    }

    @Throws(LoginException::class)
    fun requestPost(url: String, map: Map<String, String?>?): String? {
        val form = FormBody.Builder()
        map?.forEach { (k, v) -> if (v != null) form.add(k, v) }
        return execute(Request.Builder().url(url).post(form.build()))
    }

    private fun execute(request: Request.Builder): String {
        // With no signed-in account, no cookie is added and the request goes out without a token.
        accountManager.account?.basicInfo?.token?.let { request.header("Cookie", "token=$it") }
        try {
            // use closes the response on every path, including the throw for a non-2xx status.
            RequestClient.getInstance().getHttpClient().newCall(request.build()).execute().use { response ->
                val body = response.body?.string().orEmpty()
                // The body has already been read, and it is dropped on failure, so a 404 becomes
                // LoginException(404, "HTTP 404").
                if (!response.isSuccessful) throw LoginException(response.code, "HTTP ${response.code}")
                return body
            }
        } catch (e: IOException) {
            // Only IOException is translated here; the fallback message is used when the exception
            // carries none.
            throw LoginException(LoginRequests.defaultErrorCode, e.message ?: "网络请求失败")
        }
    }
}
