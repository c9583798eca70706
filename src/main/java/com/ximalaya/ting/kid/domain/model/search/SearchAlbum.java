/*
 * Mutable search hit filled field by field through setters; no getters are declared here. Two hits
 * count as equal when their albumId and trackId match, whatever the other fields hold.
 */
package com.ximalaya.ting.kid.domain.model.search;

public class SearchAlbum{

    private long albumId;

    private long trackId;

    private String title;

    private int trackCount;

    private String coverUrl;

    private String intro;

    private int playCount;

    private int score;

    private int sortOrder;

    private int type;

    private int level;

    private boolean vip;

    private String author;

    private int status;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class check means an instance of a subclass never equals a plain SearchAlbum.
        if (o == null || getClass() != o.getClass()) return false;

        SearchAlbum that = (SearchAlbum) o;

        if (albumId != that.albumId) return false;
        return trackId == that.trackId;

    }

    @Override
    public int hashCode() {
        // Folds each long into an int by XOR of its upper and lower halves, then combines them as
        // 31 * first + second; for albumId 1 and trackId 2 that gives 31 * 1 + 2 = 33.
        int result = (int) (albumId ^ (albumId >>> 32));
        result = 31 * result + (int) (trackId ^ (trackId >>> 32));
        return result;
    }

    /**
     * Changing albumId or trackId changes equals and hashCode, so neither this nor setTrackId
     * should be called while the object sits in a hash-based set or map.
     */
    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrackCount(int trackCount) {
        this.trackCount = trackCount;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
