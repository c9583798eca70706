/*
 * Mutable, serializable search hit for one record, with its album, track and course ids and two
 * flags, filled through setters and read through getters. Equality and hashing use six fields:
 * recordId, recordTitle, recordDuration, albumId, albumTitle and trackId. As a result,
 * hasRichIntro, isClass and courseId never affect whether two hits match.
 */
package com.ximalaya.ting.kid.domain.model.search;

import java.io.Serializable;

public class SearchTrack implements Serializable {
    
    private static final long serialVersionUID = 1L;

    private long recordId;

    private String recordTitle;

    private long recordDuration;

    private long albumId;

    private String albumTitle;

    private long trackId;

    private int hasRichIntro;

    private boolean isClass;

    private long courseId;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SearchTrack that = (SearchTrack) o;

        if (recordId != that.recordId) return false;
        if (recordDuration != that.recordDuration) return false;
        if (albumId != that.albumId) return false;
        if (trackId != that.trackId) return false;
        // Two null titles count as equal, and a null title never equals a non-null one; albumTitle
        // below follows the same rule.
        if (recordTitle != null ? !recordTitle.equals(that.recordTitle) : that.recordTitle != null)
            return false;
        return albumTitle != null ? albumTitle.equals(that.albumTitle) : that.albumTitle == null;

    }

    @Override
    public int hashCode() {
        // Built from the same six fields as equals, each long folded by XOR of its halves and a
        // null title counting as 0, so equal objects always hash alike.
        int result = (int) (recordId ^ (recordId >>> 32));
        result = 31 * result + (recordTitle != null ? recordTitle.hashCode() : 0);
        result = 31 * result + (int) (recordDuration ^ (recordDuration >>> 32));
        result = 31 * result + (int) (albumId ^ (albumId >>> 32));
        result = 31 * result + (albumTitle != null ? albumTitle.hashCode() : 0);
        result = 31 * result + (int) (trackId ^ (trackId >>> 32));
        return result;
    }

    /**
     * The flag is stored as an int; only 1 means true, so 0, 2 or -1 all give false.
     */
    public boolean hasRichIntro() {
        return hasRichIntro == 1;
    }

    /**
     * Setters of fields used by equals and hashCode must not run while the object is a key in a
     * hashed collection.
     */
    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public void setRecordTitle(String recordTitle) {
        this.recordTitle = recordTitle;
    }

    public void setRecordDuration(long recordDuration) {
        this.recordDuration = recordDuration;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    public long getRecordId() {
        return recordId;
    }

    public String getRecordTitle() {
        return recordTitle;
    }

    public long getRecordDuration() {
        return recordDuration;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public long getTrackId() {
        return trackId;
    }

    public void setHasRichIntro(int hasRichIntro) {
        this.hasRichIntro = hasRichIntro;
    }

    public boolean isClass() {
        return isClass;
    }

    public void setClass(boolean aClass) {
        isClass = aClass;
    }

    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }
}
