package com.ximalaya.ting.kid.data.web.internal

import android.content.ContentValues
import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class PunchInfoProviderTest {

    private val resolver = ApplicationProvider.getApplicationContext<Context>().contentResolver
    /**
     * The third test changes the default time zone. The saved zone is restored after every test,
     * so later tests see the original one.
     */
    private val zone: TimeZone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    @Test
    fun insertReplacesPerUserAndEntryAndQueriesByBoth() {
        // An empty cover_path makes the insert return null. A full row for the same user and entry
        // returns that pair's punch-info uri.
        assertNull(resolver.insert(uri("punch_info"), row(7, 1001, cover = "")))
        assertEquals(PunchInfoProvider.buildPunchInfoUri(7, 1001), resolver.insert(uri("punch_info"), row(7, 1001, duration = 10)))
        // Inserting the same user and entry again replaces the row: only the 20 is read back
        // below, not 10 as well.
        resolver.insert(uri("punch_info"), row(7, 1001, duration = 20))
        resolver.insert(uri("punch_info"), row(8, 1001, duration = 30))

        assertEquals(listOf(20L), read(PunchInfoProvider.buildPunchInfoUri(7, 1001), "duration_"))
        assertEquals(listOf(30L), read(PunchInfoProvider.buildPunchInfoUri(8, 1001), "duration_"))
        // With no row for the pair, the cursor is empty rather than null, so read gives an empty
        // list.
        assertEquals(emptyList<Long>(), read(PunchInfoProvider.buildPunchInfoUri(7, 1002), "duration_"))
    }

    @Test
    fun conditionReachedItemsAreTheUsersUnpunchedJoinedOnesNewestFirst() {
        resolver.insert(uri("punch_info"), row(7, 1, reached = 1, join = 1, process = 1, ts = 100))
        resolver.insert(uri("punch_info"), row(7, 2, reached = 1, join = 1, process = 1, ts = 200))
        resolver.insert(uri("punch_info"), row(7, 3, reached = 1, join = 1, process = 1, punched = 1))
        resolver.insert(uri("punch_info"), row(7, 4, reached = 0, join = 1, process = 1))
        resolver.insert(uri("punch_info"), row(7, 5, reached = 1, join = 0, process = 1))
        resolver.insert(uri("punch_info"), row(8, 6, reached = 1, join = 1, process = 1))

        // Only rows of user 7 that are reached, joined and not punched qualify. Entry 3 is
        // punched, 4 is not reached, 5 is not joined and 6 belongs to user 8. Newest ts comes
        // first, so 2 (ts 200) precedes 1 (ts 100).
        assertEquals(listOf(2L, 1L), read(Uri.parse("${uri("condition_reached_items")}?user_id=7"), "entry_id"))
    }

    @Test
    fun newDayFixResetsProgressAndClearKeepsOnlyTodaysRows() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"))
        val now = System.currentTimeMillis()
        val day = 86400000L
        val offset = TimeZone.getDefault().getOffset(now)
        // The UTC epoch millis of today's local midnight. In GMT+8 the offset is 28800000. Take
        // now = 504000000: local time is 532800000, which floors to 6 × 86400000 = 518400000.
        // Subtracting the offset gives 489600000, which is 16:00 UTC, local midnight.
        val midnight = (now + offset) / day * day - offset
        // Entry 1 is stamped one minute after today's midnight, and entry 2 one minute before it,
        // so entry 2 belongs to yesterday.
        resolver.insert(uri("punch_info"), row(7, 1, ts = midnight + 60000, punched = 1, reached = 1, duration = 600,
                status = 0, start = now - day, end = now + day))
        resolver.insert(uri("punch_info"), row(7, 2, ts = midnight - 60000, status = 0, start = now - 2 * day, end = now - day))

        // Only the row stamped before today's midnight is deleted, and the count of 1 is returned.
        assertEquals(1, resolver.delete(uri("clear_outdated_punch_info"), null, null))
        assertEquals(listOf(1L), read(PunchInfoProvider.buildPunchInfoUri(7, 1), "entry_id"))
        assertEquals(emptyList<Long>(), read(PunchInfoProvider.buildPunchInfoUri(7, 2), "entry_id"))

        // Entry 2 comes back stamped exactly at midnight, which counts as today. Its ts_start to
        // ts_end window ended a day ago.
        resolver.insert(uri("punch_info"), row(7, 2, ts = midnight, status = 0, start = now - 2 * day, end = now - day))
        // The values and selection are empty. The update works on the stored rows themselves.
        resolver.update(PunchInfoProvider.getFixTempPunchInfoUri(), ContentValues(), null, null)
        val fixed = PunchInfoProvider.buildPunchInfoUri(7, 1)
        assertEquals(listOf(0L), read(fixed, "hasPunched"))
        assertEquals(listOf(0L), read(fixed, "hasConditionReached"))
        assertEquals(listOf(0L), read(fixed, "duration_"))
        // Entry 1 had activityStatus 0 with a window around now. After the update its punch, reach
        // and duration are zero, its status is 1 and its ts_ is at least now. Entry 2, whose
        // window has ended, gets status -1.
        assertEquals(listOf(1L), read(fixed, "activityStatus"))
        assertEquals(listOf(-1L), read(PunchInfoProvider.buildPunchInfoUri(7, 2), "activityStatus"))
        assertEquals(true, read(fixed, "ts_").single() >= now)
    }

    @Test
    fun changeNoticeComesOnceASecondAfterTheLastWrite() {
        var notices = 0
        // With a null handler, onChange runs directly on whichever thread delivers the notice, so
        // the count reflects it as soon as the looper fires it.
        resolver.registerContentObserver(uri("notification"), false, object : ContentObserver(null) {
            override fun onChange(selfChange: Boolean) {
                notices++
            }
        })
        resolver.insert(uri("punch_info"), row(7, 1))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        resolver.insert(uri("punch_info"), row(7, 2))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // 1200 ms after the first write but only 600 ms after the second, no notice has come, so
        // each write restarts the one-second wait.
        assertEquals(0, notices)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        // A full second after the last write, exactly one notice arrives for both inserts.
        assertEquals(1, notices)
    }

    private fun uri(path: String) = Uri.parse("content://com.ximalaya.ting.kid.punch/$path")

    /**
     * A null projection returns every column. The sequence ends when moveToNext fails, and use
     * closes the cursor.
     */
    private fun read(uri: Uri, column: String): List<Long> = resolver.query(uri, null, null, null, null)!!.use { c ->
        generateSequence { if (c.moveToNext()) c.getLong(c.getColumnIndexOrThrow(column)) else null }.toList()
    }

    /**
     * By default the cover path is non-empty, so the insert is accepted, and every flag and
     * duration is 0. ts_ is now, activityStatus is 1, and the window is 0 to 0.
     */
    private fun row(user: Long, entry: Long, cover: String = "/c.png", punched: Int = 0, reached: Int = 0, join: Int = 0,
                    process: Int = 0, duration: Int = 0, ts: Long = System.currentTimeMillis(), status: Int = 1,
                    start: Long = 0, end: Long = 0) = ContentValues().apply {
        put("user_id", user); put("entry_id", entry); put("cover_path", cover); put("hasPunched", punched)
        put("hasConditionReached", reached); put("hasJoin", join); put("userProcessStatus", process)
        put("duration_", duration); put("ts_", ts); put("activityStatus", status); put("ts_start", start); put("ts_end", end)
    }
}
