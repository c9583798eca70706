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

private val CONFIG_GROUPS = File("stubs/standin/server/config-groups.json")

fun configEndpoints(server: StandInServer) {
    server.route("/config/group") { call ->
        val p = call.params
        if (!signatureValid(p)) {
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
