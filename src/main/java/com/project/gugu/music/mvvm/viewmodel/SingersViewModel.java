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
 * A singer's songs found by the singer's name (CommonActivity type 4), page by page through the
 * backend search.
 */
public class SingersViewModel extends BaseListViewModel {

    private String mSingerName;
    private int pageCurrent = 0;
    private boolean mHasMore = true;

    public SingersViewModel(Application application, MyMusicRepository repository) {
        super(application, repository);
    }

    public void setSingerName(String singerName) {
        mSingerName = singerName;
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
        mDataRepository.searchMp3(mSingerName == null ? "" : mSingerName, pageCurrent)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(resp -> {
                    mDataLoaded = true;
                    mIsLoading.setValue(false);
                    pageCurrent++;
                    mHasMore = resp.getHasMore() == 1;
                    List<MusicEntity> items = new ArrayList<>();
                    if (resp.getSongs() != null) {
                        for (YYPlaylist.SongsBean song : resp.getSongs()) {
                            items.add(new MusicEntity(song));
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
