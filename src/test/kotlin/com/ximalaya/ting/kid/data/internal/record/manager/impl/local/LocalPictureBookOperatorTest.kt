/*
 * Checks the local store of picture-book reading records. Each book id holds one record, and a
 * later put replaces the earlier one. Records can be removed one at a time or in a batch, or
 * cleared. Records of different account and child pairs never mix, and each operator is released
 * when done.
 */
package com.ximalaya.ting.kid.data.internal.record.manager.impl.local

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.account.Account
import com.ximalaya.ting.kid.domain.model.account.Child
import com.ximalaya.ting.kid.domain.model.record.PictureBookRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocalPictureBookOperatorTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    private fun operator(accountId: Long, childId: Long) =
            LocalPictureBookOperator(context, Account().apply { id = accountId }, Child().setId(childId))

    /**
     * Gives the stored page for a book, or null when that book has no record.
     */
    private fun page(operator: LocalPictureBookOperator, book: Long) = (operator.get(ResId(book)) as PictureBookRecord?)?.page

    @Test
    fun putGetRemoveAndClear() {
        val records = operator(1, 1)
        records.put(PictureBookRecord(ResId(10), 3, 1000))
        records.put(PictureBookRecord(ResId(10), 5, 2000))
        records.put(PictureBookRecord(ResId(11), 1, 3000))
        records.put(PictureBookRecord(ResId(12), 2, 4000))
        records.put(PictureBookRecord(ResId(13), 4, 5000))
        val record = records.get(ResId(10)) as PictureBookRecord
        // The second put for book 10 replaced the first: page 5 and timestamp 2000 come back, not
        // page 3 and 1000.
        assertEquals(listOf(10L, 5L, 2000L), listOf(record.resId.id, record.page.toLong(), record.timestamp))

        records.remove(ResId(10))
        assertNull(records.get(ResId(10)))
        records.remove(listOf(ResId(11), ResId(12)))
        // The batch remove drops only 11 and 12; book 13 keeps its page 4.
        assertEquals(listOf(null, null, 4), listOf(11L, 12L, 13L).map { page(records, it) })
        records.clear()
        assertNull(records.get(ResId(13)))
        records.release()
    }

    @Test
    fun recordsAreKeptApartPerAccountAndChild() {
        val mine = operator(1, 1)
        val sibling = operator(1, 2)
        val otherAccount = operator(2, 1)
        mine.put(PictureBookRecord(ResId(10), 3, 1000))
        sibling.put(PictureBookRecord(ResId(10), 7, 1000))
        // The child's put for book 10 does not overwrite the parent's record under the same
        // account. The other account sees no record at all.
        assertEquals(listOf(3, 7, null), listOf(mine, sibling, otherAccount).map { page(it, 10) })

        sibling.clear()
        // Clearing the sibling leaves the (1, 1) records. A new operator for that pair still reads
        // them, so records outlive the operator that wrote them.
        assertEquals(3, page(operator(1, 1), 10))
        listOf(mine, sibling, otherAccount).forEach { it.release() }
    }
}
