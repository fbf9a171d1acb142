package com.project.gugu.music.service.entity;

import java.util.List;

/**
 * A page of the video site's playlist items (its data API "playlistItems" reply): the items and
 * the token of the next page (null on the last one).
 */
public class NormalPlaylistModel {
    private String nextPageToken;
    private List<Item> items;

    public String getNextPageToken() {
        return nextPageToken;
    }

    public List<Item> getItems() {
        return items;
    }

    public static class Item {
        private Snippet snippet;

        public Snippet getSnippet() {
            return snippet;
        }
    }

    public static class Snippet {
        private String title;
        private String channelTitle;
        private ResourceId resourceId;

        public String getTitle() {
            return title;
        }

        public String getChannelTitle() {
            return channelTitle;
        }

        public String getVideoId() {
            return resourceId == null ? null : resourceId.videoId;
        }
    }

    private static class ResourceId {
        private String videoId;
    }
}
