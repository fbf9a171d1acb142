package com.project.gugu.music.service.entity;

import java.util.List;

/**
 * The top charts: one playlist header per chart.
 */
public class RankModel {
    private List<YYPlaylistInfo> ranks;

    public List<YYPlaylistInfo> getRanks() {
        return ranks;
    }
}
