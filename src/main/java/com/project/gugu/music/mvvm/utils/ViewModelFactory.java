/*
 * Builds every screen's view model from one process-wide factory that carries the Application and
 * a single music repository. Each view model gets those same two objects through its constructor.
 * Callers go through obtainViewModel, which fetches the lazily created factory and asks the
 * activity-scoped ViewModelProvider for a class. The provider reuses a stored instance or calls
 * create, which walks a fixed chain of class checks and constructs the first match.
 */
package com.project.gugu.music.mvvm.utils;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.ui.fragment.RecommendedVideosViewModel;
import com.project.gugu.music.mvvm.ui.fragment.RecommendedViewModel;
import com.project.gugu.music.mvvm.viewmodel.AlbumDetailViewModel;
import com.project.gugu.music.mvvm.viewmodel.AudiosViewModel;
import com.project.gugu.music.mvvm.viewmodel.DiscoveryViewModel;
import com.project.gugu.music.mvvm.viewmodel.DownloadViewModel;
import com.project.gugu.music.mvvm.viewmodel.FMViewModel;
import com.project.gugu.music.mvvm.viewmodel.LocalMusicViewModel;
import com.project.gugu.music.mvvm.viewmodel.LocalPlaylistViewModel;
import com.project.gugu.music.mvvm.viewmodel.LocalSearchViewModel;
import com.project.gugu.music.mvvm.viewmodel.MainViewModel;
import com.project.gugu.music.mvvm.viewmodel.MineViewModel;
import com.project.gugu.music.mvvm.viewmodel.MyMusicViewModel;
import com.project.gugu.music.mvvm.viewmodel.PlaylistEditViewModel;
import com.project.gugu.music.mvvm.viewmodel.PlaylistViewModel;
import com.project.gugu.music.mvvm.viewmodel.SearchResultFMAViewModel;
import com.project.gugu.music.mvvm.viewmodel.SearchViewModel;
import com.project.gugu.music.mvvm.viewmodel.SingersViewModel;
import com.project.gugu.music.mvvm.viewmodel.TopChartsViewModel;
import com.project.gugu.music.mvvm.viewmodel.TracksViewModel;
import com.project.gugu.music.mvvm.viewmodel.dialog.DownloadDialogViewModel;
import com.project.gugu.music.mvvm.viewmodel.dialog.PlaylistAppendViewModel;
import com.project.gugu.music.mvvm.viewmodel.dialog.PlaylistCreationDialogViewModel;

/**
 * A ViewModelProvider.Factory for providing all ViewModels
 */
