/*
 * Lets this ViewModel serve as an AutoDispose scope. A subject holds its lifecycle, which starts
 * at CREATED and moves to CLEARED in onCleared, and the corresponding events make any stream bound
 * while CREATED end at CLEARED.
 */
package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.uber.autodispose.lifecycle.CorrespondingEventsFunction;
import com.uber.autodispose.lifecycle.LifecycleEndedException;
import com.uber.autodispose.lifecycle.LifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * A ViewModel that is its own AutoDispose scope: streams bound with
 * AutoDispose.autoDisposable(this) are disposed when the ViewModel is cleared.
 */
public class AutoDisposeViewModel extends AndroidViewModel
        implements LifecycleScopeProvider<AutoDisposeViewModel.ViewModelEvent> {

    public enum ViewModelEvent {
        CREATED, CLEARED
    }

    /** Subscribing while CREATED ends at CLEARED; after that no scope can be opened. */
    private static final CorrespondingEventsFunction<ViewModelEvent> CORRESPONDING_EVENTS = event -> {
        if (event == ViewModelEvent.CREATED) return ViewModelEvent.CLEARED;
        throw new LifecycleEndedException("Cannot bind to a ViewModel that was cleared.");
    };

    /**
     * Starts at CREATED, so peekLifecycle never returns null and streams can bind right after
     * construction.
     */
    private final BehaviorSubject<ViewModelEvent> lifecycleEvents =
            BehaviorSubject.createDefault(ViewModelEvent.CREATED);

    public AutoDisposeViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    public Observable<ViewModelEvent> lifecycle() {
        // hide() keeps callers from casting back to the subject and emitting events.
        return lifecycleEvents.hide();
    }

    @Override
    public CorrespondingEventsFunction<ViewModelEvent> correspondingEvents() {
        return CORRESPONDING_EVENTS;
    }

    @Override
    public ViewModelEvent peekLifecycle() {
        return lifecycleEvents.getValue();
    }

    @Override
    protected void onCleared() {
        // Emitting CLEARED ends every stream bound while CREATED; any bind after this fails with
        // LifecycleEndedException.
        lifecycleEvents.onNext(ViewModelEvent.CLEARED);
        super.onCleared();
    }
}
