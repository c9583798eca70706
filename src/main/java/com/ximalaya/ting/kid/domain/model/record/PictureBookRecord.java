/*
 * Adds the page number reached to a Record. The page is stored as given, while the resource id and
 * timestamp go to the base constructor.
 */
package com.ximalaya.ting.kid.domain.model.record;

import com.ximalaya.ting.kid.domain.model.ResId;

/**
 * How far a picture book was read: the page reached.
 */
public class PictureBookRecord extends Record {

    private static final long serialVersionUID = 1L;

    private final int page;

    public PictureBookRecord(ResId resId, int page, long timestamp) {
        super(resId, timestamp);
        this.page = page;
    }

    public int getPage() {
        return page;
    }
}
