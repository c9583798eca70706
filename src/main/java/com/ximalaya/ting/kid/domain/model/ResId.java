/*
 * An immutable, serializable key whose equality and hash depend only on id, so it works as a map
 * key.
 */
package com.ximalaya.ting.kid.domain.model;

import java.io.Serializable;

/**
 * Identifies a resource (a picture book, an album, a track) by its id.
 */
public class ResId implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long id;

    public ResId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResId && ((ResId) o).id == id;
    }

    @Override
    public int hashCode() {
        // The same fold as Long.hashCode: id 5 hashes to 5.
        return (int) (id ^ (id >>> 32));
    }
}
