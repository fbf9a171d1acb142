package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;
import android.app.RecoverableSecurityException;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.arialyy.aria.core.inf.IEntity;
import com.project.gugu.music.mvvm.data.model.LayoutStatus;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.service.entity.DownloadInfoModel;
import com.project.gugu.music.service.eventbus.events.DownloadTaskEvent;
import com.project.gugu.music.utils.YYConstants;
import com.uber.autodispose.AutoDispose;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The download manager's data: the songs of the download playlist (each with the path of its
 * downloaded file), the downloaded and downloading counts, deleting songs and their files, and
 * adding the device's downloaded media to the playlist.
 */
public class DownloadViewModel extends BaseListViewModel {

    private PlaylistEntity mPlaylistEntity;
    private final MutableLiveData<Integer> mDownloadedCount = new MutableLiveData<>();
    private final MutableLiveData<Integer> mDownloadingCount = new MutableLiveData<>();
    private final MutableLiveData<IntentSender> mPermissionNeededForDelete = new MutableLiveData<>();
    /** The song whose file the user is asked to let the app delete. */
    private MusicEntity mPendingDelete;
    private boolean mStarted;

    public DownloadViewModel(Application application, MyMusicRepository repository) {
        super(application, repository);
    }

    public void setPlaylistEntity(PlaylistEntity playlistEntity) {
        mPlaylistEntity = playlistEntity;
    }

    public PlaylistEntity getPlaylistEntity() {
        return mPlaylistEntity;
    }

    public LiveData<Integer> getDownloadedCount() {
        return mDownloadedCount;
    }

    public LiveData<Integer> getDownloadingCount() {
        return mDownloadingCount;
    }

    public LiveData<IntentSender> getPermissionNeededForDelete() {
        return mPermissionNeededForDelete;
    }

    /**
     * Follows the playlist given with setPlaylistEntity, else the download playlist, while the
     * activity lives. Runs once per view model.
     */
    public void start(FragmentActivity activity) {
        refreshDownloadingCount();
        if (mStarted) return;
        mStarted = true;
        layoutStatus.setValue(LayoutStatus.STATUS_LOADING);
        LiveData<PlaylistEntity> playlist = mPlaylistEntity != null
                ? mDataRepository.getPlaylist(mPlaylistEntity.getId())
                : mDataRepository.getDownloadedPlaylist();
        LiveData<List<MusicEntity>> songs = Transformations.switchMap(playlist, entity -> {
            if (entity != null) mPlaylistEntity = entity;
            return entity != null ? mDataRepository.getPlaylistItems(entity.getId())
                    : new MutableLiveData<>(Collections.<MusicEntity>emptyList());
        });
        songs.observe(activity, this::showSongs);
    }

    /** Gives each song the path its download record saved it to, then shows the list. */
    private void showSongs(List<MusicEntity> songs) {
        mDataRepository.withDownloadPaths(songs)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(list -> {
                    mDataLoaded = true;
                    addItemList(list, true);
                    mDownloadedCount.setValue(list.size());
                    layoutStatus.setValue(list.isEmpty() ? LayoutStatus.STATUS_EMPTY : LayoutStatus.STATUS_SUCCESS);
                });
    }

    private void refreshDownloadingCount() {
        mDataRepository.getDownloadingCount().firstOrError()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mDownloadingCount::setValue, Throwable::printStackTrace);
    }

    /** A finished download reaches the list through the playlist; the counts are read again. */
    public void onDownloadStateChange(DownloadTaskEvent.TaskState taskState) {
        refreshDownloadingCount();
    }

    /**
     * Removes the song from the playlist; with deleteLocalFile also its file and download record.
     * A media-store file the app does not own needs the user's consent first: its request goes out
     * through getPermissionNeededForDelete, and deletePendingMusic finishes the job.
     */
    public void deletePlaylistItem(MusicEntity item, boolean deleteLocalFile) {
        if (item == null) return;
        if (deleteLocalFile && isMediaStoreItem(item)) {
            Uri uri = Uri.parse(item.getVideoId());
            try {
                getContext().getContentResolver().delete(uri, null, null);
            } catch (SecurityException e) {
                IntentSender request = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    request = MediaStore.createDeleteRequest(getContext().getContentResolver(),
                            Collections.singletonList(uri)).getIntentSender();
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q
                        && e instanceof RecoverableSecurityException) {
                    request = ((RecoverableSecurityException) e).getUserAction().getActionIntent().getIntentSender();
                }
                if (request != null) {
                    mPendingDelete = item;
                    mPermissionNeededForDelete.setValue(request);
                    return;
                }
            }
        } else if (deleteLocalFile && !TextUtils.isEmpty(item.getFilePath())) {
            new File(item.getFilePath()).delete();
        }
        removeSong(item, deleteLocalFile);
    }

    /** The user allowed deleting the pending song's file (the system deleted it). */
    public void deletePendingMusic() {
        if (mPendingDelete == null) return;
        removeSong(mPendingDelete, true);
        mPendingDelete = null;
    }

    private void removeSong(MusicEntity item, boolean withRecord) {
        Completable remove = mDataRepository.deletePlaylistItem(item, null);
        if (withRecord) remove = remove.andThen(mDataRepository.removeDownloadStream(item.getVideoId()));
        remove.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(() -> {}, Throwable::printStackTrace);
    }

    private static boolean isMediaStoreItem(MusicEntity item) {
        return item.getVideoId() != null && item.getVideoId().startsWith("content://");
    }

    /**
     * Adds the device's downloaded media to the playlist (the download playlist, made if missing),
     * each with a download record holding its file path. Songs already there are kept.
     */
    public void upsertToPlaylist(List<MusicEntity> musicEntities) {
        if (musicEntities == null || musicEntities.isEmpty()) return;
        Single.fromCallable(() -> {
            long playlistId;
            if (mPlaylistEntity != null) {
                playlistId = mPlaylistEntity.getId();
            } else {
                PlaylistEntity playlist = new PlaylistEntity(new Date(), YYConstants.PLAYLIST_DOWNLOADED, "", "", "",
                        0, UUID.randomUUID().toString(), YYConstants.PLAYLIST_TYPE_DOWNLOAD);
                playlist.setUser_id(YYConstants.USER_ID_ANONYMOUS);
                playlistId = mDataRepository.getLocalDataSource().getPlaylistDao().create(playlist);
            }
            for (MusicEntity entity : musicEntities) {
                DownloadInfoModel model = new DownloadInfoModel();
                model.setVideoId(entity.getVideoId());
                model.setTitle(entity.getTitle());
                model.setChannelTitle(entity.getChannelTitle());
                model.setLocalUrl(entity.getFilePath());
                String path = entity.getFilePath() == null ? "" : entity.getFilePath();
                model.setFormat(path.substring(path.lastIndexOf('.') + 1));
                long length = path.isEmpty() ? 0L : new File(path).length();
                // Aria's "complete" state code
                mDataRepository.upsertDownloadStream(model, length, IEntity.STATE_COMPLETE).blockingGet();
            }
            return mDataRepository.getLocalDataSource()
                    .appendToPlaylist(playlistId, new ArrayList<>(musicEntities), true).blockingGet();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(ids -> {}, Throwable::printStackTrace);
    }
}
