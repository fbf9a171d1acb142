/*
 * Starts screens and playback from anywhere that holds a Context. Each open method builds an
 * explicit Intent, a send chooser or a view Intent for a URL, adds the extras its target needs and
 * calls startActivity on the given context. The play methods all go through two private helpers.
 * Each helper rejects empty input and requires the overlay permission check to pass. It then posts
 * a sticky FMPlayerEvent and only after that hands the track or queue to PlayManager. No state is
 * kept between calls, and most extra keys come from YYConstants.
 */
package com.project.gugu.music.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.player.PlayManager;
import com.project.gugu.music.mvvm.ui.activity.DownloadManagerActivity;
import com.project.gugu.music.mvvm.ui.local.activity.AlbumDetailActivity;
import com.project.gugu.music.mvvm.ui.local.activity.LocalMusicActivity;
import com.project.gugu.music.player.PlayerType;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.service.eventbus.events.FMPlayerEvent;
import com.project.gugu.music.service.firebase.AnalyticsHelper;
import com.project.gugu.music.ui.activity.CommonActivity;
import com.project.gugu.music.ui.activity.LocalPlaylistActivity;
import com.project.gugu.music.ui.activity.PlaylistActivity;
import com.project.gugu.music.ui.activity.SearchActivity;
import com.yuyakaido.android.rxmedialoader.entity.Album;
import com.yuyakaido.android.rxmedialoader.entity.Artist;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 一些页面跳转的辅助类, 全是静态方法
 */
public class NavigationHelper {

    /**
     * Returns without starting anything when item is null. Otherwise it sends the playlist as a
     * Parcelable plus the entity's own title, under the same two keys the favorite and history
     * variants fill. All three therefore open one screen and differ only in where the title comes
     * from.
     */
    public static void openUserCreatedPlaylist(Context context, PlaylistEntity item) {
        if (item == null) {
            return;
        }
        Intent playlistIntent = new Intent(context, LocalPlaylistActivity.class);
        Bundle extras = new Bundle();
        extras.putParcelable(YYConstants.EXTRA_PLAYLIST_INFO, item);
        extras.putString(YYConstants.EXTRA_PLAYLIST_TITLE, item.getTitle());
        playlistIntent.putExtras(extras);
        context.startActivity(playlistIntent);
    }

    /**
     * Unlike the local variants, item is not checked for null and goes straight onto the Intent
     * rather than through a separate Bundle. PlaylistActivity receives one extra, under
     * EXTRA_PLAYLIST_INFO.
     */
    public static void openRemotePlaylist(Context context, PlaylistEntity item) {
        Intent playlistIntent = new Intent(context, PlaylistActivity.class);
        playlistIntent.putExtra(YYConstants.EXTRA_PLAYLIST_INFO, item);
        context.startActivity(playlistIntent);
    }

    public static void openLocalMusic(Context context, PlaylistEntity item) {
        // Starts LocalMusicActivity with no extras.
        Intent playlistIntent = new Intent(context, LocalMusicActivity.class);
        context.startActivity(playlistIntent);
    }

    /**
     * Album and artist requests start the same AlbumDetailActivity. Only the extra key tells them
     * apart: EXTRA_ALBUM here and EXTRA_ARTIST in openArtistDetail. Each Intent carries exactly
     * one of the two.
     */
    public static void openAlbumDetail(Context context, Album album) {
        Intent intent = new Intent(context, AlbumDetailActivity.class);
        intent.putExtra(YYConstants.EXTRA_ALBUM, album);
        context.startActivity(intent);
    }


    public static void openArtistDetail(Context context, Artist artist) {
        Intent intent = new Intent(context, AlbumDetailActivity.class);
        intent.putExtra(YYConstants.EXTRA_ARTIST, artist);
        context.startActivity(intent);
    }

    public static void openDownloadPlaylist(Context context, PlaylistEntity item) {
        Intent playlistIntent = new Intent(context, DownloadManagerActivity.class);
        playlistIntent.putExtra(YYConstants.EXTRA_PLAYLIST_INFO, item);
        context.startActivity(playlistIntent);
    }

    public static void openMyFavoritePlaylist(Context context, PlaylistEntity item) {
        if (item == null) {
            return;
        }
        Intent playlistIntent = new Intent(context, LocalPlaylistActivity.class);
        Bundle extras = new Bundle();
        extras.putParcelable(YYConstants.EXTRA_PLAYLIST_INFO, item);
        // The title comes from a string resource rather than from item, so the heading is resolved
        // for the context's current language whatever the entity holds.
        extras.putString(YYConstants.EXTRA_PLAYLIST_TITLE, context.getString(R.string.collect_favorite));
        playlistIntent.putExtras(extras);
        context.startActivity(playlistIntent);
    }

    public static void openHistoryPlaylist(Context context, PlaylistEntity item) {
        if (item == null) {
            return;
        }
        Intent playlistIntent = new Intent(context, LocalPlaylistActivity.class);
        Bundle extras = new Bundle();
        extras.putParcelable(YYConstants.EXTRA_PLAYLIST_INFO, item);
        // Same flow as the favorite variant, with the recently-played string as the heading.
        extras.putString(YYConstants.EXTRA_PLAYLIST_TITLE, context.getString(R.string.recently_play));
        playlistIntent.putExtras(extras);
        context.startActivity(playlistIntent);
    }

