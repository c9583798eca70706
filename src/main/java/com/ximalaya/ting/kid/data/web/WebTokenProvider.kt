/*
 * Trades the signed-in account's token for one of another type. The account token and the type are
 * posted as a form to the token URL, and the answer's data.token is returned.
 */
package com.ximalaya.ting.kid.data.web

import com.google.gson.JsonObject
import com.ximalaya.ting.kid.baseutils.Logger
import com.ximalaya.ting.kid.data.web.internal.ResponseParser
import com.ximalaya.ting.kid.data.web.internal.UrlBuilder
import com.ximalaya.ting.kid.data.web.internal.http.RequestClient
import com.ximalaya.ting.kid.domain.service.TokenProvider

/**
 * Resolves the signed-in user's tokens of other kinds through the token server.
 */
class WebTokenProvider(
        private val accountHolder: AccountHolder,
        private val urlBuilder: UrlBuilder,
        private val requestClient: RequestClient
) : TokenProvider {

    /**
     * The token of kind [type] for the signed-in user; null when nobody is signed in or the server
     * refuses. Blocking: call it off the main thread.
     */
    override fun resolve(type: String): String? {
        val token = accountHolder.getCurrentAccount()?.basicInfo?.token ?: return null
        return try {
            val response = requestClient.request(urlBuilder.getTokenUrl(), mapOf("token" to token, "type" to type))
            // An anonymous subclass with fixed types, so that ResponseParser can find JsonObject
            // as the data type through reflection.
            object : ResponseParser.WrapperParser<String, JsonObject>(response) {
                override fun convert(wrapper: JsonObject): String = wrapper.get("token").asString
            }.parse()
        } catch (e: Exception) {
            Logger.log("WebTokenProvider", "resolve $type: $e")
            null
        }
    }
}
