/*
 * Converts between a domain PictureBookRecord and its stored row, with the book's resource id as
 * the row id, so each book has at most one record.
 */
package com.ximalaya.ting.kid.data.database.model;

import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.record.PictureBookRecord;
import com.ximalaya.ting.kid.domain.model.record.Record;

/**
 * A picture book's reading record as stored: keyed by the book's id.
 */
public class PictureBookRecordEntity {

    private Long id;
    private int page;
    private long timestamp;

    public PictureBookRecordEntity(Long id, int page, long timestamp) {
        this.id = id;
        this.page = page;
        this.timestamp = timestamp;
    }

    public static PictureBookRecordEntity from(PictureBookRecord record) {
        // For example, a record for ResId(42) at page 3 becomes a row with id 42, page 3 and the
        // same timestamp.
        return new PictureBookRecordEntity(record.getResId().getId(), record.getPage(), record.getTimestamp());
    }

    public Record convert() {
        // id must be set, because a null Long cannot unbox to ResId's long.
        return new PictureBookRecord(new ResId(id), page, timestamp);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
