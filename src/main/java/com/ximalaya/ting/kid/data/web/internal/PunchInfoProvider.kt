/*
 * A ContentProvider over the local punch_info SQLite table under the authority
 * com.ximalaya.ting.kid.punch. insert replaces a row but skips rows without a cover path. query
 * returns either one row for a user and entry, or a user's rows that reached the condition but are
 * not yet punched. update on the fix path resets daily progress and moves activity status by the
 * clock, and delete on the clear path drops rows older than local midnight. Writes schedule one
 * debounced change notification on the notification URI, and the database and resolver used by
 * every call come from onCreate.
 */
package com.ximalaya.ting.kid.data.web.internal

import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.text.format.DateUtils
import com.ximalaya.ting.kid.baseutils.Logger
import java.util.TimeZone

class PunchInfoProvider : ContentProvider() {

    companion object {
        private val TAG = PunchInfoProvider::class.java.simpleName

        private val CLEAR_OUTDATED_PUNCH_INFO_URI: Uri = Uri.parse("content://com.ximalaya.ting.kid.punch/clear_outdated_punch_info")
        private val NOTIFICATION_URI: Uri = Uri.parse("content://com.ximalaya.ting.kid.punch/notification")
        private val FIX_TEMP_PUNCH_INFO_URI: Uri = Uri.parse("content://com.ximalaya.ting.kid.punch/fix_temp_punch_info")

        fun getFixTempPunchInfoUri(): Uri = FIX_TEMP_PUNCH_INFO_URI

        /**
         * Builds the URI that query matches as code 2 and that insert returns; getUserId and
         * getEntryId read the ids back. For example, user 7 and entry 42 give
         * punch_info?user_id=7&entry_id=42.
         */
        fun buildPunchInfoUri(userId: Long, entryId: Long): Uri {
            return Uri.parse("content://com.ximalaya.ting.kid.punch/punch_info?user_id=$userId&entry_id=$entryId")
        }

    }

