/*
 * Abstract serializable base that fixes, at construction, which resource a record concerns and its
 * timestamp. Subclasses call the protected constructor and add their own detail, as
 * PictureBookRecord adds a page.
 */
package com.ximalaya.ting.kid.domain.model.record;

import com.ximalaya.ting.kid.domain.model.ResId;

import java.io.Serializable;

/**
 * What the user did with a resource, and when.
 */
public abstract class Record implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ResId resId;
    private final long timestamp;

    protected Record(ResId resId, long timestamp) {
        this.resId = resId;
        this.timestamp = timestamp;
    }

    public ResId getResId() {
        return resId;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
