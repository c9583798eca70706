/*
 * Serializable pairing of a numeric id with a name, both set once in the constructor and readable
 * as public final fields or through the getters.
 */
package com.ximalaya.ting.kid.domain.model.common;

import java.io.Serializable;

/**
 * An id with a display name: the base of the named domain models (age groups, scenes, playlists).
 */
public class Name implements Serializable {

    private static final long serialVersionUID = 1L;

    public final long id;
    public final String name;

    public Name(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Hashes on the id only, so that subclasses whose equals compares ids stay consistent.
     */
    @Override
    public int hashCode() {
        // XORs the upper 32 bits of the id into the lower 32. For id 2^32 + 5, the upper word 1 is
        // XORed with the lower word 5, and the int result is 4.
        return (int) (id ^ (id >>> 32));
    }
}
