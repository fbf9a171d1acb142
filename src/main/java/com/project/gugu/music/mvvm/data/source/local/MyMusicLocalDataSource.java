package com.project.gugu.music.mvvm.data.source.local;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.project.gugu.music.mvvm.data.persistence.AppMetadataDao;
import com.project.gugu.music.mvvm.data.persistence.DownloadStreamDao;
import com.project.gugu.music.mvvm.data.persistence.DownloadStreamEntity;
import com.project.gugu.music.mvvm.data.source.MyMusicDataSource;
import com.project.gugu.music.service.database.AppDatabase;
import com.project.gugu.music.service.database.collect.dao.CreatedCollectListDao;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.service.database.stream.dao.StreamDao;
import com.project.gugu.music.service.entity.DownloadInfoModel;
import com.project.gugu.music.utils.YYConstants;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The repository's local side: playlists, their songs and the download records in the app's Room
 * database. The Rx results run their queries when subscribed, on the subscriber's thread; after
 * every change to a playlist's songs, its song count is refreshed.
 */
public class MyMusicLocalDataSource implements MyMusicDataSource {

    private static volatile MyMusicLocalDataSource INSTANCE;

    private final AppDatabase mDatabase;

    private MyMusicLocalDataSource(AppDatabase database) {
        mDatabase = database;
    }

