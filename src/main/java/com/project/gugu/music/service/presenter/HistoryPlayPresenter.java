/*
 * Adds a played song to the history playlist off the main thread. It finds or creates the
 * playlist, removes any earlier entry of the song, and appends the song. It then trims the list to
 * HISTORY_RECORD_MAX by deleting from the front. Each call runs one fire-and-forget chain on the
 * io scheduler, and failures are only logged.
 */
package com.project.gugu.music.service.presenter;

import android.content.Context;
import android.util.Log;

import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.utils.Injection;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.stream.dao.StreamDao;
import com.project.gugu.music.utils.YYConstants;

import java.util.Collections;
import java.util.List;

import io.reactivex.Maybe;
import io.reactivex.schedulers.Schedulers;

/**
 * Records played songs in the history playlist ("my_history_playlist", type "4", owner
 * "tryout"; created on first use): a replayed song moves to the end, the oldest ones go beyond
 * HISTORY_RECORD_MAX.
 */
public class HistoryPlayPresenter {
    private static final String TAG = "HistoryPlayPresenter";

    private final MyMusicRepository repository;

    public HistoryPlayPresenter(Context context) {
        repository = Injection.provideMyMusicRepository(context.getApplicationContext());
    }

    public void addHistory(MusicEntity music) {
        // A song without a video id could not be matched for removal or trimming, so it is not
        // recorded.
        if (music == null || music.getVideoId() == null) return;
        // firstElement takes only the first result of the playlist query, so the chain runs once
        // per call. Deleting the song before appending it moves a replayed song to the end instead
        // of listing it twice.
        repository.getLocalDataSource().getPlaylistDao()
                .rx_getPlaylists(YYConstants.PLAYLIST_RECENTLY_PLAYED, YYConstants.USER_ID_ANONYMOUS,
                        YYConstants.PLAYLIST_TYPE_HISTORY)
                .firstElement()
                .flatMap(playlists -> playlists.isEmpty()
                        ? repository.createPlaylist(YYConstants.PLAYLIST_RECENTLY_PLAYED, YYConstants.PLAYLIST_TYPE_HISTORY)
                        : Maybe.just(playlists.get(0).getId()))
                .flatMap(playlistId -> repository.deletePlaylistItem(playlistId, music.getVideoId(), null)
                        .andThen(repository.getLocalDataSource()
                                .appendToPlaylist(playlistId, Collections.singletonList(music), true))
                        .map(ids -> trim(playlistId)))
                .subscribeOn(Schedulers.io())
                .subscribe(removed -> {}, error -> Log.e(TAG, "addHistory failed", error));
    }

    private int trim(long playlistId) {
        StreamDao dao = repository.getLocalDataSource().getStreamDao();
        List<MusicEntity> items = dao.getAllByIdSync(playlistId);
        // extra is how far the list is over the limit. With the limit at N and N+3 items, indexes
        // 0 to 2 are deleted and 3 is returned. Under the limit extra is negative, the loop does
        // not run, and 0 is returned.
        int extra = items.size() - YYConstants.HISTORY_RECORD_MAX;
        for (int i = 0; i < extra; i++) {
            dao.deleteItem(playlistId, items.get(i).getVideoId());
        }
        return Math.max(extra, 0);
    }
}
