package com.project.gugu.music.service.entity;

import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.utils.YYConstants;

/**
 * A backend playlist's header. source: 0 backend playlist, 1 collected from the video site,
 * 2 audio playlist.
 */
public class YYPlaylistInfo {
    private String id;
    private String name;
    private String coverUrl;
    private String description;
    private int songNum;
    private long createTime;
    private int source;

    public YYPlaylistInfo(String name, String id, String coverUrl, int songNum, int source) {
        this.name = name;
        this.id = id;
        this.coverUrl = coverUrl;
        this.songNum = songNum;
        this.source = source;
    }

    /**
     * The header of a stored playlist, as sent back to the backend (type "2" was collected from the
     * video site).
     */
    public YYPlaylistInfo(PlaylistEntity entity) {
        this(entity.getTitle(), entity.getPlaylist_id(), entity.getThumbnailURL(),
                (int) entity.getStream_count(),
                YYConstants.PLAYLIST_TYPE_COLLECT_YT.equals(entity.getPlaylist_type()) ? 1 : entity.isAudio() ? 2 : 0);
        description = entity.getDescribe();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDescription() {
        return description;
    }

    public int getSongNum() {
        return songNum;
    }

    /**
     * Milliseconds since the epoch.
     */
    public long getCreateTime() {
        return createTime;
    }

    public int getSource() {
        return source;
    }
}