    public static void openArtistPage(Context context, String artist, String pid) {
        Intent intent = new Intent(context, CommonActivity.class);
        // The AppConfig permission flag picks the CommonActivity page. When it holds, the Intent
        // gets fragmentType 4 and only the singer name, and pid is not sent. Otherwise it gets
        // fragmentType 5 with both pid and artist.
        if (AppConfig.getInstance().hasPermission()) {
            intent.putExtra("fragmentType", 4);
            intent.putExtra("singerName", artist);
        } else {
            intent.putExtra("fragmentType", 5);
            intent.putExtra("pid", pid);
            intent.putExtra("artist", artist);
        }
        context.startActivity(intent);
    }

    public static void openSearch(Context context, String searchQuery) {
        Intent intent = new Intent(context, SearchActivity.class);
        // The content extra is added only for a non-null query. When opened without one, the
        // search screen finds the key absent rather than mapped to null.
        if (null != searchQuery) {
            intent.putExtra("content", searchQuery);
        }
        context.startActivity(intent);
    }


    public static void openPrivacyPolicy(Context context) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra("fragmentType", 8);
        context.startActivity(intent);
    }

    public static void openFAQ(Context context) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra("fragmentType", 10);
        context.startActivity(intent);
        // The analytics event is logged after startActivity returns, so an exception from the
        // launch skips it.
        AnalyticsHelper.eventClickMenuItem(context, "click_FAQ");
    }

    public static void openShare(Context context) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // Builds an implicit ACTION_SEND plain-text Intent. The message appends the store link
        // held by AppConfig, not the URL_GOOGLE_PLAY constant. Wrapping it in a chooser makes the
        // system ask which app to share to on every call.
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Try MusicFM APP! " + AppConfig.getInstance().getUrl_google_play());
        shareIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(shareIntent, "Share to"));
        AnalyticsHelper.eventClickMenuItem(context, "click_share");
    }

    public static void openBrowser(Context context, String url) {
        Uri uri = Uri.parse(url);
        // Only ActivityNotFoundException, thrown when no app can view the URI, is caught; it is
        // reported to Crashlytics as a non-fatal and the user sees nothing. Any other exception
        // still reaches the caller.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The public entry points differ only in the PlayerType and fromFm flag they pass. playVideos
     * passes YOUTUBE/false, playAudios and playVideosLocal both pass NATIVE/false,
     * playAudiosFromFm passes NATIVE/true and playVideosFromFm passes YOUTUBE/true. The from
     * argument lands in the helper's pid parameter.
     */
    public static void playVideos(final Context context, final ArrayList<MusicEntity> playlist, final int position, String from) {
        playVideos(context, playlist, position, from, PlayerType.YOUTUBE, false);
    }

    public static void playAudios(final Context context, final ArrayList<MusicEntity> playlist, final int position, String from) {
        playVideos(context, playlist, position, from, PlayerType.NATIVE, false);
    }

    public static void playVideosLocal(final Context context, final ArrayList<MusicEntity> playlist, final int position, String from) {
        playVideos(context, playlist, position, from, PlayerType.NATIVE, false);
    }

    public static void playAudiosFromFm(final Context context, final ArrayList<MusicEntity> playlist, final int position, String from) {
        playVideos(context, playlist, position, from, PlayerType.NATIVE, true);
    }

    public static void playVideosFromFm(final Context context, final ArrayList<MusicEntity> playlist, final int position, String from) {
        playVideos(context, playlist, position, from, PlayerType.YOUTUBE, true);
    }

    /**
     * Order matters here. An empty list returns first, and a null list throws from isEmpty. A
     * failed overlay check returns before the event is posted, so no FMPlayerEvent is left behind
     * for playback that never started.
     */
    private static void playVideos(final Context context, final ArrayList<MusicEntity> playlist,
                                   final int position, String pid, PlayerType type, boolean fromFm) {
        if (playlist.isEmpty())
            return;

        if (!checkOverlayPermission(context))
            return;

        // postSticky keeps this as EventBus's latest event of its type. Subscribers that register
        // sticky after playback starts still receive the fromFm flag.
        EventBus.getDefault().postSticky(new FMPlayerEvent(fromFm));
        PlayManager.play(position, playlist, pid, type, fromFm);
    }

    public static void playVideo(final Context context, final MusicEntity model) {
        playVideo(context, model, PlayerType.NATIVE);
    }

    public static void playYtVideo(final Context context, final MusicEntity model) {
        playVideo(context, model, PlayerType.YOUTUBE);
    }

    /**
     * Single-track path. It mirrors the list helper but checks the model for null instead of an
     * empty list. It always posts fromFm false before calling PlayManager.playVideo.
     */
    private static void playVideo(final Context context, final MusicEntity model, PlayerType type) {
        if (model == null)
            return;

        if (!checkOverlayPermission(context))
            return;

        EventBus.getDefault().postSticky(new FMPlayerEvent(false));
        PlayManager.playVideo(model, type);
    }

    /**
     * Both play helpers stop when this returns false. The context and OVERLAY_PERMISSION_REQ_CODE
     * are handed to PermissionsCheckerUtil.checkFloatPermission.
     */
    private static boolean checkOverlayPermission(final Context context) {
        return PermissionsCheckerUtil.checkFloatPermission(context, YYConstants.OVERLAY_PERMISSION_REQ_CODE);
    }
}
