package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;
import android.os.Looper;

import androidx.core.util.Consumer;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.project.gugu.music.mvvm.data.model.LayoutStatus;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.utils.Event;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.service.entity.YYPlaylist;
import com.project.gugu.music.utils.AdHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for list screens (VMBaseListFragment): one list of rows, of which the MusicEntity rows make
 * the play queue, plus the paging state. Subclasses fetch and hand pages to addItemList.
 */
public class BaseListViewModel extends BaseViewModel {

    protected final MutableLiveData<List<Object>> mItems = new MutableLiveData<>();
    protected final MutableLiveData<Boolean> mIsLoading = new MutableLiveData<>(false);
    /** True once a first load has answered (with data or an error). */
    protected boolean mDataLoaded;
    private boolean mLoadMoreEnable;
    private final MutableLiveData<Event<Boolean>> mNoMoreDataEvent = new MutableLiveData<>();

    public BaseListViewModel(Application application, MyMusicRepository repository) {
        super(application, repository);
    }

    public boolean isLoadMoreEnable() {
        return mLoadMoreEnable;
    }

    /** Read when the list is set up, so set it before (in onCreateViewModel). */
    public void setLoadMoreEnable(boolean loadMoreEnable) {
        mLoadMoreEnable = loadMoreEnable;
    }

    /**
     * Loads the first page: a paged list from its page source. Without one this base shows what it
     * holds, the empty layout when that is nothing. Subclasses with another source override it.
     */
    public void loadItems(boolean refresh) {
        if (mPageSource != null) {
            startPage(true);
            mPageSource.accept(true);
            return;
        }
        List<Object> items = mItems.getValue();
        mDataLoaded = true;
        layoutStatus.setValue(items == null || items.isEmpty()
                ? LayoutStatus.STATUS_EMPTY : LayoutStatus.STATUS_SUCCESS);
    }

    /** Loads the next page; without a page source there is none, which the event reports. */
    public void loadMoreItems() {
        if (mPageSource == null) {
            getNoMoreDataEvent().setValue(new Event<>(true));
        } else if (startPage(false)) {
            mPageSource.accept(false);
        }
    }

    /**
     * Paged lists (Tracks, Singers, FM) set it: asks for page pageCurrent (true: the first) and
     * answers with onPageLoaded or onPageFailed.
     */
    protected Consumer<Boolean> mPageSource;
    /** Paged lists: the page asked next and whether more follow. */
    protected int pageCurrent = 0;
    protected boolean mHasMore = true;

    public boolean isHasMore() {
        return mHasMore;
    }

    /**
     * Before a paged list asks its source: the first page starts again from page 0 with the
     * loading layout. False when no next page follows, which the event reports.
     */
    protected boolean startPage(boolean first) {
        if (first) {
            pageCurrent = 0;
            layoutStatus.setValue(LayoutStatus.STATUS_LOADING);
        } else if (!mHasMore) {
            getNoMoreDataEvent().setValue(new Event<>(true));
            return false;
        }
        mIsLoading.setValue(true);
        return true;
    }

    /** A paged list's answer: the first page replaces the list, a next page is appended. */
    protected void onPageLoaded(boolean first, List<YYPlaylist.SongsBean> songs, int hasMore) {
        mDataLoaded = true;
        mIsLoading.setValue(false);
        pageCurrent++;
        // The observers of getItems may read isHasMore, so the flag is set first.
        mHasMore = hasMore == 1;
        List<MusicEntity> items = new ArrayList<>();
        if (songs != null) {
            for (YYPlaylist.SongsBean song : songs) {
                items.add(toMusicEntity(song));
            }
        }
        addItemList(items, first);
        if (first) {
            layoutStatus.setValue(items.isEmpty() ? LayoutStatus.STATUS_EMPTY : LayoutStatus.STATUS_SUCCESS);
        }
        getNoMoreDataEvent().setValue(new Event<>(!mHasMore));
    }

    /** A paged list's row for a backend song. */
    protected MusicEntity toMusicEntity(YYPlaylist.SongsBean song) {
        return new MusicEntity(song);
    }

    /**
     * A failed first page shows the error layout. After a failed next page the list is published
     * again and the event says more may follow, so the footer is released for a retry.
     */
    protected void onPageFailed(boolean first) {
        mDataLoaded = true;
        mIsLoading.setValue(false);
        if (first) {
            layoutStatus.setValue(LayoutStatus.STATUS_ERROR);
        } else {
            mItems.setValue(mItems.getValue());
            getNoMoreDataEvent().setValue(new Event<>(false));
        }
    }

    /** true: the last page has been loaded. */
    public MutableLiveData<Event<Boolean>> getNoMoreDataEvent() {
        return mNoMoreDataEvent;
    }

    public LiveData<List<Object>> getItems() {
        return mItems;
    }

    /**
     * Appends a page, or replaces the list when clear is true, with the native ads merged in. Each
     * call publishes a new list; on the
     * main thread at once, so getValue() right after sees it.
     */
    public void addItemList(List<? extends Object> items, boolean clear) {
        List<Object> current = mItems.getValue();
        List<Object> list = clear || current == null ? new ArrayList<>() : new ArrayList<>(current);
        if (items != null) list.addAll(items);
        // Native ads sit among the rows when ads are on and the config enables native ads.
        if (AppConfig.getNativeAd().isEnable()) AdHelper.getInstance().mergeNativeAds(list);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mItems.setValue(list);
        } else {
            mItems.postValue(list);
        }
    }

    /** The row at this adapter position if it is a song, else null. */
    public MusicEntity getItemAtIndex(int index) {
        List<Object> items = mItems.getValue();
        if (items == null || index < 0 || index >= items.size()) return null;
        Object item = items.get(index);
        return item instanceof MusicEntity ? (MusicEntity) item : null;
    }

    /** The songs of the list, in list order. */
    public ArrayList<MusicEntity> getPlayQueue() {
        ArrayList<MusicEntity> queue = new ArrayList<>();
        List<Object> items = mItems.getValue();
        if (items != null) {
            for (Object item : items) {
                if (item instanceof MusicEntity) queue.add((MusicEntity) item);
            }
        }
        return queue;
    }
}
