/*
 * Runs music and video playback as a foreground media-browser service that owns the play queue, a
 * floating player window and two playback engines, a YouTube player view and an ExoMedia
 * VideoView, with mPlayerType choosing between them. Commands arrive from IMusicServiceStub calls,
 * start intents, notification and headset broadcasts, and floating-window callbacks, and they end
 * up in play, pause, next, prev or playCurrentAndNext. Callbacks from both engines write one
 * shared playerState, which goes out to the static listener list, a sticky EventBus event, the
 * media session and the notification. While a track plays, a one-second Rx loop pushes its
 * progress. stopService tears all of this down and can also kill the process.
 */
package com.project.gugu.music.ui.service;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.support.v4.media.MediaBrowserCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.DefaultPlayerUiController;
import com.project.gugu.music.R;
import com.project.gugu.music.app.App;
import com.project.gugu.music.app.ForegroundCallbacks;
import com.project.gugu.music.mvvm.player.IMusicServiceStub;
import com.project.gugu.music.mvvm.player.PlayQueueManager;
import com.project.gugu.music.player.FloatingWindow;
import com.project.gugu.music.player.NotificationUtil;
import com.project.gugu.music.player.PlayerType;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.service.eventbus.events.EventBusEvent;
import com.project.gugu.music.service.eventbus.events.PlayerStateChangeEvent;
import com.project.gugu.music.service.presenter.HistoryPlayPresenter;
import com.project.gugu.music.ui.activity.FullScreenPlayerActivity;
import com.project.gugu.music.ui.activity.LockScreenActivity;
import com.project.gugu.music.ui.activity.MainActivity;
import com.project.gugu.music.ui.interfaces.OnVideoStateListener;
import com.project.gugu.music.utils.AppUtils;
import com.project.gugu.music.utils.LanguageUtil;
import com.project.gugu.music.utils.LockManager;
import com.project.gugu.music.utils.PrefsUtils;
import com.project.gugu.music.utils.YYConstants;
import com.project.gugu.music.utils.player.AudioReactor;
import com.project.gugu.music.utils.player.MediaSessionManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.SerialDisposable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class WindowPlayerService extends MediaBrowserServiceCompat implements
        FloatingWindow.OnFloatingWindowListener,
        OnPreparedListener, OnErrorListener {
    /**
     * When false, every log call guarded by this flag is skipped; the Log calls without the guard
     * still run.
     */
    public static final boolean DEBUG = false;
    public static final String TAG = "WindowPlayerService";
    public static final String NOTIFICATION_NAME = "com.yy.musicfm.tw";
    public static final String FROM_MEDIA_BUTTON = "media";
    private static final int NOTIFICATION_ID = 291;

    /**
     * Holds the id from the latest onStartCommand, so stopSelf(mServiceStartId) in stopService
     * matches that start; it stays -1 if the service was only bound.
     */
    private int mServiceStartId = -1;
    boolean mServiceInUse = false;

    // queue of media to play
    private List<MusicEntity> mPlayQueue = new ArrayList<>();
    /**
     * The track now loaded into an engine, set in playCurrentAndNext and play(MusicEntity);
     * shouldReset, isAudio and isLocal compare against it.
     */
    public MusicEntity mPlayingMusic = null;
    /**
     * Index into mPlayQueue, with -1 meaning nothing has been chosen yet; playCurrentAndNext
     * ignores any value outside 0..size-1.
     */
    private int mPlayingPos = -1;
    /**
     * Id of the list the queue came from; play(queue, ...) compares it with the incoming listId to
     * skip a request that is already playing.
     */
    private String mPlaylistId = "default";
    private PlayerType mPlayerType = PlayerType.YOUTUBE;

    private boolean mIsFromFM = false;
    private boolean mIsAudio = false;

    /**
     * One state value shared by both engines: the native state listener maps ExoMedia states onto
     * these YouTube enum values, and playOrPause, isPlaying and getPlayerState all read it.
     */
    private PlayerConstants.PlayerState playerState = PlayerConstants.PlayerState.UNKNOWN;
    /**
     * True from the moment the YouTube view gets its listener until onReady fires;
     * playCurrentAndNext skips loadVideo while it is set, and onReady loads the current item
     * instead.
     */
    private boolean isInitializing = false;
    /**
     * Duration and position are kept in milliseconds for both engines; YouTube's float seconds are
     * converted in the listener callbacks.
     */
    private long videoDuration = 0;
    private long mCurrentPosition = 0;

    private IntentFilter mIntentFilter = null;
    private BroadcastReceiver mNotificationReceiver = null;
    /**
     * The binder handed to in-app clients by onBind, also given to AudioReactor and
     * MediaSessionManager so they can drive this service.
     */
    private IMusicServiceStub mBindStub = new IMusicServiceStub(this);

    private HistoryPlayPresenter mHistoryPlayPresenter;
    private FloatingWindow floatingWindow;
    private YouTubePlayer mYouTubePlayer;
    private AbstractYouTubePlayerListener mYouTubePlayerListener;
    private YouTubePlayerView youTubePlayerView;
    private VideoView mNativeVideoPlayer;
    private WindowManager windowManager;
    private MediaSessionManager mediaSessionManager;
    private LockManager lockManager;
    protected AudioReactor audioReactor; //监听音频焦点
    private Bitmap currentThumbnail;
    DefaultPlayerUiController ytPlayerUiController;

    public static final String CMD_NAME = "name";

    public static final String CMD_STOP = "stop";
    public static final String CMD_NEXT = "next";
    public static final String CMD_PREVIOUS = "previous";
    public static final String CMD_TOGGLE_PAUSE = "toggle_pause";
    public static final String CMD_PLAY = "play";
    public static final String CMD_PAUSE = "pause";
    public static final String CMD_REWIND = "reward";
    public static final String CMD_FORWARD = "forward";

    /**
     * A start intent with this action carries one of the CMD_ values above in its CMD_NAME extra;
     * handleCommandIntent reads the extra only for this action.
     */
    public static final String SERVICE_CMD = "cmd_service";

    /**
     * Set while the service is started and cleared in stopService; HeadsetReceiver ignores every
     * broadcast while it is false.
     */
    private boolean isRunningForeground = false;


    @Override
    public void onCreate() {
        super.onCreate();
        // The theme is set before anything creates views, because the floating window is later
        // inflated from this service's context.
        setTheme(R.style.LightTheme);
        // 初始化配置信息
        initConfig();
        initBroadcastReceiver();
        mHistoryPlayPresenter = new HistoryPlayPresenter(WindowPlayerService.this);
        // Going foreground right at creation gives the service its notification before any
        // playback starts.
        NotificationUtil.getInstance().createNotificationAndStartForeground(this);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        //保存多语言信息
        newBase = LanguageUtil.attachBaseContext(newBase);
        super.attachBaseContext(newBase);
    }

    private void initConfig() {
        // The play mode is read here only to make PlayQueueManager load it early; the value is not
        // stored.
        PlayQueueManager.getInstance().getPlayMode();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        lockManager = new LockManager(this);
        // AudioReactor needs mBindStub, so the stub must already exist, which its field
        // initializer guarantees.
        audioReactor = new AudioReactor(this, mBindStub);
        initMediaSessionManager();
    }

    private void releaseServiceUiAndStop() {
        stopService(true);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The notification is posted again on every start, because a start made through
        // startForegroundService has to reach startForeground within the platform's time limit.
        mServiceStartId = startId;
        mServiceInUse = true;
        isRunningForeground = true;
        NotificationUtil.getInstance().createNotificationAndStartForeground(this);
        if (intent != null) {
            String action = intent.getAction();
            if (YYConstants.ACTION_SHUTDOWN.equals(action)) {
                if (DEBUG)
                    Log.e(TAG, "即将关闭音乐播放器");
                releaseServiceUiAndStop();
                // Both paths return START_NOT_STICKY, so the system does not recreate the service
                // with a null intent after killing it.
                return START_NOT_STICKY;
            }
            handleCommandIntent(intent);
        }
        return START_NOT_STICKY;
    }


    /**
     * Tears down in a fixed order: it releases both engines, detaches and closes the floating
     * window, resets every remaining listener to zero progress and UNKNOWN, stops the progress
     * loop, drops audio focus, the wifi and CPU locks and the media session, and removes the
     * notification. With destroy set, it then finishes all activities and kills the process, so no
     * later code in the caller runs.
     */
    public void stopService(final boolean destroy) {
        playerState = PlayerConstants.PlayerState.UNKNOWN;
        if (youTubePlayerView != null) {
            youTubePlayerView.release();
            youTubePlayerView = null;
            mYouTubePlayer = null;
            isInitializing = false;
        }

        if (mNativeVideoPlayer != null) {
            mNativeVideoPlayer.release();
            mNativeVideoPlayer = null;
        }

        if (floatingWindow != null) {
            // The window is taken off the listener list before the reset loop below, so only the
            // other listeners get the zero-progress and UNKNOWN update.
            removeListener(floatingWindow);
            floatingWindow.setOnFloatingWindowListener(null);
            floatingWindow.onClose(true); //释放浮动窗口所占用的资源，并移除
            floatingWindow = null;
        }

        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onProgressUpdate(0, 0, 0);
            mListeners.get(i).onVideoState(playerState);
        }
        stopProgressLoop();
        if (audioReactor != null) {
            audioReactor.dispose();
        }
        if (lockManager != null) {
            lockManager.releaseWifiAndCpu();
        }
        isRunningForeground = false;
        if (mediaSessionManager != null) {
            mediaSessionManager.release();
        }
        NotificationUtil.getInstance().cancelNotificationAndStopForeground(this);
        // stopSelf with a start id stops the service only if no newer start has arrived since that
        // id was recorded.
        stopSelf(mServiceStartId);
        if (destroy) {
            //完全退出应用程序
            ForegroundCallbacks.get().finishActivityStack();
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A media browser client gets the browser's binder; the app's own bind gets its stub.
        if (SERVICE_INTERFACE.equals(intent.getAction())) return super.onBind(intent);
        return mBindStub;
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        if (TextUtils.equals(clientPackageName, getApplication().getPackageName())) {
            return new BrowserRoot("real_playlist", null);
        }
        return new BrowserRoot("empty_media", null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // detach() is called first, and the result is then sent at once; calling sendResult
        // without detach would work the same way here, since nothing is loaded asynchronously.
        result.detach();
        if (TextUtils.equals("empty_media", parentId)) {
            result.sendResult(null);
        } else {
            // Every parent id other than the empty root currently gets an empty list.
            List<MediaBrowserCompat.MediaItem> list = new ArrayList<>();
            result.sendResult(list);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (DEBUG) Log.d(TAG, "onUnbind");
        // A media browser client leaving stops nothing.
        if (SERVICE_INTERFACE.equals(intent.getAction())) return super.onUnbind(intent);
        mServiceInUse = false;
        // The app unbinding runs stopService(true), which kills the process.
        releaseServiceUiAndStop();
        return super.onUnbind(intent);
    }

    /**
     * Starts this service through startForegroundService and posts the notification again on O and
     * above, where the platform expects startForeground after such a start; a refused start is
     * caught and only logged.
     */
    public void forceForeground() {
        Intent intent = new Intent(this, WindowPlayerService.class);
        try {
            ContextCompat.startForegroundService(this, intent);//无法在 Android S 上启动后台服务
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationUtil.getInstance().createNotificationAndStartForeground(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG)
                Log.e(TAG, "Android S 禁止在后台启动前台服务");
        }
    }

    /**
     * Static, so the listener list is shared by all instances and outlives any one service;
     * entries must be removed by their owners or they stay referenced.
     */
    private static List<OnVideoStateListener> mListeners = new ArrayList<>();

    /**
     * The duplicate check uses equals, so adding the same listener twice leaves one entry and it
     * gets each callback once.
     */
    public static void addListener(OnVideoStateListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public static void removeListener(OnVideoStateListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onPlayOrPause() {
        playOrPause();
    }

    @Override
    public void onPlayLast() {
        prev();
    }

    @Override
    public void onPlayNext() {
        next();
    }

    @Override
    public void onFavoriteClicked() {

    }

    @Override
    public void onShuffleClicked() {

    }

    /**
     * The old state is handled first and then the new one: leaving a full state hides the YouTube
     * controls and leaving the lock screen clears the app's locked flag. Entering a full state
     * shows the controls, full-screen opens the player activity, and lock-screen sets the flag
     * before the launch loop.
     */
    @Override
    public void onWindowStateChange(int oldState, int newState) {
        if (oldState == YYConstants.WINDOW_FULL_FG || oldState == YYConstants.WINDOW_FULL_BG) {
            if (ytPlayerUiController != null) {
                ytPlayerUiController.showUi(false);
            }
        } else if (oldState == YYConstants.WINDOW_LOCK_SCREEN) {
            App.getApp().setLocked(false);
        }
        if (newState == YYConstants.WINDOW_FULL_FG || newState == YYConstants.WINDOW_FULL_BG) {
            if (ytPlayerUiController != null) {
                ytPlayerUiController.showUi(true);
            }
        } else if (newState == YYConstants.WINDOW_FULL_SCREEN) {
            Intent intent = new Intent(this, FullScreenPlayerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_IMMUTABLE exists only from API 23 (M), so older devices get FLAG_UPDATE_CURRENT
            // alone.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            }
            try {
                // The activity is started by sending a PendingIntent instead of calling
                // startActivity from the service.
                PendingIntent.getActivity(this, 0, intent, flags).send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        } else if (newState == YYConstants.WINDOW_LOCK_SCREEN) {
            App.getApp().setLocked(true);
            //多次启动锁屏界面
            for (int i = 0; i < 5; i++) {
                // Each pass builds the same intent with request code 0, so FLAG_UPDATE_CURRENT
                // hands back one shared PendingIntent that is sent five times.
                Intent intent = new Intent(this, LockScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                }
                try {
                    PendingIntent.getActivity(this, 0, intent, flags).send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void onBackHome() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        try {
            PendingIntent.getActivity(this, 0, intent, flags).send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onExitFullScreen() {
        // Event code 11 is posted for subscribers to handle leaving full screen; this service does
        // nothing else here.
        EventBus.getDefault().post(new EventBusEvent(11));
    }

    @Override
    public void onCloseService(boolean destroy) {
        stopService(destroy);
    }

    /**
     * Creates the floating window on first use and forces a reset then, because a new window needs
     * its engine listeners wired. It refreshes the audio or video layout and makes sure the
     * YouTube view exists on every call. Only on a reset does it swap engines: it wires and shows
     * the selected engine, and it quiets and hides the other one.
     */
    private void setupPlayer(boolean isReset) {
        if (floatingWindow == null) {
            floatingWindow = new FloatingWindow(this, windowManager);
            floatingWindow.setOnFloatingWindowListener(this);
            addListener(floatingWindow);
            // The new window learns the current queue right away, since queue changes made before
            // it existed were sent to no window.
            notifyPlayQueueChanged();
            isReset = true;
        }
        if (mNativeVideoPlayer == null) {
            mNativeVideoPlayer = floatingWindow.nativePlayerView;
        }
        floatingWindow.updatePlayerUI(mIsAudio);
        initYtPlayer();
        // Without a reset the engine wiring from the earlier call stays, so a plain track change
        // in the same mode keeps its listeners.
        if (!isReset) {
            return;
        }
        if (nativePlayerSelected()) {
            if (mNativeVideoPlayer != null) {
                // reset() clears the media and state left from the previous track before the
                // listeners are attached again.
                mNativeVideoPlayer.reset();
                mNativeVideoPlayer.setOnPreparedListener(this);
                mNativeVideoPlayer.setOnErrorListener(this);
                mNativeVideoPlayer.setOnCompletionListener(() -> {
                    playerState = PlayerConstants.PlayerState.ENDED;
                    // ExoMedia stops the player right after this callback, so the next track
                    // is started after it.
                    mNativeVideoPlayer.post(this::onCompleted);
                });
                mNativeVideoPlayer.setPlaybackStateListener(state -> {
                    if (mNativeVideoPlayer == null) return;
                    if (DEBUG) {
                        Log.d(TAG, "onPlaybackStateChange:" + state);
                    }
                    switch (state) {
                        case PLAYING:
                            playerState = PlayerConstants.PlayerState.PLAYING;
                            onPlaying();
                            break;
                        case READY:
                        // READY is shown as PAUSED, so a prepared but not yet started track shows
                        // a play button and playOrPause sends it to play().
                        case PAUSED:
                            playerState = PlayerConstants.PlayerState.PAUSED;
                            onPaused();
                            break;
                        case PREPARING:
                        case BUFFERING:
                            playerState = PlayerConstants.PlayerState.BUFFERING;
                            onBuffering();
                            break;
                        case IDLE:
                            playerState = PlayerConstants.PlayerState.UNSTARTED;
                            break;
                        default:
                            break;
                    }
                    // Called once after each mapped state, IDLE and unlisted states included, so
                    // listeners always see the latest playerState.
                    WindowPlayerService.this.onPlayerStateChanged();
                });

                mNativeVideoPlayer.setOnSeekCompletionListener(() -> {
                    if (mNativeVideoPlayer == null) return;
                    if (DEBUG) {
                        Log.d(TAG, "onSeekComplete");
                    }
                });
                // An audio track has no picture, and a shown native view takes the window's
                // whole height.
                mNativeVideoPlayer.setVisibility(mIsAudio ? View.GONE : View.VISIBLE);
            }

            if (youTubePlayerView != null) {
                youTubePlayerView.setVisibility(View.INVISIBLE);
            }

            // Removing the YouTube listener keeps a paused YouTube player from writing playerState
            // while native playback owns it.
            if (mYouTubePlayer != null) {
                mYouTubePlayer.removeListener(mYouTubePlayerListener);
            }
        } else {
            if (youTubePlayerView != null) {
                youTubePlayerView.setVisibility(View.VISIBLE);
            }
            if (mYouTubePlayer != null) {
                mYouTubePlayer.addListener(mYouTubePlayerListener);
            }
            if (mNativeVideoPlayer != null) {
                mNativeVideoPlayer.setOnPreparedListener(null);
                mNativeVideoPlayer.setOnErrorListener(null);
                mNativeVideoPlayer.setId3MetadataListener(null);
                mNativeVideoPlayer.setOnSeekCompletionListener(null);
                // The native player is stopped and its callbacks cleared so that only the YouTube
                // listener drives playerState from here on.
                mNativeVideoPlayer.stop();
                mNativeVideoPlayer.setVisibility(View.GONE);
            }
        }
        floatingWindow.setupPlayerView(isLocal(), mIsAudio);
    }

    /**
     * Sends the shared state to three places in turn: each static listener, a sticky EventBus
     * event carrying the enum ordinal (so a late subscriber still gets the last state), and the
     * media session's playback state.
     */
    private void onPlayerStateChanged() {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onVideoState(playerState);
        }
        EventBus.getDefault().postSticky(new PlayerStateChangeEvent(playerState.ordinal()));
        if (mediaSessionManager != null) {
            mediaSessionManager.updatePlaybackState();
        }
    }

    //Youtube player初始化
    private void initYtPlayer() {
        // The listener object is made once and reused, so setupPlayer can add and remove the same
        // instance from the player when engines switch.
        if (mYouTubePlayerListener == null) {
            mYouTubePlayerListener = new AbstractYouTubePlayerListener() {
                @Override
                public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                    super.onReady(youTubePlayer);
                    // The player instance exists only from this callback on; before it, pause,
                    // seek and play calls that go through mYouTubePlayer do nothing.
                    mYouTubePlayer = youTubePlayer;
                    isInitializing = false;
                    floatingWindow.setProgressVisible(false);
                    // This load covers a playCurrentAndNext call that skipped loadVideo because
                    // the player was still initializing; mPlayingPos must point inside the queue
                    // by now.
                    if (youtubePlayerSelected())
                        mYouTubePlayer.loadVideo(mPlayQueue.get(mPlayingPos).getVideoId(), 0);
                }

                @Override
                public void onStateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerState state) {
                    // Each callback in this listener returns at once while the native engine is
                    // selected, so a background YouTube player cannot overwrite the shared state.
                    if (nativePlayerSelected()) return;
                    playerState = state;
                    if (mediaSessionManager != null) {
                        mediaSessionManager.updatePlaybackState();
                    }
                    EventBus.getDefault().postSticky(new PlayerStateChangeEvent(state.ordinal()));
                    for (int i = 0; i < mListeners.size(); i++) {
                        mListeners.get(i).onVideoState(state);
                    }
                    switch (state) {
                        case ENDED:
                            // ENDED goes to onCompleted, which picks the next track from the play
                            // mode.
                            onCompleted();
                            break;
                        case PLAYING:
                            onPlaying();
                            break;
                        case PAUSED:
                            onPaused();
                            break;
                        case BUFFERING:
                            onBuffering();
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onVideoDuration(@NonNull YouTubePlayer youTubePlayer, float duration) {
                    if (nativePlayerSelected()) return;
                    // The cast binds before the multiply, so the float is cut to whole seconds
                    // first: 215.7 s becomes 215 and then 215000 ms.
                    videoDuration = (long) duration * 1000;
                    if (mediaSessionManager != null) {
                        mediaSessionManager.updateMetaData(mPlayingMusic, getThumbnail(), videoDuration);
                    }
                }

                @Override
                public void onCurrentSecond(@NonNull YouTubePlayer youTubePlayer, float second) {
                    if (nativePlayerSelected()) return;
                    // As with duration, only whole seconds reach the position: 3.9 s is stored as
                    // 3000 ms, which triggerProgressUpdate then reports.
                    mCurrentPosition = (long) second * 1000;
                    if (DEBUG)
                        Log.d(TAG, "onCurrentSecond:" + second);
                }

                @Override
                public void onError(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerError playerError) {
                    if (nativePlayerSelected()) return;
                    // A YouTube error skips to the next track instead of stopping playback.
                    next();
                }
            };
        }
        if (youTubePlayerView == null) {
            youTubePlayerView = floatingWindow.youTubePlayerView;
            // The loading indicator stays up until onReady hides it.
            floatingWindow.setProgressVisible(true);
            youTubePlayerView.enableBackgroundPlayback(true); //开启Playerview中的后台播放
            // Marking the view as initializing before adding the listener makes playCurrentAndNext
            // leave the first load to onReady.
            isInitializing = true;
            youTubePlayerView.addYouTubePlayerListener(mYouTubePlayerListener);
        }
    }

    public void initMediaSessionManager() {
        // The media session callbacks are delivered on the main thread, where the player views
        // must be used.
        Handler handler = new Handler(Looper.getMainLooper());
        mediaSessionManager = new MediaSessionManager(mBindStub, this, handler);
    }

    private void initBroadcastReceiver() {
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(YYConstants.ACTION_CLOSE);
        mIntentFilter.addAction(YYConstants.ACTION_PLAY_PAUSE);
        mIntentFilter.addAction(YYConstants.ACTION_PLAY_PREVIOUS);
        mIntentFilter.addAction(YYConstants.ACTION_PLAY_NEXT);
        // The notification controls, close and headset-plug actions go into one shared filter.
        mIntentFilter.addAction(Intent.ACTION_HEADSET_PLUG); //插拔耳机

        mNotificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onBroadcastReceived(intent);
            }
        };
        // HeadsetReceiver's constructor adds the noisy-audio and Bluetooth actions to
        // mIntentFilter, so it must be built before either registration; afterwards both receivers
        // listen to all seven actions.
        mHeadsetReceiver = new HeadsetReceiver();
        // RECEIVER_NOT_EXPORTED is passed from O upward; before that the two-argument form is
        // used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(mHeadsetReceiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mHeadsetReceiver, mIntentFilter);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(mNotificationReceiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mNotificationReceiver, mIntentFilter);
        }
    }

    HeadsetReceiver mHeadsetReceiver;

    /**
     * Pauses playback when audio is about to switch back to the speaker, either from the
     * noisy-audio broadcast or when the Bluetooth headset profile reports no connection.
     */
    private class HeadsetReceiver extends BroadcastReceiver {

        /**
         * May be null on a device without Bluetooth; onReceive checks for that before querying it.
         */
        final BluetoothAdapter bluetoothAdapter;

        public HeadsetReceiver() {
            mIntentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            mIntentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isRunningForeground) return;
            switch (intent.getAction()) {
                case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                    Log.e(TAG, "有线耳机插拔状态改变");
                    //耳机断开
                    //有线耳机状态监听
                    if (isPlaying())
                        pause();
                    break;
                case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:
                    Log.e(TAG, "蓝牙耳机插拔状态改变");
                    //蓝牙耳机监听
                    if (bluetoothAdapter != null && bluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET) == BluetoothHeadset.STATE_DISCONNECTED) {
                        //耳机断开
                        if (isPlaying())
                            pause();
                    }
                    break;
            }
        }
    }

    /**
     * Gets the notification buttons, the close action and headset-plug broadcasts. The plug state
     * is only logged, and the headset actions reach the switch but match none of its cases.
     */
    private void onBroadcastReceived(Intent intent) {
        if (intent == null) {
            return;
        }
        //Intent.ACTION_HEADSET_PLUG的所需信息
        if (intent.hasExtra("state")) {
            /**
             * if have the key "state",then it will be broadcast.
             * intent.getExtras().getInt("state") 0 is not plug in, while 1 means plug in.
             */
            boolean isPlug = false;
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                // getInt returns 0 when the key is absent, which is read as unplugged.
                int stateCode = bundle.getInt("state");
                isPlug = (stateCode == 1);
            }
            Log.e(TAG, "耳机插入状态 ：" + isPlug);

        }

        if (intent.getAction() == null)
            return;

        switch (intent.getAction()) {
            case YYConstants.ACTION_CLOSE:
                stopService(true);
                break;
            case YYConstants.ACTION_PLAY_PAUSE:
                // App已经在后台并且App后台播放已关闭
                if (App.getApp().isScreenOff && !AppConfig.getInstance().isBb_enable()) return;
                playOrPause();
                break;
            case YYConstants.ACTION_PLAY_NEXT:
                next();
                break;
            case YYConstants.ACTION_PLAY_PREVIOUS:
                prev();
                break;
        }
    }


    /**
     * Loads the thumbnail asynchronously with Glide. Success and failure both update the media
     * session metadata and refresh the notification, and a failure clears currentThumbnail so
     * getThumbnail falls back to the app icon. A null or empty URL returns early, so
     * currentThumbnail is left as it was.
     */
    private void initThumbnail(final String url) {
        if (DEBUG)
            Log.d(TAG, "Thumbnail - initThumbnail() called");

        if (url == null || url.isEmpty()) {
            return;
        }
        Glide.with(this)
                .asBitmap()
                .load(url)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        currentThumbnail = resource;
                        if (mediaSessionManager != null) {
                            mediaSessionManager.updateMetaData(mPlayingMusic, resource);
                        }
                        NotificationUtil.getInstance().createNotificationIfNeededAndUpdate(WindowPlayerService.this, false);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        currentThumbnail = null;
                        if (mediaSessionManager != null) {
                            mediaSessionManager.updateMetaData(mPlayingMusic, null);
                        }
                        NotificationUtil.getInstance().createNotificationIfNeededAndUpdate(WindowPlayerService.this, false);
                    }
                });
    }


    public void handleCommandIntent(Intent intent) {
        if (DEBUG) {
            Log.d(TAG, "handleIntent() called with: intent = [" + intent + "]");
        }
        String action = intent.getAction();
        // CMD_ names come only from the extra of a SERVICE_CMD intent, while ACTION_ values match
        // the intent action directly, so both kinds of intent go through the same chain below.
        String command = SERVICE_CMD.equals(action) ? intent.getStringExtra(CMD_NAME) : null;
        // App已经在后台并且App后台播放已关闭
        boolean playerEnable = !App.getApp().isScreenOff || AppConfig.getInstance().isBb_enable();
        if (CMD_NEXT.equals(command) || YYConstants.ACTION_PLAY_NEXT.equals(action)) {
            next();
        } else if (CMD_PREVIOUS.equals(command) || YYConstants.ACTION_PLAY_PREVIOUS.equals(action)) {
            prev();
        } else if (CMD_TOGGLE_PAUSE.equals(command) || YYConstants.ACTION_PLAY_PAUSE.equals(action)) {
            if (playerEnable) playOrPause();
        } else if (CMD_PLAY.equals(command)) {
            if (playerEnable) play();
        } else if (CMD_PAUSE.equals(command)) {
            pause();
        } else if (CMD_STOP.equals(command)) {
            // Pausing and seeking to zero happen before releaseServiceUiAndStop, which ends the
            // process.
            pause();
            seekTo(0);
            releaseServiceUiAndStop();
        } else if (YYConstants.ACTION_CLOSE.equals(action)) {
            stopService(true);
        }
    }

    public void onBuffering() {
        NotificationUtil.getInstance().createNotificationIfNeededAndUpdate(this, false);
    }

    /**
     * The progress loop is started only if it is not already running, since starting it again
     * would replace the subscription and restart its one-second timer.
     */
    public void onPlaying() {
        if (!isProgressLoopRunning()) {
            startProgressLoop();
        }
        // Wifi and CPU locks are held only while playing and are released in onPaused, onCompleted
        // and stopService.
        lockManager.acquireWifiAndCpu();
        NotificationUtil.getInstance().createNotificationIfNeededAndUpdate(this, false);
    }

    public void onPaused() {
        if (isProgressLoopRunning()) {
            stopProgressLoop();
        }
        lockManager.releaseWifiAndCpu();
        NotificationUtil.getInstance().createNotificationIfNeededAndUpdate(this, false);
    }

    /**
     * Picks what follows a finished track: modes 0 and 2 advance with next(), whose index
     * PlayQueueManager computes from the mode, and mode 1 replays the same position through
     * playCurrentAndNext. Any other mode stops after the current track.
     */
    public void onCompleted() {
        if (isProgressLoopRunning())
            stopProgressLoop();

        NotificationUtil.getInstance().createNotificationIfNeededAndUpdate(this, false);

        lockManager.releaseWifiAndCpu();
        int playMode = PlayQueueManager.getInstance().getPlayMode();
        if (playMode == 0) {
            next();
        } else if (playMode == 1) {
            playCurrentAndNext();
        } else if (playMode == 2) {
            next();
        }

    }

    /**
     * Native-engine callback once media is ready: it takes the duration from the player, updates
     * the media session metadata, and pushes one progress update without waiting for the
     * one-second loop.
     */
    @Override
    public void onPrepared() {
        if (mNativeVideoPlayer == null) return;
        if (DEBUG)
            Log.d(TAG, "onPrepared:" + mNativeVideoPlayer.getBufferPercentage());
        videoDuration = mNativeVideoPlayer.getDuration();
        if (mediaSessionManager != null) {
            mediaSessionManager.updateMetaData(mPlayingMusic, getThumbnail(), videoDuration);
        }
        triggerProgressUpdate();
    }

    @Override
    public boolean onError(Exception e) {
        // Only a native-engine error skips ahead; if YouTube is selected the error is ignored
        // here.
        if (nativePlayerSelected()) {
            next();
        }
        return false;
    }

    private void onProgressUpdate(final long currentProgress, final long duration, final int bufferPercent) {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onProgressUpdate(currentProgress, duration, bufferPercent);
        }
    }


    /**
     * Starts the loop which updates the UI with the video's progress
     */
    private void startProgressLoop() {
        // SerialDisposable.set disposes any previous subscription, so at most one loop runs.
        progressUpdateDisposable.set(getProgressUpdateDisposable());
    }

    private void stopProgressLoop() {
        // Setting null disposes the running loop and leaves get() returning null, which is what
        // isProgressLoopRunning checks.
        progressUpdateDisposable.set(null);
    }

    private boolean isProgressLoopRunning() {
        return progressUpdateDisposable.get() != null;
    }

    /**
     * The native engine is asked directly for its buffer, position and duration. For YouTube the
     * values cached by onCurrentSecond and onVideoDuration are sent, with a buffer of 0. Negative
     * positions are clamped to 0.
     */
    private void triggerProgressUpdate() {
        int bufferPercent = 0;
        if (nativePlayerSelected() && mNativeVideoPlayer != null) {
            bufferPercent = mNativeVideoPlayer.getBufferPercentage();
            mCurrentPosition = mNativeVideoPlayer.getCurrentPosition();
            videoDuration = mNativeVideoPlayer.getDuration();
        }
        onProgressUpdate(Math.max(mCurrentPosition, 0), videoDuration, bufferPercent);
    }


    private final SerialDisposable progressUpdateDisposable = new SerialDisposable();

    /**
     * Creates the disposable that loops the UI update
     * on the main thread
     *
     * @return The disposable controller for the loop
     */
    private Disposable getProgressUpdateDisposable() {
        // The first tick comes one second after subscription, and ticks are delivered on the main
        // thread, where the player views can be read.
        return Observable.interval(1000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        l -> triggerProgressUpdate(),
                        e -> Log.e(TAG, "Progress update failure: ", e)
                );
    }


    public void playCurrentAndNext() {
        playCurrentAndNext(false);
    }

    /**
     * Loads mPlayingPos into the selected engine; positions outside the queue are ignored. It sets
     * the track, audio flag and zero position, prepares the player and thumbnail, and tells
     * listeners. The native branch returns early, so the focus request, metadata, progress push
     * and history entry below run only on the YouTube path; native metadata comes from onPrepared.
     */
    public void playCurrentAndNext(boolean isReset) {
        if (mPlayingPos >= mPlayQueue.size() || mPlayingPos < 0)
            return;
        mPlayingMusic = mPlayQueue.get(mPlayingPos);
        mIsAudio = isAudio();
        mCurrentPosition = 0;
        setupPlayer(isReset);
        initThumbnail(mPlayingMusic.getThumbnailURL());
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onVideoInfo(mPlayingMusic);
        }

        if (nativePlayerSelected()) {
            if (isLocal()) {
                // URLEncoder turns spaces into '+', so encodeFilePath rewrites them as %20 before
                // the path is parsed as a Uri.
                mNativeVideoPlayer.setMedia(Uri.parse(encodeFilePath(mPlayingMusic.getFilePath())));
            } else if (!TextUtils.isEmpty(mPlayingMusic.getDownloadUrl())) {
                mNativeVideoPlayer.setMedia(Uri.parse(mPlayingMusic.getDownloadUrl()));
            }
            // When a track has neither a file path nor a download URL, start() runs without new
            // media being set.
            mNativeVideoPlayer.start();
            return;
        }
        // Youtube开始播放
        else if (!(mYouTubePlayer == null || isInitializing)) {

            mYouTubePlayer.pause();
            mYouTubePlayer.loadVideo(mPlayQueue.get(mPlayingPos).getVideoId(), 0);
        }
        if (audioReactor != null) {
            audioReactor.requestAudioFocus();
        }
        if (mediaSessionManager != null) {
            mediaSessionManager.updateMetaData(mPlayingMusic);
        }
        triggerProgressUpdate();
        // 添加历史记录
        mHistoryPlayPresenter.addHistory(mPlayingMusic);
    }

    /**
     * Percent-encodes the whole string, separators included: "a b.mp3" becomes "a%20b.mp3" and "/"
     * becomes "%2F". If encoding fails, the input is returned unchanged.
     */
    private String encodeFilePath(String location) {
        try {
            location = URLEncoder.encode(location, "utf-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return location;
    }

    /**
     * Synchronized on the service, so next, prev and the position update they make do not
     * interleave; PlayQueueManager turns the queue size and current index into the previous index.
     */
    public void prev() {
        synchronized (this) {
            if (App.getApp().isScreenOff && !AppConfig.getInstance().isBb_enable()) return;
            mPlayingPos = PlayQueueManager.getInstance().getPreviousPosition(mPlayQueue.size(), mPlayingPos);
            if (DEBUG)
                Log.d(TAG, "prev: " + mPlayingPos);
            // The old engine is stopped before the new index is loaded, so two tracks never play
            // at once.
            stopPlayer();
            playCurrentAndNext();
        }
    }

    public void next() {
        synchronized (this) {
            if (App.getApp().isScreenOff && !AppConfig.getInstance().isBb_enable()) return;
            mPlayingPos = PlayQueueManager.getInstance().getNextPosition(mPlayQueue.size(), mPlayingPos);
            if (DEBUG)
                Log.d(TAG, "next: " + mPlayingPos);
            stopPlayer();
            playCurrentAndNext();
        }
    }

    /**
     * The position is stored before seeking, so getCurrentPosition reflects the target at once.
     * YouTube takes seconds, so 90500 ms becomes 90.5 s.
     */
    public void seekTo(long positionMs) {
        mCurrentPosition = positionMs;
        if (nativePlayerSelected() && mNativeVideoPlayer != null) {
            mNativeVideoPlayer.seekTo(positionMs);
        } else if (mYouTubePlayer != null) {
            Log.d(TAG, "seekTo:" + positionMs / 1000f);
            mYouTubePlayer.seekTo(positionMs / 1000f);
        }
    }


    /**
     * Dispatches on the shared state: PAUSED resumes and takes audio focus, PLAYING pauses and
     * gives focus up, and any other state (UNKNOWN, BUFFERING, ENDED and so on) reloads the
     * current track.
     */
    public void playOrPause() {
        switch (playerState) {
            case PAUSED:
                play();
                if (audioReactor != null)
                    audioReactor.requestAudioFocus();
                break;
            case PLAYING:
                pause();
                if (audioReactor != null)
                    audioReactor.abandonAudioFocus();
                break;
            default:
                playCurrentAndNext();
                break;
        }

    }

    /**
     * The native engine is asked directly; for YouTube the answer comes from the last state the
     * listener saw.
     */
    public boolean isPlaying() {
        if (nativePlayerSelected() && mNativeVideoPlayer != null) {
            return mNativeVideoPlayer.isPlaying();
        }
        return mYouTubePlayer != null && playerState == PlayerConstants.PlayerState.PLAYING;
    }

    public int getAudioSessionId() {
        return 0;
    }

    public void notifyLanguageChanged() {

    }

    public List<MusicEntity> getPlayQueue() {
        return mPlayQueue;
    }

    public int getPlayPosition() {
        // Maps the unselected value -1 to 0 for callers that index the queue.
        return mPlayingPos >= 0 ? mPlayingPos : 0;
    }

    public long getCurrentPosition() {
        return mCurrentPosition;
    }

    public long getDuration() {
        return videoDuration;
    }

    public int getPlayerState() {
        return playerState.ordinal();
    }


    public int getCurWindowState() {
        if (floatingWindow != null) {
            return floatingWindow.getCurWindowState();
        }
        return YYConstants.WINDOW_NONE;
    }

    public void changeWindowState(int windowState) {
        if (floatingWindow != null) {
            floatingWindow.changeWindowState(windowState);
        }
    }

    /**
     * @param queue    歌曲列表
     * @param position 将要播放的位置
     * @param listId   歌曲列表标志
     */
    public void play(final List<MusicEntity> queue, final int position, String listId, PlayerType playerType, boolean fromFM) {
        // The position must fall inside the incoming queue. A request for the same list id,
        // position and queue size as now is dropped, so tapping the playing item does not restart
        // it.
        if (position >= queue.size() || position < 0)
            return;
        if (mPlaylistId.equals(listId) && position == mPlayingPos && mPlayQueue.size() == queue.size())
            return;
        // A reset rebuilds the engine wiring in setupPlayer; it is needed when the source kind
        // changes against the first queue item (see shouldReset), when the FM flag changes, or
        // when the engine type changes.
        boolean isReset = shouldReset(queue.get(0)) || mIsFromFM != fromFM || mPlayerType != playerType;
        // The queue is replaced when anything about the request differs, which also re-inits
        // PlayQueueManager's order list for the new size.
        if (isReset || !mPlaylistId.equals(listId) || mPlayQueue.size() != queue.size() || mPlayingPos != position) {
            setPlayQueue(queue);
            mPlaylistId = listId;
        }
        mPlayerType = playerType;
        mIsFromFM = fromFM;
        mPlayingPos = position;
        stopPlayer();
        playCurrentAndNext(isReset);
    }

    /**
     * Puts one track into the current queue and plays it. A reset case clears the queue first.
     * Otherwise the track goes in at mPlayingPos, pushing the old current item one place back, so
     * with a queue of 5 and position 2 the new track becomes item 2 and plays.
     */
    public void play(MusicEntity music, PlayerType playerType) {
        if (music == null) {
            return;
        }
        boolean isReset = shouldReset(music) || mIsFromFM;
        if (isReset) {
            mPlayQueue.clear();
        }
        mIsFromFM = false;
        mPlayerType = playerType;
        if (mPlayingPos != -1 && mPlayQueue.size() != 0) {
            if (mPlayingPos < mPlayQueue.size()) {
                mPlayQueue.add(mPlayingPos, music);
            } else {
                mPlayQueue.add(mPlayQueue.size(), music);
            }
        } else {
            // An empty queue or an unset position makes the track the only or first entry at index
            // 0.
            mPlayQueue.add(music);
            mPlayingPos = 0;
        }
        notifyPlayQueueChanged();
        mPlayingMusic = music;
        playCurrentAndNext(isReset);
    }

    /**
     * Queues a track right after the current one without playing it; with a queue of 4 at position
     * 1 it becomes item 2. If the queue is empty, or was cleared because of a reset, it plays the
     * track at once instead.
     */
    public void nextPlay(MusicEntity music, PlayerType playerType) {
        if (music == null) {
            return;
        }
        boolean isReset = shouldReset(music) || mIsFromFM;
        if (isReset) {
            mPlayQueue.clear();
        }
        mPlayerType = playerType;
        if (mPlayQueue.size() == 0) {
            play(music, playerType);
        } else if (mPlayingPos < mPlayQueue.size()) {
            mPlayQueue.add(mPlayingPos + 1, music);
            notifyPlayQueueChanged();
        }
    }

    /**
     * @param position 将要播放的位置
     */
    public void play(final int position) {
        // An out-of-range index or -1 goes to PlayQueueManager, which picks a valid one or returns
        // -1, and -1 cancels playback; any other negative value is stored and then ignored by
        // playCurrentAndNext.
        if (position >= mPlayQueue.size() || position == -1) {
            mPlayingPos = PlayQueueManager.getInstance().getNextPosition(mPlayQueue.size(), position);
        } else {
            mPlayingPos = position;
        }
        if (mPlayingPos == -1)
            return;
        playCurrentAndNext();
    }

    /**
     * Resumes a paused engine; if the native player is already playing, or YouTube is in a state
     * other than PAUSED, the current track is reloaded from the start.
     */
    public void play() {
        if (nativePlayerSelected() && mNativeVideoPlayer != null) {
            if (!mNativeVideoPlayer.isPlaying()) {
                mNativeVideoPlayer.start();
            } else {
                playCurrentAndNext();
            }
        } else if (mYouTubePlayer != null) {
            if (playerState == PlayerConstants.PlayerState.PAUSED)
                mYouTubePlayer.play();
            else playCurrentAndNext();
        }
    }

    public void pause() {
        if (nativePlayerSelected() && mNativeVideoPlayer != null) {
            mNativeVideoPlayer.pause();
        } else if (mYouTubePlayer != null)
            mYouTubePlayer.pause();
    }

    /**
     * YouTube is only paused, since its player is kept for reuse, while the native player is
     * stopped only when it is the selected engine.
     */
    public void stopPlayer() {
        if (mYouTubePlayer != null) {
            mYouTubePlayer.pause();
        }
        if (nativePlayerSelected() && mNativeVideoPlayer != null) {
            mNativeVideoPlayer.stop();
        }
    }

    /**
     * Takes a 0..1 volume; YouTube wants an integer percentage, so 0.5 becomes 50.
     */
    public void setVolume(float volume) {
        if (nativePlayerSelected() && mNativeVideoPlayer != null) {
            mNativeVideoPlayer.setVolume(volume);
        } else if (mYouTubePlayer != null) {
            mYouTubePlayer.setVolume((int) (volume * 100));
        }
    }

    /**
     * Reloads the given video starting at currentSecond on the YouTube player; the native engine
     * is not affected.
     */
    public void changeQuality(String videoId, float currentSecond) {
        if (mYouTubePlayer != null) {
            PrefsUtils.getBoolean("save_data", false);
            mYouTubePlayer.loadVideo(videoId, currentSecond);
        }
    }

    /**
     * Re-sends the current track, progress and zero buffer to every listener, plus the state when
     * a YouTube player exists, so a newly shown view catches up without a new track being loaded.
     */
    public void resetFM() {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onVideoInfo(mPlayingMusic);
            mListeners.get(i).onProgressUpdate(mCurrentPosition, videoDuration, 0);
            if (mYouTubePlayer != null) {
                mListeners.get(i).onVideoState(playerState);
            }
        }
    }

    /**
     * The entries are copied into the service's own list, so later changes to the caller's list
     * are not seen here; PlayQueueManager's order list is rebuilt for the new size.
     */
    public void setPlayQueue(List<MusicEntity> queue) {
        mPlayQueue.clear();
        mPlayQueue.addAll(queue);
        notifyPlayQueueChanged();
        PlayQueueManager.getInstance().initOrderList(queue.size());
    }


    public void notifyPlayQueueChanged() {
        if (floatingWindow != null) {
            floatingWindow.onPlayQueueChange();
        }
    }

    public MusicEntity getPlayingMusic() {
        return mPlayingMusic;
    }

    public void updateBottomPosY(int y) {
        // The panel offset is used only in the bottom window state; in any other state, or with no
        // window, the call does nothing.
        if (floatingWindow != null && floatingWindow.getCurWindowState() == YYConstants.WINDOW_BOTTOM) {
            floatingWindow.setBottomPanelPosY(y);
        }
    }

    @Override
    public void onDestroy() {
        if (DEBUG)
            Log.e(TAG, "onDestroy() method called");
        super.onDestroy();
        // Both receivers are unregistered before stopService(true), which kills the process and
        // runs nothing after it.
        if (mNotificationReceiver != null)
            unregisterReceiver(mNotificationReceiver);
        if (mHeadsetReceiver != null)
            unregisterReceiver(mHeadsetReceiver);

        stopService(true);
    }

    public boolean isAudio() {
        // && binds tighter than ||, so any download URL counts as audio, and a local file counts
        // only when its type is AUDIO; both need the native engine and a current track.
        return nativePlayerSelected() && mPlayingMusic != null &&
                (!TextUtils.isEmpty(mPlayingMusic.getDownloadUrl()) ||
                        !TextUtils.isEmpty(mPlayingMusic.getFilePath())
                                && AppUtils.getFileType(mPlayingMusic.getFilePath()) == AppUtils.FileType.AUDIO);
    }

    public boolean isOnlineAudio() {
        return nativePlayerSelected() && mPlayingMusic != null && !TextUtils.isEmpty(mPlayingMusic.getDownloadUrl());
    }

    public boolean isLocal() {
        return nativePlayerSelected() && mPlayingMusic != null && !TextUtils.isEmpty(mPlayingMusic.getFilePath());
    }

    /**
     * True when nothing is playing yet, or when the new track differs from the current one in
     * having a file path or in having a download URL. For example, going from a YouTube-only item
     * to a local file returns true, and between two local files it returns false.
     */
    public boolean shouldReset(MusicEntity music) {
        return mPlayingMusic == null ||
                (TextUtils.isEmpty(mPlayingMusic.getFilePath()) && !TextUtils.isEmpty(music.getFilePath())) || (!TextUtils.isEmpty(mPlayingMusic.getFilePath()) && TextUtils.isEmpty(music.getFilePath()))
                ||
                (TextUtils.isEmpty(mPlayingMusic.getDownloadUrl()) && !TextUtils.isEmpty(music.getDownloadUrl())) || (!TextUtils.isEmpty(mPlayingMusic.getDownloadUrl()) && TextUtils.isEmpty(music.getDownloadUrl()));
    }


    public PlayerType getPlayerType() {
        return mPlayerType;
    }

    public boolean nativePlayerSelected() {
        return mPlayerType == PlayerType.NATIVE;
    }

    public boolean youtubePlayerSelected() {
        return mPlayerType == PlayerType.YOUTUBE;
    }

    public String getVideoTitle() {
        return mPlayingMusic != null ? mPlayingMusic.getTitle() : getString(R.string.unknown_content);
    }

    public String getChannelTitle() {
        return mPlayingMusic != null ? mPlayingMusic.getChannelTitle() : getString(R.string.unknown_content);
    }

    public Bitmap getThumbnail() {
        // Without a loaded thumbnail, the app icon is decoded again on every call.
        return currentThumbnail != null ? currentThumbnail : BitmapFactory.decodeResource(getResources(), R.mipmap.icon_squre);
    }

    public MediaSessionManager getMediaSessionManager() {
        return mediaSessionManager;
    }

    public boolean isFromFM() {
        return mIsFromFM;
    }


}
