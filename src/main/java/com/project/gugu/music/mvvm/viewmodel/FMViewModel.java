package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;

import com.project.gugu.music.mvvm.data.model.LayoutStatus;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.utils.Event;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.entity.YYPlaylist;
import com.project.gugu.music.utils.YYConstants;
import com.uber.autodispose.AutoDispose;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * An artist's radio (CommonActivity type 5): the artist's backend playlist (mPlaylistId = the
 * artist's pid) in the backend's shuffled FM order, page by page; its songs are FM free audio.
 */
public class FMViewModel extends BasePlaylistViewModel {

    private int pageCurrent = 0;
    private boolean mHasMore = true;

    public FMViewModel(Application application, MyMusicRepository repository) {
        super(application, repository);
    }

    @Override
    public void loadItems(boolean refresh) {
        pageCurrent = 0;
        layoutStatus.setValue(LayoutStatus.STATUS_LOADING);
        fetchPage(true);
    }

    @Override
    public void loadMoreItems() {
        if (mHasMore) {
            fetchPage(false);
        } else {
            getNoMoreDataEvent().setValue(new Event<>(true));
        }
    }

    private void fetchPage(boolean first) {
        mIsLoading.setValue(true);
        mDataRepository.getFMPlaylistItems(mPlaylistId, pageCurrent)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(playlist -> {
                    mDataLoaded = true;
                    mIsLoading.setValue(false);
                    pageCurrent++;
                    mHasMore = playlist.getHasMore() == 1;
                    List<MusicEntity> items = new ArrayList<>();
                    if (playlist.getSongs() != null) {
                        for (YYPlaylist.SongsBean song : playlist.getSongs()) {
                            MusicEntity entity = new MusicEntity(song);
                            entity.setType(YYConstants.MUSIC_TYPE_FREEAUDIO_FM);
                            items.add(entity);
                        }
                    }
                    addItemList(items, first);
                    if (first) {
                        layoutStatus.setValue(items.isEmpty() ? LayoutStatus.STATUS_EMPTY : LayoutStatus.STATUS_SUCCESS);
                    }
                    getNoMoreDataEvent().setValue(new Event<>(!mHasMore));
                }, throwable -> {
                    mDataLoaded = true;
                    mIsLoading.setValue(false);
                    if (first) layoutStatus.setValue(LayoutStatus.STATUS_ERROR);
                    else getNoMoreDataEvent().setValue(new Event<>(false));
                });
    }
}
