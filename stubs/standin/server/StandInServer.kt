/*
 * Stand-in for the app's servers (passport and login, user API, config center, log and trace upload,
 * punch-in API), which cannot be reached from here. One small HTTP server on loopback: each module
 * registers the endpoints of one server and computes its answers from the requests and the state
 * kept here. Start it with the README command, or in-process from a test (`StandInServer().start()`).
 */
package standin.server

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** One request, as the endpoints read it. */
class Call(
    val path: String,
    val query: Map<String, String>,
    val headers: Map<String, String>,
    val body: ByteArray
) {
    val text: String get() = String(body, Charsets.UTF_8)

    /** The query and, for a form body, its fields. */
    val params: Map<String, String>
        get() = if (headers["content-type"]?.startsWith("application/x-www-form-urlencoded") == true)
            query + parseQuery(text) else query

    fun header(name: String): String? = headers[name.lowercase()]

    /** The value of the cookie [name] that the request carries. */
    fun cookie(name: String): String? = header("cookie")?.split(';')?.map { it.trim() }
        ?.firstOrNull { it.startsWith("$name=") }?.removePrefix("$name=")
}

/** One answer: a status and a JSON body. */
class Reply(val status: Int, val body: String) {
    companion object {
        fun json(obj: JsonObject) = Reply(200, obj.toString())
    }
}

/** The app's signing secrets, production and test environment. */
private val SECRETS = listOf("picture-book-passport-release", "picture-book-passport-test")

/**
 * Whether [params] carry a valid "signature": the app's signing rule, HMAC-SHA256 (hex) over the
 * other fields, sorted, "k=v" joined by "&", with either environment's secret.
 */
fun signatureValid(params: Map<String, String>): Boolean {
    val text = params.filterKeys { it != "signature" }.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
    return SECRETS.any { secret ->
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret.toByteArray(), "HmacSHA256")) }
            .doFinal(text.toByteArray()).joinToString("") { "%02x".format(it) } == params["signature"]
    }
}

class StandInServer(port: Int = 0) {
    private val http: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val routes = ConcurrentHashMap<String, (Call) -> Reply>()

    /** State that several servers share: who is signed in, by token. */
    val tokens = ConcurrentHashMap<String, Long>()

    val url: String get() = "http://${http.address.hostString}:${http.address.port}"

    /** The uid of the user whose token the request's cookie "token" carries, if signed in. */
    fun signedIn(call: Call): Long? = call.cookie("token")?.let { tokens[it] }

    init {
        http.createContext("/") { exchange -> serve(exchange) }
        MODULES.forEach { it(this) }
    }

    /** Registers [handler] for requests to [path] (any method); a last segment "*" in [path] stands for any one segment. */
    fun route(path: String, handler: (Call) -> Reply) {
        routes[path] = handler
    }

    fun start(): StandInServer = apply { http.start() }

    fun stop() = http.stop(0)

    private fun serve(exchange: HttpExchange) {
        val reply = try {
            val uri = exchange.requestURI
            val call = Call(
                uri.path,
                parseQuery(uri.rawQuery.orEmpty()),
                exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.firstOrNull().orEmpty() },
                exchange.requestBody.readBytes()
            )
            (routes[call.path] ?: routes[call.path.substringBeforeLast('/') + "/*"])?.invoke(call) ?: Reply(404, """{"ret":404,"msg":"no such endpoint: ${call.path}"}""")
        } catch (e: Exception) {
            Reply(500, JsonObject().apply { addProperty("ret", 500); addProperty("msg", e.toString()) }.toString())
        }
        val bytes = reply.body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(reply.status, bytes.size.toLong().takeIf { it > 0 } ?: -1)
        exchange.responseBody.use { if (bytes.isNotEmpty()) it.write(bytes) }
    }

    companion object {
        /** The servers this one stands in for; each adds its endpoints. */
        private val MODULES: List<(StandInServer) -> Unit> = listOf(
            ::passportEndpoints,
            ::uploadEndpoints,
            ::accountEndpoints,
            ::userEndpoints,
            ::configEndpoints,
        )

        /** `mvn -q compile exec:exec@server [-Dport=8787]`: serves until stopped. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = StandInServer(args.firstOrNull()?.toInt() ?: 8787).start()
            println("stand-in server on ${server.url}")
        }
    }
}

internal fun parseQuery(raw: String): Map<String, String> = raw.split('&').filter { it.isNotEmpty() }.associate {
    val i = it.indexOf('=')
    if (i < 0) URLDecoder.decode(it, "UTF-8") to ""
    else URLDecoder.decode(it.substring(0, i), "UTF-8") to URLDecoder.decode(it.substring(i + 1), "UTF-8")
}
