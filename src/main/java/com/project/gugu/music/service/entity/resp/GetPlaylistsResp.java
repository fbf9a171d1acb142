package com.project.gugu.music.service.entity.resp;

import com.project.gugu.music.service.entity.YYPlaylistInfo;

import java.util.List;

/**
 * A page of playlist headers; hasMore 1 means another page follows.
 */
public class GetPlaylistsResp {
    private int hasMore;
    private List<YYPlaylistInfo> song_lists;

    public int getHasMore() {
        return hasMore;
    }

    public List<YYPlaylistInfo> getSong_lists() {
        return song_lists;
    }
}
