/*
 * Central table of shared constants. It holds key strings, Intent extra names and action strings.
 * It also holds string and int codes for playlist, music, ad, banner, repeat and window kinds,
 * plus permission request codes, size limits, locale codes and links. Every member is a public
 * static final value, so every class that uses one compares against the same literal.
 * NavigationHelper, for instance, takes EXTRA_PLAYLIST_INFO, EXTRA_PLAYLIST_TITLE, EXTRA_ALBUM,
 * EXTRA_ARTIST and OVERLAY_PERMISSION_REQ_CODE from here.
 */
package com.project.gugu.music.utils;

public class YYConstants {

    /**
     * Renaming a constant only touches code. Changing its string value changes the key on both
     * sides of every exchange that uses it.
     */
    public static final String KEY_FIRST_OPEN = "first_open";

    public static final String KEY_APP_LANGUAGE = "app_language_key";
    public static final String KEY_THEME_CHANGE = "key_theme_change";
    public static final String KEY_LANGUAGE_CHANGE = "key_language_change";

    public static final String KEY_PLAYLIST_VER_REMOTE = "key_playlist_ver_remote";
    public static final String KEY_PLAYLIST_VER = "key_playlist_ver";
    public static final String KEY_PLAYER_MODE = "play_mode";

    public static final String KEY_DEVICE_ID = "app_deviceId";
    public static final String KEY_DEVICE_ID_TEST = "app_deviceId_test";

    public static final String KEY_USER_ID = "key_user_id";
    public static final String KEY_USER_INFO = "key_user_info";
    public static final String KEY_AD_REWARDED_EXPIRE_DATE = "ad_onRewarded_date";
    public static final String KEY_AD_ON_REWARDED = "ad_on_rewarded";
    public static final String KEY_FIRST_REQ = "firstReq";

    /**
     * Playlist kinds are the numeric strings "0" to "6", not ints. They must be compared with
     * equals, not ==.
     */
    public static final String PLAYLIST_TYPE_ONLINE = "0";
    public static final String PLAYLIST_TYPE_IMPORT_YT = "1";
    public static final String PLAYLIST_TYPE_COLLECT_YT = "2";
    public static final String PLAYLIST_TYPE_COLLECT_BE = "3";
    public static final String PLAYLIST_TYPE_HISTORY = "4";
    public static final String PLAYLIST_TYPE_LOCAL = "5";
    public static final String PLAYLIST_TYPE_DOWNLOAD = "6";

    public static final String EXTRA_QUEUE_INDEX = "queue_index_key";
    public static final String EXTRA_PLAY_QUEUE = "play_queue_key";
    public static final String EXTRA_LOCAL_PLAYER = "local_player_key";
    public static final String EXTRA_IS_FROM_FM = "is_from_fm_key";
    public static final String EXTRA_SEARCH_QUERY = "key_search_query";
    public static final String EXTRA_SELECT_ON_APPEND = "extra_select_on_append_key";
    public static final String EXTRA_PLAYLIST_IS_LOCAL = "extra_playlist_is_local";
    /**
     * These three keys have a package-style prefix, while the other extras are bare names. The
     * playlist openers in NavigationHelper put the PlaylistEntity under EXTRA_PLAYLIST_INFO and
     * the heading under EXTRA_PLAYLIST_TITLE.
     */
    public static final String EXTRA_PLAYLIST_ID = "com.yy.musicfm.tw.playlist_id";
    public static final String EXTRA_PLAYLIST_TITLE = "com.yy.musicfm.tw.playlist_title";
    public static final String EXTRA_PLAYLIST_COVER = "extra_playlist_coverUrl";
    public static final String EXTRA_PLAYLIST_INFO = "com.yy.musicfm.tw.playlist_info";
    public static final String EXTRA_PLAYLIST_ITEMS = "extra_playlist_items";
    /**
     * Both keys target AlbumDetailActivity. NavigationHelper sets exactly one of them per Intent.
     */
    public static final String EXTRA_ALBUM = "extra_album";  // Android-Medialoader
    public static final String EXTRA_ARTIST = "extra_artist";  // Android-Medialoader

    public static final String ENABLED_SEARCH_HISTORY_KEY = "enable_search_history_key";
    public static final String ENABLED_DOWNLOAD_KEY = "enable_download_key";
    public static final String ENABLED_DEBUGMODE_KEY = "enable_debugMode_key";
    public static final String ENABLED_FLOAT_WINDOW_KEY = "enable_float_window";

