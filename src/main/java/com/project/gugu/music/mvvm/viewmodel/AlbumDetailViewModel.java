/*
 * Queries the device's songs filtered by one album id or one artist id, set through setAlbum or
 * setArtist before loading; with no filter, loading falls back to the base list behaviour.
 */
package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;
import android.content.ContentResolver;
import android.provider.MediaStore;

import com.project.gugu.music.mvvm.data.model.LayoutStatus;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.uber.autodispose.AutoDispose;
import com.yuyakaido.android.rxmedialoader.entity.Album;
import com.yuyakaido.android.rxmedialoader.entity.Artist;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The device songs of one album or one artist (whichever was set).
 */
public class AlbumDetailViewModel extends BaseListViewModel {

    /**
     * The MediaStore selection and its argument. A later setAlbum or setArtist call replaces an
     * earlier one, and null means no filter is set.
     */
    private String mSelection;
    private String[] mArgs;

    public AlbumDetailViewModel(Application application, MyMusicRepository repository) {
        super(application, repository);
    }

    public void setAlbum(Album album) {
        // For an album with id 12 the query is ALBUM_ID = ? with the argument "12".
        mSelection = MediaStore.Audio.Media.ALBUM_ID + " = ?";
        mArgs = new String[]{String.valueOf(album.getId())};
    }

    public void setArtist(Artist artist) {
        mSelection = MediaStore.Audio.Media.ARTIST_ID + " = ?";
        mArgs = new String[]{String.valueOf(artist.getId())};
    }

    @Override
    public void loadItems(boolean refresh) {
        if (mSelection == null) {
            super.loadItems(refresh);
            return;
        }
        layoutStatus.setValue(LayoutStatus.STATUS_LOADING);
        ContentResolver resolver = getContext().getContentResolver();
        // The query runs on the io scheduler and answers on the main thread. Binding to this view
        // model disposes the query when the view model is cleared, so a late answer is dropped.
        Single.fromCallable(() -> LocalMusicViewModel.querySongs(resolver, mSelection, mArgs, null, null))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(songs -> {
                    mDataLoaded = true;
                    // Replaces the list, then sets empty or success from the result's size; a
                    // failure shows the error layout.
                    addItemList(songs, true);
                    layoutStatus.setValue(songs.isEmpty() ? LayoutStatus.STATUS_EMPTY : LayoutStatus.STATUS_SUCCESS);
                }, error -> layoutStatus.setValue(LayoutStatus.STATUS_ERROR));
    }
}
