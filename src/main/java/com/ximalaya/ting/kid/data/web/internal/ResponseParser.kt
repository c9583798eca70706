/*
 * Turns a JSON response string into a typed result, throwing ServerError when the server reports a
 * failure.
 */
package com.ximalaya.ting.kid.data.web.internal

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ximalaya.ting.kid.domain.exception.common.ServerError
import java.lang.reflect.ParameterizedType

/**
 * Reads the data services' answers, the envelope `{"ret": 0, "msg": "...", "data": {...}}`.
 */
class ResponseParser {

    /**
     * A `ret` other than 0 throws [ServerError] with the server's code and message. Else `data`
     * is read as [W] (the subclass's second type argument, so subclass it with fixed types) and
     * handed to [convert].
     */
    abstract class WrapperParser<T, W>(private val response: String) {

        abstract fun convert(wrapper: W): T

        fun parse(): T {
            val json = JsonParser.parseString(response).asJsonObject
            // A missing ret counts as -1 and so as an error; for example, {"ret":5,"msg":"m"}
            // throws ServerError(5, "m").
            val ret = json.get("ret")?.asInt ?: -1
            if (ret != 0) {
                throw ServerError(ret, json.get("msg")?.asString)
            }
            val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[1]
            // A missing data becomes an empty object, so W gets default field values and convert
            // still runs.
            return convert(Gson().fromJson(json.get("data") ?: JsonObject(), type))
        }
    }
}
