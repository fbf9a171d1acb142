/*
 * Builds the "my music" tab's playlist list by merging three repository sources into one
 * MediatorLiveData. Each time any source emits, the whole list is rebuilt in a fixed order: local,
 * then online, then collected. The online, collected and favourite sources hang off mUserId. An
 * EventBus user-change event sets that id, which makes each switchMap fetch a fresh source from
 * the repository. Deleting and importing playlists run as Rx jobs that report their outcome with
 * toasts.
 */
package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.project.gugu.music.R;
import com.project.gugu.music.app.App;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.service.eventbus.events.EventBusEvent;
import com.project.gugu.music.utils.YYConstants;
import com.uber.autodispose.AutoDispose;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The "my music" tab: the fixed playlists (favourites, history, downloads) and the user's own
 * playlists, local ones (type "5") first, then the user's online ones and the collected ones.
 */
public class MyMusicViewModel extends BaseViewModel {

    private final LiveData<List<PlaylistEntity>> mLocalPlaylists;
    private final LiveData<List<PlaylistEntity>> mOnlinePlaylists;
    private final LiveData<List<PlaylistEntity>> mCollectPlaylists;
    private final LiveData<PlaylistEntity> mFavoritePlaylist;
    /**
     * The only list the screen observes; it has no value until one of its three sources first
     * emits.
     */
    private final MediatorLiveData<List<PlaylistEntity>> mPlaylists = new MediatorLiveData<>();
    // The user whose playlists and favourites are shown; the repository reads the same user.
    private final MutableLiveData<String> mUserId = new MutableLiveData<>(App.getApp().getCurrentUserId());

    public MyMusicViewModel(Application application, MyMusicRepository repository) {
        super(application, repository);
        mLocalPlaylists = repository.getLocalPlaylists();
        // The id value is not passed on. Each new mUserId value only makes switchMap ask the
        // repository again, and the repository reads the current user itself.
        mOnlinePlaylists = Transformations.switchMap(mUserId, id -> repository.getOnlinePlaylistsExceptFav());
        mCollectPlaylists = Transformations.switchMap(mUserId, id -> repository.getCollectPlaylists());
        // Favourites follow the user the same way but stay out of mPlaylists; the screen reads
        // them through getFavoritePlaylist.
        mFavoritePlaylist = Transformations.switchMap(mUserId, id -> repository.getMyFavoritePlaylist());
        // Registration here is paired with unregistering in onCleared. Without that, the bus would
        // keep this view model and keep calling onUserChanged.
        EventBus.getDefault().register(this);
        // All three sources share one handler, which ignores the value it is given and reads every
        // source's current value.
        mPlaylists.addSource(mLocalPlaylists, list -> joinPlaylists());
        mPlaylists.addSource(mOnlinePlaylists, list -> joinPlaylists());
        mPlaylists.addSource(mCollectPlaylists, list -> joinPlaylists());
    }

    private void joinPlaylists() {
        List<PlaylistEntity> all = new ArrayList<>();
        // A source that has not emitted yet is skipped. For example, 2 local playlists arriving
        // first give a list of 2; when 1 collected playlist arrives later, the list is rebuilt as
        // 3.
        if (mLocalPlaylists.getValue() != null) all.addAll(mLocalPlaylists.getValue());
        if (mOnlinePlaylists.getValue() != null) all.addAll(mOnlinePlaylists.getValue());
        if (mCollectPlaylists.getValue() != null) all.addAll(mCollectPlaylists.getValue());
        mPlaylists.setValue(all);
    }

    public LiveData<List<PlaylistEntity>> getPlaylists() {
        return mPlaylists;
    }

    public LiveData<PlaylistEntity> getFavoritePlaylist() {
        return mFavoritePlaylist;
    }

    /** 13: the signed-in user's playlists are synced, or the user signed out. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserChanged(EventBusEvent event) {
        if (event.getEventType() == 13) mUserId.setValue(App.getApp().getCurrentUserId());
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        EventBus.getDefault().unregister(this);
    }

    public LiveData<PlaylistEntity> getHistoryPlaylist() {
        return mDataRepository.getHistoryPlaylist();
    }

    public LiveData<PlaylistEntity> getDownloadedPlaylist() {
        return mDataRepository.getDownloadedPlaylist();
    }

    /** Collected playlists (types "2" and "3") are the backend's; the others are kept here. */
    public static boolean isCollected(PlaylistEntity playlist) {
        return YYConstants.PLAYLIST_TYPE_COLLECT_YT.equals(playlist.getPlaylist_type())
                || YYConstants.PLAYLIST_TYPE_COLLECT_BE.equals(playlist.getPlaylist_type());
    }

    public void deletePlaylist(PlaylistEntity playlist) {
        // The deleted count is ignored; only success or failure decides which toast is shown.
        mDataRepository.deletePlaylist(playlist)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(count -> showToastMessage(R.string.toast_playlist_deleted),
                        error -> showToastMessage(R.string.toast_operation_failed));
    }

    /** Fetches the chosen video-site playlists with their songs and stores them. */
    public void importPlaylists(List<PlaylistEntity> playlists) {
        // An empty choice shows no toast and starts no work.
        if (playlists == null || playlists.isEmpty()) return;
        showToastMessage(R.string.toast_importing);
        // toList waits for every playlist's result. A -1 marks one that failed, so [5, -1, 8]
        // shows the failure toast even though two were stored. An error ends the whole job with
        // the same toast.
        mDataRepository.importPlaylists(playlists)
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(results -> showToastMessage(results.contains(-1)
                                ? R.string.toast_operation_failed : R.string.toast_imported),
                        error -> showToastMessage(R.string.toast_operation_failed));
    }
}
