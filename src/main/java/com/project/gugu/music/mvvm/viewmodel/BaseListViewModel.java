package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.project.gugu.music.mvvm.data.model.LayoutStatus;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.utils.Event;
import com.project.gugu.music.service.database.collect.model.MusicEntity;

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
     * Loads the first page. This base has no source of its own: it shows what it holds, the empty
     * layout when that is nothing. Subclasses with a source override it.
     */
    public void loadItems(boolean refresh) {
        List<Object> items = mItems.getValue();
        mDataLoaded = true;
        layoutStatus.setValue(items == null || items.isEmpty()
                ? LayoutStatus.STATUS_EMPTY : LayoutStatus.STATUS_SUCCESS);
    }

    /** Loads the next page; without a source of its own there is none, which the event reports. */
    public void loadMoreItems() {
        getNoMoreDataEvent().setValue(new Event<>(true));
    }

    /** true: the last page has been loaded. */
    public MutableLiveData<Event<Boolean>> getNoMoreDataEvent() {
        return mNoMoreDataEvent;
    }

    public LiveData<List<Object>> getItems() {
        return mItems;
    }

    /**
     * Appends a page, or replaces the list when clear is true. Each call publishes a new list; on the
     * main thread at once, so getValue() right after sees it.
     */
    public void addItemList(List<? extends Object> items, boolean clear) {
        List<Object> current = mItems.getValue();
        List<Object> list = clear || current == null ? new ArrayList<>() : new ArrayList<>(current);
        if (items != null) list.addAll(items);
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
