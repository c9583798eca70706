/*
 * Collects one page of search results for a keyword: paging and count values, a finished flag, and
 * the album and track lists, each set through its own setter.
 */
package com.ximalaya.ting.kid.domain.model.search;

import java.util.List;

public class SearchResult {

    private String keyword;

    private int pageNum;

    private boolean hasMore;

    private int totalCount;

    private boolean finished;

    private List<SearchAlbum> albums;

    private List<SearchTrack> tracks;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show here; setTracks
     * does the same.
     */
    public void setAlbums(List<SearchAlbum> albums) {
        this.albums = albums;
    }

    public void setTracks(List<SearchTrack> tracks) {
        this.tracks = tracks;
    }
}
