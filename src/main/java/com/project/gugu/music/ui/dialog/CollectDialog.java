/*
 * Lists the user's playlists and appends one song to the playlist the user taps. The constructor
 * takes LiveData for the online playlists (without favourites) and the local ones from the
 * repository. onStart observes both and onStop stops, so the list only updates while the dialog
 * shows. Each change rebuilds one merged list, online first and then local, in the same order as
 * the adapter's titles. The append runs on an IO thread and reports with a toast on the main
 * thread.
 */
package com.project.gugu.music.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.utils.Injection;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * "Add to playlist" for one song: the user's own playlists (online ones but favourites, then the
 * local ones); a tap appends the song through the repository. Opened from the player window with
 * the application context, it shows as an overlay.
 */
public class CollectDialog extends Dialog {

    private final MyMusicRepository repository;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final LiveData<List<PlaylistEntity>> onlinePlaylists;
    private final LiveData<List<PlaylistEntity>> localPlaylists;
    /**
     * One observer serves both sources. It ignores the value passed to it and rereads both
     * sources, so whichever one changes, the list shows the current value of each.
     */
    private final Observer<List<PlaylistEntity>> playlistsObserver = lists -> showPlaylists();
    /**
     * Holds the entities in the same order as the titles in adapter; the click handler relies on
     * that order.
     */
    private final List<PlaylistEntity> playlists = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView tvEmpty;
    private MusicEntity info;

    public CollectDialog(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
        repository = Injection.provideMyMusicRepository(context);
        onlinePlaylists = repository.getOnlinePlaylistsExceptFav();
        localPlaylists = repository.getLocalPlaylists();
        // Without an Activity, such as with the application context, the window is given an
        // overlay type: TYPE_APPLICATION_OVERLAY from Android O on, TYPE_PHONE before it. Showing
        // such a window needs the draw-over-other-apps permission.
        if (!(context instanceof Activity) && getWindow() != null) {
            getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.add_to_playlist);
        setContentView(R.layout.dialog_collect);
        tvEmpty = findViewById(R.id.tv_empty);
        ListView listView = findViewById(R.id.lv_playlists);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        // The ListView's position is the index into playlists, because the titles are built from
        // playlists in the same order.
        listView.setOnItemClickListener((parent, view, position, id) -> append(playlists.get(position)));
    }

    /** The song to add; set before show(). */
    public void setInfo(MusicEntity info) {
        this.info = info;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // observeForever is used because the dialog is not a LifecycleOwner; the removeObserver
        // calls in onStop end the observation. If a source already has a value, it is delivered at
        // once, so the list fills as soon as the dialog shows.
        onlinePlaylists.observeForever(playlistsObserver);
        localPlaylists.observeForever(playlistsObserver);
    }

    @Override
    protected void onStop() {
        onlinePlaylists.removeObserver(playlistsObserver);
        localPlaylists.removeObserver(playlistsObserver);
        super.onStop();
    }

    private void showPlaylists() {
        playlists.clear();
        // A source that has not loaded yet has a null value and is skipped, not treated as an
        // error.
        if (onlinePlaylists.getValue() != null) playlists.addAll(onlinePlaylists.getValue());
        if (localPlaylists.getValue() != null) playlists.addAll(localPlaylists.getValue());
        List<String> titles = new ArrayList<>();
        for (PlaylistEntity playlist : playlists) {
            titles.add(playlist.getTitle());
        }
        adapter.clear();
        adapter.addAll(titles);
        // The empty text shows when both sources are empty or not yet loaded.
        tvEmpty.setVisibility(playlists.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void append(PlaylistEntity playlist) {
        // If no song has been set, a tap does nothing.
        if (info == null) return;
        // The song is wrapped in a one-item list for appendToPlaylist. The subscription is kept so
        // that destroy can cancel it.
        disposables.add(repository.appendToPlaylist(playlist, Collections.singletonList(info))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ids -> {
                    ToastUtils.show(getContext(), getContext().getString(R.string.toast_added_to_playlist));
                    // The dialog is dismissed only on success; after a failure it stays open so
                    // another playlist can be tapped.
                    dismiss();
                }, throwable -> ToastUtils.show(getContext(), getContext().getString(R.string.toast_operation_failed))));
    }

    /** Closes the dialog and drops pending work; the owner makes a new one next time. */
    public void destroy() {
        // Disposes every pending append, so its toast and dismiss do not run after this call.
        disposables.clear();
        dismiss();
    }
}
