/*
 * Callbacks for download changes: single and batch additions and removals of DownloadTrack
 * entries, single additions and removals of Track entries, and batch Track updates.
 */
package com.ximalaya.ting.kid.domain.service.listener;

import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.domain.model.track.Track;

import java.util.List;

/**
 * 下载状态变化
 *
 */
public interface DownloadListener {

    void onDownloadAdded(DownloadTrack downloadTrack);

    void onTrackAdded(Track track);

    void onDownloadsAdded(List<DownloadTrack> tracks);

    void onDownloadRemoved(DownloadTrack downloadTrack);

    void onTrackRemoved(Track track);

    void onDownloadsRemoved(List<DownloadTrack> downloadTracks);

    void onTracksUpdated(List<Track> tracks);
}
