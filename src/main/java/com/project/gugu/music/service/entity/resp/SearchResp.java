package com.project.gugu.music.service.entity.resp;

import com.project.gugu.music.service.entity.YYPlaylist;

import java.util.List;

/**
 * A page of songs found for a keyword; hasMore 1 means another page follows.
 */
public class SearchResp {
    private int hasMore;
    private List<YYPlaylist.SongsBean> songs;

    public int getHasMore() {
        return hasMore;
    }

    public List<YYPlaylist.SongsBean> getSongs() {
        return songs;
    }
}
