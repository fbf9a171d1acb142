package com.project.gugu.music.mvvm.data.source;

import com.project.gugu.music.service.database.collect.model.PlaylistEntity;

import io.reactivex.Completable;

/**
 * What the repository's remote and local sources have in common.
 */
public interface MyMusicDataSource {

    Completable updatePlaylist(PlaylistEntity playlist);
}
