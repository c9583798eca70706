/*
 * Tests PunchInfoService against StandInServer while signed in as uid 7. An interceptor counts
 * every HTTP request. requestPunchInfo fetches an entry's info and combines it with the row stored
 * for today through PunchInfoProvider, then writes the result back. A failed fetch gives a bare
 * info that is not written. A date-change broadcast resets stored progress without a request and
 * triggers one refresh later. store and stored write and read provider rows directly to set up and
 * check this.
 */
package com.ximalaya.ting.kid.data.web.internal

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.talreto.common.android.lib.idleUntil
import com.ximalaya.ting.kid.data.web.AccountHolder
import com.ximalaya.ting.kid.data.web.env.WebServiceEnv
import com.ximalaya.ting.kid.data.web.internal.http.RequestClient
import com.ximalaya.ting.kid.domain.model.account.Account
import com.ximalaya.ting.kid.domain.model.userdata.PunchInfo
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServerRule
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class PunchInfoServiceTest {

    @get:Rule
    val server = StandInServerRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val requests = AtomicInteger()
    private lateinit var service: PunchInfoService

    @Before
    fun signIn() {
        val env = WebServiceEnv(server.server.url)
        // Counting in an interceptor shows exactly when the service goes to the network and when
        // it works only from stored rows.
        RequestClient.init(OkHttpClient.Builder().addInterceptor { requests.incrementAndGet(); it.proceed(it.request()) }.build(), env)
        AccountHolder.init(context)
        // Every row stored in this test uses user_id 7, matching this account, so the service
        // finds it.
        AccountHolder.getInstance().setCurrentAccount(Account().setBasicInfo(Account.BasicInfo().apply { uid = 7; token = "t7" }))
        service = PunchInfoService(context, UrlBuilder(env))
    }

    @Test
    fun fetchedFromTheServerMergedWithTodaysRowAndStored() {
        store(1001, hasPunched = 1, duration = 300, ts = System.currentTimeMillis())
        // Entry 1002 has a row from two days ago, so it does not count as today's.
        store(1002, hasPunched = 1, duration = 300, ts = System.currentTimeMillis() - 2 * 86400000L)

        val today = service.requestPunchInfo(1001)
        assertEquals(listOf(7L, 1001L, 1L, 600L, 300L), listOf(today.userId, today.entryId, today.activityStatus.toLong(),
                today.threshold.toLong(), today.duration.toLong()))
        assertTrue(today.hasPunched)
        // The cover path in the result replaces the stored "/old.png".
        assertEquals("/covers/1001.png", today.coverPath)
        assertEquals(today, stored(1001))

        val olderRowIgnored = service.requestPunchInfo(1002)
        // The older row's hasPunched of 1 is not used, and its activityStatus comes out as -1.
        assertFalse(olderRowIgnored.hasPunched)
        assertEquals(-1, olderRowIgnored.activityStatus)
        assertEquals(olderRowIgnored, stored(1002))
    }

    @Test
    fun failureGivesABareInfoThatIsNotStored() {
        // An entry the server does not answer for gives an info holding only the two ids, and no
        // row is written for it.
        assertEquals(PunchInfo(4242, 7), service.requestPunchInfo(4242))
        assertEquals(null, stored(4242))
    }

    @Test
    fun dateChangeResetsAtOnceAndRefreshesFiveToSixtyFiveSecondsLater() {
        store(1001, hasPunched = 1, duration = 300, ts = System.currentTimeMillis())
        service.requestPunchInfo(1001)
        assertEquals(1, requests.get())

        context.sendBroadcast(Intent(Intent.ACTION_DATE_CHANGED))
        shadowOf(Looper.getMainLooper()).idle()
        // The reset reaches the stored row asynchronously, so it is polled for. It happens without
        // a second HTTP request.
        idleUntil(5000) { stored(1001)?.hasPunched == false }
        assertEquals(0, stored(1001)!!.duration)
        assertEquals(1, requests.get())

        // Advancing the main looper 65 seconds brings the delayed refresh due within the window
        // the test allows, and a second request follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65))
        idleUntil(5000) { requests.get() == 2 }
    }

    /**
     * Only these columns are written, and the provider fills the rest.
     */
    private fun store(entry: Long, hasPunched: Int, duration: Int, ts: Long) {
        context.contentResolver.insert(PunchInfoProvider.buildPunchInfoUri(7, entry), ContentValues().apply {
            put("user_id", 7); put("entry_id", entry); put("cover_path", "/old.png"); put("hasPunched", hasPunched)
            put("duration_", duration); put("ts_", ts)
        })
    }

    /**
     * Columns are read by position into the PunchInfo constructor, so this depends on the
     * provider's column order. null means no row exists for the entry.
     */
    private fun stored(entry: Long): PunchInfo? =
            context.contentResolver.query(PunchInfoProvider.buildPunchInfoUri(7, entry), null, null, null, null)!!.use { c ->
                if (!c.moveToFirst()) null else PunchInfo(c.getLong(0), c.getLong(1), c.getString(2), c.getInt(3),
                        c.getInt(7) == 1, c.getInt(8) == 1, c.getInt(6) == 1, c.getInt(5), c.getInt(13), c.getInt(4),
                        c.getInt(9), c.getLong(10), c.getLong(11), c.getLong(12), c.getInt(14))
            }
}
