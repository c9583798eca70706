/*
 * Fetches punch info for albums from the server, merges it with today's local row from
 * PunchInfoProvider and writes the result back through the content resolver. It keeps the latest
 * result per album in memory. requestPunchInfo is the blocking entry point. When the date changes,
 * a background HandlerThread first has the provider reset its rows and then requests every
 * remembered album again after a random delay. Local rows count only when their ts_ falls on the
 * same local day as now, and column indices found on the first cursor read are reused afterwards.
 */
package com.ximalaya.ting.kid.data.web.internal

import android.content.BroadcastReceiver
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.os.Handler
import android.os.HandlerThread
import android.text.format.DateUtils
import com.ximalaya.ting.kid.baseutils.Logger
import com.ximalaya.ting.kid.data.web.AccountHolder
import com.ximalaya.ting.kid.data.web.internal.http.RequestClient
import com.ximalaya.ting.kid.data.web.internal.wrapper.PunchInfoWrapper
import com.ximalaya.ting.kid.domain.model.userdata.PunchInfo
import java.util.Random
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap

class PunchInfoService(context: Context, private val urlBuilder: UrlBuilder) {

    private companion object {

        private val TAG = PunchInfoService::class.java.simpleName

    }

    private lateinit var accountHolder: AccountHolder
    private lateinit var apiClient: RequestClient

    /**
     * Each index is -1 until cacheColumnIndices fills it from the first cursor; later cursors
     * reuse these values, which assumes the same column layout each time.
     */
    private var entryIdIndex = -1
    private var userIdIndex = -1
    private var activityStatusIndex = -1
    private var hasJoinIndex = -1
    private var hasPunchedIndex = -1
    private var hasConditionReachedIndex = -1
    private var durationIndex = -1
    private var userProcessStatusIndex = -1
    private var cashOutStateIndex = -1
    private var thresholdIndex = -1
    private var tsIndex = -1
    private var tsStartIndex = -1
    private var tsEndIndex = -1
    private var coverPathIndex = -1
    private var albumTypeIndex = -1

    /**
     * Runs on its own HandlerThread started in init, so the provider reset and the refreshes stay
     * off the main thread.
     */
    private lateinit var handler: Handler
    private lateinit var refreshRunnable: Runnable
    private val contentResolver: ContentResolver = context.contentResolver

    /**
     * Albums that have had a successful request. It is a concurrent set, so the refresh loop can
     * iterate it while requests add to it.
     */
    private lateinit var albumIds: MutableSet<Long>
    // The last fetched info of each album, replaced as a whole so the receivers read a stable list.
    @Volatile
    private var punchInfos: List<PunchInfo> = emptyList()

    init {
        accountHolder = AccountHolder.getInstance()
        apiClient = RequestClient.getInstance()
        handler = Handler(HandlerThread(TAG).apply { start() }.looper)
        albumIds = ConcurrentHashMap.newKeySet()
        refreshRunnable = Runnable { albumIds.forEach { requestPunchInfo(it) } }
        // Registered with the given context; each date change triggers the reset and refresh in
        // DateChangedReceiver.
        context.registerReceiver(DateChangedReceiver(), IntentFilter(Intent.ACTION_DATE_CHANGED))
    }

    /**
     * Gives 0 when no account is present; local reads and writes treat an id of 0 or less as no
     * user and skip.
     */
    private fun getCurrentUid(): Long {
        return accountHolder.getCurrentAccount()?.id ?: 0
    }

