package com.project.gugu.music.service.database.stream.dao;

import androidx.room.Dao;

/**
 * Access to the older local_playlist_stream_join table; nothing calls it.
 */
@Dao
public interface LocalPlaylistStreamDao {
}
