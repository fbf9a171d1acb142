/*
 * Pages through a backend playlist for a list screen. loadPlaylistItems restarts from page 0 and
 * drives the page status. loadMorePlaylistItems fetches the next page only while the last answer
 * said more pages exist. Each page's songs become MusicEntity rows handed to the base list, and
 * mPlaylistItems republishes the base's play queue whenever the item list changes.
 */
package com.project.gugu.music.mvvm.ui.fragment;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.project.gugu.music.mvvm.data.model.LayoutStatus;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.viewmodel.BasePlaylistViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.entity.YYPlaylist;
import com.uber.autodispose.AutoDispose;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The videos of the backend playlist mPlaylistId, page by page. Load-more states: 0 loading,
 * 1 page finished, 2 failed, 3 no more pages.
 */
public class RecommendedVideosViewModel extends BasePlaylistViewModel {

    /**
     * The mapped value ignores items and is rebuilt from getPlayQueue; like any
     * Transformations.map, it only updates while something observes it.
     */
    private final LiveData<List<MusicEntity>> mPlaylistItems = Transformations.map(mItems, items -> getPlayQueue());
    private final MutableLiveData<Integer> mLoadMoreState = new MutableLiveData<>();

    public RecommendedVideosViewModel(Application application, MyMusicRepository repository) {
        super(application, repository);
    }

    public LiveData<List<MusicEntity>> getPlaylistItems() {
        return mPlaylistItems;
    }

    public LiveData<Integer> getLoadMoreState() {
        return mLoadMoreState;
    }

    public void loadPlaylistItems() {
        // Restarts at page 0: a first success moves pageCurrent to 1, so the next load-more asks
        // for page 1.
        pageCurrent = 0;
        layoutStatus.setValue(LayoutStatus.STATUS_LOADING);
        fetchPage(true);
    }

    public void loadMorePlaylistItems() {
        if (mHasMore) {
            mLoadMoreState.setValue(0);
            fetchPage(false);
        } else {
            mLoadMoreState.setValue(3);
        }
    }

    private void fetchPage(boolean first) {
        mDataRepository.getBEPlaylistItems(mPlaylistId, pageCurrent)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(playlist -> {
                    // The page counter moves only on success, so a failed load-more retries the
                    // same page.
                    pageCurrent++;
                    // A hasMore of 1 means more pages follow; any other value stops load-more.
                    mHasMore = playlist.getHasMore() == 1;
                    List<MusicEntity> items = new ArrayList<>();
                    if (playlist.getSongs() != null) {
                        for (YYPlaylist.SongsBean song : playlist.getSongs()) {
                            items.add(new MusicEntity(song));
                        }
                    }
                    // The first flag tells the base list whether this is the opening page.
                    addItemList(items, first);
                    if (first) {
                        layoutStatus.setValue(items.isEmpty() ? LayoutStatus.STATUS_EMPTY : LayoutStatus.STATUS_SUCCESS);
                    }
                    // A page that reports no more pages ends load-more at once with state 3.
                    mLoadMoreState.setValue(mHasMore ? 1 : 3);
                }, throwable -> {
                    if (first) layoutStatus.setValue(LayoutStatus.STATUS_ERROR);
                    else mLoadMoreState.setValue(2);
                }, () -> {
                    // An empty answer (no playlist data) ends the list.
                    mHasMore = false;
                    if (first) layoutStatus.setValue(LayoutStatus.STATUS_EMPTY);
                    mLoadMoreState.setValue(3);
                });
    }
}
