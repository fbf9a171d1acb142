/*
 * Pages through the backend's free tracks using BaseListViewModel's paging. The constructor
 * registers fetchPage as the page source, and each answer or failure is handed back through
 * onPageLoaded or onPageFailed.
 */
package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;

import com.project.gugu.music.mvvm.data.source.MyMusicRepository;

import com.uber.autodispose.AutoDispose;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The backend's free tracks (freeMp3Tracks), page by page; TracksFragment reads isHasMore after
 * each page.
 */
public class TracksViewModel extends BaseListViewModel {

    /**
     * Sent with every request together with the base class's pageCurrent.
     */
    private static final int PAGE_SIZE = 20;

    public TracksViewModel(Application application, MyMusicRepository repository) {
        super(application, repository);
        mPageSource = this::fetchPage;
    }

    private void fetchPage(boolean first) {
        // The answer's hasMore flag decides, in the base class, whether another page may be asked.
        mDataRepository.freeMp3Tracks(pageCurrent, PAGE_SIZE)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(playlist -> onPageLoaded(first, playlist.getSongs(), playlist.getHasMore()),
                        throwable -> onPageFailed(first));
    }
}
