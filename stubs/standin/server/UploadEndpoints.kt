/*
 * Stand-in for the log-upload and trace servers. The log server takes sync log lines and log files
 * and keeps the records it can parse (time=..&&type=..&&subType=..[&&c=..]&&logStr=<content>). The
 * trace server answers each app's trace configuration from trace-config.json beside this file (with
 * a log upload request for the devices listed there) and keeps the events it is sent.
 */
package standin.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** What a server was sent: sync log records, log files (name -> records) and trace events. */
class Uploads {
    val syncLogs = CopyOnWriteArrayList<JsonObject>()
    val logFiles = ConcurrentHashMap<String, List<JsonObject>>()
    val traceEvents = CopyOnWriteArrayList<JsonObject>()
}

private val uploadsByServer: MutableMap<StandInServer, Uploads> = Collections.synchronizedMap(WeakHashMap())

val StandInServer.uploads: Uploads
    get() = synchronized(uploadsByServer) { uploadsByServer.getOrPut(this) { Uploads() } }

private val TRACE_CONFIG = File("stubs/standin/server/trace-config.json")

fun uploadEndpoints(server: StandInServer) {
    server.route("/xmlog/sync") { call ->
        val lines = call.text.lines().filter { it.isNotBlank() }
        val records = lines.mapNotNull { parseLogLine(it, call.query["appVersion"]) }
        server.uploads.syncLogs.addAll(records)
        logReply(records.size, lines.size - records.size)
    }
    server.route("/xmlog/file") { call ->
        val name = call.query["name"]
            ?: return@route Reply(400, """{"ret":1,"msg":"name missing"}""")
        val lines = call.text.lines().filter { it.isNotBlank() }
        val records = lines.mapNotNull { parseLogLine(it, call.query["appVersion"]) }
        server.uploads.logFiles[name] = records
        logReply(records.size, lines.size - records.size)
    }
    server.route("/xmtrace/config") { call ->
        val app = traceApp(call.query["appId"]) ?: return@route unknownApp()
        Reply.json(JsonObject().apply {
            addProperty("ret", 0)
            listOf("exposures", "clicks", "resources").forEach { key -> app.get(key)?.let { add(key, it) } }
            addProperty("uploadLog", app.getAsJsonObject("uploadLog")?.get(call.query["deviceId"] ?: "")?.asInt ?: 0)
        })
    }
    server.route("/xmtrace/upload") { call ->
        traceApp(call.query["appId"]) ?: return@route unknownApp()
        val events = JsonParser.parseString(call.text.ifEmpty { "[]" }).asJsonArray
            .filter { it.isJsonObject && it.asJsonObject.has("serviceId") }
            .map { it.asJsonObject.apply { addProperty("deviceId", call.query["deviceId"]) } }
        server.uploads.traceEvents.addAll(events)
        Reply.json(JsonObject().apply { addProperty("ret", 0); addProperty("accepted", events.size) })
    }
}

/** One log line as a record: its head fields, "c" as JSON, and "content"; null when it isn't one. */
private fun parseLogLine(line: String, appVersion: String?): JsonObject? {
    val at = line.indexOf("&&logStr=").takeIf { it >= 0 } ?: return null
    val record = JsonObject()
    line.substring(0, at).split("&&").forEach { field ->
        val eq = field.indexOf('=')
        if (eq > 0) {
            val key = field.substring(0, eq)
            val value = field.substring(eq + 1)
            if (key != "c") record.addProperty(key, value)
            else record.add(key, runCatching { JsonParser.parseString(value) }.getOrNull() ?: return null)
        }
    }
    if (listOf("time", "type", "subType").any { !record.has(it) }) return null
    record.addProperty("content", line.substring(at + "&&logStr=".length))
    appVersion?.let { record.addProperty("appVersion", it) }
    return record
}

private fun logReply(accepted: Int, rejected: Int) = Reply.json(JsonObject().apply {
    addProperty("ret", if (accepted > 0 || rejected == 0) 0 else 1)
    addProperty("accepted", accepted)
    addProperty("rejected", rejected)
})

private fun traceApp(appId: String?): JsonObject? =
    appId?.let { JsonParser.parseString(TRACE_CONFIG.readText()).asJsonObject.getAsJsonObject(it) }

private fun unknownApp() = Reply(404, """{"ret":1,"msg":"unknown app"}""")
