/*
 * Runs the app's player as an overlay window added through WindowManager and moves it between
 * seven window states: hidden, a bottom mini bar, a player panel with the current playlist (also
 * reached from the popup), a stretched full-screen video, a draggable floating popup and a
 * lock-screen cover. changeWindowState drives most switches: it runs the exit routine of the
 * current state, then the enter routine of the new one, notifies OnFloatingWindowListener, and
 * only then records the new state, so enter routines still see the old state. Those routines share
 * one WindowManager.LayoutParams and the window_flags field, and push each change with
 * updateViewLayout. Player callbacks (onVideoState, onProgressUpdate, onVideoInfo) refresh the
 * widgets, while clicks, drags and keys either forward playback commands to the listener or change
 * state. The home-key receiver and the EventBus subscription are active only while the root view
 * is attached to a window.
 */
package com.project.gugu.music.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnticipateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.project.gugu.music.R;
import com.project.gugu.music.app.App;
import com.project.gugu.music.app.ForegroundCallbacks;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.player.PlayManager;
import com.project.gugu.music.mvvm.player.PlayQueueManager;
import com.project.gugu.music.mvvm.utils.Injection;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.service.eventbus.events.EventBusEvent;
import com.project.gugu.music.service.eventbus.events.MarginBottomUpdateEvent;
import com.project.gugu.music.ui.activity.LockScreenActivity;
import com.project.gugu.music.ui.adapter.CurrentPlaylistAdapter;
import com.project.gugu.music.ui.base.BaseAdapter;
import com.project.gugu.music.ui.customview.IconButton;
import com.project.gugu.music.ui.decoration.MyItemDecoration;
import com.project.gugu.music.ui.dialog.CollectDialog;
import com.project.gugu.music.ui.dialog.DownloadDialog;
import com.project.gugu.music.ui.interfaces.OnVideoStateListener;
import com.project.gugu.music.utils.AdHelper;
import com.project.gugu.music.utils.AnimUtils;
import com.project.gugu.music.utils.AppUtils;
import com.project.gugu.music.utils.CommonUtil;
import com.project.gugu.music.utils.PrefsUtils;
import com.project.gugu.music.utils.YYConstants;
import com.rey.material.widget.Slider;
import com.wang.avi.AVLoadingIndicatorView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yuyakaido.android.rxmedialoader.util.PermissionUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FloatingWindow extends View implements View.OnClickListener, OnVideoStateListener, Slider.OnPositionChangeListener,
        View.OnTouchListener, BaseAdapter.OnItemClickListener<MusicEntity>, View.OnAttachStateChangeListener {

    /**
     * Callbacks through which the window hands user actions to its owner. Every call site checks
     * mListener for null first, so with no listener set the playback buttons do nothing but change
     * the UI.
     */
    public interface OnFloatingWindowListener {
        void onExitFullScreen();

        void onPlayOrPause();

        void onPlayNext();

        void onPlayLast();

        void onFavoriteClicked();

        void onShuffleClicked();

        /**
         * Called from onWindowStateChange before curWindowState is overwritten, so oldState really
         * is the previous state. The direct state assignments in onExitFullScreen do not go
         * through here.
         */
        void onWindowStateChange(int oldState, int newState);

        void onBackHome();

        /**
         * destroy is true when the popup was dragged onto the close target and false when the
         * close button was tapped.
         */
        void onCloseService(boolean destroy);
    }


    /**
     * Public player views looked up from the inflated layout in initWindow; they stay null until
     * that runs.
     */
    public YouTubePlayerView youTubePlayerView;

    public FrameLayout player_holder;

    /**
     * Neither AttributeSet constructor calls initWindow, so an instance built this way has no
     * inflated layout and every view field stays null; only the Context and WindowManager
     * constructor produces a working window.
     */
    public FloatingWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Preference keys for the popup's last position. savePositionAndSize writes them after a drag
     * and initFloatWindow reads them, falling back to a centred position when absent.
     */
    private static final String POPUP_SAVED_X = "popup_saved_x";
    private static final String POPUP_SAVED_Y = "popup_saved_y";
    /**
     * Display size in pixels, refreshed by updateScreenSize; used to clamp popup drags, to centre
     * a new popup and to size the lock-screen margins.
     */
    private float screenWidth,screenHeight;

    /**
     * Window position captured on ACTION_DOWN; each drag step adds the finger's travel since then
     * to these values instead of accumulating deltas.
     */
    private int initialPopupX, initialPopupY;

    /*player_layout*/
    private View mRootView;

    /**
     * Starts as WINDOW_INVISIBLE so the first transition, to WINDOW_BOTTOM at the end of
     * initWindow, runs showPlayerWindow as its exit step.
     */
    private int curWindowState = WINDOW_INVISIBLE;//当前窗口状态
    /**
     * Set only for the duration of one transition, so a changeWindowState call made from inside an
     * exit or enter routine, or from the listener callback, is dropped rather than nested.
     */
    private boolean switching = false;
    /**
     * Last state reported by onVideoState; onPositionChanged reads it to resume playback after a
     * seek made while paused.
     */
    private PlayerConstants.PlayerState videoState = PlayerConstants.PlayerState.UNKNOWN;//播放状态
    /**
     * Queue index of the item shown in onVideoInfo, -1 until the first item arrives. It drives the
     * playlist highlight and makes a tap on the already playing row a no-op.
     */
    private int currentIndex = -1;
    /*bottom_view*/
    public LinearLayout bottom_panel;

    public ImageView bottom_btn_playPause;
    public TextView bottom_tv_title;
    public AVLoadingIndicatorView bottom_iv_loading;
    public TextView bottom_tv_subTitle;

    private ImageView full_screen_iv_exit;
    private TextView full_screen_title;

    public RelativeLayout rl_loading;

    public ViewGroup ll_info_section;

    public VideoView nativePlayerView;
    public ViewGroup controller_layout;//操控的布局

    public ViewGroup top_panel;
    private LinearLayout full_screen_top_layout;

    public ViewGroup ll_bottom_bar;

    private TextView full_tv_title;
    private TextView full_tv_subTitle;
    private ImageView full_iv_play_like;
    private SwipeMenuRecyclerView playlistRecycleView;
    private IconButton full_iv_save_traffic;
    private View btn_minumum_player;
    private View btn_back_to_app;
    private View btn_fullscreen;

    private View btn_close_player;

    private ImageView btn_power_save;
    private ImageView full_iv_playMode;
    private ImageView full_btn_prev;
    private ImageView full_btn_next;
    private ImageView full_btn_playPause;
    public AVLoadingIndicatorView full_iv_loading;
    private ImageView full_iv_shuffle;

    public RelativeLayout lock_screen_layout;
    private TextView tv_lock_screen_title;
    private TextView tv_lock_screen_subTitle;
    private ImageView iv_lock_screen_last;
    private ImageView iv_lock_screen_play_pause;
    private ImageView iv_lock_screen_next;

    private TextView textVideoDuration;
    private TextView textVideoCurrentTime;
    private Slider slider;

    /**
     * Single click handler for every button in the layout, dispatched by view id. A tap on the
     * bottom panel opens the player panel from the mini bar and toggles the overlay controls in
     * stretched full screen; in other states it does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ll_bottom_panel://点击中间控制栏
                if (curWindowState == WINDOW_BOTTOM) {
                    changeWindowState(WINDOW_PLAYER);
                } else if (curWindowState == WINDOW_FULLSCREEN_STRETCH) {
                    toggleControls();
                }
                break;
            case R.id.iv_bottom_playPause:
            case R.id.iv_full_play_pause:
            case R.id.iv_lock_screen_play_pause:
                if (mListener != null) {
                    mListener.onPlayOrPause();
                }
                break;
            // In WINDOW_FULLSCREEN, the playlist view entered from the popup, returning to the app
            // also collapses the window to the mini bar.
            case R.id.btn_back_to_app:
                if (mListener != null) {
                    mListener.onBackHome();
                }
                if (curWindowState == WINDOW_FULLSCREEN)
                    changeWindowState(WINDOW_BOTTOM);
                break;

            case R.id.btn_close_player:
                onClose(false);
                break;
            case R.id.iv_full_screen_exit:
                onExitFullScreen(false);
                break;
            case R.id.btn_fullscreen:
                changeWindowState(WINDOW_FULLSCREEN_STRETCH);
                break;
            // Minimising steps back one level: the player panel shrinks to the mini bar, while the
            // playlist view entered from the popup returns to the popup.
            case R.id.btn_minumum_player:
                if (curWindowState == WINDOW_PLAYER) {
                    changeWindowState(WINDOW_BOTTOM);
                }else if (curWindowState == WINDOW_FULLSCREEN) {
                    changeWindowState(WINDOW_FLOAT);
                }
                break;
            // The same button serves two roles chosen by the remote config flag: with the flag off
            // it enters the lock-screen state, with it on it opens the collect dialog for the
            // current item (fullWindowEnter swaps its icon to match).
            case R.id.btn_power_save:
                if (!AppConfig.getInstance().isBb_enable()){
                    changeWindowState(WINDOW_LOCK);
                }else{
                    if (currentItem != null) {
                        showDialog(currentItem);
                    }
                }
                break;
            case R.id.iv_full_play_like:
                appendToFavorites();
                break;
            // The play-mode icon is handed to PlayQueueManager to update. If the shuffle tip is
            // still showing, it is faded out and recorded as seen so showShuffleTips will not show
            // it again.
            case R.id.iv_full_play_mode:
                PlayQueueManager.getInstance().updatePlayMode(full_iv_playMode,true);
                if (full_iv_shuffle.getVisibility() == View.VISIBLE) {
                    AnimUtils.animateView(full_iv_shuffle, AnimUtils.Type.SCALE_AND_ALPHA, false, 100, 0, null);
                    PrefsUtils.putBoolean("shuffle_tips_showed", true);
                }
                break;
            case R.id.iv_full_play_next:
            case R.id.iv_lock_screen_next:
                if (mListener != null) {
                    mListener.onPlayNext();
                }
                break;
            case R.id.iv_full_play_last:
            case R.id.iv_lock_screen_last:
                if (mListener != null) {
                    mListener.onPlayLast();
                }
                break;
            case R.id.video_player_holder:
                toggleControls();
                break;
            case R.id.iv_shuffle:
                AnimUtils.animateView(full_iv_shuffle, AnimUtils.Type.SCALE_AND_ALPHA, false, 100, 0, null);
                PrefsUtils.putBoolean("shuffle_tips_showed", true);
                break;
            // Flips the save_data preference, redraws the button, then asks PlayManager to reload
            // the current video at currentMs so the new quality takes effect from the same point.
            // currentMs is the last position stored by onProgressUpdate while the slider was
            // visible.
            case R.id.ib_save_traffic:
                if (PrefsUtils.getBoolean("save_data", false)) {
                    PrefsUtils.putBoolean("save_data", false);
                } else {
                    PrefsUtils.putBoolean("save_data", true);
                }
                setupSaveTrafficBtn();
                if (currentItem != null) {
                    PlayManager.changeQuality(currentItem.getVideoId(), currentMs);
                }
                break;
            default:
                break;
        }
    }

    private Context mContext;
    private WindowManager.LayoutParams params;

    private WindowManager mWinManager;
    /**
     * Baseline flags for the player window. fullScreenEnter resets window_flags to these plus
     * FLAG_KEEP_SCREEN_ON; FLAG_LAYOUT_NO_LIMITS lets the window be positioned partly off screen,
     * as the lock-screen swipe does.
     */
    public static final int IDLE_WINDOW_FLAGS =
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

    /**
     * Current flags, mirrored into params.flags by updateWindowFlags. Bottom and popup states set
     * FLAG_NOT_FOCUSABLE on entry and their exit routines XOR it away, which clears it only
     * because the matching enter step set it.
     */
    private int window_flags = IDLE_WINDOW_FLAGS;


    //当前的音视频
    private MusicEntity currentItem = null;
    /**
     * Track shown in the window, set by onVideoInfo; null until the first item, and every action
     * that needs an item checks for that.
     */
    private float popupWidth, popupHeight;
    // 拖动关闭悬浮窗时显示的浮层
    private View closeOverlayView;
    /**
     * closeOverlayView is a separate full-screen window holding the close target shown during a
     * popup drag; closingOverlay lives inside the player layout and is shown only while the finger
     * is within the closing radius.
     */
    private View closingOverlay;
    private ImageView closeOverlayButton;
    /**
     * True while the close animation runs; blocks a second close and stops the drag-release code
     * from hiding the overlay again or saving a position.
     */
    private boolean isPopupClosing;
    private CurrentPlaylistAdapter playlistAdapter;
    private DownloadDialog downloadDialog;
    private CollectDialog appendDialog;
    /**
     * The same list instance is handed to CurrentPlaylistAdapter, so onPlayQueueChange refills it
     * in place instead of replacing it, and swipe-menu clicks index into it by adapter position.
     */
    private List<MusicEntity> playList = new ArrayList<>();

    /**
     * position is the playback fraction 0..1 pushed to the slider; currentMs and videoDuration are
     * milliseconds held as floats so the division in onProgressUpdate is not integer division.
     */
    private float position = 0f;
    private float currentMs = 0f;
    private float videoDuration = 0f;
    /**
     * True while a finger is on the slider, so onProgressUpdate stops moving the thumb under the
     * user's drag.
     */
    private boolean isSliding = false;
    private boolean isAnimating = false;
    /**
     * Set by setupPlayerView and updatePlayerUI; local or audio playback hides the online-only
     * buttons and audio shows the cover panel.
     */
    private boolean mIsLocalPlay = false;
    private boolean mIsAudio = false;
    private boolean isFavorite = false;

    /*drag*/
    private float xDownInScreen;
    /**
     * Raw screen coordinates of the finger at ACTION_DOWN, shared by the popup drag, the
     * lock-screen swipe and the 10 px tap test on release.
     */
    private float yDownInScreen;
    private float maximumWidth;
    private float maximumHeight;

    private float minimumWidth;
    private float minimumHeight;

    /**
     * True once a popup drag has moved; the first move fades in the close overlay, and release
     * uses it to decide between closing, saving the position, or treating the gesture as a tap.
     */
    private boolean isMoving;
    /**
     * Holds at most one pending auto-hide of the full-screen controls; hideControls removes every
     * queued message before posting, so a new tap restarts the countdown.
     */
    private final Handler controlsVisibilityHandler = new Handler();

    private OnFloatingWindowListener mListener;
    private MyMusicRepository repository;

    /**
     * Builds the whole window at once: the repository is fetched first because initWindow ends in
     * a state change, and the window is added and shown in the bottom state before the constructor
     * returns.
     */
    public FloatingWindow(Context context, WindowManager winManager) {
        super(context);
        mContext = context;
        mWinManager = winManager;

        repository = Injection.provideMyMusicRepository(context);

        initWindow();
    }

    private GestureDetector popupGestureDetector;

    private void initWindow() {
        // The inflated layout, not this View instance, is what gets added to the WindowManager;
        // all widgets are looked up from it.
        mRootView = View.inflate(mContext, R.layout.layout_player_window, null);
        // Attach and detach of the root view register and unregister the home-key receiver and
        // EventBus, so both follow the window being added to or removed from the WindowManager.
        mRootView.addOnAttachStateChangeListener(this);
        ButterKnife.bind(this, mRootView);

        top_panel = mRootView.findViewById(R.id.rl_top_panel);
        bottom_panel = mRootView.findViewById(R.id.ll_bottom_panel);
        player_holder = mRootView.findViewById(R.id.video_player_holder);
        youTubePlayerView = mRootView.findViewById(R.id.youtube_player);
        rl_loading = mRootView.findViewById(R.id.rl_loading);
        nativePlayerView = mRootView.findViewById(R.id.native_player);

        ll_info_section = mRootView.findViewById(R.id.ll_info_section);
        controller_layout = mRootView.findViewById(R.id.controller_layout);
        lock_screen_layout = mRootView.findViewById(R.id.rl_locked_layout);

        ll_bottom_bar = mRootView.findViewById(R.id.ll_bottom_bar);
        bottom_btn_playPause = mRootView.findViewById(R.id.iv_bottom_playPause);
        bottom_iv_loading = mRootView.findViewById(R.id.iv_bottom_loading);
        bottom_tv_title = mRootView.findViewById(R.id.tv_bottom_title);
        bottom_tv_subTitle = mRootView.findViewById(R.id.tv_bottom_artist);

        bottom_panel.setOnClickListener(this);
        bottom_btn_playPause = mRootView.findViewById(R.id.iv_bottom_playPause);
        bottom_btn_playPause.setOnClickListener(this);

        btn_minumum_player = mRootView.findViewById(R.id.btn_minumum_player);
        btn_back_to_app = mRootView.findViewById(R.id.btn_back_to_app);
        btn_fullscreen = mRootView.findViewById(R.id.btn_fullscreen);

        btn_power_save = mRootView.findViewById(R.id.btn_power_save);
        btn_close_player = mRootView.findViewById(R.id.btn_close_player);
        btn_minumum_player.setOnClickListener(this);
        btn_back_to_app.setOnClickListener(this);
        btn_fullscreen.setOnClickListener(this);
        btn_power_save.setOnClickListener(this);
        btn_close_player.setOnClickListener(this);

        iv_blur = mRootView.findViewById(R.id.iv_blur);
        iv_previewImage = mRootView.findViewById(R.id.iv_previewImage);
        rl_audio = mRootView.findViewById(R.id.rl_audio);
        iv_cover = mRootView.findViewById(R.id.iv_cover);

        // controller_layout must already be assigned here, because initFullWindow and the exit
        // button lookup below search inside it.
        initFullWindow();
        full_screen_top_layout = mRootView.findViewById(R.id.full_screen_top_layout);
        full_screen_title = full_screen_top_layout.findViewById(R.id.full_screen_title);

        full_screen_iv_exit = controller_layout.findViewById(R.id.iv_full_screen_exit);
        full_screen_iv_exit.setOnClickListener(this);

        initLockScreenWindow();

        closingOverlay = mRootView.findViewById(R.id.closingOverlay);
        // The close overlay window is created now so closeOverlayView and its button exist before
        // the first touch reaches onTouch.
        initPopupCloseOverlay();
        // Touches on the video area drive popup dragging, tap-to-expand and the drag-to-close
        // gesture; fullScreenEnter removes this listener and fullScreenExit restores it.
        player_holder.setOnTouchListener(this);

        // TYPE_APPLICATION_OVERLAY is the overlay window type required from Android O on; older
        // releases use TYPE_PHONE.
        int windowType = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ?
                WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        // Full width, wrap-content height and bottom gravity give the mini bar layout; the popup,
        // full-screen and lock states later rewrite width, height, gravity and position on these
        // same params.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                windowType,
                IDLE_WINDOW_FLAGS,
                PixelFormat.TRANSLUCENT);

        params.gravity = Gravity.BOTTOM;

        // The view must be added before any updateViewLayout call, which is why the initial state
        // change comes last in this method.
        mWinManager.addView(mRootView, params);

        //监听音量键和返回键
        bottom_panel.setFocusableInTouchMode(true);
        // The panel is made focusable so it can receive keys, but keys only arrive while the
        // window lacks FLAG_NOT_FOCUSABLE, which the bottom and popup states set. The lambda
        // returns true for every key, so keys it does not handle are consumed as well. Back acts
        // on ACTION_UP and steps down one level: player panel to mini bar, popup playlist to
        // popup, stretched full screen back to the player panel.
        bottom_panel.setOnKeyListener((v, keyCode, event) -> {
            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    }
                    break;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    }
                    break;
                case KeyEvent.KEYCODE_BACK:
                    if (event.getAction() == KeyEvent.ACTION_UP && !isAnimating) {
                        if (curWindowState == WINDOW_PLAYER) {
                            changeWindowState(WINDOW_BOTTOM);
                        }else if (curWindowState == WINDOW_FULLSCREEN) {
                            changeWindowState(WINDOW_FLOAT);
                        }else if (curWindowState == WINDOW_FULLSCREEN_STRETCH) {
                            onExitFullScreen(false);
                        }
                    }
                    break;

            }
            return true;
        });

        // Runs the first transition from WINDOW_INVISIBLE, which makes the root view visible and
        // sets the mini bar flags and offset.
        changeWindowState(WINDOW_BOTTOM);
    }

    /*init full window view*/
    public void initFullWindow() {
        // Wires the player-panel widgets, the seek slider and the playlist; several lookups go
        // through controller_layout, so it must be assigned before this is called. The adapter is
        // built over playList, and item taps come back to onItemClick.
        full_tv_title = mRootView.findViewById(R.id.tv_full_title);
        full_tv_subTitle = mRootView.findViewById(R.id.tv_full_subTitle);
        full_iv_save_traffic = mRootView.findViewById(R.id.ib_save_traffic);
        playlistRecycleView = mRootView.findViewById(R.id.playlist_recycler_view);
        full_iv_play_like = mRootView.findViewById(R.id.iv_full_play_like);

        full_iv_playMode = controller_layout.findViewById(R.id.iv_full_play_mode);
        full_iv_shuffle = mRootView.findViewById(R.id.iv_shuffle);

        full_btn_playPause = controller_layout.findViewById(R.id.iv_full_play_pause);
        full_iv_loading = controller_layout.findViewById(R.id.iv_full_loading);

        full_btn_prev = controller_layout.findViewById(R.id.iv_full_play_last);
        full_btn_next = controller_layout.findViewById(R.id.iv_full_play_next);

        textVideoDuration = controller_layout.findViewById(R.id.video_duration);
        textVideoCurrentTime = controller_layout.findViewById(R.id.video_current_time);
        slider = mRootView.findViewById(R.id.slider);

        // The slider reports user seeks to onPositionChanged and its touches to onTouch, which
        // returns false for it so the slider still handles the gesture itself.
        slider.setOnPositionChangeListener(this);
        slider.setOnTouchListener(this);

        full_iv_save_traffic.setOnClickListener(this);
        full_iv_play_like.setOnClickListener(this);
        full_iv_playMode.setOnClickListener(this);
        full_btn_playPause.setOnClickListener(this);
        full_btn_prev.setOnClickListener(this);
        full_btn_next.setOnClickListener(this);
        full_iv_shuffle.setOnClickListener(this);

        playlistRecycleView.setLayoutManager(new LinearLayoutManager(mContext));
        playlistRecycleView.addItemDecoration(new MyItemDecoration());

        playlistAdapter = new CurrentPlaylistAdapter(mContext, playList, playlistRecycleView);
        playlistRecycleView.setAdapter(playlistAdapter);
        playlistAdapter.setOnItemClickListener(this);
    }

    /**
     * Hooks the lock-screen cover's previous, play/pause and next buttons into the shared onClick
     * handler.
     */
    public void initLockScreenWindow() {
        tv_lock_screen_title = mRootView.findViewById(R.id.tv_lock_screen_title);
        tv_lock_screen_subTitle = mRootView.findViewById(R.id.tv_lock_screen_subTitle);
        iv_lock_screen_last = mRootView.findViewById(R.id.iv_lock_screen_last);
        iv_lock_screen_play_pause = mRootView.findViewById(R.id.iv_lock_screen_play_pause);
        iv_lock_screen_next = mRootView.findViewById(R.id.iv_lock_screen_next);

        iv_lock_screen_last.setOnClickListener(this);
        iv_lock_screen_play_pause.setOnClickListener(this);
        iv_lock_screen_next.setOnClickListener(this);
    }


    /**
     * Turns the window into the popup: default popup size, top-left gravity, and the saved
     * position or a centred one. Example: on a 1080x1920 screen with a 320 px popup (180 px high),
     * the centre is x = 540 - 160 = 380, y = 960 - 90 = 870.
     */
    public void initFloatWindow() {
        if (DEBUG) Log.w(TAG, "initFloatWindow:" + curWindowState);
        updateScreenSize();
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        params.width = (int) popupWidth;
        params.height = (int) popupHeight;
        params.gravity = Gravity.START | Gravity.TOP;

        final int centerScreenX = (int) (screenWidth / 2f - popupWidth / 2f);
        final int centerScreenY = (int) (screenHeight / 2f - popupHeight / 2f);
        params.x = sharedPreferences.getInt(POPUP_SAVED_X, centerScreenX);
        params.y = sharedPreferences.getInt(POPUP_SAVED_Y, centerScreenY);
        mWinManager.updateViewLayout(mRootView, params);
    }

    /**
     * Adds a second full-screen window holding the close target. It is not focusable and not
     * touchable, so the popup drag keeps receiving the finger's events while the overlay is shown;
     * it starts hidden and is removed in onClose.
     */
    private void initPopupCloseOverlay() {
        closeOverlayView = View.inflate(mContext, R.layout.player_popup_close_overlay, null);
        closeOverlayButton = closeOverlayView.findViewById(R.id.closeButton);

        int windowType = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ?
                WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        WindowManager.LayoutParams closeOverlayParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                PixelFormat.TRANSLUCENT);
        closeOverlayParams.gravity = Gravity.LEFT | Gravity.TOP;
        closeOverlayParams.softInputMode =
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        closeOverlayView.setVisibility(View.GONE);

        mWinManager.addView(closeOverlayView, closeOverlayParams);
    }


    /**
     * Reads the display size and derives the popup sizes at 16:9 from the dimension resources.
     * Example: a 320 px default width gives a popup height of 180 px.
     */
    private void updateScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        mWinManager.getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        popupWidth = getResources().getDimension(R.dimen.popup_default_width);
        popupHeight = getMinimumVideoHeight(popupWidth);

        minimumWidth = getResources().getDimension(R.dimen.popup_minimum_width);
        minimumHeight = getMinimumVideoHeight(minimumWidth);

        maximumWidth = screenWidth;
        maximumHeight = screenHeight;
    }

    /**
     * Registers the home/recent-apps receiver (not exported on newer platforms) and subscribes to
     * EventBus. Registration errors are swallowed, so a failed receiver registration leaves the
     * window working without home-key handling.
     */
    @Override
    public void onViewAttachedToWindow(View v) {
        if (mHomeListenerReceiver != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getContext().registerReceiver(mHomeListenerReceiver, mHomeFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    getContext().registerReceiver(mHomeListenerReceiver, mHomeFilter);
                }
            } catch (Exception e) {
            }
        }
        EventBus.getDefault().register(this);
    }

    /**
     * Mirror of the attach step; unregistering a receiver that was never registered throws, which
     * the empty catch absorbs.
     */
    @Override
    public void onViewDetachedFromWindow(View v) {
        if (mHomeListenerReceiver != null) {
            try {
                getContext().unregisterReceiver(mHomeListenerReceiver);
            } catch (Exception e) {

            }
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Stores the flags and pushes them to the window; before params and the WindowManager exist it
     * does nothing, including not storing the flags.
     */
    public void updateWindowFlags(int flags) {
        if (params != null && mWinManager != null) {
            window_flags = flags;
            params.flags = window_flags;
            mWinManager.updateViewLayout(mRootView, params);
        }
    }

    /**
     * 监听home键和最近任务键
     */
    private IntentFilter mHomeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    /**
     * Reacts to the system closing dialogs because of the home or recent-apps key. Stretched full
     * screen drops to the popup, the lock state relaunches the lock activity, and otherwise the
     * window becomes the popup when the app has been in the foreground over 1000 ms or the popup
     * playlist is showing, and no ad is on screen. Example: returning to the app 400 ms earlier
     * gives diff = 400, so a mini-bar window stays as it is.
     */
    private BroadcastReceiver mHomeListenerReceiver = new BroadcastReceiver() {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            if (action != null
                    && action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
                    && reason != null
                    && (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY) || reason
                    .equals(SYSTEM_DIALOG_REASON_RECENT_APPS))) {

                if (curWindowState == FloatingWindow.WINDOW_FULLSCREEN_STRETCH) {
                    onExitFullScreen(true);
                } else if (curWindowState == FloatingWindow.WINDOW_LOCK) {
                    blockHomeKeyAction();
                } else {
                    long diff =  System.currentTimeMillis() - App.getApp().becameForegroundTime;
                    if (DEBUG) Log.e("changeWindowState","WINDOW_FLOAT 2:" + diff);
                    if ((!App.getApp().isBackground() && diff > 1000) || curWindowState == FloatingWindow.WINDOW_FULLSCREEN ) {
                        if (DEBUG) Log.e("changeWindowState","WINDOW_FLOAT 2");
                        // Resetting the timestamp to 0 makes diff equal the current time, so the
                        // next qualifying event always passes the 1000 ms test.
                        App.getApp().becameForegroundTime = 0L;
                        if (!AdHelper.getInstance().onAdShowed) {
                            changeWindowState(WINDOW_FLOAT);
                        }
                    }
                }
            }
        }
    };

    public static final boolean DEBUG = false;
    public static final String TAG = "FloatingWindow";

    /**
     * 窗口状态
     */
    private static final int WINDOW_INVISIBLE = -1;
    /**
     * Window states. WINDOW_PLAYER and WINDOW_FULLSCREEN share the same enter and exit routines;
     * they differ in which buttons fullWindowEnter shows and where back and minimise lead.
     */
    private static final int WINDOW_BOTTOM = 1;
    private static final int WINDOW_PLAYER = 2;
    private static final int WINDOW_FULLSCREEN = 3;
    private static final int WINDOW_FLOAT = 4;
    private static final int WINDOW_FULLSCREEN_STRETCH = 5;
    private static final int WINDOW_LOCK = 6;

    /**
     * Ignores a request for the current state or one made during a transition. curWindowState is
     * written only after onWindowStateChange returns, so the routines and the listener all see the
     * old state.
     */
    public void changeWindowState(int newState) {
        if (curWindowState == newState || switching) {
            Log.d("","无需切换窗口形态或者正在切换中...");
            return;
        }else {
            switching = true;
            onWindowStateChange(newState);
            curWindowState = newState;
            switching = false;
        }
    }

    /**
     * Runs the exit routine of the old state, then the enter routine of the new one. Example:
     * BOTTOM to PLAYER runs bottomWindowExit (offset 0, focusable again, bottom margin released)
     * then fullWindowEnter. Called directly it skips the guard and leaves curWindowState
     * unchanged.
     */
    public void onWindowStateChange(int newState) {
        Log.d("FloatingWindow","newState:" + newState);

        // 离开
        switch (curWindowState) {
            case WINDOW_INVISIBLE:
                showPlayerWindow();
                break;
            case WINDOW_BOTTOM:
                bottomWindowExit();
                break;
            case WINDOW_PLAYER:
            case WINDOW_FULLSCREEN:
                fullWindowExit();
                break;
            case WINDOW_FULLSCREEN_STRETCH:
                fullScreenExit();
                break;
            case WINDOW_FLOAT:
                floatWindowExit();
                break;
            case WINDOW_LOCK:
                lockScreenExit();
                break;
            default:
                break;
        }

        // 进入
        switch (newState) {
            case WINDOW_INVISIBLE:
                hidePlayerWindow();
                break;
            case WINDOW_BOTTOM:
                bottomWindowEnter();
                break;
            case WINDOW_PLAYER:
            case WINDOW_FULLSCREEN://播放列表
                fullWindowEnter();
                break;
            case WINDOW_FLOAT:
                floatingWindowEnter();
                break;
            case WINDOW_FULLSCREEN_STRETCH:
                fullScreenEnter();
                break;
            case WINDOW_LOCK:
                lockScreenEnter();
                break;
            default:
                break;
        }

        if (mListener != null){
            mListener.onWindowStateChange(curWindowState, newState);
        }
    }

    /**
     * Refills the shared list from PlayManager's queue in place so the adapter, which holds the
     * same list, redraws with the new items.
     */
    public void onPlayQueueChange(){
        playList.clear();
        // 设置播放列表
        playList.addAll(PlayManager.getPlayQueue());
        playlistAdapter.notifyDataSetChanged();
    }

    public void showPlayerWindow(){
        mRootView.setVisibility(View.VISIBLE);
    }

    public void hidePlayerWindow(){
        mRootView.setVisibility(View.INVISIBLE);
    }

    //底部小窗口启动.
    public void bottomWindowEnter() {
        // Lifts the bar above the main screen's bottom title bar by that bar's height plus one
        // pixel, since with bottom gravity params.y counts up from the bottom edge; elsewhere it
        // sits flush. The sticky MarginBottomUpdateEvent reaches screens that subscribe later, and
        // FLAG_NOT_FOCUSABLE lets key input go to the app underneath.
        if (DEBUG) Log.w(TAG, "bottomWindowEnter:" + curWindowState);
        if (ForegroundCallbacks.get().isMainActivity()) {
            setBottomPanelPosY(getResources().getDimensionPixelOffset(R.dimen.bottom_title_bar_height) + 1);
        } else {
            setBottomPanelPosY(0);
        }

        EventBus.getDefault().postSticky(new MarginBottomUpdateEvent(true));
        updateWindowFlags(window_flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        top_panel.setVisibility(View.GONE);
        rl_audio.setVisibility(View.GONE);
        ll_bottom_bar.setVisibility(View.VISIBLE);
        ll_info_section.setVisibility(View.GONE);
        controller_layout.setVisibility(View.GONE);
        if (!AppConfig.getInstance().isDownloadable()) {
            if (AppConfig.getInstance().isBb_enable()) {
                bottom_tv_title.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
            } else {
                bottom_tv_title.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorSecondary));
            }
        }
    }

    //底部小窗口退出
    public void bottomWindowExit() {
        // Undoes bottomWindowEnter: offset back to 0, the XOR clears the FLAG_NOT_FOCUSABLE set on
        // entry, and a sticky event tells screens to drop the reserved bottom space.
        if (DEBUG) Log.w(TAG, "bottomWindowExit:" + curWindowState);
        setBottomPanelPosY(0);
        updateWindowFlags(window_flags ^ WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        //删除底部留出区域
        EventBus.getDefault().postSticky(new MarginBottomUpdateEvent(false));
    }

    /**
     * Shows the player panel and playlist. curWindowState still holds the previous state here, so
     * back-to-app and close appear only when arriving from the popup, which is the
     * WINDOW_FULLSCREEN path.
     */
    public void fullWindowEnter() {
        setupPlayMode();
        setupSaveTrafficBtn();

        top_panel.setVisibility(View.VISIBLE);
        ll_bottom_bar.setVisibility(View.GONE);
        iv_previewImage.setVisibility(mIsAudio?View.VISIBLE:View.GONE);
        rl_audio.setVisibility(mIsAudio ? View.VISIBLE : View.GONE);

        ll_info_section.setVisibility(View.VISIBLE);
        controller_layout.setVisibility(View.VISIBLE);

        if (AppConfig.getInstance().isBb_enable()) {
            btn_power_save.setImageResource(R.drawable.btn_add_to_list);
        }else{
            btn_power_save.setImageResource(R.drawable.ic_power_save);
        }
        // Power save is hidden for local and audio playback, matching setupPlayerView, because its
        // image was just reset above.
        btn_power_save.setVisibility(mIsLocalPlay || mIsAudio ? View.GONE : View.VISIBLE);

        full_screen_iv_exit.setVisibility(View.GONE);
        if (curWindowState == FloatingWindow.WINDOW_FLOAT) {//点击这个界面进入
            btn_back_to_app.setVisibility(View.VISIBLE);
            btn_close_player.setVisibility(View.VISIBLE);
        }else{
            btn_back_to_app.setVisibility(View.GONE);
            btn_close_player.setVisibility(View.GONE);
        }

        slider.setEnabled(true);
        showShuffleTips();
        playlistRecycleView.smoothCloseMenu();

        // Highlights the playing row using the index recorded by the last onVideoInfo.
        playlistAdapter.setCurrentPosition(currentIndex);
        playlistAdapter.notifyDataSetChanged();
    }

    /**
     * Disables seeking while the panel is not shown and removes the shuffle tip.
     */
    public void fullWindowExit() {
        slider.setEnabled(false);
        hideShuffleTips();
    }

    /**
     * Animates the shuffle tip in until it has been dismissed once (the flag is written in
     * onClick); after that the tip stays gone.
     */
    public void showShuffleTips() {
        if (!PrefsUtils.getBoolean("shuffle_tips_showed", false)) {
            AnimUtils.animateView(full_iv_shuffle, AnimUtils.Type.LIGHT_SLIDE_AND_ALPHA, true, 300, 400);
        } else {
            full_iv_shuffle.setVisibility(GONE);
        }
    }

    public void hideShuffleTips() {
        if (full_iv_shuffle.getVisibility() == View.VISIBLE) {
            full_iv_shuffle.setVisibility(GONE);
        }
    }

    /**
     * Switches to the popup. When the float-window preference is off, the whole root view is
     * hidden instead, while playback state and window geometry are still set up; floatWindowExit
     * makes it visible again.
     */
    public void floatingWindowEnter() {
        if (DEBUG) Log.w(TAG, "floatingWindowEnter:" + curWindowState);
        updateWindowFlags(window_flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        if (!PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean(YYConstants.ENABLED_FLOAT_WINDOW_KEY, true)) {
            mRootView.setVisibility(GONE);
        }
        top_panel.setVisibility(View.GONE);
        ll_bottom_bar.setVisibility(View.GONE);
        ll_info_section.setVisibility(View.GONE);
        controller_layout.setVisibility(View.GONE);
        initFloatWindow();
    }

    /**
     * Restores the mini bar geometry directly on params: position reset, full width, wrap height,
     * bottom gravity. The XOR clears the FLAG_NOT_FOCUSABLE that floatingWindowEnter set, and the
     * root view is shown in case the preference had hidden it.
     */
    public void floatWindowExit() {
        if (DEBUG) Log.w(TAG, "floatWindowExit:" + curWindowState);
        mRootView.setVisibility(View.VISIBLE);
        window_flags ^= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.flags = window_flags;
        params.x = 0;
        params.y = 0;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        mWinManager.updateViewLayout(mRootView, params);
    }

    /**
     * 退出全屏
     *
     * @param isHomeKey 是否由Home键触发，是则进入悬浮窗，否则回到播放界面
     */
    public void onExitFullScreen(boolean isHomeKey) {
        // Leaves stretched full screen after 200 ms, running fullScreenExit and then the popup or
        // player-panel enter step, and writes curWindowState itself. Because it bypasses
        // changeWindowState, the listener's onWindowStateChange is not called for this switch; the
        // listener only gets onExitFullScreen, before the delay.
        if (mListener != null) {
            mListener.onExitFullScreen();
        }
        bottom_panel.postDelayed(() -> {
            fullScreenExit();
            if (isHomeKey) {
                floatingWindowEnter();
                curWindowState = FloatingWindow.WINDOW_FLOAT;
            } else {
                fullWindowEnter();
                curWindowState = FloatingWindow.WINDOW_PLAYER;
            }
        }, 200);
    }

    /**
     * Detaches the drag listener so taps on the video only toggle controls via the bottom panel
     * click, then after 300 ms stretches both the panel and the window to full screen.
     * window_flags is reset to the baseline plus keep-screen-on, which drops FLAG_NOT_FOCUSABLE so
     * the back key reaches the key listener.
     */
    public void fullScreenEnter() {
        if (DEBUG) Log.w(TAG, "fullScreenEnter:" + curWindowState);
        slider.setEnabled(true);
        if (currentItem != null) {
            full_screen_title.setText(currentItem.getTitle());
        }
        player_holder.setOnTouchListener(null);
        bottom_panel.postDelayed(() -> {
            top_panel.setVisibility(View.GONE);
            ll_bottom_bar.setVisibility(View.GONE);
            ll_info_section.setVisibility(View.GONE);
            btn_power_save.setVisibility(View.GONE);
            full_screen_iv_exit.setVisibility(View.VISIBLE);
            showControlsThenHide();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottom_panel.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            bottom_panel.setLayoutParams(lp);

            window_flags = IDLE_WINDOW_FLAGS | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            params.flags = window_flags;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mWinManager.updateViewLayout(mRootView, params);
        }, 300);
    }

    /**
     * Reverses fullScreenEnter: restores the drag listener, cancels any pending auto-hide, shows
     * the controls at once, and sets the panel and window back to wrap-content height anchored at
     * the bottom. It does not touch window_flags.
     */
    public void fullScreenExit() {
        if (DEBUG) Log.w(TAG, "fullScreenExit:" + curWindowState);
        slider.setEnabled(false);
        full_screen_top_layout.setVisibility(View.GONE);
        player_holder.setOnTouchListener(this);
        controlsVisibilityHandler.removeCallbacksAndMessages(null);
        AnimUtils.animateView(controller_layout, true, 0);
        //把底部栏放回原位
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottom_panel.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        bottom_panel.setLayoutParams(lp);

        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        mWinManager.updateViewLayout(mRootView, params);
    }

    /**
     * Covers the window with the lock layout, whose touches feed the swipe-to-unlock code in
     * onTouch. The bottom panel gets side margins of 10% of the screen width and twice that on
     * top; on a 1080 px wide screen that is 108, 108 and 216 px.
     */
    public void lockScreenEnter(){
        top_panel.setVisibility(View.GONE);
        ll_bottom_bar.setVisibility(View.GONE);
        ll_info_section.setVisibility(View.GONE);
        controller_layout.setVisibility(View.GONE);
        lock_screen_layout.setVisibility(View.VISIBLE);
        lock_screen_layout.setOnTouchListener(this);
        if (currentItem != null){
            tv_lock_screen_title.setText(currentItem.getTitle());
            tv_lock_screen_subTitle.setText(currentItem.getChannelTitle());
        }
        updateScreenSize();

        // 调整底部栏位置
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottom_panel.getLayoutParams();
        lp.leftMargin = (int) (screenWidth * 0.1);
        lp.rightMargin = (int) (screenWidth * 0.1);
        lp.topMargin = 2 * (int) (screenWidth * 0.1);
        bottom_panel.setLayoutParams(lp);
    }

    /**
     * Hides the cover, clears its swipe listener, posts an EventBusEvent, removes the margins set
     * on entry, returns the window to the mini bar geometry and tells ForegroundCallbacks the main
     * activity is current.
     */
    public void lockScreenExit() {
        lock_screen_layout.setVisibility(View.GONE);
        lock_screen_layout.setOnTouchListener(null);
        // 通知锁屏已取消
        EventBus.getDefault().post(new EventBusEvent(10));

        // 调整底部栏位置
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottom_panel.getLayoutParams();
        lp.leftMargin = 0;
        lp.rightMargin = 0;
        lp.topMargin = 0;
        bottom_panel.setLayoutParams(lp);

        params.x = 0;
        params.y = 0;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        mWinManager.updateViewLayout(mRootView, params);
        ForegroundCallbacks.get().setMainActivity(true);
    }

    /**
     * Launches the lock-screen activity five times through a PendingIntent. Request code 0 with
     * FLAG_UPDATE_CURRENT reuses one PendingIntent on each pass; FLAG_IMMUTABLE is added from
     * Android M. A cancelled intent is only logged.
     */
    public void blockHomeKeyAction() {
        for (int i = 0; i < 5; i++) {
            Intent intent = new Intent(mContext,LockScreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            int requestCode = 0;
            int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    : PendingIntent.FLAG_UPDATE_CURRENT;
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext,requestCode,intent,flag);
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The visibility of the top bar stands for both overlays: when visible they fade out after 100
     * ms, otherwise they are shown and scheduled to hide.
     */
    private void toggleControls(){
        if (full_screen_top_layout.getVisibility() == VISIBLE) {
            hideControls(100, 100);
        } else {
            showControlsThenHide();
        }
    }

    /**
     * Fades both overlays in over 300 ms and, once the controller animation ends, queues a 300 ms
     * fade-out 2000 ms later.
     */
    public void showControlsThenHide() {
        AnimUtils.animateView(full_screen_top_layout, true, 300);
        AnimUtils.animateView(controller_layout, true, 300, 0, () -> hideControls(300, 2000));
    }

    /**
     * Removes every pending callback before posting, so only the latest hide request is ever
     * waiting.
     */
    public void hideControls(final long duration, long delay) {
        controlsVisibilityHandler.removeCallbacksAndMessages(null);
        controlsVisibilityHandler.postDelayed(hideControlsHandler(duration), delay);
    }

    private Runnable hideControlsHandler(final long duration) {
        return () -> {
            AnimUtils.animateView(full_screen_top_layout, false, duration);
            AnimUtils.animateView(controller_layout, false, duration);
        };
    }

    /**
     * Tears the window down. The parent checks make a second call harmless, nulling mListener
     * means onCloseService fires once, and the dialogs are destroyed last.
     */
    public void onClose(boolean destroy) {
        if (mRootView.getParent() != null) mWinManager.removeView(mRootView);
        if (closeOverlayView.getParent() != null) mWinManager.removeView(closeOverlayView);
        if (playList != null) {
            playList.clear();
        }
        if (mListener != null){
            mListener.onCloseService(destroy);
            mListener = null;
        }
        destroyDialog();
    }

    /**
     * Guards against starting the close animation twice while a drag release is already closing
     * the popup.
     */
    public void closeFloatingWindow() {
        if (isPopupClosing) return;
        isPopupClosing = true;
        animateOverlayAndFinishService();
    }

    private void animateOverlayAndFinishService() {
        // Distance that carries the close button below the bottom edge. Example: a 1920 px tall
        // root view with the button at y 1700 gives 220 px.
        final int targetTranslationY =
                (int) (closeOverlayButton.getRootView().getHeight() - closeOverlayButton.getY());

        // The old listener is cleared before cancelling, so cancelling a previous animation does
        // not run that listener's end and close early.
        closeOverlayButton.animate().setListener(null).cancel();
        closeOverlayButton.animate()
                .setInterpolator(new AnticipateInterpolator())
                .translationY(targetTranslationY)
                .setDuration(400)
                .setListener(new AnimatorListenerAdapter() {
                    // Both cancel and end run end(), so the window closes whether the animation
                    // finishes or is interrupted.
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        end();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        end();
                    }

                    private void end() {
                        isPopupClosing = false;
                        onClose(true);
                    }
                }).start();
    }

    /**
     * Records the playback kind, shows the online-only buttons only for online video, and rebuilds
     * the playlist swipe menu. The adapter is detached while the menu creator and click listener
     * change and then reattached, so rows are recreated with the new menu. In the right-side menu,
     * item 0 opens the collect dialog and item 1 the download dialog; online audio gets an empty
     * menu.
     */
    public void setupPlayerView(boolean isLocal, boolean isAudio) {
        mIsLocalPlay = isLocal;
        mIsAudio = isAudio;

        if (mIsLocalPlay || mIsAudio) {
            full_iv_save_traffic.setVisibility(View.GONE);
            full_iv_play_like.setVisibility(View.GONE);

            btn_power_save.setVisibility(View.GONE);
        } else {
            full_iv_save_traffic.setVisibility(View.VISIBLE);
            full_iv_play_like.setVisibility(View.VISIBLE);

            btn_power_save.setVisibility(View.VISIBLE);
        }

        boolean isDownloadable= AppConfig.getInstance().isDownloadable() && !mIsLocalPlay;
        playlistRecycleView.setAdapter(null);
        if (isLocal || !mIsAudio) {
            playlistRecycleView.setSwipeMenuCreator(playlistAdapter.getSwipeMenuCreator(false, isDownloadable));
            playlistRecycleView.setSwipeMenuItemClickListener(menuBridge -> {
                if (menuBridge.getDirection() == SwipeMenuRecyclerView.RIGHT_DIRECTION) {
                    int adapterPosition = menuBridge.getAdapterPosition();
                    MusicEntity item = playList.get(adapterPosition);
                    int menuPosition = menuBridge.getPosition();
                    switch (menuPosition) {
                        case 0:
                            showDialog(item);
                            break;
                        case 1:
                            showDownloadDialog(item);
                            break;
                        default:
                            break;
                    }
                }
                menuBridge.closeMenu();
            });
        } else {
            // 在线音频不显示侧滑菜单
            playlistRecycleView.setSwipeMenuCreator((swipeLeftMenu, swipeRightMenu, viewType) -> {
            });
        }
        playlistRecycleView.setAdapter(playlistAdapter);
    }


    /**
     * In the mini bar the audio cover panel stays hidden even for audio; the preview image follows
     * isAudio alone.
     */
    public void updatePlayerUI(boolean isAudio) {
        mIsAudio = isAudio;
        boolean isShowAudio = curWindowState == WINDOW_BOTTOM ? false : isAudio;
        iv_previewImage.setVisibility(isAudio?View.VISIBLE:View.GONE);
        rl_audio.setVisibility(isShowAudio ? View.VISIBLE : View.GONE);
    }

    private void setupPlayMode() {
        PlayQueueManager.getInstance().updatePlayMode(full_iv_playMode, false);
    }

    /**
     * The selected state mirrors the save_data preference; both branches apply the same white
     * tint.
     */
    private void setupSaveTrafficBtn() {
        if (PrefsUtils.getBoolean("save_data", false)) {
            full_iv_save_traffic.setSelected(true);
            full_iv_save_traffic.setColor(getResources().getColor(R.color.white));
        } else {
            full_iv_save_traffic.setSelected(false);
            full_iv_save_traffic.setColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Only user drags seek. newPos is a fraction, so with a 240000 ms video and newPos 0.25 it
     * seeks to 60000 ms and shows that time. If playback was paused, the listener's play/pause
     * toggle resumes it.
     */
    @Override
    public void onPositionChanged(Slider view, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
        if (fromUser) {
            PlayManager.seekTo((long) (videoDuration * newPos));
            textVideoCurrentTime.setText(CommonUtil.getDurationString((long) (newPos * videoDuration)));
            if (videoState == PlayerConstants.PlayerState.PAUSED && mListener != null) {
                mListener.onPlayOrPause();
            }
        }
    }

    /**
     * One handler for the slider, the video area and the lock cover, split by action and then by
     * view id. Slider touches return false so the slider keeps its own handling; other paths
     * consume the event, and those reaching the end also call performClick.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (v.getId() == R.id.slider) {
                isSliding = true;
                return false;
            } else if (v.getId() == R.id.video_player_holder) {
                // The position is first clamped to the close overlay's size, which covers the
                // screen, so a drag never starts from an off-screen origin.
                checkPopupPositionBounds(closeOverlayView.getWidth(), closeOverlayView.getHeight());
                initialPopupX = params.x;
                initialPopupY = params.y;
                xDownInScreen = event.getRawX();
                yDownInScreen = event.getRawY();
                popupWidth = params.width;
                popupHeight = params.height;
            } else if (v.getId() == R.id.rl_locked_layout) {
                initialPopupX = params.x;
                initialPopupY = params.y;
                xDownInScreen = event.getRawX();
                yDownInScreen = event.getRawY();
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (v.getId() == R.id.slider) {
                isSliding = true;
                return false;
            } else if (v.getId() == R.id.video_player_holder) {
                // Only the popup can be dragged; in other states the move is consumed and ignored.
                if (curWindowState != FloatingWindow.WINDOW_FLOAT) return true;
                if (isMoving == false) {
                    AnimUtils.animateView(closeOverlayView, true, 200);
                }
                isMoving = true;
                // New position = start position + finger travel, clamped to the screen. Example:
                // start x 100 and 250 px travel gives 350; with a 1080 px screen and 320 px popup,
                // 800 px travel gives 900, clamped to 760.
                float movementX = (int) (event.getRawX() - xDownInScreen);
                float movementY = (int) (event.getRawY() - yDownInScreen);
                movementX = (int) (initialPopupX + movementX);
                movementY = (int) (initialPopupY + movementY);

                if (movementX > (screenWidth - popupWidth)) {
                    movementX = (int) (screenWidth - popupWidth);
                } else if (movementX < 0) {
                    movementX = 0;
                }

                if (movementY > (screenHeight - popupHeight)) {
                    movementY = (int) (screenHeight - popupHeight);
                } else if (movementY < 0) {
                    movementY = 0;
                }

                params.x = (int) movementX;
                params.y = (int) movementY;
                // The red closing overlay follows whether the finger is inside the close button's
                // radius, and is only animated when its visibility actually changes.
                if (isInsideClosingRadius(event)) {
                    if (closingOverlay.getVisibility() == View.GONE) {
                        AnimUtils.animateView(closingOverlay, true, 250);
                    }
                } else {
                    if (closingOverlay.getVisibility() == View.VISIBLE) {
                        AnimUtils.animateView(closingOverlay, false, 0);
                    }
                }
                mWinManager.updateViewLayout(mRootView, params);
            } else if (v.getId() == R.id.rl_locked_layout) {
                // Lock-cover swipe moves the window horizontally only. With initialPopupX at 0 or
                // more the condition always holds, so leftward travel is held at 0. Passing 70% of
                // the width unlocks; on a 1080 px screen that is over 756 px.
                if (curWindowState != FloatingWindow.WINDOW_LOCK) return true;
                int movement = (int) (event.getRawX() - xDownInScreen);
                if (screenWidth - initialPopupX <= screenWidth && movement < 0) {
                    movement = 0;
                }
                params.x = movement;
                params.y = 0;
                mWinManager.updateViewLayout(mRootView, params);
                if (movement > screenWidth * 0.7) {
                    changeWindowState(FloatingWindow.WINDOW_BOTTOM);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (v.getId() == R.id.slider) {
                isSliding = false;
                return false;
            } else if (v.getId() == R.id.video_player_holder) {
                // A tap on the video in the mini bar opens the player panel; in states other than
                // the popup the release is consumed.
                if (curWindowState == FloatingWindow.WINDOW_BOTTOM) {//点击底部小窗口，变成播放列表
                    changeWindowState(FloatingWindow.WINDOW_PLAYER);
                    return true;
                }else if (curWindowState != FloatingWindow.WINDOW_FLOAT) {
                    return true;
                }
                if (isMoving) {
                    isMoving = false;
                    // Releasing inside the radius runs the close animation; otherwise both
                    // overlays are hidden and the new position saved, skipped if a close is
                    // already running.
                    if (isInsideClosingRadius(event)) {
                        closeFloatingWindow();
                    } else {
                        AnimUtils.animateView(closingOverlay, false, 0);
                        // closeOverlayView might be already hidden by the time we get here
                        // if that's the case, don't try to hide it again
                        if (!isPopupClosing) {
                            AnimUtils.animateView(closeOverlayView, false, 200);
                        }
                    }
                    if (!isPopupClosing) savePositionAndSize();
                }
                // A release within 10 px of the press on both axes counts as a tap and opens the
                // popup playlist state, even after a small drag.
                if (Math.abs(event.getRawX() - xDownInScreen) <= 10f &&
                        Math.abs(event.getRawY() - yDownInScreen) <= 10f) {
                    changeWindowState(FloatingWindow.WINDOW_FULLSCREEN);
                }
            } else if (v.getId() == R.id.rl_locked_layout) {
                params.x = 0;
                params.y = 0;
                mWinManager.updateViewLayout(mRootView, params);
            }
        }
        v.performClick();
        return true;
    }

    /**
     * Maps player states to the play/pause buttons and spinners. Playing and paused/ended/cued
     * states set and clear keep-screen-on; buffering and every other state show the spinners
     * instead of the buttons. Mini bar and panel updates are posted to the main thread, while the
     * lock-screen icon is set directly.
     */
    @Override
    public void onVideoState(PlayerConstants.PlayerState state) {
        videoState = state;
        if (state == PlayerConstants.PlayerState.PLAYING) {
            updateWindowFlags(window_flags | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            bottom_iv_loading.post(() -> {
                bottom_btn_playPause.setImageResource(R.mipmap.icon_pause);
                bottom_btn_playPause.setVisibility(VISIBLE);
                bottom_iv_loading.setVisibility(GONE);

                full_btn_playPause.setImageResource(R.mipmap.icon_pause);
                full_btn_playPause.setVisibility(VISIBLE);
                full_iv_loading.setVisibility(GONE);
            });
            iv_lock_screen_play_pause.setImageResource(R.mipmap.icon_pause);
        } else if (state == PlayerConstants.PlayerState.BUFFERING) {
            bottom_iv_loading.post(() -> {
                bottom_btn_playPause.setVisibility(View.INVISIBLE);
                bottom_iv_loading.setVisibility(VISIBLE);

                full_btn_playPause.setVisibility(View.INVISIBLE);
                full_iv_loading.setVisibility(VISIBLE);
            });
        } else if (state == PlayerConstants.PlayerState.PAUSED || state == PlayerConstants.PlayerState.ENDED ||
                state == PlayerConstants.PlayerState.VIDEO_CUED) {
            updateWindowFlags(window_flags & ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            bottom_iv_loading.post(() -> {
                bottom_btn_playPause.setImageResource(R.mipmap.icon_play);
                bottom_btn_playPause.setVisibility(VISIBLE);
                bottom_iv_loading.setVisibility(GONE);

                full_btn_playPause.setImageResource(R.mipmap.icon_play);
                full_btn_playPause.setVisibility(VISIBLE);
                full_iv_loading.setVisibility(GONE);
            });
            iv_lock_screen_play_pause.setImageResource(R.mipmap.icon_play);
        } else {
            bottom_iv_loading.post(() -> {
                bottom_btn_playPause.setImageResource(R.mipmap.icon_play);
                bottom_btn_playPause.setVisibility(View.INVISIBLE);
                bottom_iv_loading.setVisibility(VISIBLE);

                full_btn_playPause.setImageResource(R.mipmap.icon_play);
                full_btn_playPause.setVisibility(View.INVISIBLE);
                full_iv_loading.setVisibility(VISIBLE);
            });
            iv_lock_screen_play_pause.setImageResource(R.mipmap.icon_play);
        }
    }

    @Override
    public void onProgressUpdate(long currentMs, long durationMs, int bufferPercent) {
        // Time labels always update; the early return below only stops position and currentMs from
        // changing.
        this.videoDuration = durationMs;
        textVideoDuration.setText(CommonUtil.getDurationString((long) this.videoDuration));
        textVideoCurrentTime.setText(CommonUtil.getDurationString(currentMs));
        // The time labels above update even when the slider is hidden. Position and currentMs
        // do not.
        if (slider == null || slider.getVisibility() == GONE) return;
        this.currentMs = currentMs;
        // With zero duration the previous position is kept. Example: 30000 ms of 120000 ms gives
        // 0.25.
        if (this.videoDuration > 0) {
            position = this.currentMs / this.videoDuration;
        }
        Log.e(TAG,"position:" + position);
        if (!isSliding) {
            slider.setPosition(position, false);
        }
    }

    /**
     * Acts only on a new non-null item, judged by equals. It updates titles, the favourite icon,
     * the playlist highlight and scroll, and the state-specific title views, then loads the
     * thumbnail. Errors while updating the playlist are reported to Crashlytics instead of thrown.
     */
    @Override
    public void onVideoInfo(final MusicEntity data) {
        if (data != null && !data.equals(currentItem)) {
            if (DEBUG) Log.d(TAG, "onVideoInfo:" + data.getTitle());
            currentItem = data;
            currentIndex = PlayManager.position();
            final String title = data.getTitle();
            final String subTitle = data.getChannelTitle();

            bottom_tv_title.post(() -> bottom_tv_title.setText(title));
            bottom_tv_subTitle.post(() -> bottom_tv_subTitle.setText(subTitle));

            full_tv_title.setText(title);
            full_tv_subTitle.setText(subTitle);
            checkIsFavorite();

            try {
                if (currentIndex >= 0) {
                    playlistRecycleView.smoothCloseMenu();
                    playlistRecycleView.smoothScrollToPosition(currentIndex);
                    playlistAdapter.setCurrentPosition(currentIndex);
                }
                playlistAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            if (curWindowState == FloatingWindow.WINDOW_FULLSCREEN_STRETCH) {
                full_screen_title.setText(data.getTitle());
            } else if (curWindowState == FloatingWindow.WINDOW_LOCK){
                tv_lock_screen_title.setText(data.getTitle());
                tv_lock_screen_subTitle.setText(data.getChannelTitle());
            }

            int errorImg = R.mipmap.icon_bitmap_rectangle;

            Glide.with(getContext())
                    .asBitmap()
                    .load(data.getThumbnailURL())
                    .centerCrop()
                    .error(errorImg)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // The bitmap tints the window background in every mode; the preview,
                            // blurred backdrop (radius 15) and cover are filled only for audio.
                            setBackgroundColor(resource, mRootView);
                            if (mIsAudio) {
                                iv_previewImage.setImageBitmap(resource);
                                Bitmap blurBitmap = AppUtils.blurBitmap(getContext(), resource, 15);
                                iv_blur.setImageBitmap(blurBitmap);
                                iv_cover.setImageBitmap(resource);
                            }
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            if (mIsAudio) {
                                iv_previewImage.setImageResource(R.mipmap.icon_bitmap_rectangle);
                                iv_blur.setImageResource(R.mipmap.flur_bg);
                                iv_cover.setImageDrawable(errorDrawable);
                            }
                        }
                    });
        }
    }

    /**
     * 设置窗口背景色
     */
    private void setBackgroundColor(Bitmap bitmap, final View view) {
        // Palette runs asynchronously and only the dark muted swatch is used; with none found the
        // background is left as is. A plain colour background animates to the swatch over 800 ms.
        // A gradient background from Android N on keeps its other colours and replaces the first;
        // on older releases it becomes the swatch plus a fixed second colour.
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                Palette.Swatch swatch = palette.getDarkMutedSwatch();
                if (swatch != null) {
                    Drawable drawable = view.getBackground();
                    if (drawable instanceof ColorDrawable) {
                        int colorFrom = ((ColorDrawable) drawable).getColor();
                        ValueAnimator colorAnimation = ObjectAnimator.ofInt(view, "backgroundColor",
                                colorFrom, swatch.getRgb());
                        colorAnimation.setDuration(800);
                        colorAnimation.setEvaluator(new ArgbEvaluator());
                        colorAnimation.start();
                    } else if (drawable instanceof GradientDrawable) {
                        GradientDrawable gradientDrawable = (GradientDrawable) drawable;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            int[] colors = gradientDrawable.getColors();
                            if (colors != null && colors.length > 0) {
                                colors[0] = swatch.getRgb();
                            }
                            drawable = new GradientDrawable(GradientDrawable.Orientation.TR_BL, colors);
                            view.setBackground(drawable);
                        } else {
                            int[] colors = new int[]{swatch.getRgb(), 0xff154254};
                            drawable = new GradientDrawable(GradientDrawable.Orientation.TR_BL, colors);
                            view.setBackground(drawable);
                        }
                    }
                }
            }
        });
    }

    /**
     * With bottom gravity this is the distance from the bottom of the screen.
     */
    public void setBottomPanelPosY(int posY) {
        params.y = posY;
        mWinManager.updateViewLayout(mRootView, params);
    }

    public int getCurWindowState(){
        return curWindowState;
    }

    public void setOnFloatingWindowListener(OnFloatingWindowListener l){
        mListener = l;
    }

    /**
     * A tap on the row already playing is ignored; otherwise the list redraws and PlayManager
     * starts that queue index, which later comes back through onVideoInfo.
     */
    @Override
    public void onItemClick(ViewGroup parent, View v, MusicEntity data, int position) {
        if (currentIndex == position) {
            return;
        }

        playlistAdapter.notifyDataSetChanged();
        PlayManager.play(position);
    }

    @Override
    public boolean onItemLongClick(ViewGroup parent, View v, MusicEntity data, int position) {
        return false;
    }

    /**
     * EventBus events arrive on the main thread; only type 9 is handled, by reloading the
     * favourite state of the current item.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusEvent event) {
        int eventType = event.getEventType();
        // 音乐信息同步
        if (eventType == 9) {
            checkIsFavorite();
        }
    }

    public void checkIsFavorite() {
        // Nothing to look up before the first track info has set currentItem.
        if (currentItem == null) return;
        // The answer is observed on the main thread and updateFavoriteStatus posts its change to
        // the icon as well.
        CompositeDisposable compositeDisposable = new CompositeDisposable();
        // The one-off disposable is disposed on both success and error.
        compositeDisposable.add(repository.checkIsFavorite(currentItem.getVideoId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isFavorite -> {
                    this.isFavorite = isFavorite;
                    updateFavoriteStatus();
                    compositeDisposable.dispose();
                }, throwable -> {
                    compositeDisposable.dispose();
                })
        );
    }

    /**
     * The repository emits the item's resulting favourite state, which drives the icon. Errors are
     * dropped and the icon keeps its previous state.
     */
    public void appendToFavorites() {
        if (currentItem == null) return;
        CompositeDisposable compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(repository.appendToFavorites(currentItem)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isFavorite -> {
                    this.isFavorite = isFavorite;
                    updateFavoriteStatus();
                    compositeDisposable.dispose();
                }, throwable -> {
                    compositeDisposable.dispose();
                })
        );
    }

    /**
     * Icon and tint both follow isFavorite and are applied on the icon's thread through post.
     */
    public void updateFavoriteStatus() {
        int imageId = isFavorite ? R.mipmap.icon_like_choose : R.mipmap.icon_like_default;
        int colorId = isFavorite ? R.color.color_like : R.color.white;
        full_iv_play_like.post(() -> {
            full_iv_play_like.setImageResource(imageId);
            full_iv_play_like.setColorFilter(getResources().getColor(colorId));
        });
    }

    /**
     * Each dialog is destroyed and nulled so the next show builds a fresh one.
     */
    public void destroyDialog() {
        if (appendDialog != null) {
            appendDialog.destroy();
            appendDialog = null;
        }
        if (downloadDialog != null) {
            downloadDialog.destroy();
            downloadDialog = null;
        }
    }

    /**
     * Created lazily with the application context and reused across calls, with the item swapped
     * in through setInfo.
     */
    private void showDialog(MusicEntity data) {
        if (appendDialog == null) {
            appendDialog = new CollectDialog(mContext.getApplicationContext());
        }
        appendDialog.setInfo(data);
        appendDialog.show();
    }

    //广告 - 下载

    private void showDownloadDialog(MusicEntity data) {

        // Remaining downloads = allowed limit minus the stored count. Example: limit 3 with 3 used
        // gives 0; then, in the player panel, a rewarded-ad dialog is offered and, if shown, the
        // window collapses to the mini bar and stops. Without storage permission it also collapses
        // and posts an EventBusEvent; an item that already has a file path opens nothing.
        int downloadedCount = PrefsUtils.getInt("ad_downloaded_count",0);
        int allowedCount = 0;
        allowedCount = AppConfig.getRewardedAd().getDownloadLimit();
        int count = allowedCount - downloadedCount;
        if (count <= 0 && curWindowState == FloatingWindow.WINDOW_PLAYER) {
            if (AdHelper.getInstance().showRewardAdDialog()) {
                changeWindowState(FloatingWindow.WINDOW_BOTTOM);
                return;
            }
        }

        if (!PermissionUtil.hasStoragePermission(getContext())) {
            changeWindowState(FloatingWindow.WINDOW_BOTTOM);
            // 通知缺少存储权限
            EventBus.getDefault().post(new EventBusEvent(14));
            return;
        }

        if (data.getFilePath() != null) return;

        if (downloadDialog == null) {
            downloadDialog = new DownloadDialog(mContext.getApplicationContext(), false);
        }
        downloadDialog.setInfo(data);
        downloadDialog.show();
    }

    /**
     * Stores only params.x and params.y, each through its own asynchronous apply.
     */
    private void savePositionAndSize() {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(mContext);

        sharedPreferences.edit().putInt(POPUP_SAVED_X, params.x).apply();
        sharedPreferences.edit().putInt(POPUP_SAVED_Y, params.y).apply();
    }

    /*
     * Popup close region when drag and move
     * */
    private boolean isInsideClosingRadius(MotionEvent popupMotionEvent) {
        // Radius = half the button width, integer-divided, times 1.2. Example: a 101 px button
        // gives 50 * 1.2 = 60 px.
        return distanceFromCloseButton(popupMotionEvent) <= getClosingRadius();
    }

    private float getClosingRadius() {
        int buttonWidth = closeOverlayButton.getWidth();
        return buttonWidth / 2 * 1.2f;
    }

    private int distanceFromCloseButton(MotionEvent popupMotionEvent) {
        // The button centre is in overlay coordinates, and because that overlay is full screen at
        // the top-left, it lines up with the popup's window position. The finger is approximated
        // as the popup origin plus the event's local coordinates, and the distance is truncated to
        // int.
        final int closeOverlayButtonX = closeOverlayButton.getLeft() + closeOverlayButton.getWidth() / 2;
        final int closeOverlayButtonY = closeOverlayButton.getTop() + closeOverlayButton.getHeight() / 2;
        float fingerX = params.x + popupMotionEvent.getX();
        float fingerY = params.y + popupMotionEvent.getY();

        return (int) Math.sqrt(Math.pow(closeOverlayButtonX - fingerX, 2) +
                Math.pow(closeOverlayButtonY - fingerY, 2));
    }

    /**
     * Moves the window back inside the given area, correcting one axis per call: once x is fixed
     * it returns before y is checked.
     */
    private boolean checkPopupPositionBounds(final float boundaryWidth, final float boundaryHeight) {
        if (params.x < 0) {
            params.x = 0;
            return true;
        } else if (params.x > boundaryWidth - params.width) {
            params.x = (int) (boundaryWidth - params.width);
            return true;
        }

        if (params.y < 0) {
            params.y = 0;
            return true;
        } else if (params.y > boundaryHeight - params.height) {
            params.y = (int) (boundaryHeight - params.height);
            return true;
        }
        return false;
    }

    /**
     * True unless the root view is GONE, which happens when entering the popup with the
     * float-window preference off; hidePlayerWindow's INVISIBLE still counts as available.
     */
    public boolean isSurfaceTextureAvailable() {
        return mRootView.getVisibility() != GONE;
    }




    /**
     * Audio-mode panel and images, filled with the thumbnail and its blurred copy by onVideoInfo.
     */
    public ViewGroup rl_audio;
    public ImageView iv_blur;
    public ImageView iv_previewImage;
    public ImageView iv_cover;

    /**
     * Shows or hides the loading overlay over the player area.
     */
    public void setProgressVisible(boolean visible) {
        rl_loading.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Height for a 16:9 frame of the given width; 320 px wide gives 180 px.
     */
    private float getMinimumVideoHeight(float width) {
        return width / (16.0f / 9.0f);
    }


}
