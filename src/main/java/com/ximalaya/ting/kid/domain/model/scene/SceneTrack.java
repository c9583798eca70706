/*
 * Carries the values of one track in a scene, such as its ids, URLs, counts and flags, as public
 * final fields. Both the SceneTrack constructor and the builder's constructor are private, so
 * obtainBuilder followed by with* calls and build is the only way to make one. Nothing here checks
 * or converts the values; each arrives exactly as it was passed to the builder.
 */
package com.ximalaya.ting.kid.domain.model.scene;

public class SceneTrack {

    public final long trackId;
    public final long albumId;
    public final String title;
    public final String coverUrl;
    public final String playUrl;
    public final int duration;
    public final boolean vip;
    public final int sortOrder;
    public final int playCount;
    public final String description;
    public final long updateTime;
    public final String author;
    public final int type;
    public final int status;

    /**
     * Copies each builder field one to one; a field the builder never set arrives as the Java
     * default, which is 0, false or null.
     */
    private SceneTrack(SceneTrackBuilder builder){
        this.trackId = builder.trackId;
        this.albumId = builder.albumId;
        this.title = builder.title;
        this.coverUrl = builder.coverUrl;
        this.playUrl = builder.playUrl;
        this.duration = builder.duration;
        this.vip = builder.vip;
        this.sortOrder = builder.sortOrder;
        this.playCount = builder.playCount;
        this.description = builder.description;
        this.updateTime = builder.updateTime;
        this.author = builder.author;
        this.type = builder.type;
        this.status = builder.status;
    }

    /**
     * Each call returns a fresh builder, so values set for one track never leak into another.
     */
    public static SceneTrackBuilder obtainBuilder(){
        return new SceneTrackBuilder();
    }



    /**
     * Each with* method stores its argument unchecked and returns the same builder for chaining; a
     * later call for the same field overwrites the earlier value.
     */
    public static final class SceneTrackBuilder {
        private long trackId;
        private long albumId;
        private String title;
        private String coverUrl;
        private String playUrl;
        private int duration;
        private boolean vip;
        private int sortOrder;
        private int playCount;
        private String description;
        private long updateTime;
        private String author;
        private int type;
        private int status;

        private SceneTrackBuilder() {
        }

        public SceneTrackBuilder withTrackId(long trackId) {
            this.trackId = trackId;
            return this;
        }

        public SceneTrackBuilder withAlbumId(long albumId) {
            this.albumId = albumId;
            return this;
        }

        public SceneTrackBuilder withTitle(String title) {
            this.title = title;
            return this;
        }

        public SceneTrackBuilder withCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
            return this;
        }

        public SceneTrackBuilder withPlayUrl(String playUrl) {
            this.playUrl = playUrl;
            return this;
        }

        public SceneTrackBuilder withDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public SceneTrackBuilder withVip(boolean vip) {
            this.vip = vip;
            return this;
        }

        public SceneTrackBuilder withSortOrder(int sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }

        public SceneTrackBuilder withPlayCount(int playCount) {
            this.playCount = playCount;
            return this;
        }

        public SceneTrackBuilder withDescription(String description) {
            this.description = description;
            return this;
        }

        public SceneTrackBuilder withUpdateTime(long updateTime) {
            this.updateTime = updateTime;
            return this;
        }

        public SceneTrackBuilder withAuthor(String author) {
            this.author = author;
            return this;
        }

        public SceneTrackBuilder withType(int type) {
            this.type = type;
            return this;
        }

        public SceneTrackBuilder withStatus(int status) {
            this.status = status;
            return this;
        }

        /**
         * May be called more than once: each call makes a new SceneTrack from the builder's values
         * at that moment. Changing the builder afterwards does not alter tracks already built,
         * because every field is a primitive or a String.
         */
        public SceneTrack build() {
            return new SceneTrack(this);
        }
    }
}
