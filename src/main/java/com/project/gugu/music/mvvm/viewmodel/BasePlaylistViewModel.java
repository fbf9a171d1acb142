package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;

import com.project.gugu.music.mvvm.data.source.MyMusicRepository;

/**
 * A list of one playlist's songs; the id names the playlist for loading and for playback.
 */
public class BasePlaylistViewModel extends BaseListViewModel {

    /** Public: screens outside this package set it directly. */
    public String mPlaylistId;

    public BasePlaylistViewModel(Application application, MyMusicRepository repository) {
        super(application, repository);
    }

    public String getPlaylistId() {
        return mPlaylistId;
    }

    public void setPlaylistId(String playlistId) {
        mPlaylistId = playlistId;
    }
}
