package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.uber.autodispose.AutoDispose;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Searches the songs of one local playlist by title or channel. Results follow the database while
 * the search stands; a downloaded song carries the path of its file.
 */
public class LocalSearchViewModel extends BaseListViewModel {

    private PlaylistEntity mPlaylistEntity;
    private final MutableLiveData<String> mQuery = new MutableLiveData<>();
    private LiveData<List<MusicEntity>> mResults;
    private Observer<List<MusicEntity>> mResultObserver;
    private int mSearchCount;

    public LocalSearchViewModel(Application application, MyMusicRepository repository) {
        super(application, repository);
    }

    public void setPlaylistEntity(PlaylistEntity playlistEntity) {
        mPlaylistEntity = playlistEntity;
    }

    /** A query equal to the current one is not set again. */
    public void setQuery(String query) {
        String q = query == null ? "" : query.trim();
        if (!q.equals(mQuery.getValue())) mQuery.setValue(q);
    }

    public LiveData<String> getQuery() {
        return mQuery;
    }

    /** "" lists the whole playlist. Without a playlist there is nothing to find. */
    public void search(String query) {
        if (mResults != null) mResults.removeObserver(mResultObserver);
        final int search = ++mSearchCount;
        mResultObserver = songs -> showResults(songs, search);
        if (mPlaylistEntity == null) {
            mResults = null;
            addItemList(null, true);
            return;
        }
        mResults = mDataRepository.getPlaylistItems(mPlaylistEntity.getId(), query == null ? "" : query.trim());
        mResults.observeForever(mResultObserver);
    }

    /** Results of a search that was replaced meanwhile are dropped. */
    private void showResults(List<MusicEntity> songs, int search) {
        mDataRepository.withDownloadPaths(songs)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(list -> {
                    if (search == mSearchCount) addItemList(list, true);
                });
    }

    @Override
    protected void onCleared() {
        if (mResults != null) mResults.removeObserver(mResultObserver);
        super.onCleared();
    }
}