    /**
     * Only the first call's database is kept.
     */
    public static MyMusicLocalDataSource getInstance(@NonNull AppDatabase database) {
        if (INSTANCE == null) {
            synchronized (MyMusicLocalDataSource.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MyMusicLocalDataSource(database);
                }
            }
        }
        return INSTANCE;
    }

    public AppDatabase getDatabase() {
        return mDatabase;
    }

    public CreatedCollectListDao getPlaylistDao() {
        return mDatabase.createdCollectListDao();
    }

    public StreamDao getStreamDao() {
        return mDatabase.streamDao();
    }

    public AppMetadataDao getAppMetadataDao() {
        return mDatabase.appMetadataDao();
    }

    private DownloadStreamDao getDownloadStreamDao() {
        return mDatabase.downloadStreamDao();
    }

    public LiveData<List<PlaylistEntity>> getPlaylists(String playlistType) {
        return getPlaylistDao().getByType(playlistType);
    }

    public LiveData<List<PlaylistEntity>> getPlaylists(String playlistType, String userId) {
        return getPlaylistDao().getByUser(userId, playlistType);
    }

    public LiveData<List<PlaylistEntity>> getPlaylists(String title, String userId, String playlistType) {
        return getPlaylistDao().getByTitle(title, userId, playlistType);
    }

    /**
     * The user's own playlists (type "0").
     */
    public LiveData<List<PlaylistEntity>> getOnlinePlaylists(String userId) {
        return getPlaylistDao().getByUser(userId, YYConstants.PLAYLIST_TYPE_ONLINE);
    }

    public LiveData<List<PlaylistEntity>> getOnlinePlaylistsExceptFav(String userId) {
        return getPlaylistDao().getByUserExcept(userId, YYConstants.PLAYLIST_TYPE_ONLINE, YYConstants.PLAYLIST_MY_FAVORITE);
    }

    /**
     * The playlists the user collected (types "2" and "3").
     */
    public LiveData<List<PlaylistEntity>> getCollectPlaylists(String userId) {
        return getPlaylistDao().getByUser(userId, YYConstants.PLAYLIST_TYPE_COLLECT_YT, YYConstants.PLAYLIST_TYPE_COLLECT_BE);
    }

    public LiveData<PlaylistEntity> getPlaylist(String title, String userId, String playlistType) {
        return getPlaylistDao().getPlaylist(title, userId, playlistType);
    }

    public LiveData<PlaylistEntity> getPlaylist(long playlistId) {
        return getPlaylistDao().getById(playlistId);
    }

    public PlaylistEntity getPlaylistSync(long playlistId) {
        return getPlaylistDao().getByIdSync(playlistId);
    }

    /**
     * Emits the new row id, or the id of the playlist that already has this title, owner and type.
     */
    public Maybe<Long> createPlaylist(PlaylistEntity playlist) {
        return Maybe.fromCallable(() -> getPlaylistDao().create(playlist));
    }

    /**
     * Deletes by row id, or, for a playlist not read from the database (id 0), by its playlist id
     * and owner. Its songs go with it. Emits the number of playlists deleted.
     */
    public Maybe<Integer> deletePlaylist(PlaylistEntity playlist) {
        return Maybe.fromCallable(() -> playlist.getId() > 0
                ? getPlaylistDao().delete(playlist)
                : getPlaylistDao().deleteByPlaylistId(playlist.getPlaylist_id(), playlist.getUser_id()));
    }

    @Override
    public Completable updatePlaylist(PlaylistEntity playlist) {
        return Completable.fromAction(() -> getPlaylistDao().update(playlist));
    }

    public Completable updatePlaylist(long playlistId, String title, String thumbnailUrl, int streamCount) {
        return Completable.fromAction(() -> getPlaylistDao().update(playlistId, title, thumbnailUrl, streamCount));
    }

    /**
     * Refreshes the playlist's song count (and a missing cover) from its songs.
     */
    public Maybe<Integer> updatePlaylist(long playlistId) {
        return Maybe.fromCallable(() -> getPlaylistDao().refresh(playlistId));
    }

    /**
     * Stores the list's order as the playlists' order. Emits their row ids.
     */
    public Maybe<List<Long>> updatePlaylistIndexes(List<PlaylistEntity> playlists) {
        return Maybe.fromCallable(() -> mDatabase.runInTransaction(() -> {
            List<Long> ids = new ArrayList<>();
            for (int i = 0; i < playlists.size(); i++) {
                PlaylistEntity playlist = playlists.get(i);
                playlist.setIndex(i);
                getPlaylistDao().updateIndex(playlist.getId(), i);
                ids.add(playlist.getId());
            }
            return ids;
        }));
    }

    public LiveData<List<MusicEntity>> getPlaylistItems(long playlistId) {
        return getStreamDao().getItems(playlistId);
    }

    public LiveData<List<MusicEntity>> getPlaylistItems(long playlistId, String query) {
        return getStreamDao().getItems(playlistId, query);
    }

    /**
     * Adds the songs after the playlist's last one. With reCreate each song is copied into a new
     * row of this playlist; without it the songs are stored as they are. Emits the row ids, -1 for
     * a song the playlist already holds.
     */
    public Maybe<List<Long>> appendToPlaylist(long playlistId, List<MusicEntity> items, boolean reCreate) {
        return Maybe.fromCallable(() -> mDatabase.runInTransaction(() -> {
            List<MusicEntity> rows = items;
            if (reCreate) {
                int index = getStreamDao().nextIndex(playlistId);
                rows = new ArrayList<>();
                for (MusicEntity item : items) {
                    rows.add(new MusicEntity(item, playlistId, index++));
                }
            }
            List<Long> ids = getStreamDao().insertAll(rows);
            getPlaylistDao().refresh(playlistId);
            return ids;
        }));
    }

    /**
     * Stores the songs in the list's order as the playlist's songs (replacing the same songs).
     */
    public Maybe<List<Long>> updatePlaylistItems(long playlistId, List<MusicEntity> items) {
        return Maybe.fromCallable(() -> mDatabase.runInTransaction(() -> {
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setPlaylistId(playlistId);
                items.get(i).setIndex(i);
            }
            List<Long> ids = getStreamDao().upsertAll(items);
            getPlaylistDao().refresh(playlistId);
            return ids;
        }));
    }

    public Completable deletePlaylistItem(long playlistId, String videoId) {
        return Completable.fromAction(() -> mDatabase.runInTransaction(() -> {
            getStreamDao().deleteItem(playlistId, videoId);
            getPlaylistDao().refresh(playlistId);
        }));
    }

    public Completable deletePlaylistItem(MusicEntity item) {
        return deletePlaylistItem(item.getPlaylistId(), item.getVideoId());
    }

    public Completable deletePlaylistItems(List<MusicEntity> items) {
        return Completable.fromAction(() -> mDatabase.runInTransaction(() -> {
            Set<Long> playlistIds = new HashSet<>();
            for (MusicEntity item : items) {
                getStreamDao().deleteItem(item.getPlaylistId(), item.getVideoId());
                playlistIds.add(item.getPlaylistId());
            }
            for (long playlistId : playlistIds) {
                getPlaylistDao().refresh(playlistId);
            }
        }));
    }

    /**
     * Removes the downloaded songs from the playlist together with their download records.
     */
    public Completable deletePlaylistItems_local(List<DownloadInfoModel> downloads, long playlistId) {
        return Completable.fromAction(() -> mDatabase.runInTransaction(() -> {
            for (DownloadInfoModel download : downloads) {
                getStreamDao().deleteItem(playlistId, download.getVideoId());
                getDownloadStreamDao().delete(download.getVideoId());
            }
            getPlaylistDao().refresh(playlistId);
        }));
    }

    /**
     * Replaces the playlist's songs with the imported ones, in their order. Emits how many were
     * stored.
     */
    public Single<Integer> importPlaylistItems(long playlistId, List<MusicEntity> items) {
        return Single.fromCallable(() -> mDatabase.runInTransaction(() -> {
            getStreamDao().deleteAll(playlistId);
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setPlaylistId(playlistId);
                items.get(i).setIndex(i);
            }
            int stored = 0;
            for (long id : getStreamDao().insertAll(items)) {
                if (id > 0) stored++;
            }
            getPlaylistDao().refresh(playlistId);
            return stored;
        }));
    }

    /**
     * All download records, newest first, as download models.
     */
    public Flowable<List<DownloadInfoModel>> getDownloadInfoModels() {
        return Flowable.fromCallable(() -> {
            List<DownloadInfoModel> models = new ArrayList<>();
            for (DownloadStreamEntity stream : getDownloadStreamDao().getAll()) {
                DownloadInfoModel model = new DownloadInfoModel();
                model.setVideoId(stream.getVideoId());
                model.setTitle(stream.getTitle());
                model.setChannelTitle(stream.getAuthor());
                model.setThumbnailURL(stream.getThumbnailUrl());
                model.setStreamUrl(stream.getStreamUrl());
                model.setLocalUrl(stream.getFilePath());
                model.setFormat(stream.getFormat());
                model.setMusicType(stream.getMusicType());
                models.add(model);
            }
            return models;
        });
    }

    public Completable removeDownloadStream(String videoId) {
        return Completable.fromAction(() -> getDownloadStreamDao().delete(videoId));
    }

    public Maybe<List<Long>> upsertDownloadStreams(List<DownloadStreamEntity> streams) {
        return Maybe.fromCallable(() -> getDownloadStreamDao().upsert(streams));
    }

    public Maybe<Integer> updateDownloadStream(String videoId, long fileLength, int state) {
        return Maybe.fromCallable(() -> getDownloadStreamDao().update(videoId, fileLength, state));
    }

    /**
     * A finished download: stores its length and state, then adds the song to the download
     * playlist ("my_download_playlist" of "tryout", type "6"), creating that playlist if needed.
     * Emits the song's row id (-1 if it was already there); empty when the video has no download
     * record.
     */
    public Maybe<Long> appendToDownloadedPlaylist(String videoId, long fileLength, int state) {
        return Maybe.fromCallable(() -> mDatabase.runInTransaction(() -> {
            getDownloadStreamDao().update(videoId, fileLength, state);
            DownloadStreamEntity stream = getDownloadStreamDao().getByVideoId(videoId);
            if (stream == null) {
                return null;
            }
            PlaylistEntity playlist = new PlaylistEntity(new Date(), YYConstants.PLAYLIST_DOWNLOADED, "", "", "",
                    0, UUID.randomUUID().toString(), YYConstants.PLAYLIST_TYPE_DOWNLOAD);
            playlist.setUser_id(YYConstants.USER_ID_ANONYMOUS);
            long playlistId = getPlaylistDao().create(playlist);

            MusicEntity item = new MusicEntity();
            item.setCreationDate(new Date());
            item.setPlaylistId(playlistId);
            item.setTitle(stream.getTitle());
            item.setChannelTitle(stream.getAuthor());
            item.setVideoId(stream.getVideoId());
            item.setThumbnailURL(stream.getThumbnailUrl());
            item.setIndex(getStreamDao().nextIndex(playlistId));
            Long id = getStreamDao().insertInternal(item);
            getPlaylistDao().refresh(playlistId);
            return id;
        }));
    }

    public Maybe<List<DownloadStreamEntity>> getDownloadStreamByPath(String path) {
        return Maybe.fromCallable(() -> getDownloadStreamDao().getByPath(path));
    }

    public Maybe<List<DownloadStreamEntity>> getDownloadStreamBy(String title, String author) {
        return Maybe.fromCallable(() -> getDownloadStreamDao().getByTitleAndAuthor(title, author));
    }
}
