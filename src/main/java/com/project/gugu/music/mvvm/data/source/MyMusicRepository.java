/*
 * Keeps one shared repository that sits between the app and a local data source plus a remote data
 * source. Reads mostly pass straight through to the local source and come back as LiveData or
 * RxJava streams. The current user id is fetched from App on each call rather than cached. Changes
 * to online playlists start the matching remote request at once, with its errors swallowed, and
 * return only the local write for the caller to subscribe to. Paged YouTube playlist fetching is
 * done here by recursive chaining of page requests. The parameterised getInstance must run once
 * before the no-argument one or any other access.
 */
package com.project.gugu.music.mvvm.data.source;

import android.Manifest;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.project.gugu.music.app.App;
import com.project.gugu.music.mvvm.data.persistence.AppMetadataEntity;
import com.project.gugu.music.mvvm.data.persistence.DownloadStreamEntity;
import com.project.gugu.music.mvvm.data.source.local.MyMusicLocalDataSource;
import com.project.gugu.music.mvvm.data.source.remote.MyMusicRemoteDataSource;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.service.download.DownloadHelper;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.service.entity.DownloadInfoModel;
import com.project.gugu.music.service.entity.Genre;
import com.project.gugu.music.service.entity.MyPlaylistsModel;
import com.project.gugu.music.service.entity.NormalPlaylistModel;
import com.project.gugu.music.service.entity.OtherPlaylistModel;
import com.project.gugu.music.service.entity.RankModel;
import com.project.gugu.music.service.entity.SingerModel;
import com.project.gugu.music.service.entity.UserInfoModel;
import com.project.gugu.music.service.entity.VersionEntity;
import com.project.gugu.music.service.entity.YYPlaylist;
import com.project.gugu.music.service.entity.base.BaseModel;
import com.project.gugu.music.service.entity.resp.GetPlaylistsResp;
import com.project.gugu.music.service.entity.resp.SearchResp;
import com.project.gugu.music.utils.AppUtils;
import com.project.gugu.music.utils.CommonUtil;
import com.project.gugu.music.utils.ExtractorHelper;
import com.project.gugu.music.utils.PrefsUtils;
import com.project.gugu.music.utils.TelephonyHelper;
import com.project.gugu.music.utils.YYConstants;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.schabi.newpipe.extractor.ListExtractor;
import org.schabi.newpipe.extractor.Page;
import org.schabi.newpipe.extractor.playlist.PlaylistInfo;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

import pub.devrel.easypermissions.EasyPermissions;

import static com.google.common.base.Preconditions.checkNotNull;

public class MyMusicRepository implements MyMusicDataSource {
    public static final boolean DEBUG = false;

    private final static String TAG = MyMusicRepository.class.getSimpleName();

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a partly built repository.
     */
    private static volatile MyMusicRepository INSTANCE = null;

    private final MyMusicRemoteDataSource mRemoteDataSource;

    private final MyMusicLocalDataSource mLocalDataSource;

    private MediatorLiveData<List<PlaylistEntity>> mOnlinePlaylists;// 在线歌单列表

