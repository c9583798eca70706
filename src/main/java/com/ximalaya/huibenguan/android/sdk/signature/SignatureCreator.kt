/*
 * Lends the config center the app's request client: its OkHttpClient, its environment's base URL,
 * and signatures made by LoginEncryptUtil.
 */
package com.ximalaya.huibenguan.android.sdk.signature

import android.content.Context
import com.ximalaya.huibenguan.android.tool.DebugUtil
import com.ximalaya.ting.android.configurecenter.ConfigureCenter
import com.ximalaya.ting.android.loginservice.LoginEncryptUtil
import com.ximalaya.ting.kid.data.web.internal.http.RequestClient
import okhttp3.OkHttpClient

/**
 * What the config center asks of the app: its HTTP client, its server and the signature of each
 * request (the app's signing rule, LoginEncryptUtil, with the secret of the current environment).
 */
class SignatureCreator(private val context: Context, private val client: RequestClient) : ConfigureCenter.ISignatureCreator {

    override fun getHttpClient(): OkHttpClient = client.getHttpClient()

    override fun getBaseUrl(): String = client.env.baseUrl

    override fun createSignature(params: Map<String, String>): String =
        LoginEncryptUtil.getInstance().createSignature(context, !DebugUtil.isReleaseEnv(), params)
}
