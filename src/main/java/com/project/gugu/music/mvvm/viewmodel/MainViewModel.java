package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import com.project.gugu.music.mvvm.data.source.MyMusicRepository;

/**
 * The main screen's view model, made by ViewModelFactory; the screen keeps no state of its own in it.
 */
public class MainViewModel extends BaseViewModel {

    public MainViewModel(@NonNull Application application, MyMusicRepository dataRepository) {
        super(application, dataRepository);
    }
}