    /**
     * Set only in onCreate when a context is present; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var db: SQLiteDatabase
    private lateinit var contentResolver: ContentResolver

    override fun onCreate(): Boolean {
        context?.let { ctx ->
            db = PunchInfoDatabaseHelper(ctx).writableDatabase
            contentResolver = ctx.contentResolver
        }
        return true
    }

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Notifies the notification URI rather than the URI that was written, so observers of
     * NOTIFICATION_URI see changes from every write path.
     */
    private val notifyRunnable = Runnable { contentResolver.notifyChange(NOTIFICATION_URI, null) }
    /**
     * query reads codes 2 and 3, update reads code 4 and delete reads code 1; no method handles
     * 99999, so that URI falls through to each method's default result.
     */
    private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
        addURI("com.ximalaya.ting.kid.punch", "notification", 99999)
        addURI("com.ximalaya.ting.kid.punch", "clear_outdated_punch_info", 1)
        addURI("com.ximalaya.ting.kid.punch", "punch_info", 2)
        addURI("com.ximalaya.ting.kid.punch", "condition_reached_items", 3)
        addURI("com.ximalaya.ting.kid.punch", "fix_temp_punch_info", 4)
    }

    /**
     * Each call cancels any pending notification and reposts it 1000 ms later. A burst of writes
     * within a second therefore produces one notifyChange, a second after the last write.
     */
    private fun scheduleNotify() {
        handler.removeCallbacks(notifyRunnable)
        handler.postDelayed(notifyRunnable, 1000)
    }

    /**
     * The uri argument is only logged. The method returns null when values are null, the cover
     * path is null or empty, or replace returns -1.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        Logger.log(TAG, "insert: $uri, $values")
        values?.let {
            val coverPath = values.getAsString("cover_path")
            if (TextUtils.isEmpty(coverPath)) {
                return null
            }
            // replace runs INSERT OR REPLACE, so a row that conflicts on a unique or primary key
            // is overwritten instead of failing.
            val result = db.replace("punch_info", null, values)
            return if (result > 0) {
                scheduleNotify()
                val userId = values.getAsLong("user_id")
                val entryId = values.getAsLong("entry_id")
                buildPunchInfoUri(userId, entryId)
            } else {
                null
            }
        }
        return null
    }

    /**
     * Only codes 2 and 3 return a cursor; other URIs and any thrown exception yield null. The
     * caller's projection, selection and sort order are ignored.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        Logger.log(TAG, "query: $uri")
        try {
            when(uriMatcher.match(uri)) {
                // punch_info
                2 -> {
                    Logger.log(TAG, "query punch info...")
                    val entryId = getEntryId(uri)
                    val uid = getUserId(uri)
                    return db.query("punch_info",
                            null, "user_id=? and entry_id=?", arrayOf(uid, entryId),
                            null, null, null)
                }
                // condition_reached_items
                3 -> {
                    Logger.log(TAG, "query punch info condition...")
                    val uid = getUserId(uri)
                    // Picks the user's rows with hasPunched 0, hasConditionReached 1,
                    // userProcessStatus 1 and hasJoin 1, newest ts_ first.
                    return db.query("punch_info",
                            null, "user_id=? and hasPunched=? " +
                                    "and hasConditionReached=? and userProcessStatus=? and hasJoin=?",
                            arrayOf(uid, "0", "1", "1", "1"),
                            null, null, "ts_ desc")
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return null
    }

    private fun getEntryId(uri: Uri): String? = uri.getQueryParameter("entry_id")

    private fun getUserId(uri: Uri): String? = uri.getQueryParameter("user_id")

    /**
     * Returns 0 in every case, so the count does not reflect the rows changed.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        Logger.log(TAG, "update: $uri")
        when(uriMatcher.match(uri)) {
            // fix_temp_punch_info
            4 -> {
                Logger.log(TAG, "fix temp punch info...")
                // One timestamp serves all three statements, so they compare against the same
                // instant.
                val now = System.currentTimeMillis()
                val resetValues = ContentValues()
                resetValues.put("hasPunched", 0)
                resetValues.put("duration_", 0)
                resetValues.put("hasConditionReached", 0)
                resetValues.put("ts_", now)
                // Clears progress on every row with a positive entry id and stamps ts_ with now,
                // so these rows pass the same-day check in PunchInfoService.
                db.update("punch_info", resetValues,
                        "entry_id>?", arrayOf("0"))

                val startedValues = ContentValues()
                startedValues.put("activityStatus", 1)
                // Rows still at 0 whose ts_start..ts_end window strictly contains now are set to
                // 1.
                db.update("punch_info", startedValues,
                        "activityStatus=? and ts_start<? and ts_end>?",
                        arrayOf("0", now.toString(), now.toString()))

                val endedValues = ContentValues()
                endedValues.put("activityStatus", -1)
                // Rows still at 0 whose ts_end is already past are set to -1. Rows set to 1 above
                // no longer match, and a row with ts_end exactly equal to now matches neither
                // statement.
                db.update("punch_info", endedValues,
                        "activityStatus=? and ts_end<?",
                        arrayOf("0", now.toString()))
                scheduleNotify()
            }
        }
        return 0
    }

    /**
     * Only code 1 deletes anything; other URIs return 0 but still schedule a notification.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        Logger.log(TAG, "delete: $uri")
        var count = 0
        when(uriMatcher.match(uri)) {
            // clear_outdated_punch_info
            1 -> {
                Logger.log(TAG, "clear outdated punch info...")
                val now = System.currentTimeMillis()
                // Shifts by the zone offset, floors to whole days, and shifts back: midnight is the
                // epoch time of local midnight. Rows whose ts_ is below that are deleted.
                val localTime = now + TimeZone.getDefault().getOffset(now)
                val midnight = localTime / DateUtils.DAY_IN_MILLIS * DateUtils.DAY_IN_MILLIS - TimeZone.getDefault().getOffset(now)
                // For example, in UTC+8 with now = 90,000,000 ms, localTime is 118,800,000, which
                // floors to 86,400,000; subtracting 28,800,000 gives 57,600,000, local 00:00 of
                // the same day.
                count = db.delete("punch_info",
                        "ts_<?", arrayOf(midnight.toString()))
                Logger.log(TAG, "delete $count items.")
            }
        }
        scheduleNotify()
        return count
    }

    /**
     * No MIME type is reported for any URI.
     */
    override fun getType(uri: Uri): String? {
        return null
    }
}