    /**
     * Of these actions, only ACTION_SHUTDOWN carries the package-style prefix; the rest begin with
     * "action.".
     */
    public static final String ACTION_LOCK_SCREEN_WINDOW = "action.lock_screen_window";
    public static final String ACTION_FULL_SCREEN_WINDOW = "action.full_screen_window";
    public static final String ACTION_BOTTOM_WINDOW_SHOWED = "action.bottomWindowShowed";
    public static final String ACTION_TIMER = "action.timer";
    public static final String ACTION_SHUTDOWN = "com.yy.musicfm.tw.shutdown";
    public static final String ACTION_UPDATEUI = "action.updateUI";
    public static final String ACTION_UPDATE_FM_PLAYMODEL = "action.update_fm_playmodel";
    public static final String ACTION_REWARDEDAD_ON_LOADED = "action.rewardedAd.onLoad";
    public static final String ACTION_REWARDEDAD_ON_REWARDED = "action.rewardedAd.onRewarded";

    public static final String ACTION_UPDATE_COLLECT = "action.update_collect";
    public static final String ACTION_DOWNLOAD = "action.download";

    // Notification actions
    public static final String ACTION_PLAY_PREVIOUS = "action.notification.PLAY_PREVIOUS";
    public static final String ACTION_PLAY_NEXT = "action.notification.PLAY_NEXT";
    public static final String ACTION_PLAY_PAUSE = "action.notification.PLAY_PAUSE";
    public final static String ACTION_CLOSE = "action.notification.CLOSE";

    /**
     * Music source codes run from 0 to 3 without gaps. They are ints, unlike the playlist type
     * strings above.
     */
    public static final int MUSIC_TYPE_LOCAL = 0;
    public static final int MUSIC_TYPE_YOUTUBE = 1;
    public static final int MUSIC_TYPE_FREEAUDIO_FM = 2;
    public static final int MUSIC_TYPE_FREEAUDIO = 3;

    /**
     * 0x1001 is 4097 and 0x0100 is 256, so all four request codes (4097, 256, 100, 101) differ and
     * a result can be matched back to its request. NavigationHelper passes
     * OVERLAY_PERMISSION_REQ_CODE to the overlay check before any playback.
     */
    public static final int DELETE_PERMISSION_REQ_CODE = 0x1001;
    public static final int OVERLAY_PERMISSION_REQ_CODE = 0x0100;
    public static final int RC_STORAGE_PERM = 100;
    public static final int RC_NOTIFICATION_PERM = 101;

    // repeat modes
    public static final int PLAYLIST_LOOP = 2;
    public static final int SINGLE_LOOP = 1;
    public static final int RANDOM_PLAY = 3;

    // ad type
    public static final int AD_TYPE_ADMOB = 0;
    public static final int AD_TYPE_FB = 1;
    public static final int AD_TYPE_TT = 3;

    public static final int BANNER_VIDEO = 0;
    public static final int BANNER_PLAYLIST = 1;
    public static final int BANNER_ADMOB = 2;
    public static final int BANNER_NOTICE = 3;

    public static final String USER_ID_ANONYMOUS = "tryout";
    /**
     * History caps held as plain counts, 100 and 500. Only the limits are kept in this class.
     */
    public static final int HISTORY_RECORD_MAX = 100;
    public static final int HISTORY_SEARCH_MAX = 500;

    /**
     * WINDOW_NONE is -1 and the other window states run from 1 to 6. No state is 0, so a zero
     * default matches none of them.
     */
    public static final int WINDOW_NONE = -1;
    public static final int WINDOW_BOTTOM = 1;
    public static final int WINDOW_FULL_FG = 2;
    public static final int WINDOW_FULL_BG = 3;
    public static final int WINDOW_FLOAT = 4;
    public static final int WINDOW_FULL_SCREEN = 5;
    public static final int WINDOW_LOCK_SCREEN = 6;

    /**
     * 60 * 60 = 3600 seconds, one hour.
     */
    public static final int SESSION_TIMEOUT_SECOND = 60 * 60;

    public static final String PLAYBACK_QUALITY = "playback_quality";
    public static final String REPEAT_MODE = "repeat_mode";

    public static final String GOOGLE_CLIENT_ID = "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com";

    // for local playlist
    public static final String PLAYLIST_DOWNLOADING = "my_downloading_playlist";
    public static final String PLAYLIST_DOWNLOADED = "my_download_playlist";
    public static final String PLAYLIST_MY_FAVORITE = "my_favorite_playlist";
    public static final String PLAYLIST_RECENTLY_PLAYED = "my_history_playlist";

    // i18n
    public static final String ENGLISH = "en";
    public static final String TRADITIONAL_CHINESE = "zh_TW";
    public static final String SIMPLIFIED_CHINESE = "zh_CN";
    public static final String JAPANESE = "ja";
    public static final String THAI = "th";

    // URL
    public static final String URL_FOLLOW_US = "https://twitter.com/example_user";
    public static final String URL_GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=com.yy.musicfm.tw";
    public static final String URL_PRIVACY_POLICY = "https://policies.example/policies/privacy/tw.html";
    public static final String URL_FAQ = "http://www.faq-site.example/faq.html";
}
