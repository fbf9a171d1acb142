package com.project.gugu.music.mvvm.viewmodel.dialog;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.utils.Event;
import com.project.gugu.music.mvvm.viewmodel.BaseViewModel;

/**
 * Base of the playlist dialogs' view models: a done event, which closes the dialog (PlaylistDialog).
 */
public class PlaylistDialogViewModel extends BaseViewModel {

    private final MutableLiveData<Event<Boolean>> mDismissEvent = new MutableLiveData<>();

    public PlaylistDialogViewModel(Application application, MyMusicRepository repository) {
        super(application, repository);
    }

    public LiveData<Event<Boolean>> getDismissEvent() {
        return mDismissEvent;
    }

    /** Main thread only. */
    protected void dismiss() {
        mDismissEvent.setValue(new Event<>(true));
    }
}
