/*
 * Pages through the backend's song search for the query held in mQuery. loadItems starts at page 0
 * and drives the layout status, while loadMoreItems continues from mPage only while the last
 * answer reported more (hasMore of 1). Each answer is checked against the current query before it
 * touches any state, so the list, the paging fields and the no-more-data event follow only the
 * latest query. Answers are observed on the main thread, where every field is written.
 */
package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.project.gugu.music.mvvm.data.model.LayoutStatus;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.utils.Event;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.entity.YYPlaylist;
import com.project.gugu.music.service.entity.resp.SearchResp;
import com.project.gugu.music.utils.YYConstants;
import com.uber.autodispose.AutoDispose;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Songs found by the backend's searchMp3 for the current query, page by page (SearchResultFMA).
 */
public class SearchResultFMAViewModel extends BaseListViewModel {

    private final MutableLiveData<String> mQuery = new MutableLiveData<>();
    /**
     * The next page to ask for, set to one past the page just answered: answering page 2 makes it
     * 3. A failed page leaves it as it was.
     */
    private int mPage = 0;
    /**
     * The backend's hasMore flag from the last answer, where only 1 lets loadMoreItems fetch. It
     * starts at 0, so loading more before any first page only reports that no more data exists.
     */
    private int mHasMore = 0;

    public SearchResultFMAViewModel(@NonNull Application application, MyMusicRepository dataRepository) {
        super(application, dataRepository);
    }

    /** A new query (observed by the screen, which then loads its first page). */
    public void setQuery(String query) {
        mQuery.setValue(query);
    }

    public LiveData<String> getQuery() {
        return mQuery;
    }

    /** Loads the first page of the query; with no query there is nothing to show. */
    public void loadItems(FragmentActivity activity) {
        String query = mQuery.getValue();
        // Null and "" both count as empty, so the screen shows its empty state without any
        // request.
        if (TextUtils.isEmpty(query)) {
            layoutStatus.setValue(LayoutStatus.STATUS_EMPTY);
            return;
        }
        layoutStatus.setValue(LayoutStatus.STATUS_LOADING);
        fetch(query, 0);
    }

    public void loadMoreItems(FragmentActivity activity) {
        String query = mQuery.getValue();
        // Paging stops when the last answer said there is no more or the query was cleared. The
        // event tells the list that nothing more will come.
        if (mHasMore != 1 || TextUtils.isEmpty(query)) {
            getNoMoreDataEvent().setValue(new Event<>(true));
            return;
        }
        fetch(query, mPage);
    }

    /** Page 0 replaces the list; the page after the one answered is asked next. */
    private void fetch(String query, int page) {
        // Only page 0 replaces the items and sets the layout status. Later pages append and leave
        // the status as it is.
        final boolean first = page == 0;
        mDataRepository.searchMp3(query, page)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(resp -> {
                    // An answer for an older query is dropped.
                    if (!query.equals(mQuery.getValue())) return;
                    List<Object> songs = toMusicEntities(resp);
                    mPage = page + 1;
                    mHasMore = resp.getHasMore();
                    mDataLoaded = true;
                    addItemList(songs, first);
                    // Any hasMore other than 1, such as 0, marks the end of the results.
                    getNoMoreDataEvent().setValue(new Event<>(mHasMore != 1));
                    if (first) {
                        layoutStatus.setValue(songs.isEmpty()
                                ? LayoutStatus.STATUS_EMPTY : LayoutStatus.STATUS_SUCCESS);
                    }
                }, error -> {
                    error.printStackTrace();
                    mDataLoaded = true;
                    // A failed first page shows the error state. A failed later page only ends
                    // paging, and the items already shown stay.
                    if (first) layoutStatus.setValue(LayoutStatus.STATUS_ERROR);
                    else getNoMoreDataEvent().setValue(new Event<>(true));
                });
    }

    private static List<Object> toMusicEntities(SearchResp resp) {
        List<Object> list = new ArrayList<>();
        // A null song list gives an empty page, which on page 0 becomes the empty state.
        if (resp.getSongs() == null) return list;
        for (YYPlaylist.SongsBean song : resp.getSongs()) {
            MusicEntity entity = new MusicEntity(song);
            // 3: a plain song row, without the swipe menu.
            entity.setType(YYConstants.MUSIC_TYPE_FREEAUDIO);
            list.add(entity);
        }
        return list;
    }
}
