package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;

import com.project.gugu.music.mvvm.data.model.LayoutStatus;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.utils.Event;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.entity.YYPlaylist;
import com.uber.autodispose.AutoDispose;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The backend's free tracks (freeMp3Tracks), page by page; TracksFragment reads isHasMore after
 * each page.
 */
public class TracksViewModel extends BaseListViewModel {

    private static final int PAGE_SIZE = 20;

    private int pageCurrent = 0;
    private boolean mHasMore = true;

    public TracksViewModel(Application application, MyMusicRepository repository) {
        super(application, repository);
    }

    public boolean isHasMore() {
        return mHasMore;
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
        mDataRepository.freeMp3Tracks(pageCurrent, PAGE_SIZE)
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
                            items.add(new MusicEntity(song));
                        }
                    }
                    // The observer of getItems reads isHasMore, so the flag is set first.
                    addItemList(items, first);
                    if (first) {
                        layoutStatus.setValue(items.isEmpty() ? LayoutStatus.STATUS_EMPTY : LayoutStatus.STATUS_SUCCESS);
                    }
                }, throwable -> {
                    mDataLoaded = true;
                    mIsLoading.setValue(false);
                    if (first) {
                        layoutStatus.setValue(LayoutStatus.STATUS_ERROR);
                    } else {
                        // The list is published again so the footer is released for a retry.
                        mItems.setValue(mItems.getValue());
                    }
                });
    }
}
