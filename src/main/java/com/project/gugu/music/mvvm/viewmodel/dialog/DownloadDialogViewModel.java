/*
 * Finds the one downloadable audio file of a song and offers it as a single format row. A song
 * without a URL but with a title is first matched by id in the backend's search, and every other
 * song is used as given. The format is read from the URL's file extension. When the URL has none,
 * a HEAD request after the list is published fills it in, and the row's index is sent through
 * getItemChangedEvent. Every failure, or an empty result, ends in null items and loading false.
 */
package com.project.gugu.music.mvvm.viewmodel.dialog;

import android.app.Application;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.utils.Event;
import com.project.gugu.music.mvvm.viewmodel.BaseViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.entity.DownloadInfoModel;
import com.project.gugu.music.service.entity.YYPlaylist;
import com.project.gugu.music.service.entity.resp.SearchResp;
import com.uber.autodispose.AutoDispose;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The download formats of one song: the audio file the backend serves for it (its download URL;
 * a stored song, which keeps no URL, is looked up in the backend's search by its title and id).
 * A format the URL does not name is asked of the server afterwards (the file's content type), and
 * its row is refreshed through getItemChangedEvent. A song with nothing to download gives null
 * items (the dialog's error state).
 */
public class DownloadDialogViewModel extends BaseViewModel {

    /**
     * Null, not an empty list, stands for nothing to download.
     */
    private final MutableLiveData<List<DownloadInfoModel>> mItems = new MutableLiveData<>();
    private final MutableLiveData<Boolean> mIsLoading = new MutableLiveData<>(false);
    /**
     * Carries the index of a row whose format was filled in after the list was shown.
     */
    private final MutableLiveData<Event<Integer>> mItemChangedEvent = new MutableLiveData<>();

    public DownloadDialogViewModel(Application application, MyMusicRepository repository) {
        super(application, repository);
    }

    public LiveData<List<DownloadInfoModel>> getItems() {
        return mItems;
    }

    public LiveData<Boolean> isLoading() {
        return mIsLoading;
    }

    public LiveData<Event<Integer>> getItemChangedEvent() {
        return mItemChangedEvent;
    }

    public void fetchData(MusicEntity stream) {
        mIsLoading.setValue(true);
        // The search is skipped when there is no song, when it already has a URL, or when it has
        // no title to search by. A null song becomes an empty MusicEntity, which has no URL, gives
        // no formats and so ends as null items.
        Single<MusicEntity> song = stream == null || !TextUtils.isEmpty(stream.getDownloadUrl())
                || TextUtils.isEmpty(stream.getTitle())
                ? Single.fromCallable(() -> stream == null ? new MusicEntity() : stream)
                : mDataRepository.searchMp3(stream.getTitle(), 0).firstOrError()
                .map(resp -> withBackendUrl(stream, resp));
        // Building the formats, and for a searched song the search itself, runs on the io
        // scheduler. Only the results come back to the main thread.
        song.map(DownloadDialogViewModel::formats)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(list -> {
                    mItems.setValue(list.isEmpty() ? null : list);
                    mIsLoading.setValue(false);
                    // Runs after the items are published, so each index sent later refers to a row
                    // of the list already shown.
                    resolveFormats(list);
                }, throwable -> {
                    mItems.setValue(null);
                    mIsLoading.setValue(false);
                });
    }

    /** The song with the audio address of the backend song that has its id, if one was found. */
    private static MusicEntity withBackendUrl(MusicEntity stream, SearchResp resp) {
        if (resp.getSongs() != null) {
            for (YYPlaylist.SongsBean bean : resp.getSongs()) {
                // A match needs the backend's sid to equal the song's video id. Without a match
                // the song keeps no URL and ends as null items.
                if (bean.getSid() != null && bean.getSid().equals(stream.getVideoId())) {
                    stream.setDownloadUrl(bean.getUrl());
                    break;
                }
            }
        }
        return stream;
    }

    private static List<DownloadInfoModel> formats(MusicEntity stream) {
        List<DownloadInfoModel> list = new ArrayList<>();
        if (TextUtils.isEmpty(stream.getDownloadUrl())) return list;
        String url = stream.getDownloadUrl();
        // Drops the query and fragment before looking for an extension. For example,
        // "/files/song.mp3?t=1" becomes "/files/song.mp3", whose format is "mp3".
        String path = url.replaceFirst("[?#].*$", "");
        int dot = path.lastIndexOf('.');
        DownloadInfoModel model = new DownloadInfoModel();
        // The dot must fall after the last slash, so a dot in a folder name does not count. With
        // no dot, -1 is never greater than the slash index, which leaves the format "".
        model.setFormat(dot > path.lastIndexOf('/') ? path.substring(dot + 1) : "");
        model.setStreamUrl(url);
        model.setThumbnailURL(stream.getThumbnailURL());
        model.setVideoId(stream.getVideoId());
        model.setTitle(stream.getTitle());
        model.setChannelTitle(stream.getChannelTitle());
        model.setMusicType(stream.getType());
        list.add(model);
        return list;
    }

    /** Asks the server for the type of each file whose URL names no format. */
    private void resolveFormats(List<DownloadInfoModel> list) {
        // Each row with an empty format gets its own request on the io scheduler. Rows that
        // already have a format are left alone.
        for (int i = 0; i < list.size(); i++) {
            DownloadInfoModel model = list.get(i);
            if (!TextUtils.isEmpty(model.getFormat())) continue;
            // The index is fixed now because the answer arrives later, on the main thread.
            final int position = i;
            Observable.fromCallable(() -> contentFormat(model.getStreamUrl()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(this))
                    .subscribe(format -> {
                        // The model inside the published list is changed in place, so mItems is
                        // not set again and only the event marks the row. If the request fails,
                        // the row keeps its empty format.
                        model.setFormat(format);
                        mItemChangedEvent.setValue(new Event<>(position));
                    }, Throwable::printStackTrace);
        }
    }

    private static String contentFormat(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // HEAD asks for the headers only, so the file itself is not downloaded.
            connection.setRequestMethod("HEAD");
            String type = connection.getContentType();
            String extension = type == null ? null
                    : MimeTypeMap.getSingleton().getExtensionFromMimeType(type.split(";")[0].trim());
            // An unknown or missing type becomes an error, and the row's format then stays empty.
            if (extension == null) throw new IllegalStateException("No known format for " + url);
            return extension;
        } finally {
            // Runs on success and on failure alike, so the connection is released either way.
            connection.disconnect();
        }
    }
}