    /**
     * Only the first call builds the instance. Later calls return that same instance and ignore
     * their arguments, even if they pass different sources.
     */
    public static MyMusicRepository getInstance(@NonNull MyMusicRemoteDataSource musicsRemoteDataSource,
                                                @NonNull MyMusicLocalDataSource musicsLocalDataSource) {
        if (INSTANCE == null) {
            // The null check is repeated inside the lock because two threads can both pass the
            // outer check before either has assigned INSTANCE.
            synchronized (MyMusicRepository.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MyMusicRepository(musicsRemoteDataSource, musicsLocalDataSource);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Throws IllegalStateException until the parameterised overload has run, and again after
     * destroyInstance until it runs once more.
     */
    public static MyMusicRepository getInstance() {
        if (INSTANCE == null)
            throw new IllegalStateException("Repository is not initialised - invoke "
                    + "at least once with parameterised " + "getInstance");
        return INSTANCE;
    }

    private MyMusicRepository(@NonNull MyMusicRemoteDataSource musicsRemoteDataSource,
                              @NonNull MyMusicLocalDataSource musicsLocalDataSource) {
        mRemoteDataSource = checkNotNull(musicsRemoteDataSource);
        mLocalDataSource = checkNotNull(musicsLocalDataSource);

        mOnlinePlaylists = new MediatorLiveData<>();
    }

    /**
     * Only drops the static reference. Objects already holding the old repository keep using it,
     * and the next parameterised getInstance builds a new one.
     */
    public static void destroyInstance() {
        INSTANCE = null;
    }

    public LiveData<List<PlaylistEntity>> getLocalPlaylists() {
        return mLocalDataSource.getPlaylists(YYConstants.PLAYLIST_TYPE_LOCAL);
    }

    /**
     * The user id is read when this is called, so a LiveData obtained before a login switch stays
     * bound to the previous user's playlists.
     */
    public LiveData<List<PlaylistEntity>> getOnlinePlaylists() {
        String userId = App.getApp().getCurrentUserId();
        return mLocalDataSource.getOnlinePlaylists(userId);
    }

    public LiveData<List<PlaylistEntity>> getOnlinePlaylistsExceptFav() {
        String userId = App.getApp().getCurrentUserId();
        return mLocalDataSource.getOnlinePlaylistsExceptFav(userId);
    }

    public LiveData<List<PlaylistEntity>> getCollectPlaylists() {
        String userId = App.getApp().getCurrentUserId();
        return mLocalDataSource.getCollectPlaylists(userId);
    }

    /**
     * Returns the same single downloaded playlist as getDownloadedPlaylist; despite the plural
     * name it is one entity.
     */
    public LiveData<PlaylistEntity> getDownloadedPlaylists() {
        return getDownloadedPlaylist();
    }

    public LiveData<PlaylistEntity> getMyFavoritePlaylist() {
        String userId = App.getApp().getCurrentUserId();
        return mLocalDataSource.getPlaylist(YYConstants.PLAYLIST_MY_FAVORITE, userId, YYConstants.PLAYLIST_TYPE_ONLINE);
    }

    /**
     * History is stored under the anonymous user id, so the same recently-played playlist is
     * returned whichever user is logged in.
     */
    public LiveData<PlaylistEntity> getHistoryPlaylist() {
        return mLocalDataSource.getPlaylist(YYConstants.PLAYLIST_RECENTLY_PLAYED, YYConstants.USER_ID_ANONYMOUS, YYConstants.PLAYLIST_TYPE_HISTORY);
    }

    public LiveData<PlaylistEntity> getDownloadedPlaylist() {
        return mLocalDataSource.getPlaylist(YYConstants.PLAYLIST_DOWNLOADED, YYConstants.USER_ID_ANONYMOUS, YYConstants.PLAYLIST_TYPE_DOWNLOAD);
    }

    public Flowable<List<DownloadInfoModel>> getDownloadInfoModels() {
        return mLocalDataSource.getDownloadInfoModels();
    }

    /** Gives each song the path its download record saved it to; the songs as they are on an error. */
    public Single<List<MusicEntity>> withDownloadPaths(List<MusicEntity> songs) {
        return getDownloadInfoModels().firstOrError()
                .map(models -> {
                    Map<String, String> paths = new HashMap<>();
                    for (DownloadInfoModel model : models) paths.put(model.getVideoId(), model.getLocalUrl());
                    for (MusicEntity song : songs) song.setFilePath(paths.get(song.getVideoId()));
                    return songs;
                })
                .onErrorReturnItem(songs);
    }

    public Completable clearDownloadInfo(String videoId) {
        return mLocalDataSource.removeDownloadStream(videoId);
    }

    /**
     * The local source only accepts lists, so the single entity is wrapped in a one-item list and
     * the returned ids come back as a list.
     */
    public Maybe<List<Long>> upsertDownloadStream(DownloadInfoModel model, long fileLength, int state) {
        DownloadStreamEntity entity = new DownloadStreamEntity(model, fileLength, state);
        List<DownloadStreamEntity> list = new ArrayList<>();
        list.add(entity);
        return mLocalDataSource.upsertDownloadStreams(list);
    }

    /**
     * Maybe.concat runs the two writes in order: first the songs are appended and the playlist is
     * updated, then the stream records are upserted. The flow emits up to two id lists. zipWith
     * waits for the playlist update but keeps only the appended ids. If either side of the zip
     * completes without a value, the first part emits nothing.
     */
    public Flowable<List<Long>> migrationPreVerDownloadlist(long playlistId, List<MusicEntity> musicEntities,
                                                            List<DownloadStreamEntity> downloadStreamEntities) {
        return Maybe.concat(mLocalDataSource.appendToPlaylist(playlistId, musicEntities, false).
                        zipWith(mLocalDataSource.updatePlaylist(playlistId), (ids, result) -> ids),
                mLocalDataSource.upsertDownloadStreams(downloadStreamEntities));
    }

    public Maybe<List<Long>> appendToPlaylist(long id, List<MusicEntity> infoList) {
        return mLocalDataSource.appendToPlaylist(id, infoList, false);
    }

    public Maybe<Integer> updateDownloadStream(String videoId, long fileLength, int state) {
        return mLocalDataSource.updateDownloadStream(videoId, fileLength, state);
    }

    /**
     * Completing a download adds the video to the downloaded playlist with its final size and
     * state, rather than just updating the stream record.
     */
    public Maybe<Long> downloadTaskComplete(String videoId, long fileLength, int state) {
        return mLocalDataSource.appendToDownloadedPlaylist(videoId, fileLength, state);
    }

    public Completable removeDownloadStream(String videoId) {
        return mLocalDataSource.removeDownloadStream(videoId);
    }

    public Maybe<List<DownloadStreamEntity>> getDownloadStreamByPath(String path) {
        return mLocalDataSource.getDownloadStreamByPath(path);
    }

    public Maybe<List<DownloadStreamEntity>> getDownloadStreamBy(String title, String author) {
        return mLocalDataSource.getDownloadStreamBy(title, author);
    }

    /**
     * Counts the downloads Aria reports as complete on an io thread. A null task list is counted
     * as 0.
     */
    public Flowable<Integer> getDownloadedCount() {
        return Flowable.fromCallable(() -> {
            List<DownloadEntity> completeTasks = Aria.download(App.getApp()).getAllCompleteTask();
            return completeTasks == null ? 0 : completeTasks.size();
        }).subscribeOn(Schedulers.io());
    }

    /**
     * The downloading count comes from DownloadHelper and is read once per subscription on an io
     * thread.
     */
    public Flowable<Integer> getDownloadingCount() {
        return Flowable.fromCallable(() -> DownloadHelper.getInstance().getDownloadingNumber())
                .subscribeOn(Schedulers.io());
    }

    public LiveData<PlaylistEntity> getPlaylist(String title, String playlistType) {
        String userId = App.getApp().getCurrentUserId();
        return mLocalDataSource.getPlaylist(title, userId, playlistType);
    }

    public LiveData<PlaylistEntity> getPlaylist(long playlistId) {
        return mLocalDataSource.getPlaylist(playlistId);
    }

    public PlaylistEntity getPlaylistSync(long playlistId) {
        return mLocalDataSource.getPlaylistSync(playlistId);
    }

    /**
     * A null title returns every playlist of the given type for the current user. A non-null title
     * also filters by that title.
     */
    public LiveData<List<PlaylistEntity>> getPlaylists(String title, String playlistType) {
        String userId = App.getApp().getCurrentUserId();
        if (title != null)
            return mLocalDataSource.getPlaylists(title, userId, playlistType);
        else
            return mLocalDataSource.getPlaylists(playlistType, userId);
    }

    /**
     * Shorthand that leaves thumbnail, uploader and description empty and the count at 0. It
     * passes a null id, so a random UUID is generated.
     */
    public Maybe<Long> createPlaylist(String title, String playlistType) {
        return createPlaylist(title, "", "", "", 0, null, playlistType);
    }

    public Maybe<Long> createPlaylist(String title, String thumbnailURL, String uploaderName,
                                      String description, long streamCount,
                                      String playlistId, String playlistType) {
        // A null remote id is replaced by a random UUID so the entity always carries a playlist
        // id.
        if (playlistId == null) playlistId = CommonUtil.getRandomUUID();
        PlaylistEntity entity = new PlaylistEntity(new Date(), title, thumbnailURL, uploaderName,
                description, streamCount, playlistId, playlistType);
        return createPlaylist(entity);
    }

    /**
     * Sets the owner and decides whether the server is involved. Local-type playlists take the
     * trimmed device pseudo id, even when a user is logged in. Online playlists with a logged-in
     * user take that user's id. The favourites title is saved locally only, with the user's
     * favourite-music id as its playlist id. Every other case, including online without a user, is
     * saved under the anonymous id. A null playlist type throws NullPointerException.
     */
    public Maybe<Long> createPlaylist(PlaylistEntity entity) {
        UserInfoModel user = App.getApp().getCurrentUser();
        String playlistType = entity.getPlaylist_type();
        if(playlistType.equals(YYConstants.PLAYLIST_TYPE_LOCAL)) {// 下载列表
            entity.setUser_id(CommonUtil.getUniquePseudoID().trim());
            return mLocalDataSource.createPlaylist(entity);
        } else if (user != null && playlistType.equals(YYConstants.PLAYLIST_TYPE_ONLINE)) {
            entity.setUser_id(user.getId());
            if(entity.getTitle().equals(YYConstants.PLAYLIST_MY_FAVORITE)) {
                entity.setPlaylist_id(user.getFavoriteMusic());// 设定id，用于添加或移除歌曲
                return mLocalDataSource.createPlaylist(entity);
            }

            // firstElement takes one snapshot of the matching local rows, so a playlist with the
            // same title, user and type already stored is not created on the server a second time.
            return mLocalDataSource.getPlaylistDao().rx_getPlaylists(entity.getTitle(), entity.getUser_id(), entity.getPlaylist_type())
                    .firstElement().flatMap(playlistEntities -> {
                        if(!playlistEntities.isEmpty())
                            return Maybe.just(entity);// 无须远程创建了，本地已有数据

                        return mRemoteDataSource.createPlaylist(entity);
                    })
                    .onErrorReturn(throwable -> entity).flatMap(mLocalDataSource::createPlaylist)
                    .subscribeOn(Schedulers.io());
        } else {
            entity.setUser_id(YYConstants.USER_ID_ANONYMOUS);
            return mLocalDataSource.createPlaylist(entity);
        }
    }

    /**
     * Each playlist is claimed by the current user and all of its YouTube items are fetched. The
     * playlist row is upserted to get a local id, and the items are converted and imported under
     * that id. A failure anywhere for one playlist yields -1 for it without stopping the others.
     * Because flatMap merges results as they finish, the emitted values need not follow the input
     * order.
     */
    public Observable<Integer> importPlaylists(final List<PlaylistEntity> playlists) {
        return Observable.fromIterable(playlists).flatMap(playlist -> {
            playlist.setUser_id(App.getApp().getCurrentUserId());
            return playlistItems(playlist.getPlaylist_id(), null).flatMap(playlistItemList -> {
                // The upsert runs synchronously on the thread that delivers the fetched items. It
                // happens only after the fetch succeeds, so a playlist whose fetch fails is not
                // stored.
                long localListId = mLocalDataSource.getPlaylistDao().upsert(playlist);
                List<MusicEntity> playlistItemEntities = new ArrayList<>();
                // A null item list still imports an empty list, so the playlist row stays saved
                // with no songs.
                if(playlistItemList != null) {
                    MusicEntity playlistItemEntity;
                    String videoId;
                    for (StreamInfoItem playlistItem : playlistItemList) {
                        videoId = AppUtils.getVideoIdFromUrl(playlistItem.getUrl());
                        playlistItemEntity = new MusicEntity(playlistItem, videoId);
                        playlistItemEntity.setPlaylistId(localListId);
                        playlistItemEntities.add(playlistItemEntity);
                    }
                }
                return mLocalDataSource.importPlaylistItems(localListId, playlistItemEntities);
            }).onErrorReturnItem(-1).toObservable();
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Fetches the first page and, while a valid next page exists, chains getMorePlaylistItems.
     * Each level zips its own page in front of the rest. Example: pages of 100, 100 and 30 items
     * give one list of 230 items in page order. The pages are requested one after another, and a
     * failure on any page fails the whole Single.
     */
    private Single<List<StreamInfoItem>> playlistItems(String playlistId, String nextPageUrl) {
        final String playlistUrl =
                "https://www.youtube.com/playlist?list=" + playlistId;
        return ExtractorHelper.getPlaylistInfo(0, playlistUrl, true)
                .flatMap(new Function<PlaylistInfo, SingleSource<List<StreamInfoItem>>>() {
                    @Override
                    public SingleSource<List<StreamInfoItem>> apply(PlaylistInfo playlistInfo) throws Exception {
                        Page page = playlistInfo.getNextPage();
                        List<StreamInfoItem> pageItems = playlistInfo.getRelatedItems();
                        if (Page.isValid(page)) {
                            Single<List<StreamInfoItem>> currentPageItems = Single.just(pageItems);
                            Single<List<StreamInfoItem>> nextPageItems = getMorePlaylistItems(playlistId, page);
                            // zip takes the current page first and the later pages second, which
                            // keeps the page order in the combined list.
                            return Single.zip(
                                    currentPageItems,
                                    nextPageItems,
                                    new BiFunction<List<StreamInfoItem>, List<StreamInfoItem>, List<StreamInfoItem>>() {
                                        @Override
                                        public List<StreamInfoItem> apply(List<StreamInfoItem> currentItems, List<StreamInfoItem> nextItems) throws Exception {
                                            List<StreamInfoItem> items = new ArrayList<>();
                                            items.addAll(currentItems);
                                            items.addAll(nextItems);
                                            return items;
                                        }
                                    }
                            );
                        } else {
                            return Single.just(pageItems);
                        }
                    }
                }).subscribeOn(Schedulers.io());
    }

    /**
     * Same recursion as playlistItems, but starting from a page token. Each further valid page
     * adds one more request and one more zip level until a page reports no valid next page.
     */
    private Single<List<StreamInfoItem>> getMorePlaylistItems(String playlistId, Page nextPage) {
        final String playlistUrl =
                "https://www.youtube.com/playlist?list=" + playlistId;
        return ExtractorHelper.getMorePlaylistItems(0, playlistUrl, nextPage)
                .flatMap(new Function<ListExtractor.InfoItemsPage<StreamInfoItem>, SingleSource<List<StreamInfoItem>>>() {
                    @Override
                    public SingleSource<List<StreamInfoItem>> apply(ListExtractor.InfoItemsPage<StreamInfoItem> pageInfo) throws Exception {
                        Page page = pageInfo.getNextPage();
                        List<StreamInfoItem> pageItems = pageInfo.getItems();
                        if (Page.isValid(page)) {
                            Single<List<StreamInfoItem>> currentPageItems = Single.just(pageItems);
                            Single<List<StreamInfoItem>> nextPageItems = getMorePlaylistItems(playlistId, page);
                            return Single.zip(
                                    currentPageItems,
                                    nextPageItems,
                                    new BiFunction<List<StreamInfoItem>, List<StreamInfoItem>, List<StreamInfoItem>>() {
                                        @Override
                                        public List<StreamInfoItem> apply(List<StreamInfoItem> currentItems, List<StreamInfoItem> nextItems) throws Exception {
                                            List<StreamInfoItem> items = new ArrayList<>();
                                            items.addAll(currentItems);
                                            items.addAll(nextItems);
                                            return items;
                                        }
                                    }
                            );
                        } else {
                            return Single.just(pageItems);
                        }
                    }
                }).subscribeOn(Schedulers.io());
    }

    /**
     * The remote delete starts at once, even if the returned Maybe is never subscribed, and its
     * outcome is ignored. The local delete is what the caller waits on.
     */
    public Maybe<Integer> deletePlaylist(PlaylistEntity playlist) {
        checkNotNull(playlist);
        mRemoteDataSource.deletePlaylist(playlist).subscribe(result -> {}, error -> {});
        return mLocalDataSource.deletePlaylist(playlist);
    }

    @Override
    public Completable updatePlaylist(PlaylistEntity playlist) {
        // Only playlists of the online type are synced to the server. A null playlist type throws
        // NullPointerException.
        return updatePlaylist(playlist, playlist.getPlaylist_type().equals(YYConstants.PLAYLIST_TYPE_ONLINE));
    }

    public Completable updatePlaylist(PlaylistEntity playlist, boolean needSync) {
        checkNotNull(playlist);
        if(needSync) {
            // The remote update starts at call time, and both its success and its error are
            // ignored. The local update does not wait for it.
            mRemoteDataSource.updatePlaylist(playlist).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {}, error -> {});
        }
        return mLocalDataSource.updatePlaylist(playlist)
                .subscribeOn(Schedulers.io());
    }

    public Completable updatePlaylist(long id, String title, String thumbnailUrl, int streamCount) {
        return mLocalDataSource.updatePlaylist(id, title, thumbnailUrl, streamCount);
    }

    public Maybe<Integer> updatePlaylist(long id) {
        return mLocalDataSource.updatePlaylist(id);
    }

    /**
     * The remote favourite toggle starts at once and is not awaited. Locally, adding creates the
     * playlist row and removing deletes it. The resulting id or count is thrown away to give a
     * plain Completable.
     */
    public Completable addToFavoritePlaylists(final PlaylistEntity entity, boolean isAdd) {
        mRemoteDataSource.addToFavoritePlaylists(entity.getPlaylist_id(), isAdd).subscribe(() -> {}, error -> {});
        if(isAdd)// 添加
            return mLocalDataSource.createPlaylist(entity).flatMapCompletable(x -> Completable.complete());
        else
            return mLocalDataSource.deletePlaylist(entity).flatMapCompletable(integer -> Completable.complete());
    }

    public Maybe<List<Long>> updatePlaylistIndexes(List<PlaylistEntity> playlists) {
        return mLocalDataSource.updatePlaylistIndexes(playlists);
    }

    public LiveData<List<MusicEntity>> getPlaylistItems(long playlistId) {
        return mLocalDataSource.getPlaylistItems(playlistId);
    }

    public LiveData<List<MusicEntity>> getPlaylistItems(long playlistId, String query) {
        return mLocalDataSource.getPlaylistItems(playlistId, query);
    }

    /**
     * Takes only the first emitted playlist page. The Maybe completes empty if the source ends
     * without one.
     */
    public Maybe<NormalPlaylistModel> getYTPlaylistItems(String listId, String pageToken) {
        return mRemoteDataSource.getPlaylist(listId, pageToken).firstElement()
            .filter(yyPlaylist -> yyPlaylist != null);
    }

    /**
     * Takes the first response and unwraps its data field, which is the playlist page for
     * pageCurrent.
     */
    public Maybe<YYPlaylist> getBEPlaylistItems(String playlistId, int pageCurrent) {
        return mRemoteDataSource.getPlaylist(playlistId, pageCurrent).firstElement()
                .map(yyPlaylistModel -> yyPlaylistModel.getData());
    }

    /**
     * Defaults reCreate to true, unlike the id-based overload, which passes false.
     */
    public Maybe<List<Long>> appendToPlaylist(PlaylistEntity playlist,
                                              List<MusicEntity> playlistItems) {
        return appendToPlaylist(playlist, playlistItems, true);
    }

    /**
     * For online playlists, one remote add is started per song, keyed by the remote playlist id,
     * each with its errors ignored. The local append always runs and uses the local row id
     * instead.
     */
    public Maybe<List<Long>> appendToPlaylist(PlaylistEntity playlist,
                                              List<MusicEntity> playlistItems, boolean reCreate) {
        if(playlist.getPlaylist_type().equals(YYConstants.PLAYLIST_TYPE_ONLINE)) {
           for(MusicEntity entity : playlistItems)
               mRemoteDataSource.addOrDelPlaylistItem(playlist.getPlaylist_id(), entity.getVideoId(), true)
                       .subscribe(() -> {}, error -> {});
        }

        return mLocalDataSource.appendToPlaylist(playlist.getId(), playlistItems, reCreate);
    }

    /**
     * Completes empty when the current user has no online favourites playlist. Otherwise it tries
     * to insert the song into that playlist. An id of 1 or more means a row was added: the server
     * is told to add and true is returned. Any smaller id makes the server be told to remove,
     * deletes the song's row from the favourites and returns false. The playlist refresh after
     * either outcome is fired and not awaited.
     */
    public Maybe<Boolean> appendToFavorites(final MusicEntity infoItem) {
        String userId = App.getApp().getCurrentUserId();
        return mLocalDataSource.getPlaylistDao().rx_getPlaylists(YYConstants.PLAYLIST_MY_FAVORITE, userId, YYConstants.PLAYLIST_TYPE_ONLINE)
                .firstElement().filter(playlistEntities -> !playlistEntities.isEmpty())
                .map(playlistEntities -> {
                    PlaylistEntity playlistEntity = playlistEntities.get(0);
                    MusicEntity musicEntityToSave = new MusicEntity(infoItem, playlistEntity.getId(), 0);
                    // The insert and the follow-up DAO calls run synchronously inside map, on the
                    // io thread chosen by subscribeOn.
                    Long id = mLocalDataSource.getStreamDao().insertInternal(musicEntityToSave);
                    mRemoteDataSource.addOrDelPlaylistItem(playlistEntity.getPlaylist_id(),
                            musicEntityToSave.getVideoId(), id > 0).subscribe(() -> {}, error -> {});
                    if(id < 1) mLocalDataSource.getStreamDao().deleteItem(playlistEntity.getId(), musicEntityToSave.getVideoId());
                    mLocalDataSource.updatePlaylist(playlistEntity.getId()).subscribe(integer -> {}, error -> {});
                    return id >= 1;
                }).subscribeOn(Schedulers.io());
    }

    /**
     * Completes empty rather than emitting false when the user has no favourites playlist.
     * Otherwise it emits whether a row for this video exists in it.
     */
    public Maybe<Boolean> checkIsFavorite(final String videoId) {
        String userId = App.getApp().getCurrentUserId();
        return mLocalDataSource.getPlaylistDao().rx_getPlaylists(YYConstants.PLAYLIST_MY_FAVORITE, userId, YYConstants.PLAYLIST_TYPE_ONLINE)
                .firstElement().filter(playlistEntities -> !playlistEntities.isEmpty())
                .map(playlistEntities -> {
                    PlaylistEntity playlistEntity = playlistEntities.get(0);
                    return mLocalDataSource.getStreamDao().getItem(playlistEntity.getId(), videoId) != null;
                }).subscribeOn(Schedulers.io());
    }

    public Maybe<List<Long>> updatePlaylistItems(long playlistId, List<MusicEntity> playlistItems) {
        return mLocalDataSource.updatePlaylistItems(playlistId, playlistItems);
    }

    public Completable deletePlaylistItems_local(final List<DownloadInfoModel> deleteDownloadInfos, final long playlistId) {
        return mLocalDataSource.deletePlaylistItems_local(deleteDownloadInfos, playlistId);
    }

    /**
     * A remote removal is started only when playlistItemId is non-null, and it uses that value as
     * the remote key. The local delete by playlist id and video id always runs on an io thread.
     */
    public Completable deletePlaylistItem(long playlistId, final String videoId, String playlistItemId) {
        if(playlistItemId != null)
            mRemoteDataSource.addOrDelPlaylistItem(playlistItemId, videoId, false).subscribe(() -> {}, error -> {});
        return mLocalDataSource.deletePlaylistItem(playlistId, videoId)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Same as the id-based overload, but the local delete is driven by the entity itself.
     */
    public Completable deletePlaylistItem(final MusicEntity musicEntity, String playlistItemId) {
        if(playlistItemId != null)
            mRemoteDataSource.addOrDelPlaylistItem(playlistItemId, musicEntity.getVideoId(), false).subscribe(() -> {}, error -> {});
        return mLocalDataSource.deletePlaylistItem(musicEntity)
                .subscribeOn(Schedulers.io());
    }

    /**
     * For online playlists, one remote removal is started per song using the playlist's remote id,
     * with errors ignored. The local delete of the items always runs.
     */
    public Completable deletePlaylistItems(PlaylistEntity playlist, List<MusicEntity> items) {
        if(playlist.getPlaylist_type().equals(YYConstants.PLAYLIST_TYPE_ONLINE)) {
            for(MusicEntity entity : items)
                mRemoteDataSource.addOrDelPlaylistItem(playlist.getPlaylist_id(), entity.getVideoId(), false)
                        .subscribe(() -> {}, error -> {});
        }

        return mLocalDataSource.deletePlaylistItems(items).subscribeOn(Schedulers.io());
    }

    /**
     * Unwraps the login response into the user model carried in its data field.
     */
    public Observable<UserInfoModel> login(String uid, String token, String source) {
        return mRemoteDataSource.login(uid, token, source).map(yyBaseModel -> yyBaseModel.getData());
    }

    /**
     * Fails with a timeout error if the server gives no answer within 10 seconds.
     */
    public Observable<VersionEntity> checkUpdate() {
        return mRemoteDataSource.checkUpdate().timeout(10, TimeUnit.SECONDS).map(yyBaseModel -> yyBaseModel.getData());
    }

    /**
     * Reads the app metadata stored under a fixed key. If none is stored, it builds metadata from
     * the current device pseudo id. That new metadata is inserted only when external write
     * permission is granted, otherwise it is used unsaved. Any error in this lookup is logged to
     * Crashlytics and replaced by the fresh metadata. The remote config is then requested with the
     * stored device id and the SIM state, and it is saved through AppConfig.saveInstance on
     * success.
     */
    public Maybe<AppConfig> getConfig(Context context) {
        Context appContext = context.getApplicationContext();
        String deviceId = CommonUtil.getUniquePseudoID();
        AppMetadataEntity app = new AppMetadataEntity(deviceId);
        Maybe<AppMetadataEntity> maybeAppMetadata = mLocalDataSource.getAppMetadataDao()
                .getApp("com.yy.musicfm.tw").firstElement().flatMap(appMetadataEntities -> {
                    if(appMetadataEntities.isEmpty()) {
                        boolean isGranted = EasyPermissions.hasPermissions(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        // The insert runs synchronously inside flatMap, on the io thread chosen by
                        // subscribeOn at the end of the chain.
                        if(isGranted) mLocalDataSource.getAppMetadataDao().insert(app);
                        return Maybe.just(app);
                    } else {
                        return Maybe.just(appMetadataEntities.get(0));
                    }
                }).doOnError(throwable -> {
                    throwable.printStackTrace();
                    FirebaseCrashlytics.getInstance().log("getConfig:" + deviceId);
                    FirebaseCrashlytics.getInstance().recordException(throwable);
                }).onErrorResumeNext(throwable -> {
                    return Maybe.just(app);
                });

        // The SIM state is read when getConfig is called, on the caller's thread, not when the
        // chain is subscribed.
        int simState = TelephonyHelper.getSimState(appContext);
        return maybeAppMetadata.flatMap(appMetadata -> {
            String storedDeviceId = appMetadata.getDeviceId();
            // When the stored id differs from the current pseudo id, ignoring case, the stored id
            // is written to preferences. The stored id, not the current one, is then sent to the
            // server.
            if(!storedDeviceId.equalsIgnoreCase(deviceId))
                PrefsUtils.putString(YYConstants.KEY_DEVICE_ID, storedDeviceId);
            return mRemoteDataSource.getRemoteConfig(storedDeviceId, simState);
        }).doOnSuccess(AppConfig::saveInstance).subscribeOn(Schedulers.io());
    }

    /**
     * A null userId is passed on to the remote source as it is. The response is unwrapped to its
     * data.
     */
    public Observable<MyPlaylistsModel> getUserPlaylists(@Nullable String userId) {
        return mRemoteDataSource.getUserPlaylists(userId).map(yyBaseModel -> yyBaseModel.getData());
    }

    private Observable<BaseModel<String>> uploadMyPlaylists(final MyPlaylistsModel myPlaylistsModel) {
        return mRemoteDataSource.uploadMyPlaylists(myPlaylistsModel);
    }

    public Observable<YYPlaylist> getFMPlaylistItems(String playlistId, int pageCurrent) {
        return mRemoteDataSource.getPlaylist(playlistId, pageCurrent, true).map(yyPlaylistModel -> yyPlaylistModel.getData());
    }

    public Observable<GetPlaylistsResp> getFMPlaylists() {
        HashMap<String, String> params = new HashMap<>();
        params.put("page_no", String.valueOf(-1));
        params.put("channel_lang", App.getApp().currentLanguage);
        return mRemoteDataSource.getFMPlaylists().map(yyPlaylistModel -> yyPlaylistModel.getData());
    }

    /**
     * This and the paged remote calls that follow only unwrap each response's data field; paging
     * values go to the remote source unchanged.
     */
    public Flowable<YYPlaylist> freeMp3Tracks(int pageCurrent, int pageLimit) {
        return mRemoteDataSource.freeMp3Tracks(pageCurrent, pageLimit).map(yyPlaylistModel -> yyPlaylistModel.getData());
    }

    public Flowable<List<Genre>> getGenres(int pageCurrent, int pageLimit) {
        return mRemoteDataSource.getGenres(pageCurrent, pageLimit).map(listBaseModel -> listBaseModel.getData());
    }

    public Flowable<GetPlaylistsResp> getGenrePlaylists(int mid, int pageCurrent, int pageLimit) {
        return mRemoteDataSource.getGenrePlaylists(mid, pageCurrent, pageLimit)
                .map(getPlaylistsRespBaseModel -> getPlaylistsRespBaseModel.getData());
    }

    public Flowable<SingerModel> getSingers(int pageCurrent, int pageLimit) {
        return mRemoteDataSource.getSingers(pageCurrent, pageLimit).map(singerModelBaseModel -> singerModelBaseModel.getData());
    }

    public Observable<RankModel> getTopCharts(int pageCurrent, int pageLimit) {
        return mRemoteDataSource.getTopCharts(pageCurrent, pageLimit)
                .map(rankModelBaseModel -> rankModelBaseModel.getData());
    }

    public Flowable<OtherPlaylistModel> getOtherPlaylists() {
        return mRemoteDataSource.getOtherPlaylists().map(baseModel -> baseModel.getData());
    }

    public Flowable<GetPlaylistsResp> getPlaylists(int pageCurrent, int pageLimit) {
        return mRemoteDataSource.getPlaylists(pageCurrent, pageLimit)
                .map(getPlaylistsRespBaseModel -> getPlaylistsRespBaseModel.getData());
    }

    /**
     * The page size sent to the server is fixed at 20 results.
     */
    public Observable<SearchResp> searchMp3(String keyword, int page) {
        return mRemoteDataSource.searchMp3(keyword, page, 20);
    }

    /**
     * Calls made directly on the returned source skip the remote syncing that this repository's
     * own methods start.
     */
    public MyMusicLocalDataSource getLocalDataSource() {
        return mLocalDataSource;
    }

    public MyMusicRemoteDataSource getRemoteDataSource() {
        return mRemoteDataSource;
    }
}
