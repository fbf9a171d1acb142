/*
 * Manages the signed-in user and keeps that user's playlists in step between the local database
 * and the server, using a playlist version number stored in preferences. login fetches the user,
 * saves it to preferences and the app, and then calls getUserPlaylists, which compares the local
 * and server versions. If the server version is newer, playlists are downloaded and written in one
 * database transaction; if the local version is newer, playlists are rebuilt from the database and
 * uploaded. When sync ends, an EventBusEvent with code 13 is posted; progress, the current user
 * and the version-check flag are exposed as LiveData, and sync errors go to Crashlytics.
 */
package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.project.gugu.music.R;
import com.project.gugu.music.app.App;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.utils.Event;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.service.entity.MyPlaylistsModel;
import com.project.gugu.music.service.entity.UserInfoModel;
import com.project.gugu.music.service.entity.VersionEntity;
import com.project.gugu.music.service.entity.YYPlaylist;
import com.project.gugu.music.service.entity.YYPlaylistInfo;
import com.project.gugu.music.service.eventbus.events.EventBusEvent;
import com.project.gugu.music.utils.PrefsUtils;
import com.project.gugu.music.utils.YYConstants;
import com.uber.autodispose.AutoDispose;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
* MineViewModel
*/
public class MineViewModel extends BaseViewModel {

    /**
     * Values carried by progressEvent; this class sends only HIDE and LOGIN itself.
     */
    public static final int PROGRESS_EVENT_HIDE = 0;
    public static final int PROGRESS_EVENT_LOGIN = 1;
    public static final int PROGRESS_EVENT_CHECKVER = 2;
    private final MutableLiveData<Event<Integer>> progressEvent = new MutableLiveData<>();
    private final MutableLiveData<Boolean> checkVer = new MutableLiveData<>();
    private final MutableLiveData<UserInfoModel> currentUser = new MutableLiveData<>();
    private boolean isLanding = false;

    /**
     * Seeds the LiveData from global state with setValue, so the view model must be created on the
     * main thread.
     */
    public MineViewModel(@NonNull Application application, MyMusicRepository dataRepository) {
        super(application, dataRepository);

        checkVer.setValue(AppConfig.getInstance().isCheckAppVer());
        currentUser.setValue(App.getApp().getCurrentUser());
    }

    public void login(String userId, String token, String id) {
        login(userId, token, id, true);
    }

    /**
     * On success the progress indicator is hidden and the result is published even when null; only
     * a non-null user is saved to preferences, set on the app and used to start playlist sync. On
     * failure a re-login message is shown and progress is hidden. Both callbacks run on the main
     * thread because of observeOn.
     */
    public void login(String userId, String token, String id, boolean withProgress) {
        if (withProgress)
            progressEvent.setValue(new Event<>(PROGRESS_EVENT_LOGIN));
        mDataRepository.login(userId, token, id)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(
                        userInfoModel -> {
                            currentUser.setValue(userInfoModel);
                            progressEvent.setValue(new Event<>(PROGRESS_EVENT_HIDE));
                            if (userInfoModel != null) {
                                PrefsUtils.putString(YYConstants.KEY_USER_INFO, userInfoModel.toJson());
                                App.getApp().setCurUserInfo(userInfoModel);
                                getUserPlaylists(userInfoModel);
                            }
                        }, throwable -> {
                            showToastMessage(R.string.login_again);
                            progressEvent.setValue(new Event<>(PROGRESS_EVENT_HIDE));
                        }
                );
    }

    /**
     * A missing local version reads as -1, so a device with nothing stored downloads whenever the
     * server version is above -1. Example: local 5 and server 7 downloads; local 7 and server 5
     * uploads with version 7; equal versions only post the event.
     */
    public void getUserPlaylists(UserInfoModel userInfoModel) {
        long localVer = PrefsUtils.getLong(userInfoModel.getPlaylistVerKey(), -1);
        if (localVer < userInfoModel.getPlaylistVer()) {
            mDataRepository.getUserPlaylists(userInfoModel.getId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(this))
                    .subscribe(
                            playlistsModel -> {
                                if (playlistsModel != null) {
                                    syncRemoteToDB(playlistsModel);
                                }
                            }, this::syncPlaylistError);
        } else {
            if (localVer > userInfoModel.getPlaylistVer())
                syncMyPlaylistToRemote(userInfoModel, localVer);
            // Posted for both equal and newer local versions, without waiting for the upload to
            // finish.
            EventBus.getDefault().post(new EventBusEvent(13));
        }
    }

