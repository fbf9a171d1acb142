/*
 * Room DAO over download_stream, which is keyed by video id. getByVideoId therefore yields at most
 * one record (null if none), while the lookups by path or by title and author return lists.
 */
package com.project.gugu.music.mvvm.data.persistence;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/**
 * Reads and writes the download records (table download_stream).
 */
@Dao
public interface DownloadStreamDao {

  /**
   * Newest first, since created_at holds creation time in milliseconds.
   */
  @Query("SELECT * FROM download_stream ORDER BY created_at DESC")
  List<DownloadStreamEntity> getAll();

  @Query("SELECT * FROM download_stream WHERE video_id = :videoId")
  DownloadStreamEntity getByVideoId(String videoId);

  @Query("SELECT * FROM download_stream WHERE file_path = :path")
  List<DownloadStreamEntity> getByPath(String path);

  @Query("SELECT * FROM download_stream WHERE title = :title AND author = :author")
  List<DownloadStreamEntity> getByTitleAndAuthor(String title, String author);

  /**
   * A record with the same video id is replaced.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  List<Long> upsert(List<DownloadStreamEntity> streams);

  /**
   * Changes only length and state; returns the number of rows changed, 0 when no record has this
   * video id.
   */
  @Query("UPDATE download_stream SET file_length = :fileLength, state = :state WHERE video_id = :videoId")
  int update(String videoId, long fileLength, int state);

  /**
   * Returns rows deleted: 0 or 1, given the primary key.
   */
  @Query("DELETE FROM download_stream WHERE video_id = :videoId")
  int delete(String videoId);
}
