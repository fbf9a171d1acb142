/*
 * Creates or renames playlists for the playlist dialog. createPlaylist stores a new playlist of
 * the given type and, when songs are given, appends them and updates the playlist by its new id
 * before reporting success. Both paths close the dialog through dismiss only once the store has
 * finished, and any failure shows the failure toast instead.
 */
package com.project.gugu.music.mvvm.viewmodel.dialog;

import android.app.Application;

import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.uber.autodispose.AutoDispose;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Creates a playlist of a type ("5" local, "0" online), seeded with songs if any, or renames one;
 * the dialog closes when the store has it.
 */
public class PlaylistCreationDialogViewModel extends PlaylistDialogViewModel {

    public PlaylistCreationDialogViewModel(Application application, MyMusicRepository repository) {
        super(application, repository);
    }

    public void createPlaylist(String name, String type, List<MusicEntity> streams) {
        // The new id flows through the chain. Without songs it is passed on as is. With songs the
        // append and the update run first, and map returns the id in place of the update's result.
        mDataRepository.createPlaylist(name, type)
                .flatMap(id -> streams == null || streams.isEmpty() ? Maybe.just(id)
                        : mDataRepository.appendToPlaylist(id, streams)
                        .flatMap(ids -> mDataRepository.updatePlaylist(id)).map(count -> id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(id -> {
                    // Reached only after the whole chain has succeeded, including the append when
                    // songs were given.
                    showToastMessage(R.string.toast_playlist_created);
                    dismiss();
                }, error -> showToastMessage(R.string.toast_operation_failed));
    }

    public void updatePlaylist(PlaylistEntity playlist, String newName) {
        // The title changes on the caller's object before the write, and it stays changed whatever
        // the write's outcome.
        playlist.setTitle(newName);
        // No scheduler is set for the work, so it runs where updatePlaylist's stream puts it.
        // dismiss is called when that work completes.
        mDataRepository.updatePlaylist(playlist)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::dismiss, error -> showToastMessage(R.string.toast_operation_failed));
    }
}
