package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.project.gugu.music.mvvm.data.model.LayoutStatus;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;

import java.util.List;

/**
 * The songs of one stored playlist (user-created, favourites, history), following the database:
 * edits made elsewhere (sorting, removing, appending) show at once.
 */
public class LocalPlaylistViewModel extends BaseListViewModel {

    private LiveData<List<MusicEntity>> mSource;
    private final Observer<List<MusicEntity>> mObserver = items -> {
        addItemList(items, true);
        mDataLoaded = true;
        layoutStatus.setValue(items == null || items.isEmpty()
                ? LayoutStatus.STATUS_EMPTY : LayoutStatus.STATUS_SUCCESS);
    };

    public LocalPlaylistViewModel(Application application, MyMusicRepository repository) {
        super(application, repository);
    }

    /** Starts following the playlist's songs; later calls keep the first playlist. */
    public void setPlaylist(PlaylistEntity playlist) {
        if (mSource != null || playlist == null) return;
        layoutStatus.setValue(LayoutStatus.STATUS_LOADING);
        mSource = mDataRepository.getPlaylistItems(playlist.getId());
        mSource.observeForever(mObserver);
    }

    @Override
    protected void onCleared() {
        if (mSource != null) mSource.removeObserver(mObserver);
        super.onCleared();
    }
}
