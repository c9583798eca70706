/*
 * Names a playlist of scene tracks and records by id which scene and sub-scene it belongs to; all
 * fields are fixed at construction.
 */
package com.ximalaya.ting.kid.domain.model.scene;

import com.ximalaya.ting.kid.domain.model.common.Name;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScenePlaylist extends Name{

    public final List<SceneTrack> tracks;

    public final long sceneId;

    public final long subSceneId;

    public ScenePlaylist(long id, String name, List<SceneTrack> tracks, long sceneId, long subSceneId){
        super(id,name);
        // A null track list is stored as an empty one; either way the list is wrapped read-only
        // over the caller's list.
        this.tracks = Collections.unmodifiableList(tracks == null ? new ArrayList<SceneTrack>() : tracks);
        this.sceneId = sceneId;
        this.subSceneId = subSceneId;
    }

    @Override
    public String toString() {
        return "ScenePlaylist{" +
                "sceneId=" + sceneId +
                ", subSceneId=" + subSceneId +
                ", name='" + name + '\'' +
                ", id=" + id +
                '}';
    }
}
