/*
 * Loads the device's music from the media store on an io thread and shows it as this list, and
 * publishes the albums and artists gathered in the same pass. loadItems hands two empty lists to
 * querySongs, which fills them while walking the cursor. They are published together with the
 * songs on the main thread only after the query succeeds, so observers never see a half-filled
 * list. querySongs is static and takes an extra selection, so narrower queries can reuse it
 * without an instance.
 */
package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.project.gugu.music.mvvm.data.model.LayoutStatus;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.utils.YYConstants;
import com.uber.autodispose.AutoDispose;
import com.yuyakaido.android.rxmedialoader.entity.Album;
import com.yuyakaido.android.rxmedialoader.entity.Artist;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's music from the media store: its songs (the list rows), and the albums and artists
 * they belong to.
 */
public class LocalMusicViewModel extends BaseListViewModel {

    /**
     * Each song's thumbnail is this base with the song's album id appended; album id 42 gives the
     * base followed by "/42".
     */
    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");
    /**
     * querySongs reads the cursor by index, so this order fixes the indexes: _ID 0, DATA 1, TITLE
     * 2, ARTIST 3, DURATION 4, ALBUM_ID 5, ALBUM 6, ARTIST_ID 7. Reordering or inserting a column
     * means changing those getters too.
     */
    private static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST_ID};

    private final MutableLiveData<List<Album>> mAlbums = new MutableLiveData<>();
    private final MutableLiveData<List<Artist>> mArtists = new MutableLiveData<>();

    public LocalMusicViewModel(Application application, MyMusicRepository repository) {
        super(application, repository);
    }

    public LiveData<List<Album>> getAlbums() {
        return mAlbums;
    }

    public LiveData<List<Artist>> getArtists() {
        return mArtists;
    }

    @Override
    public void loadItems(boolean refresh) {
        // The refresh flag is not used: every call runs the full query again and replaces the
        // whole list.
        layoutStatus.setValue(LayoutStatus.STATUS_LOADING);
        ContentResolver resolver = getContext().getContentResolver();
        // These lists are filled on the io thread inside querySongs and read on the main thread
        // only in the success callback, after the query has finished.
        List<Album> albums = new ArrayList<>();
        List<Artist> artists = new ArrayList<>();
        Single.fromCallable(() -> querySongs(resolver, null, null, albums, artists))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(songs -> {
                    mDataLoaded = true;
                    addItemList(songs, true);
                    mAlbums.setValue(albums);
                    mArtists.setValue(artists);
                    // A query that matches nothing is shown as the empty state rather than as an
                    // error.
                    layoutStatus.setValue(songs.isEmpty() ? LayoutStatus.STATUS_EMPTY : LayoutStatus.STATUS_SUCCESS);
                }, error -> layoutStatus.setValue(LayoutStatus.STATUS_ERROR));
    }

    /**
     * The music files matching the selection (all with null), by title; a song's id is its media
     * store address and it plays from its file. When albums / artists are given, they receive the
     * songs' albums and artists with their song counts. Blocking: call it off the main thread.
     */
    static List<MusicEntity> querySongs(ContentResolver resolver, String selection, String[] args,
                                        List<Album> albums, List<Artist> artists) {
        List<MusicEntity> songs = new ArrayList<>();
        // Linked maps keep first-seen order. Because rows arrive sorted by title, albums and
        // artists are listed in the order of their first song by title. A later put for the same
        // id replaces the name but keeps its position.
        Map<Long, String> albumNames = new LinkedHashMap<>();
        Map<Long, String> artistNames = new LinkedHashMap<>();
        Map<Long, Integer> albumCounts = new LinkedHashMap<>();
        Map<Long, Integer> artistCounts = new LinkedHashMap<>();
        // The caller's selection is ANDed onto the music-only filter; for example, a selection of
        // "album_id=?" gives "is_music != 0 AND album_id=?", with args binding the placeholder.
        String where = MediaStore.Audio.Media.IS_MUSIC + " != 0"
                + (selection == null ? "" : " AND " + selection);
        Uri collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = resolver.query(collection, COLUMNS, where, args,
                MediaStore.Audio.Media.TITLE)) {
            // A null cursor ends the loop at once and yields an empty list. Try-with-resources
            // closes the cursor even if a getter throws.
            while (cursor != null && cursor.moveToNext()) {
                MusicEntity song = new MusicEntity();
                song.setVideoId(ContentUris.withAppendedId(collection, cursor.getLong(0)).toString());
                song.setFilePath(cursor.getString(1));
                song.setTitle(cursor.getString(2));
                song.setChannelTitle(cursor.getString(3));
                // The media store gives milliseconds; integer division turns 185400 into 185
                // seconds.
                song.setDuration(cursor.getLong(4) / 1000);
                song.setThumbnailURL(ContentUris.withAppendedId(ALBUM_ART, cursor.getLong(5)).toString());
                song.setType(YYConstants.MUSIC_TYPE_LOCAL);
                songs.add(song);
                albumNames.put(cursor.getLong(5), cursor.getString(6));
                // The first row of an album stores 1, and each later row adds 1, so the count
                // equals that album's rows in this query.
                albumCounts.merge(cursor.getLong(5), 1, Integer::sum);
                // The artist's name comes from the ARTIST column (index 3), the same value used as
                // the song's channel title.
                artistNames.put(cursor.getLong(7), cursor.getString(3));
                artistCounts.merge(cursor.getLong(7), 1, Integer::sum);
            }
        }
        // The names and counts maps get the same keys in the same loop, so get never returns null
        // here.
        if (albums != null) {
            for (Map.Entry<Long, String> album : albumNames.entrySet()) {
                albums.add(new Album(album.getKey(), album.getValue(), albumCounts.get(album.getKey())));
            }
        }
        if (artists != null) {
            for (Map.Entry<Long, String> artist : artistNames.entrySet()) {
                artists.add(new Artist(artist.getKey(), artist.getValue(), artistCounts.get(artist.getKey())));
            }
        }
        return songs;
    }
}
