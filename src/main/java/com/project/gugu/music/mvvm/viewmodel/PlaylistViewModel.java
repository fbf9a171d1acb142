package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.uber.autodispose.AutoDispose;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * A remote playlist's screen (PlaylistActivity): the playlist, its song count as the backend gives
 * it, and whether the current user has collected it (a row among the collected playlists with the
 * same playlist id).
 */
public class PlaylistViewModel extends BaseViewModel {

    private PlaylistEntity mPlaylist;
    private LiveData<Boolean> mCollected;
    private final MutableLiveData<Integer> mSongCount = new MutableLiveData<>();

    public PlaylistViewModel(Application application, MyMusicRepository repository) {
        super(application, repository);
    }

    public PlaylistEntity getPlaylist() {
        return mPlaylist;
    }

    public void setPlaylist(PlaylistEntity playlist) {
        mPlaylist = playlist;
        mSongCount.setValue((int) playlist.getStream_count());
        mDataRepository.getBEPlaylistItems(playlist.getPlaylist_id(), 0)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(loaded -> mSongCount.setValue(loaded.getInfos().getSongNum()), Throwable::printStackTrace);
        mCollected = Transformations.map(mDataRepository.getCollectPlaylists(), playlists -> {
            if (playlists != null) {
                for (PlaylistEntity entity : playlists) {
                    if (playlist.getPlaylist_id() != null && playlist.getPlaylist_id().equals(entity.getPlaylist_id())) {
                        return true;
                    }
                }
            }
            return false;
        });
    }

    /** Set by setPlaylist. */
    public LiveData<Boolean> isCollected() {
        return mCollected;
    }

    /** The count the opening screen passed, then the loaded playlist's. */
    public LiveData<Integer> getSongCount() {
        return mSongCount;
    }

    /** Collects the playlist, or removes it from the collection when it is collected. */
    public void toggleCollect() {
        boolean add = !Boolean.TRUE.equals(mCollected.getValue());
        mDataRepository.addToFavoritePlaylists(mPlaylist, add)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(() -> {
                    if (add) showToastMessage(R.string.catalogue_collected);
                }, throwable -> showToastMessage(R.string.uibase_error));
    }
}