public class ViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    /**
     * Set once, under the class lock in getInstance. It is volatile so that a thread which skips
     * the lock sees a fully built factory and not a partly constructed one.
     */
    private static volatile ViewModelFactory INSTANCE;
    private final Application mApplication;
    /**
     * Built once from the application context in getInstance and passed to every view model that
     * create builds, so all of them share it.
     */
    private final MyMusicRepository mDataRepository;

    public static ViewModelFactory getInstance(Application application) {
        // The first check avoids locking once the factory exists. The second check, inside the
        // lock, stops two threads that both saw null from building two factories. After the first
        // call, the application argument is ignored.
        if (INSTANCE == null) {
            synchronized (ViewModelFactory.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ViewModelFactory(application, Injection.provideMyMusicRepository(application.getApplicationContext()));
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Private, so getInstance is the only way to obtain a factory.
     */
    private ViewModelFactory(Application application, MyMusicRepository repository) {
        mApplication = application;
        mDataRepository = repository;
    }

    @SuppressWarnings("unchecked")
    @Override
    @NonNull
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom is true when the listed class equals modelClass or extends it, so the
        // first branch that fits wins. For example, asking for ViewModel.class itself matches here
        // and returns a MyMusicViewModel. The order of the branches therefore matters whenever one
        // listed class extends another.
        if (modelClass.isAssignableFrom(MyMusicViewModel.class)) {
            return (T) new MyMusicViewModel(mApplication, mDataRepository);
        } else if (modelClass.isAssignableFrom(DownloadViewModel.class)) {
            return (T) new DownloadViewModel(mApplication, mDataRepository);
        } else if (modelClass.isAssignableFrom(PlaylistViewModel.class)) {
            return (T) new PlaylistViewModel(mApplication, mDataRepository);
        } else if (modelClass.isAssignableFrom(LocalPlaylistViewModel.class)) {
            return (T) new LocalPlaylistViewModel(mApplication, mDataRepository);
        } else if (modelClass.isAssignableFrom(DownloadDialogViewModel.class)) {
            return (T) new DownloadDialogViewModel(mApplication, mDataRepository);
        } else if (modelClass.isAssignableFrom(PlaylistAppendViewModel.class)) {
            return (T) new PlaylistAppendViewModel(mApplication, mDataRepository);
        } else if (modelClass.isAssignableFrom(PlaylistCreationDialogViewModel.class)) {
            return (T) new PlaylistCreationDialogViewModel(mApplication, mDataRepository);
        } else if (modelClass.isAssignableFrom(PlaylistEditViewModel.class)) {
            return (T) new PlaylistEditViewModel(mApplication, mDataRepository);
        } else if (modelClass.isAssignableFrom(SingersViewModel.class)) {
            return (T) new SingersViewModel(mApplication, mDataRepository);
        } else if (modelClass.isAssignableFrom(TopChartsViewModel.class)) {
            return (T) new TopChartsViewModel(mApplication, mDataRepository);
        } else if (modelClass.isAssignableFrom(DiscoveryViewModel.class)) {
            return (T) new DiscoveryViewModel(mApplication, mDataRepository);
        } else if (modelClass.isAssignableFrom(SearchViewModel.class)) {
            return (T) new SearchViewModel(mApplication, mDataRepository);
        } else if (modelClass.isAssignableFrom(FMViewModel.class)) {
            return (T) new FMViewModel(mApplication, mDataRepository);
        } else if (modelClass.isAssignableFrom(MineViewModel.class)) {
            return (T) new MineViewModel(mApplication, mDataRepository);
        } else if (modelClass.isAssignableFrom(MainViewModel.class)) {
            return (T) new MainViewModel(mApplication, mDataRepository);
        } else if (modelClass.isAssignableFrom(LocalMusicViewModel.class)) {
            return (T) new LocalMusicViewModel(mApplication, mDataRepository);
        } else if (modelClass.isAssignableFrom(AlbumDetailViewModel.class)) {
            return (T) new AlbumDetailViewModel(mApplication, mDataRepository);
        } else if (modelClass.isAssignableFrom(AudiosViewModel.class)) {
            return (T) new AudiosViewModel(mApplication, mDataRepository);
        } else if (modelClass.isAssignableFrom(TracksViewModel.class)) {
            return (T) new TracksViewModel(mApplication, mDataRepository);
        } else if (modelClass.isAssignableFrom(SearchResultFMAViewModel.class)) {
            return (T) new SearchResultFMAViewModel(mApplication, mDataRepository);
        } else if (modelClass.isAssignableFrom(LocalSearchViewModel.class)) {
            return (T) new LocalSearchViewModel(mApplication, mDataRepository);
        } else if (modelClass.isAssignableFrom(RecommendedViewModel.class)) {
            return (T) new RecommendedViewModel(mApplication, mDataRepository);
        } else if (modelClass.isAssignableFrom(RecommendedVideosViewModel.class)) {
            return (T) new RecommendedVideosViewModel(mApplication, mDataRepository);
        }
        // Reached for any class that no branch matches, including a subclass of a listed view
        // model. That happens because the check tests whether the listed class fits modelClass,
        // not the other way round.
        throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName());
    }

    /**
     * Returns the activity-scoped instance. The provider keeps one view model per class for the
     * activity and calls create only when none is stored yet, so repeated calls from the same
     * activity get the same object.
     */
    public static <T extends ViewModel> T obtainViewModel(FragmentActivity activity, @NonNull Class<T> modelClass) {
        // use a Factory to inject dependencies into the ViewModel
        ViewModelFactory factory = ViewModelFactory.getInstance(activity.getApplication());
        return ViewModelProviders.of(activity, factory).get(modelClass);
    }

}
