package com.project.gugu.music.mvvm.ui.fragment;

import android.app.Application;

import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.viewmodel.BaseViewModel;

/**
 * Listed in ViewModelFactory; no screen asks for it yet, so it holds only the base's state.
 */
public class RecommendedViewModel extends BaseViewModel {

    public RecommendedViewModel(Application application, MyMusicRepository repository) {
        super(application, repository);
    }
}
