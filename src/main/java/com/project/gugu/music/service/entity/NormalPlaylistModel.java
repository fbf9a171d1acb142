package com.project.gugu.music.service.entity;

/**
 * A page of the video site's playlist items (its data API "playlistItems" reply). The app reads
 * none of its fields (only RetrofitService.getNormalPlaylist's type needs the class), so it keeps none.
 */
public class NormalPlaylistModel {
}
