/*
 * Serializable type whose only declaration is its serialVersionUID.
 */
package com.ximalaya.ting.kid.domain.model.track;

import java.io.Serializable;

/**
 * A playable track.
 */
public class Track implements Serializable {

    private static final long serialVersionUID = 1L;
}
