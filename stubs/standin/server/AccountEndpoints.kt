/*
 * Stand-in for the account, token and punch-in servers that the data services call
 * (AccountManagerImpl, WebTokenProvider, PunchInfoService). Who is signed in is the shared
 * `server.tokens` (token -> uid), which the passport endpoints fill; a call names its user by the
 * form or query field `token` (the punch-in server also by the app's cookie `token`). Answers use
 * the envelope {"ret": 0, "msg": ..., "data": {...}}.
 */
package standin.server

import com.google.gson.JsonObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/** An album's punch-in activity: its cover, the daily listening goal (s), album type and window (epoch ms). */
private class PunchActivity(val coverPath: String, val threshold: Int, val albumType: Int, val tsStart: Long, val tsEnd: Long)

/** The albums that run a punch-in activity (the second one is over). */
private val PUNCH_ACTIVITIES = mapOf(
    1001L to PunchActivity("/covers/1001.png", 600, 1, 1704067200000L, 4102444800000L),
    1002L to PunchActivity("/covers/1002.png", 900, 2, 1704067200000L, 1735689600000L)
)

private fun ok(data: JsonObject) = Reply.json(JsonObject().apply { addProperty("ret", 0); add("data", data) })

private fun fail(ret: Int, msg: String) = Reply.json(JsonObject().apply { addProperty("ret", ret); addProperty("msg", msg) })

fun accountEndpoints(server: StandInServer) {
    /** Tokens of other kinds, by "uid/kind". */
    val kindTokens = ConcurrentHashMap<String, String>()

    server.route("/account/info") { call ->
        val token = call.params["token"].orEmpty()
        val uid = server.tokens[token] ?: return@route fail(401, "not signed in")
        ok(JsonObject().apply { addProperty("uid", uid); addProperty("token", token) })
    }
    server.route("/account/logout") { call ->
        if (server.tokens.remove(call.params["token"].orEmpty()) == null) fail(401, "not signed in") else ok(JsonObject())
    }
    server.route("/token/resolve") { call ->
        val uid = server.tokens[call.params["token"].orEmpty()] ?: return@route fail(401, "not signed in")
        val type = call.params["type"] ?: return@route fail(400, "type missing")
        ok(JsonObject().apply { addProperty("token", kindTokens.computeIfAbsent("$uid/$type") { UUID.randomUUID().toString() }) })
    }
    server.route("/punch/info") { call ->
        val albumId = call.params["albumId"]?.toLongOrNull() ?: return@route fail(400, "albumId missing")
        val activity = PUNCH_ACTIVITIES[albumId] ?: return@route fail(404, "no punch-in activity for album $albumId")
        val token = call.params["token"] ?: call.cookie("token")
        val joined = server.tokens.containsKey(token.orEmpty())
        val now = System.currentTimeMillis()
        ok(JsonObject().apply {
            addProperty("albumId", albumId)
            addProperty("coverPath", activity.coverPath)
            addProperty("activityStatus", if (now < activity.tsStart) 0 else if (now > activity.tsEnd) -1 else 1)
            addProperty("hasJoin", joined)
            addProperty("userProcessStatus", if (joined) 1 else 0)
            addProperty("threshold", activity.threshold)
            addProperty("ts", now)
            addProperty("tsStart", activity.tsStart)
            addProperty("tsEnd", activity.tsEnd)
            addProperty("albumType", activity.albumType)
        })
    }
}
