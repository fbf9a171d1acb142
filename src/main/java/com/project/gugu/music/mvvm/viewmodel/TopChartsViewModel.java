/*
 * Loads the backend's charts once per call and publishes them as a list of playlist headers. The
 * layout status moves from loading to success, empty or error according to the answer.
 */
package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.project.gugu.music.mvvm.data.model.LayoutStatus;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.service.entity.YYPlaylistInfo;
import com.uber.autodispose.AutoDispose;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

/**
 * The backend's top charts (CommonActivity type 1): one playlist header per chart.
 */
public class TopChartsViewModel extends BaseViewModel {

    /**
     * Passed to getTopCharts together with the start offset 0, so a single request covers the
     * charts shown.
     */
    private static final int MAX_RESULTS_CHARTS = 20;

    private final MutableLiveData<List<YYPlaylistInfo>> mCharts = new MutableLiveData<>();

    public TopChartsViewModel(Application application, MyMusicRepository repository) {
        super(application, repository);
    }

    public LiveData<List<YYPlaylistInfo>> getCharts() {
        return mCharts;
    }

    public void loadCharts() {
        // Set before the request, so the screen shows loading until the answer or the error
        // arrives.
        layoutStatus.setValue(LayoutStatus.STATUS_LOADING);
        mDataRepository.getTopCharts(0, MAX_RESULTS_CHARTS)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(rankModel -> {
                    List<YYPlaylistInfo> ranks = rankModel.getRanks();
                    mCharts.setValue(ranks);
                    // The list is published even when it is null or empty, and the status then
                    // shows the empty state, for example when ranks is null.
                    layoutStatus.setValue(ranks == null || ranks.isEmpty()
                            ? LayoutStatus.STATUS_EMPTY : LayoutStatus.STATUS_SUCCESS);
                }, throwable -> layoutStatus.setValue(LayoutStatus.STATUS_ERROR));
    }
}
