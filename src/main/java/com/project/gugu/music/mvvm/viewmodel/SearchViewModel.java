/*
 * Holds the search tab's two lists. Hot keywords come from the remote source into a
 * MutableLiveData. The history is read straight from the Room DAO as LiveData, so writes made by
 * addHistory and clearHistory reach the screen without further calls. Database writes run on the
 * io scheduler inside Completables, and every subscription is bound to the view model through
 * AutoDispose.
 */
package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.service.database.history.dao.SearchHistoryDAO;
import com.project.gugu.music.service.database.history.model.SearchHistoryEntry;
import com.uber.autodispose.AutoDispose;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.List;

/**
 * The search tab: the backend's hot keywords and the user's search history (Room, newest first).
 */
public class SearchViewModel extends BaseViewModel {
    /**
     * Passed to getLatest as the number of history entries to read.
     */
    private static final int MAX_HISTORY = 20;

    private final MutableLiveData<List<String>> mHotKeywords = new MutableLiveData<>();
    private final SearchHistoryDAO mHistoryDao;

    public SearchViewModel(@NonNull Application application, MyMusicRepository dataRepository) {
        super(application, dataRepository);
        mHistoryDao = dataRepository.getLocalDataSource().getDatabase().searchHistoryDAO();
    }

    public LiveData<List<String>> getHotKeywords() {
        return mHotKeywords;
    }

    public LiveData<List<SearchHistoryEntry>> getSearchHistory() {
        return mHistoryDao.getLatest(MAX_HISTORY);
    }

    /** Fetches the hot keywords; on an error the ones shown stay. */
    public void loadHotKeywords() {
        mDataRepository.getRemoteDataSource().hotKeyWords()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mHotKeywords::setValue, Throwable::printStackTrace);
    }

    /** Puts the query at the top of the history (an older entry of the same text is removed). */
    public void addHistory(String query) {
        // Null or empty input is ignored, and the text is trimmed only after this check.
        if (TextUtils.isEmpty(query)) return;
        final String text = query.trim();
        // The delete and the insert run as one action, so the same text is not stored twice and
        // its new row carries the current date. Room rejects database work on the main thread by
        // default, hence the io scheduler.
        Completable.fromAction(() -> {
                    mHistoryDao.deleteQuery(text);
                    mHistoryDao.insert(new SearchHistoryEntry(new Date(), text));
                })
                .subscribeOn(Schedulers.io())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(() -> {}, Throwable::printStackTrace);
    }

    public void clearHistory() {
        // Deletes every history row, and the history LiveData then emits the emptied table.
        Completable.fromAction(mHistoryDao::deleteAll)
                .subscribeOn(Schedulers.io())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(() -> {}, Throwable::printStackTrace);
    }
}
