/*
 * Builds a paged song list by searching the backend with a singer's name. BaseListViewModel drives
 * the paging: it keeps pageCurrent and calls the fetchPage hook registered in the constructor.
 * Each answer or failure goes back through onPageLoaded or onPageFailed.
 */
package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;

import com.project.gugu.music.mvvm.data.source.MyMusicRepository;

import com.uber.autodispose.AutoDispose;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * A singer's songs found by the singer's name (CommonActivity type 4), page by page through the
 * backend search.
 */
public class SingersViewModel extends BaseListViewModel {

    /**
     * Set before the first load. While it is null the search is sent with "".
     */
    private String mSingerName;

    public SingersViewModel(Application application, MyMusicRepository repository) {
        super(application, repository);
        mPageSource = this::fetchPage;
    }

    public void setSingerName(String singerName) {
        mSingerName = singerName;
    }

    private void fetchPage(boolean first) {
        // The page number comes from the base class's pageCurrent, and the search's hasMore flag
        // decides whether more pages follow.
        mDataRepository.searchMp3(mSingerName == null ? "" : mSingerName, pageCurrent)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(resp -> onPageLoaded(first, resp.getSongs(), resp.getHasMore()),
                        throwable -> onPageFailed(first));
    }
}
