/*
 * Declares each backend call as a Retrofit method: the annotation gives the HTTP verb and path,
 * the parameters say where the data goes, and the return type tells Retrofit's RxJava adapter to
 * emit the parsed reply, mostly wrapped in BaseModel. Nothing is sent until the returned
 * Observable or Flowable is subscribed, and each new subscription sends the request again. Calls
 * with query maps read data, while form and body POSTs send changes and reports.
 */
package com.project.gugu.music.service;

import com.project.gugu.music.service.entity.AppConfig;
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

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The backend's endpoints, relative to the base URL that Injection reads from the settings.
 * Reads are GETs with query parameters; changes are form POSTs; JSON bodies are POSTed as is.
 */
public interface RetrofitService {

    @FormUrlEncoded
    @POST("login")
    Observable<BaseModel<UserInfoModel>> login(@FieldMap Map<String, String> params);

    @GET("checkUpdate")
    Observable<BaseModel<VersionEntity>> checkUpdate();

    /**
     * A JSON body, so a null user_id is left out instead of being refused.
     */
    @POST("getMinePlaylist")
    Observable<BaseModel<MyPlaylistsModel>> getMinePlaylist(@Body Map<String, String> params);

    /**
     * Retrofit sends a caller-built RequestBody as it is, so its media type and content are fixed
     * wherever it is created; the same holds for logDLException, eventStatistics and feedback.
     */
    @POST("syncPlaylists")
    Observable<BaseModel<String>> syncPlaylists(@Body RequestBody body);

    @GET("getTabListResult")
    Observable<BaseModel<GetPlaylistsResp>> getTabListResult(@QueryMap Map<String, String> params);

    @GET("getOtherPlaylist")
    Flowable<BaseModel<OtherPlaylistModel>> getOtherPlaylist(@QueryMap Map<String, String> params);

    /**
     * With Map<String, Object> each value is sent as its string form, so numbers can be put in
     * without converting them first.
     */
    @GET("freeMp3Tracks")
    Flowable<BaseModel<YYPlaylist>> freeMp3Tracks(@QueryMap Map<String, Object> params);

    @GET("getSingerResult")
    Flowable<BaseModel<SingerModel>> getSingerResult(@QueryMap Map<String, String> params);

    @GET("getGenres")
    Flowable<BaseModel<List<Genre>>> getGenres();

    @GET("getGenrePlaylists")
    Flowable<BaseModel<GetPlaylistsResp>> getGenrePlaylists(@QueryMap Map<String, Object> params);

    @GET("getHotPlaylistResult")
    Flowable<BaseModel<GetPlaylistsResp>> getHotPlaylistResult(@QueryMap Map<String, String> params);

    @GET("getTopCharts")
    Observable<BaseModel<RankModel>> getTopCharts(@QueryMap Map<String, String> params);

    @POST("logDLException")
    Observable<BaseModel<String>> logDLException(@Body RequestBody body);

    @POST("eventStatistics")
    Flowable<BaseModel<String>> eventStatistics(@Body RequestBody body);

    @POST("feedback")
    Observable<BaseModel<String>> feedback(@Body RequestBody body);

    @GET("hotKeyWords")
    Observable<BaseModel<List<String>>> hotKeyWords(@QueryMap Map<String, Object> params);

    @GET("searchMp3")
    Observable<BaseModel<SearchResp>> searchMp3(@QueryMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("createPlaylist")
    Observable<BaseModel<YYPlaylistInfo>> createPlaylist(@FieldMap Map<String, String> params);

    /**
     * A full address of another service (the video site's data API).
     */
    @GET
    Flowable<NormalPlaylistModel> getNormalPlaylist(@Url String url, @QueryMap Map<String, String> params);

    /**
     * Follows the same Object map rule as freeMp3Tracks, and its payload is the same type: a
     * playlist with its songs.
     */
    @GET("getPlaylistVideosResult")
    Observable<BaseModel<YYPlaylist>> getPlaylistVideosResult(@QueryMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("deletePlaylist")
    Observable<BaseModel<String>> deletePlaylist(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("editPlaylist")
    Observable<BaseModel<String>> editPlaylist(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("addSong")
    Observable<BaseModel<String>> addSong(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("deleteSong")
    Observable<BaseModel<String>> deleteSong(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("addCollection")
    Observable<BaseModel<String>> addCollection(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("cancelCollection")
    Observable<BaseModel<String>> cancelCollection(@FieldMap Map<String, String> params);

    @GET("getRemoteConfig")
    Observable<BaseModel<AppConfig>> getRemoteConfig(@QueryMap Map<String, Object> params);

    /**
     * Form fields from an Object map are also sent as their string form; the reply is parsed into
     * the same payload type as getRemoteConfig.
     */
    @FormUrlEncoded
    @POST("adStatistics")
    Observable<BaseModel<AppConfig>> adStatistics(@FieldMap Map<String, Object> params);
}
