/*
 * Holds what every view model here shares: the application context, the data repository, a layout
 * status for loading, empty, success and error screens, and toast messages wrapped in Event
 * objects. Subclasses set layoutStatus and call showToastMessage, and views observe the two
 * LiveData getters.
 */
package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.project.gugu.music.app.App;
import com.project.gugu.music.mvvm.data.model.LayoutStatus;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.utils.Event;

public class BaseViewModel extends AutoDisposeViewModel {

    public static final boolean DEBUG = App.DEBUG;
    /**
     * getClass() returns the runtime subclass, so inside an AudiosViewModel the tag is
     * "AudiosViewModel".
     */
    protected final String TAG = getClass().getSimpleName();
    private final MutableLiveData<Event<?>> mToastText = new MutableLiveData<>();
    protected final MutableLiveData<LayoutStatus> layoutStatus = new MutableLiveData<>();

    final Context mContext;
    protected final MyMusicRepository mDataRepository;

    public BaseViewModel(Application application, MyMusicRepository repository) {
        super(application);
        // Keeps the application context, which lasts as long as the process rather than any one
        // activity.
        mContext = application.getApplicationContext();
        mDataRepository = repository;
    }

    public MyMusicRepository getDataRepo() {
        return mDataRepository;
    }

    public Context getContext() {
        return mContext;
    }

    @NonNull
    public LiveData<Event<?>> getToastMessage() {
        return mToastText;
    }

    /**
     * Both overloads use setValue, so they must be called on the main thread.
     */
    public void showToastMessage(@Nullable Integer resId) {
        mToastText.setValue(new Event<>(resId));
    }

    public void showToastMessage(@Nullable String message) {
        mToastText.setValue(new Event<>(message));
    }

    public LiveData<LayoutStatus> getLayoutStatus() {
        return layoutStatus;
    }

}
