package com.project.gugu.music.service.database.stream.dao;

import androidx.room.Dao;

/**
 * Access to the older stream_downloaded table; nothing calls it.
 */
@Dao
public interface DownloadedStreamDao {
}
