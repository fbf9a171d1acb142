package com.project.gugu.music.service.database.stream.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.project.gugu.music.service.database.collect.model.MusicEntity;

import io.reactivex.Flowable;

import java.util.List;

/**
 * Reads and writes the songs of the local playlists (table playlist_stream), in playlist order.
 */
@Dao
public abstract class StreamDao {

    @Query("SELECT * FROM playlist_stream WHERE playlist_id = :playlistId ORDER BY `index`, id")
    public abstract LiveData<List<MusicEntity>> getItems(long playlistId);

    /**
     * The songs whose title or channel contains query.
     */
    @Query("SELECT * FROM playlist_stream WHERE playlist_id = :playlistId "
            + "AND (title LIKE '%' || :query || '%' OR channel_title LIKE '%' || :query || '%') ORDER BY `index`, id")
    public abstract LiveData<List<MusicEntity>> getItems(long playlistId, String query);

    @Query("SELECT * FROM playlist_stream WHERE playlist_id = :playlistId ORDER BY `index`, id")
    public abstract List<MusicEntity> getAllByIdSync(long playlistId);

    /**
     * The song videoId of the playlist, or null.
     */
    @Query("SELECT * FROM playlist_stream WHERE playlist_id = :playlistId AND video_id = :videoId")
    public abstract MusicEntity getItem(long playlistId, String videoId);

    /**
     * The index after the playlist's last song (0 for an empty playlist).
     */
    @Query("SELECT COALESCE(MAX(`index`) + 1, 0) FROM playlist_stream WHERE playlist_id = :playlistId")
    public abstract int nextIndex(long playlistId);

    /**
     * Returns the new row id, or -1 when the playlist already holds this video.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract long insertInternal(MusicEntity item);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract List<Long> insertAll(List<MusicEntity> items);

    /**
     * A song already in the playlist is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract long upsert(MusicEntity item);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract List<Long> upsertAll(List<MusicEntity> items);

    @Query("DELETE FROM playlist_stream WHERE playlist_id = :playlistId AND video_id = :videoId")
    public abstract int deleteItem(long playlistId, String videoId);

    @Query("DELETE FROM playlist_stream WHERE playlist_id = :playlistId")
    public abstract int deleteAll(long playlistId);

    public Flowable<List<MusicEntity>> getAllById(long playlistId) {
        return Flowable.fromCallable(() -> getAllByIdSync(playlistId));
    }
}
