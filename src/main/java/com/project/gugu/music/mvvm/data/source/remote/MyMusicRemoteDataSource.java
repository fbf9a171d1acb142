/*
 * Builds request parameters for the app's backend calls and hands them to a RetrofitService,
 * returning RxJava streams that, except for getRemoteConfig's, are subscribed on the IO scheduler
 * so the caller only has to observe results. One shared instance is created through getInstance
 * and keeps the service it was first given. Query maps combine method arguments with app-wide
 * state: the device ID from CommonUtil, the current language from App, and AppConfig's permission
 * flag, which decides between one language and "*". Playlist-editing calls first read the current
 * user from App, call increaseVer on it, and send nothing when no user is signed in.
 */
package com.project.gugu.music.mvvm.data.source.remote;

import android.util.Log;

import com.google.gson.Gson;
import com.project.gugu.music.app.App;
import com.project.gugu.music.mvvm.data.source.MyMusicDataSource;
import com.project.gugu.music.service.RetrofitService;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.service.entity.FeedbackModel;
import com.project.gugu.music.service.entity.Genre;
import com.project.gugu.music.service.entity.MyPlaylistsModel;
import com.project.gugu.music.service.entity.NormalPlaylistModel;
import com.project.gugu.music.service.entity.OtherPlaylistModel;
import com.project.gugu.music.service.entity.RankModel;
import com.project.gugu.music.service.entity.SingerModel;
import com.project.gugu.music.service.entity.UserInfoModel;
import com.project.gugu.music.service.entity.VersionEntity;
import com.project.gugu.music.service.entity.YYPlaylist;
import com.project.gugu.music.service.entity.YYPlaylistInfo;
import com.project.gugu.music.service.entity.base.BaseModel;
import com.project.gugu.music.service.entity.resp.GetPlaylistsResp;
import com.project.gugu.music.service.entity.resp.SearchResp;
import com.project.gugu.music.utils.CommonUtil;
import com.project.gugu.music.utils.LanguageUtil;
import com.project.gugu.music.utils.Localization;
import com.project.gugu.music.utils.PrefsUtils;
import com.project.gugu.music.utils.YYConstants;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MyMusicRemoteDataSource implements MyMusicDataSource {

    private static final String TAG = "MyMusicRemoteDataSource";
    /**
     * Set once by the constructor; every request in this class goes through it.
     */
    private RetrofitService mApiService;
    private static MyMusicRemoteDataSource INSTANCE;

    private MyMusicRemoteDataSource(RetrofitService apiService) {
        this.mApiService = apiService;
    }

    /**
     * Lazily creates the shared instance; the apiService passed on later calls is ignored once
     * INSTANCE exists, so the first caller decides which service all requests use.
     */
    public static MyMusicRemoteDataSource getInstance(RetrofitService apiService) {
        if (INSTANCE == null) {
            INSTANCE = new MyMusicRemoteDataSource(apiService);
        }
        return INSTANCE;
    }

    /**
     * 登录
     *
     * @param uid    uid为null时使用token登录
     * @param token  token
     * @param source source
     */
    public Observable<BaseModel<UserInfoModel>> login(String uid,
                                                      String token,
                                                      String source) {
        // The device ID is always sent; uid decides the rest, e.g. uid "42" sends deviceId and id
        // only, while uid null sends deviceId, token and platform instead, so token and source are
        // unused when uid is given.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("deviceId", CommonUtil.getUniquePseudoID().trim());
        if (uid != null) paramMap.put("id", uid);
        else {
            paramMap.put("token", token);
            paramMap.put("platform", source);
        }
        return mApiService.login(paramMap)
                .subscribeOn(Schedulers.io());
    }

    public Observable<BaseModel<VersionEntity>> checkUpdate() {
        return mApiService.checkUpdate()
                .subscribeOn(Schedulers.io());
    }

    /**
     * 获取用户的播放列表
     */
    public Observable<BaseModel<MyPlaylistsModel>> getUserPlaylists(String uid) {
        Map<String , String> params = new HashMap<>();
        params.put("user_id",uid);
        return mApiService.getMinePlaylist(params)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Serializes the whole model with its own toJson, logs it, and posts it as an application/json
     * body rather than as query parameters.
     */
    public Observable<BaseModel<String>> uploadMyPlaylists(MyPlaylistsModel myPlaylistVo) {
        String json = myPlaylistVo.toJson();
        Log.d(TAG,"myPlaylistVo:" + json);
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json"), json);
        return mApiService.syncPlaylists(body)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Asks for page_no -1 instead of a real page number, and narrows to the current language only
     * when AppConfig grants permission, otherwise sends "*".
     */
    public Observable<BaseModel<GetPlaylistsResp>> getFMPlaylists() {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("page_no", String.valueOf(-1));
        if (AppConfig.getInstance().hasPermission())
            paramMap.put("channel_lang", App.getApp().currentLanguage);
        else paramMap.put("channel_lang", "*");
        return mApiService.getTabListResult(paramMap)
                .subscribeOn(Schedulers.io());
    }

    public Flowable<BaseModel<OtherPlaylistModel>> getOtherPlaylists() {
        // Uses the same permission rule for channel_lang as getFMPlaylists but sends no paging
        // parameters.
        Map<String, String> paramMap = new HashMap<>();
        if (AppConfig.getInstance().hasPermission())
            paramMap.put("channel_lang", App.getApp().currentLanguage);
        else paramMap.put("channel_lang", "*");
        return mApiService.getOtherPlaylist(paramMap)
                .subscribeOn(Schedulers.io())
                ;
    }

    /**
     * @param pageCurrent 页码
     * @param pageLimit   page_size
     */
    public Flowable<BaseModel<YYPlaylist>> freeMp3Tracks(int pageCurrent, int pageLimit) {
        // Unlike the other list calls, lang is always the current language here, with no AppConfig
        // permission check and no "*" fallback.
        Map<String, Object> queryMap = new HashMap<>();
        queryMap.put("page_no", String.valueOf(pageCurrent));
        queryMap.put("page_count", String.valueOf(pageLimit));
        queryMap.put("lang", App.getApp().currentLanguage);
        return mApiService.freeMp3Tracks(queryMap)
                .subscribeOn(Schedulers.io())
                ;
    }

    /**
     * 获取歌手资源接口
     *
     * @param pageCurrent 页码
     * @param pageLimit   page_size
     */
    public Flowable<BaseModel<SingerModel>> getSingers(int pageCurrent, int pageLimit) {
        // The language key here is "lang", not "channel_lang" as in the playlist calls, but the
        // permission rule is the same: e.g. without permission, page 2 of 20 sends page_no "2",
        // page_count "20", lang "*".
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("page_no", String.valueOf(pageCurrent));
        paramMap.put("page_count", String.valueOf(pageLimit));
        if (AppConfig.getInstance().hasPermission())
            paramMap.put("lang", App.getApp().currentLanguage);
        else paramMap.put("lang", "*");
        return mApiService.getSingerResult(paramMap)
                .subscribeOn(Schedulers.io());
    }

    public Flowable<BaseModel<List<Genre>>> getGenres(int pageCurrent, int pageLimit) {
        // The request carries no parameters, so pageCurrent and pageLimit do not reach the server.
        return mApiService.getGenres()
                .subscribeOn(Schedulers.io())
                ;
    }

    public Flowable<BaseModel<GetPlaylistsResp>> getGenrePlaylists(int mid, int pageCurrent, int pageLimit) {
        // Values go in as Integer objects and under the keys pageNum and pageSize, which differ
        // from the page_no and page_count strings used elsewhere.
        Map<String, Object> queryMap = new HashMap<>();
        queryMap.put("mid", mid);
        queryMap.put("pageNum", pageCurrent);
        queryMap.put("pageSize", pageLimit);
        return mApiService.getGenrePlaylists(queryMap)
                .subscribeOn(Schedulers.io());
    }

    /**
     * 获取热门播放列表接口
     */
    public Flowable<BaseModel<GetPlaylistsResp>> getPlaylists(int pageCurrent, int pageLimit) {
        // Same parameter shape as getTopCharts: page numbers as strings plus channel_lang, the
        // current language or "*".
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("page_no", String.valueOf(pageCurrent));
        paramMap.put("page_count", String.valueOf(pageLimit));
        if (AppConfig.getInstance().hasPermission())
            paramMap.put("channel_lang", App.getApp().currentLanguage);
        else paramMap.put("channel_lang", "*");
        return mApiService.getHotPlaylistResult(paramMap)
                .subscribeOn(Schedulers.io())
                ;
    }

    /**
     * TOP排行接口
     *
     * @param pageCurrent 页码
     * @param pageLimit   page_size
     */
    public Observable<BaseModel<RankModel>> getTopCharts(int pageCurrent, int pageLimit) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("page_no", String.valueOf(pageCurrent));
        paramMap.put("page_count", String.valueOf(pageLimit));
        if (AppConfig.getInstance().hasPermission())
            paramMap.put("channel_lang", App.getApp().currentLanguage);
        else paramMap.put("channel_lang", "*");
        return mApiService.getTopCharts(paramMap)
                .subscribeOn(Schedulers.io())
                ;
    }

    /**
     * Reports a download failure: the map is turned into JSON by Gson with success fixed to false,
     * and because json is a String it is embedded as an escaped string value in extraData rather
     * than as a nested object.
     */
    public Observable<BaseModel<String>> postDLException(String videoId, String json) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("deviceId", CommonUtil.getUniquePseudoID().trim());
        paramMap.put("extraData", json);
        paramMap.put("success", false);
        paramMap.put("ytId", videoId);
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json"), new Gson().toJson(paramMap));
        return mApiService.logDLException(body)
                .subscribeOn(Schedulers.io())
                ;
    }

    /**
     * content can be any object; Gson serializes it as a nested value next to name and deviceId in
     * the JSON body.
     */
    public Flowable<BaseModel<String>> logEvent(String name, Object content) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("deviceId", CommonUtil.getUniquePseudoID().trim());
        paramMap.put("name", name);
        paramMap.put("content", content);

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json"), new Gson().toJson(paramMap));
        return mApiService.eventStatistics(body)
                .subscribeOn(Schedulers.io())
                ;
    }

    public Observable<BaseModel<String>> postFeedback(FeedbackModel feedbackModel) {
        String json = feedbackModel.toJson();
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json"), json);
        return mApiService.feedback(body)
                .subscribeOn(Schedulers.io())
                ;
    }

    /**
     * 火爆搜索词
     */
    public Observable<List<String>> hotKeyWords() {
        // The response wrapper is dropped by mapping to getData, so subscribers get the list
        // directly; in RxJava 2 a null data value makes map signal a NullPointerException instead
        // of emitting.
        Map<String, Object> map = new HashMap<>();
        map.put("channel_lang", App.getApp().currentLanguage);
        return mApiService.hotKeyWords(map)
                .map(BaseModel::getData)
                .subscribeOn(Schedulers.io())
                ;
    }

    public Observable<SearchResp> searchMp3(String keyword, int pageCurrent, int pageLimit) {
        // Page numbers go in as Integer objects; the result is unwrapped from BaseModel the same
        // way as in hotKeyWords.
        Map<String, Object> map = new HashMap<>();
        map.put("query", keyword);
        map.put("page_no", pageCurrent);
        map.put("page_count", pageLimit);
        return mApiService.searchMp3(map)
                .map(BaseModel::getData)
                .subscribeOn(Schedulers.io())
                ;
    }

    /**
     * Without a signed-in user this returns an empty Maybe and sends no request; increaseVer runs
     * as soon as this method is called, before the returned Maybe is subscribed.
     */
    public Maybe<PlaylistEntity> createPlaylist(PlaylistEntity playlist) {
        UserInfoModel userInfoModel = App.getApp().getCurrentUser();
        if(userInfoModel == null) return Maybe.empty();
        userInfoModel.increaseVer();
        Map<String,String> params = new HashMap<>();
        params.put("user_id",userInfoModel.getId());
        params.put("song_list_name",playlist.getTitle());
        // Only the first response is used; when it carries playlist info, a new entity is built
        // from that info while keeping the caller's playlist type, otherwise the caller's playlist
        // is returned unchanged.
        return mApiService.createPlaylist(params)
                .firstElement()
                .flatMap(resultModel -> {
                     YYPlaylistInfo info = resultModel.getData();
                    if(info != null)
                        return Maybe.just(new PlaylistEntity(info,playlist.getPlaylist_type()));
                    return Maybe.just(playlist);
                })
                .subscribeOn(Schedulers.io())
                ;
    }

    /**
     * Calls an external endpoint given as a full URL instead of the backend, asking for 25 items
     * per page with a key taken from AppConfig.getRandomKey; pageToken selects the next page.
     */
    public Flowable<NormalPlaylistModel> getPlaylist(String youTubePlaylistId, String pageToken) {
        Map<String, String> map = new HashMap<>();
        map.put("part", "snippet,contentDetails");
        map.put("maxResults", "25");
        map.put("playlistId", youTubePlaylistId);
        map.put("pageToken", pageToken);
        map.put("key", AppConfig.getRandomKey());
        return mApiService.getNormalPlaylist("https://www.googleapis.com/youtube/v3/playlistItems", map)
                .subscribeOn(Schedulers.io())
                ;
    }

    /**
     * Shortcut for the three-argument form with random set to false.
     */
    public Observable<BaseModel<YYPlaylist>> getPlaylist(String playlistId,int pageCurrent) {
        return getPlaylist(playlistId,pageCurrent,false);
    }

    public Observable<BaseModel<YYPlaylist>> getPlaylist(String playlistId,int pageCurrent,boolean random) {
        // Page size is fixed at 20, and random is sent as the text "true" or "false".
        Map<String,Object> map = new HashMap<>();
        map.put("song_list_id",playlistId);
        map.put("page_no",String.valueOf(pageCurrent));
        map.put("page_count","20");
        map.put("random",random + "");
        return mApiService.getPlaylistVideosResult(map)
                .subscribeOn(Schedulers.io())
                ;
    }

    /**
     * Follows the same signed-in check and increaseVer step as createPlaylist, returning an empty
     * Maybe when no user is present.
     */
    public Maybe<Integer> deletePlaylist(PlaylistEntity playlist) {
        UserInfoModel userInfoModel = App.getApp().getCurrentUser();
        if(userInfoModel == null) return Maybe.empty();
        userInfoModel.increaseVer();
        Map<String,String> params = new HashMap<>();
        params.put("user_id",userInfoModel.getId());
        params.put("song_list_id",playlist.getPlaylist_id());
        // The status string is parsed as an integer, so a non-numeric status reaches the
        // subscriber as a NumberFormatException; only the first parsed value is emitted.
        return mApiService.deletePlaylist(params)
                .map(status -> Integer.parseInt(status.getStatus()))
                .doOnNext(id -> Log.d(TAG,"删除歌单成功：" + String.valueOf(id)))
                .firstElement()
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Completable updatePlaylist(PlaylistEntity playlist) {
        // With no signed-in user this completes at once without contacting the server.
        UserInfoModel userInfoModel = App.getApp().getCurrentUser();
        if(userInfoModel == null) return Completable.complete();
        userInfoModel.increaseVer();
        Map<String,String> params = new HashMap<>();
        params.put("user_id",userInfoModel.getId());
        params.put("song_list_id",playlist.getPlaylist_id());
        params.put("name",playlist.getTitle());
        // fromObservable discards the response items and only passes on completion or error, so
        // callers cannot see the server's reply.
        return Completable.fromObservable(mApiService.editPlaylist(params))
                .subscribeOn(Schedulers.io());
    }

    /**
     * isAdded picks the endpoint: true calls addSong, false calls deleteSong, both with the same
     * user_id, song_list_id and song_id parameters.
     */
    public Completable addOrDelPlaylistItem(String playlistId, String songId,boolean isAdded) {
        UserInfoModel userInfoModel = App.getApp().getCurrentUser();
        if(userInfoModel == null) return Completable.complete();
        userInfoModel.increaseVer();
        Map<String,String> params = new HashMap<>();
        params.put("user_id",userInfoModel.getId());
        params.put("song_list_id",playlistId);
        params.put("song_id",songId);
        if(isAdded)
        return Completable.fromObservable(mApiService.addSong(params))
                .subscribeOn(Schedulers.io());

        return Completable.fromObservable(mApiService.deleteSong(params))
                .subscribeOn(Schedulers.io());
    }

    /**
     * isLoved picks addCollection when true and cancelCollection when false; like the other edit
     * calls it completes silently when no user is signed in.
     */
    public Completable addToFavoritePlaylists(String playlistId,boolean isLoved) {
        UserInfoModel userInfoModel = App.getApp().getCurrentUser();
        if(userInfoModel == null) return Completable.complete();
        userInfoModel.increaseVer();
        Map<String,String> params = new HashMap<>();
        params.put("user_id",userInfoModel.getId());
        params.put("song_list_id",playlistId);
        if(isLoved)
            return Completable.fromObservable(mApiService.addCollection(params))
                    .subscribeOn(Schedulers.io());
        return Completable.fromObservable(mApiService.cancelCollection(params))
                .subscribeOn(Schedulers.io());
    }


    public Maybe<AppConfig> getRemoteConfig(String deviceId,
                                            int simState) {
        // A missing KEY_FIRST_REQ preference is what marks this as the first request; this method
        // only reads it and never writes it.
        String firstReq = PrefsUtils.getString(YYConstants.KEY_FIRST_REQ, null);
        Map<String, Object> queryMap = new HashMap<>();
        queryMap.put("lang", LanguageUtil.getLanguageCode());
        queryMap.put("timeZone", Localization.getDefaultTz());
        // appVer is sent as a fixed literal rather than read from the build.
        queryMap.put("appVer", String.valueOf(202411190));
        queryMap.put("firstReq", firstReq == null ? "true" : "false");
        queryMap.put("simState", String.valueOf(simState));
        queryMap.put("deviceId", deviceId);
        // Read as a long with 0 as the default when the preference has never been stored.
        queryMap.put("downloadedCount", PrefsUtils.getLong("downloadedCount", 0L));
        // If no response arrives within 8 seconds the stream fails with a TimeoutException;
        // otherwise the data is unwrapped and only the first value is kept as a Maybe.
        return mApiService.getRemoteConfig(queryMap)
                .timeout(8, TimeUnit.SECONDS)
                .map(BaseModel::getData)
                .firstElement();
    }
}
