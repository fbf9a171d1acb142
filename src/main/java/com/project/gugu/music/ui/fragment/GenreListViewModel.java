/*
 * Loads the genre list once per fetchData call and publishes it with a layout status for the
 * screen to observe. Results arrive on the main thread, so setValue is allowed, and every
 * subscription is kept in one CompositeDisposable that onCleared disposes.
 */
package com.project.gugu.music.ui.fragment;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.project.gugu.music.app.App;
import com.project.gugu.music.mvvm.data.model.LayoutStatus;
import com.project.gugu.music.service.entity.Genre;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

/**
 * The backend's music genres for GenreListFragment.
 */
public class GenreListViewModel extends ViewModel {

    private final MutableLiveData<List<Genre>> liveData = new MutableLiveData<>();
    private final MutableLiveData<LayoutStatus> layoutStatus = new MutableLiveData<>();
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    public LiveData<List<Genre>> getLiveData() {
        return liveData;
    }

    public LiveData<LayoutStatus> getLayoutStatus() {
        return layoutStatus;
    }

    public void fetchData() {
        layoutStatus.setValue(LayoutStatus.STATUS_LOADING);
        compositeDisposable.add(App.getRepository().getGenres(0, 0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(genres -> {
                    liveData.setValue(genres);
                    // The list is published before the status; a null or empty list gives
                    // STATUS_EMPTY, so an empty list still reaches observers.
                    layoutStatus.setValue(genres == null || genres.isEmpty()
                            ? LayoutStatus.STATUS_EMPTY : LayoutStatus.STATUS_SUCCESS);
                }, throwable -> layoutStatus.setValue(LayoutStatus.STATUS_ERROR)));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Disposing drops any request still running, so it cannot set values on a cleared view
        // model.
        compositeDisposable.dispose();
    }
}
