package com.project.gugu.music.service.entity;

import com.google.gson.Gson;
import com.project.gugu.music.utils.PrefsUtils;
import com.project.gugu.music.utils.YYConstants;

/**
 * The signed-in user as the backend's login reply sends it. playlistVer is the version of the
 * user's playlists that the backend holds; the local version lives in prefs under
 * getPlaylistVerKey() and is bumped by every local change that is sent to the backend.
 */
public class UserInfoModel {
    private String id;
    private String favoriteMusic;
    private long playlistVer;

    public String getId() {
        return id;
    }

    /**
     * Backend id of the user's favourites playlist.
     */
    public String getFavoriteMusic() {
        return favoriteMusic;
    }

    public long getPlaylistVer() {
        return playlistVer;
    }

    public String getPlaylistVerKey() {
        return YYConstants.KEY_PLAYLIST_VER + "_" + id;
    }

    /**
     * One more local change: the local version moves one past what it was (the backend's version
     * when nothing local is stored yet).
     */
    public void increaseVer() {
        String key = getPlaylistVerKey();
        PrefsUtils.putLong(key, PrefsUtils.getLong(key, playlistVer) + 1);
    }

    /**
     * The backend now holds version ver: remember it here, locally, and in the stored user.
     */
    public void updateAndSavePlaylistVer(long ver) {
        playlistVer = ver;
        PrefsUtils.putLong(getPlaylistVerKey(), ver);
        PrefsUtils.putString(YYConstants.KEY_USER_INFO, toJson());
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * Null for an empty string.
     */
    public static UserInfoModel fromJson(String json) {
        return new Gson().fromJson(json, UserInfoModel.class);
    }
}
