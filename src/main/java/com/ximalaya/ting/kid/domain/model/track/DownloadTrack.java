/*
 * Serializable type whose only declaration is its serialVersionUID.
 */
package com.ximalaya.ting.kid.domain.model.track;

import java.io.Serializable;

/**
 * A track kept for offline play.
 */
public class DownloadTrack implements Serializable {

    private static final long serialVersionUID = 1L;
}
