package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;

import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.entity.YYPlaylist;
import com.project.gugu.music.utils.YYConstants;
import com.uber.autodispose.AutoDispose;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * An artist's radio (CommonActivity type 5): the artist's backend playlist (mPlaylistId = the
 * artist's pid) in the backend's shuffled FM order, page by page; its songs are FM free audio.
 */
public class FMViewModel extends BasePlaylistViewModel {

    public FMViewModel(Application application, MyMusicRepository repository) {
        super(application, repository);
        mPageSource = this::fetchPage;
    }

    private void fetchPage(boolean first) {
        mDataRepository.getFMPlaylistItems(mPlaylistId, pageCurrent)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(playlist -> onPageLoaded(first, playlist.getSongs(), playlist.getHasMore()),
                        throwable -> onPageFailed(first));
    }

    @Override
    protected MusicEntity toMusicEntity(YYPlaylist.SongsBean song) {
        MusicEntity entity = new MusicEntity(song);
        entity.setType(YYConstants.MUSIC_TYPE_FREEAUDIO_FM);
        return entity;
    }
}
