/*
 * A contract that subclasses implement over a concrete store; records go in whole and are looked
 * up and removed by ResId.
 */
package com.ximalaya.ting.kid.data.internal.record.manager

import android.content.Context
import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.account.Account
import com.ximalaya.ting.kid.domain.model.account.Child
import com.ximalaya.ting.kid.domain.model.record.Record

/**
 * A local store of one kind of [Record], for one account and child.
 */
abstract class LocalOperator(context: Context, account: Account?, child: Child?) {

    abstract fun release()

    abstract fun put(record: Record)

    abstract fun get(resId: ResId): Record?

    abstract fun remove(resId: ResId)

    /**
     * Removes every record whose ResId is in the list in one call.
     */
    abstract fun remove(resIds: List<ResId>)

    abstract fun clear()
}
