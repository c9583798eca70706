/*
 * Stores picture-book records in a greenDAO table reached through the session that
 * GreenDaoOperator opens, keyed by resource id. put turns a record into an entity and inserts or
 * replaces it, get looks up one row by id and converts it back, and the remove and clear calls
 * delete rows by key or delete all of them.
 */
package com.ximalaya.ting.kid.data.internal.record.manager.impl.local

import android.content.Context
import com.ximalaya.ting.kid.data.database.greendao.PictureBookRecordEntityDao
import com.ximalaya.ting.kid.data.database.model.PictureBookRecordEntity
import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.account.Account
import com.ximalaya.ting.kid.domain.model.account.Child
import com.ximalaya.ting.kid.domain.model.record.PictureBookRecord
import com.ximalaya.ting.kid.domain.model.record.Record

class LocalPictureBookOperator(context: Context, account: Account?, child: Child?) :
        GreenDaoOperator(context, account, child) {

    private val pictureBookRecordEntityDao = daoSession.pictureBookRecordEntityDao

    /**
     * Only PictureBookRecord instances are accepted here, and an existing row with the same key is
     * replaced rather than duplicated.
     */
    override fun put(record: Record) {
        pictureBookRecordEntityDao.insertOrReplace(
                PictureBookRecordEntity.from(record as PictureBookRecord)
        )
    }

    /**
     * unique() yields null when no row has this id, so get returns null for an unknown resource.
     */
    override fun get(resId: ResId): Record? {
        return pictureBookRecordEntityDao.queryBuilder()
                .where(PictureBookRecordEntityDao.Properties.Id.eq(resId.id))
                .build().unique()?.convert()
    }

    override fun remove(resId: ResId) {
        pictureBookRecordEntityDao.deleteByKey(resId.id)
    }

    /**
     * All the given keys are deleted within one transaction.
     */
    override fun remove(resIds: List<ResId>) {
        pictureBookRecordEntityDao.deleteByKeyInTx(resIds.map { it.id })
    }

    override fun clear() {
        pictureBookRecordEntityDao.deleteAll()
    }

}
