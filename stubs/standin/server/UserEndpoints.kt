/*
 * Stand-in for the user API server: the signed-in user's profile (network.UserApi). The user is the
 * one whose token the request's cookie `token` carries (see `server.tokens`, filled by the passport
 * endpoints). Answers are the profile itself; errors are HTTP statuses with {"code", "message"}.
 */
package standin.server

import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap

private val SEXES = setOf("0", "1", "2")
private val BIRTHDAY = Regex("""\d{4}-\d{2}-\d{2}""")

private fun error(status: Int, code: Int, message: String) =
    Reply(status, JsonObject().apply { addProperty("code", code); addProperty("message", message) }.toString())

fun userEndpoints(server: StandInServer) {
    val profiles = ConcurrentHashMap<Long, JsonObject>()

    /** The user's profile; a new user starts with a nickname and is asked for the baby's details. */
    fun profile(uid: Long): JsonObject = profiles.computeIfAbsent(uid) {
        JsonObject().apply { addProperty("nickname", "user$uid") }
    }.also { it.addProperty("shouldShow", !it.has("birthday")) }

    server.route("/user/info") { call ->
        val uid = server.signedIn(call) ?: return@route error(401, 401, "not signed in")
        Reply.json(profile(uid).deepCopy())
    }
    server.route("/user/update") { call ->
        val uid = server.signedIn(call) ?: return@route error(401, 401, "not signed in")
        val fields = call.params.filterKeys { it in setOf("nickname", "userSex", "birthday", "babyHeaderUrl") }
        fields["userSex"]?.let { if (it !in SEXES) return@route error(400, 1001, "userSex must be 0, 1 or 2") }
        fields["birthday"]?.let { if (!BIRTHDAY.matches(it)) return@route error(400, 1002, "birthday must be yyyy-MM-dd") }
        fields["nickname"]?.let { if (it.isBlank() || it.length > 20) return@route error(400, 1003, "nickname must be 1 to 20 characters") }
        val stored = profile(uid)
        synchronized(stored) { fields.forEach { (k, v) -> stored.addProperty(k, v) } }
        Reply.json(profile(uid).deepCopy())
    }
}