    /**
     * Builds all entities before touching the database: the favorite first, renamed to the
     * favorite constant, then the other online playlists, then collections whose type comes from
     * source (1 gives one collect type, any other value the other). The writes run in one
     * transaction on the io thread. The server version is saved as the local one only after that
     * completes, so on error the old version stays and the next login downloads again.
     */
    public void syncRemoteToDB(final MyPlaylistsModel playlistsModel) {
        if (playlistsModel == null) {
            Log.e(TAG, "syncRemoteToDB fail");
            return;
        }
        final List<YYPlaylist> playlists = new ArrayList<>();
        final List<PlaylistEntity> collections = new ArrayList<>();

        // getFavorite() is dereferenced without a check, so the downloaded model must contain a
        // favorite playlist.
        playlistsModel.getFavorite().getInfos().setName(YYConstants.PLAYLIST_MY_FAVORITE);
        playlists.add(playlistsModel.getFavorite());
        playlists.addAll(playlistsModel.getSonglists());

        for (YYPlaylistInfo info : playlistsModel.getCollections()) {
            PlaylistEntity collection = new PlaylistEntity(info, info.getSource() == 1
                    ? YYConstants.PLAYLIST_TYPE_COLLECT_YT : YYConstants.PLAYLIST_TYPE_COLLECT_BE);
            collection.setUser_id(playlistsModel.getUid());
            collections.add(collection);
        }

        Completable.fromRunnable(() -> mDataRepository.getLocalDataSource().getDatabase().runInTransaction(() -> {
            for(YYPlaylist playlist : playlists) {
                upsertPlaylist(playlist);
            }

            mDataRepository.getLocalDataSource().getPlaylistDao().upsertAll(collections);
        }))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(()-> {
                    // Reads the version from the app's current user, not from the downloaded
                    // model; login sets that user before sync starts.
                    UserInfoModel userInfoModel = App.getApp().getCurrentUser();
                    PrefsUtils.putLong(userInfoModel.getPlaylistVerKey(), userInfoModel.getPlaylistVer());
                    EventBus.getDefault().post(new EventBusEvent(13));
                }, this::syncPlaylistError);
    }

    /**
     * Called inside the transaction in syncRemoteToDB on the io thread. The id returned by upsert
     * links each song to its playlist, and the song's index in the list is stored with it.
     */
    public void upsertPlaylist(final YYPlaylist playlist) {
        PlaylistEntity entity = new PlaylistEntity(playlist.getInfos(), YYConstants.PLAYLIST_TYPE_ONLINE);
        long listId = mDataRepository.getLocalDataSource().getPlaylistDao().upsert(entity);

        List<YYPlaylist.SongsBean> songList = playlist.getSongs();
        if (songList != null) {
            for(YYPlaylist.SongsBean item : songList) {
                MusicEntity music = new MusicEntity(item, listId, songList.indexOf(item));
                mDataRepository.getLocalDataSource().getStreamDao().upsert(music);
            }
        }
    }

    /**
     * Rebuilds the upload from the user's local playlists: the online playlist titled as the
     * favorite becomes the favorite and goes to index 0, the other online playlists follow, and
     * every other type becomes a collection entry. Songs are then loaded for each playlist; only
     * after all have completed is the model uploaded.
     */
    public void syncMyPlaylistToRemote(UserInfoModel userInfoModel, final long playlistVer) {
        final MyPlaylistsModel myPlaylist = new MyPlaylistsModel();
        final List<YYPlaylistInfo> collections = new ArrayList<>();
        final List<YYPlaylist> playlists = new ArrayList<>();

        myPlaylist.setUid(userInfoModel.getId());
        myPlaylist.setPlaylistVer(playlistVer);
        // firstElement takes one snapshot of the DAO stream, so later database changes do not
        // start another upload.
        mDataRepository.getLocalDataSource().getPlaylistDao()
                .getAllByUserId(userInfoModel.getId()).firstElement()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(
                        playlistEntities -> {
                            for(PlaylistEntity entity : playlistEntities) {
                                String playlistType = entity.getPlaylist_type();
                                if (playlistType.equals(YYConstants.PLAYLIST_TYPE_ONLINE)
                                        && entity.getTitle().equals(YYConstants.PLAYLIST_MY_FAVORITE)) {
                                    YYPlaylist favorite = generatePlaylist(entity, null);
                                    myPlaylist.setFavorite(favorite);
                                    playlists.add(0, favorite);
                                } else if (playlistType.equals(YYConstants.PLAYLIST_TYPE_ONLINE)) {
                                    playlists.add(generatePlaylist(entity, null));
                                } else {
                                    collections.add(new YYPlaylistInfo(entity));
                                }
                            }

                            // flatMap may finish playlists in any order, but songs are set on the
                            // same objects already held in playlists, so the list order is
                            // unaffected.
                            Observable.fromIterable(playlists)
                                    .subscribeOn(Schedulers.io())
                                    .flatMap(yyPlaylist -> Observable.just(yyPlaylist)
                                            .zipWith(getPlaylistItems(yyPlaylist.getId()), (playlist, songsBeans) -> {
                                                playlist.setSongs(songsBeans);
                                                return playlist;
                                            }))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .as(AutoDispose.autoDisposable(this))
                                    .subscribe(yyPlaylist -> {
                                        Log.e(TAG, "onNext:" + Thread.currentThread().getName() + ", playlist:" + yyPlaylist.getInfos().getName() + "\n");
                                    }, this::syncPlaylistError, () -> {
                                        Log.e(TAG, "onComplete:" + Thread.currentThread().getName() + "\n");
                                        myPlaylist.setCollections(collections);
                                        int length = playlists.size();
                                        // Starts at 1 when a favorite was found, because it sits
                                        // at index 0; for a favorite plus two lists this is
                                        // subList(1, 3). subList is a view backed by playlists.
                                        myPlaylist.setSonglists(playlists.subList(myPlaylist.getFavorite() == null ? 0 : 1, length));
                                        uploadMyPlaylist(myPlaylist);
                                    });

                        }, this::syncPlaylistError);
    }

