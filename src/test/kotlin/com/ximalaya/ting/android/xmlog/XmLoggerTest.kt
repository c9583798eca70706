/*
 * Tests XmLogger inside its own class loader. start() logs two records before init, initialises
 * the logger once with an UploadLogHandler on LogUploadRequester, then waits for the early records
 * to reach the file. The handler and afterInit live in the companion and are shared by every test.
 * logFileOnce flushes and rereads the handler's directory until a text appears, which is how tests
 * wait for writes. Uploads to the server are awaited with idleUntil.
 */
package com.ximalaya.ting.android.xmlog

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.talreto.common.android.lib.idleUntil
import com.ximalaya.huibenguan.android.service.config.LogUploadRequester
import com.ximalaya.ting.android.xmlog.manager.XmLogConfig
import com.ximalaya.ting.android.xmlogmanager.uploadlog.UploadLogHandler
import java.io.File
import okhttp3.OkHttpClient
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.server.StandInServerRule
import standin.server.uploads

// Its own sandbox (a class loader of its own): XmLogger starts once per class loader, and the app's
// start-up tests start it with the app's settings.
@Config(instrumentedPackages = ["com.ximalaya.ting.android.xmlog"])
@RunWith(RobolectricTestRunner::class)
class XmLoggerTest {
    @get:Rule
    val server = StandInServerRule()

    companion object {
        // XmLogger starts once per class loader, so every test shares one start (as the app has).
        private lateinit var handler: UploadLogHandler
        /** The log file once the logs cached before init were written. */
        private var afterInit = ""

        fun start() {
            // afterInit stays empty until the first start has finished, so later calls return at
            // once.
            if (afterInit.isNotEmpty()) return
            // Both records are logged before init, so they can reach the file only after init.
            XmLogger.log("early", "one", """{"n":1}""")
            XmLogger.syncLog("early", "two", """{"n":2}""")
            val app = ApplicationProvider.getApplicationContext<Application>()
            handler = UploadLogHandler(app, LogUploadRequester(app, OkHttpClient()))
            // The config enables sync logs and sets app version 1.0.4, which uploaded records
            // carry. The handler's fileDir is the directory logFileOnce reads.
            XmLogger.init(
                app, XmLogConfig.Builder().setSyncEnable(true).setAppVersion("1.0.4")
                    .setExpendInquiry(LogUploadRequester.expendInquiry).setUploadHandler(handler).build()
            )
            // Waiting for the second early record fills afterInit with the file text after init.
            afterInit = logFileOnce("subType=two")
        }

        /** The log files' text, once it holds [text]. */
        fun logFileOnce(text: String): String {
            // Makes up to 200 tries, 50 ms apart, which is about 10 s, flushing before each read.
            // All files are joined into one text, and orEmpty covers a directory that does not
            // exist yet. If the text never appears, the loop ends in an AssertionError.
            repeat(200) {
                XmLogger.flush(true)
                val all = File(handler.fileDir).listFiles().orEmpty().joinToString("") { it.readText() }
                if (text in all) return all
                Thread.sleep(50)
            }
            throw AssertionError("not in the log file: $text")
        }
    }

    @Test
    fun recordFormatAndParse() {
        start()
        val builder = XmLogger.Builder.buildLog("play", "start", mapOf("url" to "a?abc=1")).putInt("id", 7)
        val line = builder.buildLogStr()
        val sid = XmLogger.Control.getSessionId()
        // A record joins time, type, subType, session id, the c JSON and the logStr JSON with
        // "&&", and it ends in a newline. The value put with putInt lands in logStr.
        assertTrue(line, Regex("""time=\d+&&type=play&&subType=start&&sId=$sid&&c=\{.*}&&logStr=\{"id":7}\n""").matches(line))

        // buildDebugLog parses a line back into a record. Its debugLog merges the logStr fields
        // with a "c" object that holds the map's values and platform "android".
        val parsed = XmLogger.Builder.buildDebugLog(line)!!
        assertEquals("play" to "start", parsed.type to parsed.subType)
        val debug = JSONObject(parsed.debugLog)
        assertEquals(7, debug.getInt("id"))
        assertEquals("a?abc=1", debug.getJSONObject("c").getString("url"))
        assertEquals("android", debug.getJSONObject("c").getString("platform"))

        // content that isn't JSON is ignored for the put values; a line without a head is no record
        assertEquals("""{"k":"v"}""", XmLogger.Builder.buildLog("a", "b").put("k", "v").setContent("text").logContent)
        assertNull(XmLogger.Builder.buildDebugLog("logStr={}"))
    }

