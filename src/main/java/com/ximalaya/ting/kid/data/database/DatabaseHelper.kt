/*
 * Each pair of account and child gets its own SQLite file, which holds the picture book record
 * table and is used through a greenDAO session.
 */
package com.ximalaya.ting.kid.data.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.ximalaya.ting.kid.data.database.greendao.DaoSession
import com.ximalaya.ting.kid.data.database.greendao.PictureBookRecordEntityDao
import com.ximalaya.ting.kid.domain.model.account.Account
import com.ximalaya.ting.kid.domain.model.account.Child
import org.greenrobot.greendao.database.StandardDatabase

/**
 * The records database of one account and child (one file each; no account or child counts as 0).
 */
class DatabaseHelper private constructor(context: Context, name: String) : SQLiteOpenHelper(context, name, null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        PictureBookRecordEntityDao.createTable(StandardDatabase(db), false)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /**
     * Each call wraps the writable database in a new DaoSession; getting the writable database may
     * create the file and run onCreate.
     */
    fun openSession(): DaoSession = DaoSession(StandardDatabase(writableDatabase))

    companion object {
        // Every call builds a new helper; for example, account 7 with no child opens
        // "records_7_0.db".
        fun obtain(context: Context, account: Account?, child: Child?): DatabaseHelper =
                DatabaseHelper(context, "records_${account?.id ?: 0}_${child?.id ?: 0}.db")
    }
}