    private void uploadMyPlaylist(MyPlaylistsModel myPlaylist) {
        mDataRepository.getRemoteDataSource().uploadMyPlaylists(myPlaylist)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(updateMusicResp -> {
                    // A null error message counts as success; only then is the uploaded version
                    // passed to updateAndSavePlaylistVer on the current user.
                    if (updateMusicResp.getErrorMsg() == null) {
                        UserInfoModel infoModel = App.getApp().getCurrentUser();
                        infoModel.updateAndSavePlaylistVer(myPlaylist.getPlaylistVer());
                    } else {
                        Log.e(TAG, updateMusicResp.getErrorMsg());
                    }
                }, this::syncPlaylistError);
    }

    /**
     * Stack traces print only when DEBUG is set; every error is still recorded with Crashlytics.
     */
    private void syncPlaylistError(Throwable e) {
        if (DEBUG) {
            e.printStackTrace();
        }
        //log to firebase
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    /**
     * Maps each stored song to a bean whose only field set is sid, taken from the song's video id.
     */
    private Observable<List<YYPlaylist.SongsBean>> getPlaylistItems(final long id) {
        return mDataRepository.getLocalDataSource().getStreamDao().getAllById(id).toObservable()
                .map(musicEntities -> {
                    List<YYPlaylist.SongsBean> playlistItems = new ArrayList<>();
                    for(MusicEntity item : musicEntities) {
                        YYPlaylist.SongsBean music = new YYPlaylist.SongsBean();
                        music.setSid(item.getVideoId());
                        playlistItems.add(music);
                    }

                    return playlistItems;
                }).subscribeOn(Schedulers.io());
    }

    /**
     * Null songs leave the playlist's songs unset; syncMyPlaylistToRemote always passes null here
     * and fills the songs later through getPlaylistItems.
     */
    private YYPlaylist generatePlaylist(PlaylistEntity entity, List<MusicEntity> songs) {
        YYPlaylist playlist = new YYPlaylist();
        YYPlaylistInfo infos = new YYPlaylistInfo(entity);

        playlist.setInfos(infos);
        playlist.setId(entity.getId());
        if (songs != null) {
            List<YYPlaylist.SongsBean> songList = new ArrayList<>();
            for (MusicEntity item : songs) {
                YYPlaylist.SongsBean music = new YYPlaylist.SongsBean();
                music.setSid(item.getVideoId());
                songList.add(music);
            }
            playlist.setSongs(songList);
        }
        return playlist;
    }

    /**
     * check app version
     */
    public Maybe<VersionEntity> checkVersion() {
        // Returns only the first version emitted, with the request subscribed on the io thread;
        // the caller picks the thread it is observed on.
        return mDataRepository.checkUpdate()
                .firstElement()
                .subscribeOn(Schedulers.io());
    }

    /**
     * Stores an empty string rather than removing the user key, and posts the same event code 13
     * that is used after playlist sync.
     */
    public void clearUserInfo() {
        PrefsUtils.putString(YYConstants.KEY_USER_INFO, "");
        if (currentUser.getValue() != null) {
            currentUser.setValue(null);
        }
        App.getApp().setCurUserInfo(null);
        EventBus.getDefault().post(new EventBusEvent(13));
    }

    public LiveData<UserInfoModel> getCurrentUser() {
        return currentUser;
    }

    public LiveData<Boolean> getCheckVer() {
        return checkVer;
    }

    public LiveData<Event<Integer>> getProgressEvent() {
        return progressEvent;
    }
}