    /**
     * Returns null for no user, no cursor, no row, a row not from today, or any exception; in
     * those cases the caller saves the remote result unchanged.
     */
    private fun queryLocalPunchInfo(albumId: Long, userId: Long): PunchInfo? {
        return if (userId <= 0) {
            null
        } else try {
            var punchInfo: PunchInfo? = null
            val cursor = contentResolver.query(PunchInfoProvider.buildPunchInfoUri(userId, albumId), null, null, null, null)
            if (cursor != null) {
                punchInfo = if (cursor.moveToFirst()) readPunchInfo(cursor).apply { Logger.log(TAG, "get local punch info: $this") } else null
                cursor.close()
                // A missing row counts as ts 0, which never falls on the same day as now, so
                // punchInfo stays null.
                if (isSameDay(punchInfo?.ts ?: 0L, System.currentTimeMillis())) {
                    Logger.log(TAG, "check local punch info: success!")
                } else {
                    Logger.log(TAG, "check local punch info: failure!")
                    punchInfo = null
                }
            }
            punchInfo
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Flags are stored as integers, and only 1 reads as true.
     */
    private fun readPunchInfo(cursor: Cursor): PunchInfo {
        cacheColumnIndices(cursor)
        return PunchInfo(
                cursor.getLong(entryIdIndex),
                cursor.getLong(userIdIndex),
                cursor.getString(coverPathIndex),
                cursor.getInt(activityStatusIndex),
                cursor.getInt(hasJoinIndex) == 1,
                cursor.getInt(hasPunchedIndex) == 1,
                cursor.getInt(hasConditionReachedIndex) == 1,
                cursor.getInt(durationIndex),
                cursor.getInt(userProcessStatusIndex),
                cursor.getInt(cashOutStateIndex),
                cursor.getInt(thresholdIndex),
                cursor.getLong(tsIndex),
                cursor.getLong(tsStartIndex),
                cursor.getLong(tsEndIndex),
                cursor.getInt(albumTypeIndex)
        )
    }

    /**
     * Both conditions must hold. In UTC+8, 00:30 and 23:30 of one local date are 23 h apart and
     * share a day number, so they match; 23:30 and 00:30 of the next date are 1 h apart but differ
     * in day number.
     */
    private fun isSameDay(one: Long, other: Long): Boolean {
        return Math.abs(one - other) < DateUtils.DAY_IN_MILLIS && toLocalDay(one) == toLocalDay(other)
    }

    /**
     * Adding the zone offset turns UTC millis into local millis before the floor division. For
     * example, in UTC+8, 57,600,000 ms plus 28,800,000 is 86,400,000, which is day 1.
     */
    private fun toLocalDay(time: Long): Long {
        val offset = TimeZone.getDefault().getOffset(time)
        return (time + offset) / DateUtils.DAY_IN_MILLIS
    }

    /**
     * The lookups run once, guarded by entryIdIndex; a column missing from that cursor leaves its
     * index at -1.
     */
    private fun cacheColumnIndices(cursor: Cursor) {
        if (entryIdIndex < 0) {
            entryIdIndex = cursor.getColumnIndex("entry_id")
            userIdIndex = cursor.getColumnIndex("user_id")
            activityStatusIndex = cursor.getColumnIndex("activityStatus")
            cashOutStateIndex = cursor.getColumnIndex("cashOutState")
            durationIndex = cursor.getColumnIndex("duration_")
            hasConditionReachedIndex = cursor.getColumnIndex("hasConditionReached")
            hasJoinIndex = cursor.getColumnIndex("hasJoin")
            hasPunchedIndex = cursor.getColumnIndex("hasPunched")
            thresholdIndex = cursor.getColumnIndex("threshold")
            tsIndex = cursor.getColumnIndex("ts_")
            userProcessStatusIndex = cursor.getColumnIndex("userProcessStatus")
            coverPathIndex = cursor.getColumnIndex("cover_path")
            tsStartIndex = cursor.getColumnIndex("ts_start")
            tsEndIndex = cursor.getColumnIndex("ts_end")
            albumTypeIndex = cursor.getColumnIndex("album_type")
        }
    }

    /**
     * On success the remote result is merged into today's local copy if there is one, stored, and
     * its album id and info remembered. On any failure a bare PunchInfo for the album and current
     * user is returned; it is neither stored nor remembered. Blocking: call it off the main thread.
     */
    fun requestPunchInfo(albumId: Long): PunchInfo {
        Logger.log(TAG, "query from remote: $albumId")
        // albumId is the only parameter sent to getPunchInfoUrl.
        val params = mapOf("albumId" to albumId)
        return try {
            val response = apiClient.request(urlBuilder.getPunchInfoUrl(), params)
            val result = object : ResponseParser.WrapperParser<PunchInfo, PunchInfoWrapper>(response) {
                override fun convert(wrapper: PunchInfoWrapper): PunchInfo {
                    return wrapper.toPunchInfo(getCurrentUid())
                }
            }.parse()
            // The local row is read after the remote call returns, and merge is applied to it with
            // the remote result as argument.
            val local = queryLocalPunchInfo(albumId, getCurrentUid())
            val punchInfo = local?.merge(result) ?: result
            // savePunchInfo skips users with an id of 0 or less, but the result is still
            // remembered and returned.
            savePunchInfo(punchInfo)
            albumIds.add(albumId)
            // The list is rebuilt under the lock so that concurrent requests for different albums
            // keep each other's entries. Dropping the album's old entry before appending keeps at
            // most one entry per album.
            synchronized(this) { punchInfos = punchInfos.filter { it.entryId != albumId } + punchInfo }
            punchInfo
        } catch (e: Throwable) {
            e.printStackTrace()
            PunchInfo(albumId, getCurrentUid())
        }
    }

    private fun savePunchInfo(punchInfo: PunchInfo) {
        if (punchInfo.userId <= 0) {
            return
        }
        Logger.log(TAG, "update punchInfo: $punchInfo")
        // The URI carries the current uid while the row carries punchInfo.userId; the provider
        // only logs the URI and builds its returned URI from the values.
        val uri = PunchInfoProvider.buildPunchInfoUri(getCurrentUid(), punchInfo.entryId)
        val values = ContentValues().apply {
            put("entry_id", punchInfo.entryId)
            put("user_id", punchInfo.userId)
            put("cover_path", punchInfo.coverPath)
            put("activityStatus", punchInfo.activityStatus)
            put("cashOutState", punchInfo.cashOutState)
            put("duration_", punchInfo.duration)
            put("hasConditionReached", if (punchInfo.hasConditionReached) 1 else 0)
            put("hasJoin", if (punchInfo.hasJoin) 1 else 0)
            put("hasPunched", if (punchInfo.hasPunched) 1 else 0)
            put("threshold", punchInfo.threshold)
            put("ts_", punchInfo.ts)
            put("ts_start", punchInfo.tsStart)
            put("ts_end", punchInfo.tsEnd)
            put("userProcessStatus", punchInfo.userProcessStatus)
            put("album_type", punchInfo.albumType)
        }

        // The provider drops the row when the cover path is empty, so such infos are never stored
        // locally.
        contentResolver.insert(uri, values)
    }

    inner class DateChangedReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The reset is posted first on the handler thread. The refresh follows on the same
            // thread 5,000 to 64,999 ms later, so it reads the rows after the reset.
            handler.post {
                try {
                    contentResolver
                            .update(PunchInfoProvider.getFixTempPunchInfoUri(), ContentValues(), null, null)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
            handler.postDelayed(refreshRunnable, 5000L + Random().nextInt(60000))
        }

    }

    private val contentAuthReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            handler.post {
                punchInfos.forEach { punchInfo -> requestPunchInfo(punchInfo.entryId) }
            }
        }

    }

    private val punchStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            handler.post {
                punchInfos.forEach { punchInfo -> requestPunchInfo(punchInfo.entryId) }
            }
        }

    }
}
