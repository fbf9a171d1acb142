/*
 * Holds the discovery header: a list of banner items plus three playlist headers for the hot, new
 * and weekly top lists. Each is read and replaced through plain getters and setters. SlideShowVO
 * is a banner item whose extraData is read according to its type.
 */
package com.project.gugu.music.service.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Discovery's header data: the banner items and the three featured playlists.
 */
public class OtherPlaylistModel {
    /**
     * Starts as an empty list, so a reader gets an empty banner list rather than null until a
     * setter replaces it. setSlideshowVOs can still store null.
     */
    private List<SlideShowVO> slideshowVOs = new ArrayList<>();
    /**
     * The three playlist headers start null and stay null until their setters run.
     */
    private YYPlaylistInfo hotSongList;
    private YYPlaylistInfo newSongList;
    private YYPlaylistInfo weekTopList;

    public List<SlideShowVO> getSlideshowVOs() {
        return slideshowVOs;
    }

    public void setSlideshowVOs(List<SlideShowVO> slideshowVOs) {
        this.slideshowVOs = slideshowVOs;
    }

    public YYPlaylistInfo getHotSongList() {
        return hotSongList;
    }

    public void setHotSongList(YYPlaylistInfo hotSongList) {
        this.hotSongList = hotSongList;
    }

    public YYPlaylistInfo getNewSongList() {
        return newSongList;
    }

    public void setNewSongList(YYPlaylistInfo newSongList) {
        this.newSongList = newSongList;
    }

    public YYPlaylistInfo getWeekTopList() {
        return weekTopList;
    }

    public void setWeekTopList(YYPlaylistInfo weekTopList) {
        this.weekTopList = weekTopList;
    }

    /**
     * One banner item. type: 0 song (extraData = video id), 1 playlist (extraData = playlist id),
     * 2 ad, 3 notice (extraData = a web address).
     */
    public static class SlideShowVO {
        /**
         * Every SlideShowVO field is set once in the constructor and has no setter, so an item
         * cannot change after it is built.
         */
        private int type;
        private String imgUrl;
        private String title;
        private String extraData;

        public SlideShowVO(int type, String imgUrl, String title, String extraData) {
            this.type = type;
            this.imgUrl = imgUrl;
            this.title = title;
            this.extraData = extraData;
        }

        public int getType() {
            return type;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getExtraData() {
            return extraData;
        }
    }
}
