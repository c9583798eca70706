/*
 * Stand-in for the config center's server. POST /config/group with the fields group, env, ts and
 * signature (the app's signing rule: HMAC-SHA256 over the other fields, sorted, "k=v" joined by
 * "&") answers the group's values from config-groups.json beside this file:
 * {"ret": 0, "data": {"group": ..., "items": {...}}}.
 */
package standin.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

private val CONFIG_GROUPS = File("stubs/standin/server/config-groups.json")

/** The app's signing secrets, production and test environment. */
private val CONFIG_SECRETS = listOf("picture-book-passport-release", "picture-book-passport-test")

private fun hmacHex(secret: String, text: String): String =
    Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret.toByteArray(), "HmacSHA256")) }
        .doFinal(text.toByteArray()).joinToString("") { "%02x".format(it) }

fun configEndpoints(server: StandInServer) {
    server.route("/config/group") { call ->
        val p = call.params
        val text = p.filterKeys { it != "signature" }.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
        if (CONFIG_SECRETS.none { hmacHex(it, text) == p["signature"] }) {
            return@route Reply(403, """{"ret":1002,"msg":"签名错误"}""")
        }
        val group = p["group"].orEmpty()
        val items = JsonParser.parseString(CONFIG_GROUPS.readText()).asJsonObject.getAsJsonObject(group)
            ?: return@route Reply(404, """{"ret":404,"msg":"no such group: $group"}""")
        Reply.json(JsonObject().apply {
            addProperty("ret", 0)
            add("data", JsonObject().apply { addProperty("group", group); add("items", items) })
        })
    }
}
