/*
 * Room data-access object for the local playlists: Room generates the code for the abstract SQL
 * methods, and the concrete methods combine those calls inside transactions. LiveData queries
 * re-run and push a new list whenever the table changes, and the Sync methods block the calling
 * thread. rx_getPlaylists and getAllByUserId defer a Sync read until subscription. create
 * deduplicates by title, owner and type, while upsert and upsertAll match on playlist_id and
 * owner.
 */
package com.project.gugu.music.service.database.collect.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.project.gugu.music.service.database.collect.model.PlaylistEntity;

import io.reactivex.Flowable;

import java.util.List;

/**
 * Reads and writes the local playlists (table created_playlist). Lists come in the user's order
 * (join_index), then oldest first.
 */
@Dao
public abstract class CreatedCollectListDao {

    @Query("SELECT * FROM created_playlist WHERE playlist_type = :type ORDER BY join_index, id")
    public abstract LiveData<List<PlaylistEntity>> getByType(String type);

    /**
     * The varargs become the IN list; with no types passed, the list is empty and nothing matches.
     */
    @Query("SELECT * FROM created_playlist WHERE user_id = :userId AND playlist_type IN (:types) ORDER BY join_index, id")
    public abstract LiveData<List<PlaylistEntity>> getByUser(String userId, String... types);

    /**
     * SQL's != yields NULL for a NULL title, so playlists without a title are left out as well.
     */
    @Query("SELECT * FROM created_playlist WHERE user_id = :userId AND playlist_type = :type AND title != :excludedTitle ORDER BY join_index, id")
    public abstract LiveData<List<PlaylistEntity>> getByUserExcept(String userId, String type, String excludedTitle);

    @Query("SELECT * FROM created_playlist WHERE title = :title AND user_id = :userId AND playlist_type = :type ORDER BY join_index, id")
    public abstract LiveData<List<PlaylistEntity>> getByTitle(String title, String userId, String type);

    @Query("SELECT * FROM created_playlist WHERE title = :title AND user_id = :userId AND playlist_type = :type ORDER BY join_index, id")
    public abstract List<PlaylistEntity> getByTitleSync(String title, String userId, String type);

    /**
     * Orders only by id, so among duplicates the oldest row wins, while getByTitleSync, which
     * create uses, puts join_index first.
     */
    @Query("SELECT * FROM created_playlist WHERE title = :title AND user_id = :userId AND playlist_type = :type ORDER BY id LIMIT 1")
    public abstract LiveData<PlaylistEntity> getPlaylist(String title, String userId, String type);

    @Query("SELECT * FROM created_playlist WHERE id = :id")
    public abstract LiveData<PlaylistEntity> getById(long id);

    @Query("SELECT * FROM created_playlist WHERE id = :id")
    public abstract PlaylistEntity getByIdSync(long id);

    @Query("SELECT * FROM created_playlist WHERE user_id = :userId ORDER BY join_index, id")
    public abstract List<PlaylistEntity> getAllByUserIdSync(String userId);

    @Query("SELECT * FROM created_playlist WHERE playlist_id = :playlistId AND user_id = :userId ORDER BY id LIMIT 1")
    public abstract PlaylistEntity getByPlaylistId(String playlistId, String userId);

    @Insert
    public abstract long insert(PlaylistEntity playlist);

    @Update
    public abstract int update(PlaylistEntity playlist);

    @Delete
    public abstract int delete(PlaylistEntity playlist);

    /**
     * Removing playlist rows also removes their songs, through the cascading foreign key on
     * playlist_stream.
     */
    @Query("DELETE FROM created_playlist WHERE playlist_id = :playlistId AND user_id = :userId")
    public abstract int deleteByPlaylistId(String playlistId, String userId);

    @Query("UPDATE created_playlist SET title = :title, thumbnail_url = :thumbnailUrl, stream_count = :streamCount WHERE id = :id")
    public abstract int update(long id, String title, String thumbnailUrl, long streamCount);

    @Query("UPDATE created_playlist SET join_index = :index WHERE id = :id")
    public abstract int updateIndex(long id, int index);

    /**
     * Sets the song count from the playlist's items; a playlist without a cover takes its first
     * song's thumbnail.
     */
    @Query("UPDATE created_playlist SET stream_count = (SELECT COUNT(*) FROM playlist_stream WHERE playlist_stream.playlist_id = :id), "
            + "thumbnail_url = CASE WHEN thumbnail_url IS NULL OR thumbnail_url = '' "
            + "THEN (SELECT thumbnail_url FROM playlist_stream WHERE playlist_stream.playlist_id = :id ORDER BY `index`, id LIMIT 1) "
            + "ELSE thumbnail_url END WHERE id = :id")
    public abstract int refresh(long id);

    /**
     * The playlists with this title, owner and type, read when subscribed.
     */
    public Flowable<List<PlaylistEntity>> rx_getPlaylists(String title, String userId, String type) {
        // fromCallable runs the query on the subscribing thread, once per subscription, and emits
        // one list, empty when nothing matches.
        return Flowable.fromCallable(() -> getByTitleSync(title, userId, type));
    }

    public Flowable<List<PlaylistEntity>> getAllByUserId(String userId) {
        return Flowable.fromCallable(() -> getAllByUserIdSync(userId));
    }

    /**
     * Returns the id of the playlist with the same title, owner and type if there is one, else
     * inserts it.
     */
    @Transaction
    public long create(PlaylistEntity playlist) {
        List<PlaylistEntity> same = getByTitleSync(playlist.getTitle(), playlist.getUser_id(), playlist.getPlaylist_type());
        // Example: with two rows titled "Rock" for the same owner and type, the id of the one
        // first in join_index order is returned and nothing is inserted.
        return same.isEmpty() ? insert(playlist) : same.get(0).getId();
    }

    /**
     * Inserts the playlist, or updates the row with the same playlist id and owner (keeping its
     * place in the user's order). Returns the row id either way.
     */
    @Transaction
    public long upsert(PlaylistEntity playlist) {
        // Matching on playlist_id rather than title means a row whose title has changed is still
        // found.
        PlaylistEntity old = getByPlaylistId(playlist.getPlaylist_id(), playlist.getUser_id());
        if (old == null) {
            return insert(playlist);
        }
        // The caller's entity is changed in place: it takes the old row id, so update hits that
        // row, and the old index, so a playlist at place 3 stays at 3 whatever index the incoming
        // entity carried.
        playlist.setId(old.getId());
        playlist.setIndex(old.getIndex());
        update(playlist);
        return old.getId();
    }

    @Transaction
    public void upsertAll(List<PlaylistEntity> playlists) {
        // One outer transaction covers the loop, so an exception part-way rolls back every upsert
        // made so far.
        for (PlaylistEntity playlist : playlists) {
            upsert(playlist);
        }
    }
}
