/*
 * Exercises the shared utility library under Robolectric: JSON conversion, date formatting and
 * parsing, vibration, process and device queries, notifications, file hashing and zipping, and the
 * WebView lock-file check. Each test reads results back through Robolectric shadows or the file
 * system, so the system services the utilities call are Robolectric's. The temporary folder and
 * the context are made anew for every test, because JUnit creates a new instance per test method,
 * so no test sees another's files.
 */
package com.talreto.common.android.lib

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Vibrator
import android.os.storage.StorageManager
import android.app.usage.StorageStatsManager
import com.talreto.common.android.lib.util.UtilDate
import com.talreto.common.android.lib.util.UtilDevice
import com.talreto.common.android.lib.util.UtilFile
import com.talreto.common.android.lib.util.UtilGson
import com.talreto.common.android.lib.util.UtilNotification
import com.talreto.common.android.lib.util.UtilProcess
import com.talreto.common.android.lib.util.UtilWebView
import com.talreto.common.android.lib.util.VIBRATE_STRENGTH_HEAVY
import com.talreto.common.android.lib.util.VIBRATE_TYPE_LONG
import com.talreto.common.android.lib.util.YYYYMMDD
import com.talreto.common.android.lib.util.YYYYMMDD_HHMMSS
import com.talreto.common.android.lib.util.YYYYMMDD_WITH_DOT
import com.talreto.common.android.lib.util.formatted
import com.talreto.common.android.lib.util.parseDate
import com.talreto.common.android.lib.util.startVibrate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    /**
     * A fresh directory for each test, deleted when the test ends; the zip tests keep all their
     * files under it.
     */
    @get:Rule
    val tmp = TemporaryFolder()
    private val app = initLib()

    /**
     * A data class, so a parsed copy equals a new Item with the same values and assertEquals can
     * compare them.
     */
    data class Item(val id: Int, val name: String)

    @Test
    fun jsonRoundTripsBeansListsAndTypedBeans() {
        val json = """{"id":1,"name":"a"}"""
        // Compared as an exact string: the output must keep the declared field order and have no
        // spaces.
        assertEquals(json, UtilGson.toJson(Item(1, "a")))
        assertEquals(Item(1, "a"), UtilGson.fromJson(json, Item::class.java))
        assertEquals(listOf(Item(2, "b")), UtilGson.fromJsonArray<Item>("""[{"id":2,"name":"b"}]"""))
        assertEquals(Item(1, "a"), UtilGson.getBean<Item>(json))
    }

    @Test
    fun datesFormatParseAndSplit() {
        val utc = TimeZone.getTimeZone("UTC")
        // The zone and locale are given so the expected text doesn't depend on the machine running
        // the test.
        assertEquals("2024-02-29 13:05:00", UtilDate.getDateFormat(1709211900000, YYYYMMDD_HHMMSS, Locale.US, utc))
        val leapDay = "20240229".parseDate(YYYYMMDD)
        assertEquals("2024.02.29", leapDay.formatted(YYYYMMDD_WITH_DOT))
        // Calendar.MONTH is zero-based (February is 1), so the 2 expected here shows that
        // getDateInfo reports months counted from 1.
        assertEquals(2, UtilDate.getDateInfo(leapDay, Calendar.MONTH))
        assertEquals(-1, UtilDate.getDateInfo(leapDay, Calendar.SECOND))
        // The month argument counts from 1 here too: 2 means February, and 29 February 2024 is a
        // Thursday.
        assertEquals(Calendar.THURSDAY, UtilDate.getWeek(2024, 2, 29))
        // The hour 8 doesn't show, because the default format keeps only the year, month and day.
        assertEquals("20240229", UtilDate.getDateFormat(UtilDate.getDate(2024, 2, 29, 8)))
        // Text that doesn't parse gives null instead of an exception.
        assertNull(UtilDate.string2Date("soon"))
        assertTrue(UtilDate.moreThen(leapDay, 30))
        // Seconds since the epoch have ten digits for any current date, so this check tells
        // seconds from milliseconds, which have thirteen.
        assertEquals(10, UtilDate.getCurrentTimeStampSecond().toString().length)
    }

    @Test
    fun vibrationMapsTypeToDuration() {
        val vibrator = app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        startVibrate(app, VIBRATE_TYPE_LONG, VIBRATE_STRENGTH_HEAVY)
        // Robolectric's vibrator shadow keeps the last duration asked for.
        assertEquals(2000, shadowOf(vibrator).milliseconds)
        startVibrate(app, null, null)
        // With no type and no strength, the short default duration is used.
        assertEquals(50, shadowOf(vibrator).milliseconds)
    }

    @Test
    fun processAndDeviceInfo() {
        // Robolectric runs the app in a single process named after the package, and that process
        // counts as the main one.
        assertEquals(true, UtilProcess.isMainProcess(app))
        assertEquals("${Build.BRAND}/${Build.DEVICE}/${Build.VERSION.RELEASE}", UtilDevice.getDeviceInfo())
        assertTrue(UtilDevice.isAppInstalled(app, app.packageName))
        assertFalse(UtilDevice.isAppInstalled(app, "no.such.app"))
        val stats = app.getSystemService(StorageStatsManager::class.java)!!
        // The shadow reports these sizes for the default volume. At 1000³ bytes per GB they format
        // as 128 and 64.5, and the whole number gets no decimal part.
        shadowOf(stats).setStorageDeviceFreeAndTotalBytes(StorageManager.UUID_DEFAULT, 64_500_000_000, 128_000_000_000)
        assertEquals(mapOf("totalStorage" to "128 GB", "freeStorage" to "64.5 GB"), UtilDevice.getStorageInfo(app))
    }

    @Test
    fun notificationsPostUnderTheTagWithTheirIntent() {
        val nm = app.getSystemService(NotificationManager::class.java)!!
        val sound = Uri.parse("content://sounds/ding")
        // Two ids under one tag make two notifications; a second notify with the same tag and id
        // would replace the first.
        for (id in 1..2) {
            UtilNotification.notify(app, nm, sound, "Title", "tick", 0L, "Body", android.R.drawable.ic_dialog_info, id,
                { it.setClassName(app, "x.Main") }, tag = "news")
        }
        assertEquals(2, shadowOf(nm).allNotifications.size)
        val notification = shadowOf(nm).allNotifications.first()
        // The channel takes the package name as its id and the tag as its name, and it carries the
        // sound.
        assertEquals(app.packageName, notification.channelId)
        assertEquals("news", nm.getNotificationChannel(app.packageName).name)
        assertEquals(sound, nm.getNotificationChannel(app.packageName).sound)
        assertTrue(shadowOf(notification.contentIntent).isImmutable)
        val intent = shadowOf(notification.contentIntent).savedIntent
        // The tag doubles as the intent's action, and NEW_TASK is the only flag; the lambda set
        // the target class on this same intent.
        assertEquals("news", intent.action)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags)
    }

    @Test
    fun filesHashZipUnzipCopyAndDelete() {
        val dir = tmp.newFolder("logs")
        // a.txt holds 5 bytes and sub/b.txt holds 1, which the size check below adds up.
        File(dir, "a.txt").writeText("hello")
        File(dir, "sub").mkdir()
        File(dir, "sub/b.txt").writeText("b")
        assertEquals("5d41402abc4b2a76b9719d911017c592", UtilFile.getFileMD5(File(dir, "a.txt")))
        // A missing file yields null, not an exception.
        assertNull(UtilFile.getFileMD5(File(dir, "none")))
        val zip = tmp.newFile("logs.zip")
        // The archive keeps the folder itself as its root, hence the logs/ prefix after unzipping.
        UtilFile.zip(dir, zip)
        val out = tmp.newFolder("out")
        UtilFile.unZip(zip.path, out.path)
        assertEquals("b", File(out, "logs/sub/b.txt").readText())
        // 5 + 1 bytes: files are summed through subfolders, and folders add nothing.
        assertEquals(6L, UtilFile.getPathFileSize(File(out, "logs")))
        var copied = false
        UtilFile.copyFileWithStream(File(dir, "a.txt"), File(out, "c.txt")) { copied = true }
        assertTrue(copied)
        // Only files count, through subfolders: logs/a.txt, logs/sub/b.txt and c.txt make 3.
        assertEquals(3, UtilFile.getPathFileList(out).size)
        UtilFile.deleteContents(out)
        // The folder's contents are deleted and the folder itself stays.
        assertEquals(0, out.list()!!.size)
    }

    @Test
    fun unzipRejectsEntriesOutsideTheTarget() {
        val evil = tmp.newFile("evil.zip")
        // One entry whose name starts with ../ and so points outside the target folder.
        ZipOutputStream(evil.outputStream()).use { it.putNextEntry(ZipEntry("../escape.txt")); it.write(1); it.closeEntry() }
        val out = tmp.newFolder("target")
        assertThrows(IOException::class.java) { UtilFile.unZip(evil.path, out.path) }
        // tmp.root is the target's parent, which is where the entry would land if it were written.
        assertFalse(File(tmp.root, "escape.txt").exists())
    }

    @Test
    fun aWebViewLockFileThatCannotBeLockedIsRecreated() {
        val lock = File(app.dataDir, "app_webview_p/webview_data.lock").apply { parentFile!!.mkdirs(); writeText("x") }
        // The file can be locked, so it is left as it was.
        UtilWebView.tryLockOrRecreateFile(app, "p")
        assertEquals("x", lock.readText())
        // While this channel holds the lock the utility cannot take it, so the file is recreated
        // empty.
        RandomAccessFile(lock, "rw").channel.use { channel ->
            channel.lock().use { UtilWebView.tryLockOrRecreateFile(app, "p") }
        }
        assertTrue(lock.exists())
        assertEquals(0L, lock.length())
    }
}
