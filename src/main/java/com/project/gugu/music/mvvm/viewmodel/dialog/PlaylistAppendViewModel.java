/*
 * Offers the playlists that songs can be added to. A MediatorLiveData joins the repository's local
 * and online playlist LiveData into one list, and either source changing rebuilds it.
 * appendToPlaylist adds the songs, then updates the playlist by its id, then shows a toast and
 * closes the dialog through dismiss.
 */
package com.project.gugu.music.mvvm.viewmodel.dialog;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.uber.autodispose.AutoDispose;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The playlists songs can be added to: the local ones (type "5") and the user's own (type "0",
 * favourites included).
 */
public class PlaylistAppendViewModel extends PlaylistDialogViewModel {

    private final LiveData<List<PlaylistEntity>> mLocalPlaylists;
    private final LiveData<List<PlaylistEntity>> mOnlinePlaylists;
    private final MediatorLiveData<List<PlaylistEntity>> mPlaylists = new MediatorLiveData<>();

    public PlaylistAppendViewModel(Application application, MyMusicRepository repository) {
        super(application, repository);
        mLocalPlaylists = repository.getLocalPlaylists();
        mOnlinePlaylists = repository.getOnlinePlaylists();
        // Until both sources have emitted, the joined list holds only the playlists present so
        // far. Local playlists always come first.
        mPlaylists.addSource(mLocalPlaylists, list -> joinPlaylists());
        mPlaylists.addSource(mOnlinePlaylists, list -> joinPlaylists());
    }

    private void joinPlaylists() {
        List<PlaylistEntity> all = new ArrayList<>();
        // A source without a value yet adds nothing, so the joined list is never null.
        if (mLocalPlaylists.getValue() != null) all.addAll(mLocalPlaylists.getValue());
        if (mOnlinePlaylists.getValue() != null) all.addAll(mOnlinePlaylists.getValue());
        mPlaylists.setValue(all);
    }

    public LiveData<List<PlaylistEntity>> getPlaylists() {
        return mPlaylists;
    }

    public void appendToPlaylist(PlaylistEntity playlist, List<MusicEntity> streams) {
        // With nothing to add no request is made, and the dialog stays open.
        if (streams == null || streams.isEmpty()) return;
        // The update runs only after the append has succeeded. A failure in either step shows the
        // failure toast and leaves the dialog open.
        mDataRepository.appendToPlaylist(playlist, streams)
                .flatMap(ids -> mDataRepository.updatePlaylist(playlist.getId()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(count -> {
                    showToastMessage(R.string.toast_added_to_playlist);
                    dismiss();
                }, error -> showToastMessage(R.string.toast_operation_failed));
    }
}
