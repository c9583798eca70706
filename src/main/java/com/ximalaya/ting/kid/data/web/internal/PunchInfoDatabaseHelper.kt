/*
 * Creates the punch_info table once, when the database file is first opened; its columns mirror
 * PunchInfoWrapper's fields.
 */
package com.ximalaya.ting.kid.data.web.internal

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The punch-in store behind [PunchInfoProvider]: table `punch_info`, one row per user and entry.
 */
class PunchInfoDatabaseHelper(context: Context) : SQLiteOpenHelper(context, "punch_info.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // The key (user_id, entry_id) allows one row per user and entry; booleans are stored as
        // INTEGER, since SQLite has no boolean type.
        db.execSQL("CREATE TABLE punch_info (entry_id INTEGER, user_id INTEGER, cover_path TEXT, " +
                "activityStatus INTEGER, cashOutState INTEGER, duration_ INTEGER, hasConditionReached INTEGER, " +
                "hasJoin INTEGER, hasPunched INTEGER, threshold INTEGER, ts_ INTEGER, ts_start INTEGER, " +
                "ts_end INTEGER, userProcessStatus INTEGER, album_type INTEGER, PRIMARY KEY (user_id, entry_id))")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}
