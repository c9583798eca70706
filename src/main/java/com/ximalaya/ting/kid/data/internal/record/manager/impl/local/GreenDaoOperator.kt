/*
 * Gives local record operators a greenDAO session bound to one account and child. The helper is
 * obtained and the session opened when the object is built, and release closes that helper.
 */
package com.ximalaya.ting.kid.data.internal.record.manager.impl.local

import android.content.Context
import com.ximalaya.ting.kid.data.database.DatabaseHelper
import com.ximalaya.ting.kid.data.database.greendao.DaoSession
import com.ximalaya.ting.kid.data.internal.record.manager.LocalOperator
import com.ximalaya.ting.kid.domain.model.account.Account
import com.ximalaya.ting.kid.domain.model.account.Child

abstract class GreenDaoOperator(context: Context, account: Account?, child: Child?) :
        LocalOperator(context, account, child) {

    private val databaseHelper: DatabaseHelper = DatabaseHelper.obtain(context, account, child)
    /**
     * Opened in the constructor.
     */
    protected val daoSession: DaoSession = databaseHelper.openSession()

    override fun release() {
        databaseHelper.close()
    }
}