    @Test
    fun fileLogWithLogsCachedBeforeInit() {
        start()
        assertTrue(afterInit, "type=early&&subType=one" in afterInit && "type=early&&subType=two" in afterInit)

        // Records of type "closed" stay out of the file until the close list is reset to null
        // after the wait.
        XmLogger.Control.setCloseWriteTypes(listOf("closed"))
        XmLogger.log("closed", "x", "{}")
        XmLogger.log("vtTrack", "view", """{"a":1}""")
        // A 60,000-character message is not written under type big. An xlog_bigMsg record, whose
        // logStr names type "big", is written instead.
        XmLogger.log("big", "msg", """{"s":"${"x".repeat(60_000)}"}""")
        val text = logFileOnce("subType=xlog_bigMsg")
        XmLogger.Control.setCloseWriteTypes(null)

        assertFalse("type=closed" in text || "type=big&&" in text)
        val view = JSONObject(text.lines().last { "type=vtTrack" in it }.substringAfter("logStr="))
        // Each vtTrack record gets a positive seq and the current session id in its logStr.
        assertTrue(view.getLong("seq") > 0 && view.getLong("sessionId") == XmLogger.Control.getSessionId())
        val big = JSONObject(text.lines().last { "subType=xlog_bigMsg" in it }.substringAfter("logStr="))
        assertEquals("big", big.getString("type"))
    }

    @Test
    fun syncLogsGoToTheServerAndBlacklistedOnesToTheFile() {
        start()
        UploadLogHandler.setReportEnabled(true)
        XmLogger.Control.setSyncCloseTypes(listOf("blocked/*"))
        XmLogger.syncLog("play", "sync", """{"metaId":5}""")
        XmLogger.syncLog("blocked", "one", """{"metaId":9}""")
        val text = logFileOnce("type=blocked&&subType=one")
        XmLogger.Control.setSyncCloseTypes(null)

        val uploads = server.server.uploads.syncLogs
        // Uploads arrive later, so the test waits up to 10 s for the "sync" record. That record
        // must carry its content and the app version.
        idleUntil(10_000) { uploads.any { it["subType"].asString == "sync" } }
        val record = uploads.first { it["subType"].asString == "sync" }
        assertEquals("""{"metaId":5}""", record["content"].asString)
        assertEquals("1.0.4", record["appVersion"].asString)
        assertFalse(uploads.any { it["type"].asString == "blocked" })
        val monitor = JSONObject(text.lines().last { "subType=realtimeUpload" in it }.substringAfter("logStr="))
        // The file gets a realtimeUpload record for the blocked log, with state "4" and that log's
        // metaId, 9.
        assertEquals("4" to 9, monitor.getString("state") to monitor.getInt("metaId"))

        // with reporting off, sync logs are written to the file
        UploadLogHandler.setReportEnabled(false)
        // With reporting off, this sync log must reach the file.
        XmLogger.syncLog("play", "offline", "{}")
        logFileOnce("subType=offline")
    }

    @Test
    fun logFilesUploadWhenAsked() {
        start()
        XmLogger.log("file", "upload", "{}")
        // Asks the handler to upload the log files. Files are keyed by name, and each name must
        // start with xmlog_ and end with .xlog.
        UploadLogHandler.upload(ApplicationProvider.getApplicationContext(), 1)
        val files = server.server.uploads.logFiles
        idleUntil(10_000) { files.values.flatten().any { it["subType"].asString == "upload" } }
        assertTrue(files.keys.all { it.startsWith("xmlog_") && it.endsWith(".xlog") })
    }
}
