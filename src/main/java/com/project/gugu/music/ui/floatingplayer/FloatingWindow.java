/*
 * Shows the music player as system overlay windows that sit above other apps and can switch
 * between several layouts: a bottom bar, a full panel opened from the bar (FULL_FG) or from the
 * popup (FULL_BG), a draggable floating popup, a landscape full screen and a lock-screen card.
 * changeWindowState drives every switch by running the exit step of the current state and then the
 * enter step of the new one, and each step rewrites the shared WindowManager.LayoutParams and the
 * panel visibilities. Playback reaches the window through the OnVideoStateListener callbacks,
 * which update icons, slider, titles and playlist highlight. User commands go out through
 * OnFloatingWindowListener, and the window only redraws when the next playback callback arrives. A
 * second full-screen overlay holds the close target for dragging the popup, and onClose removes
 * both windows and notifies the owner once.
 */
package com.project.gugu.music.ui.floatingplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.project.gugu.music.R;
import com.project.gugu.music.app.ForegroundCallbacks;
import com.project.gugu.music.app.MyApplication;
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
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yuyakaido.android.rxmedialoader.util.PermissionUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The instance itself is never added to a window. It acts as the listener hub and supplies
 * getContext() and getResources(), while everything drawn lives in mRootView and closeOverlayView,
 * which the window manager holds. Only the (Context, WindowManager) constructor builds those
 * windows.
 */
public class FloatingWindow extends View implements View.OnClickListener, OnVideoStateListener, Slider.OnPositionChangeListener, View.OnTouchListener, BaseAdapter.OnItemClickListener<MusicEntity>, View.OnAttachStateChangeListener {

    /**
     * Compile-time false, so every logging branch guarded by it drops out of the build.
     */
    public static final boolean DEBUG = false;

    public static final String TAG = "FloatingWindow";

    /**
     * Base flag set for the player window. window_flags starts from it, and fullScreenEnter
     * rebuilds from it. FLAG_NOT_FOCUSABLE is missing here, so by default the window takes key
     * focus and bottom_panel's key listener can see BACK. States that should let keys reach the
     * app below add that bit themselves.
     */
    public static final int IDLE_WINDOW_FLAGS =
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

    private WindowManager mWinManager;
    private Context mContext;
    private View mRootView;
    /**
     * Holds one of the YYConstants.WINDOW_* values. It starts at WINDOW_NONE, so the first switch
     * runs showPlayerWindow as its exit step. changeWindowState assigns it only after the exit and
     * enter steps have run, so those steps still read the previous state here.
     */
    private int curWindowState = YYConstants.WINDOW_NONE;

    /**
     * Re-entry guard for changeWindowState. Everything in a switch runs synchronously, so it only
     * blocks a nested switch requested from inside an enter or exit step or from the listener
     * callback.
     */
    private boolean switching = false;
    /**
     * The last state from onVideoState. onPositionChanged reads it to resume playback after a user
     * seek made while paused.
     */
    private PlayerConstants.PlayerState videoState = PlayerConstants.PlayerState.UNKNOWN;
    /**
     * Queue position of the playing item, taken from PlayManager.position() when a new item
     * arrives. It stays -1 until then, and it is used to highlight the row and to ignore taps on
     * that row.
     */
    private int currentIndex = -1;
    public ViewGroup top_panel;
    public LinearLayout bottom_panel;
    public FrameLayout player_holder;
    public YouTubePlayerView youTubePlayerView;
    public RelativeLayout rl_loading;
    public NiceVideoPlayer nativePlayerView;
    public ViewGroup ll_info_section;
    public ViewGroup controller_layout;
    public RelativeLayout lock_screen_layout;
    public ViewGroup ll_bottom_bar;
    public ImageView bottom_btn_playPause;
    public AVLoadingIndicatorView bottom_iv_loading;
    public TextView bottom_tv_title;
    public TextView bottom_tv_subTitle;
    private View btn_minumum_player, btn_back_to_app, btn_fullscreen, btn_close_player;
    private ImageView btn_power_save;
    public ViewGroup rl_audio;
    public ImageView iv_blur, iv_cover;

    /**
     * The flag value last pushed into params.flags. Enter and exit steps build the next value from
     * it by OR, XOR or AND-NOT, so it must always match what the window currently has.
     */
    private int window_flags = IDLE_WINDOW_FLAGS;
    private MusicEntity currentItem = null;

    /**
     * One-shot guard. closeFloatingWindow sets it while the close animation runs, and the
     * animation's end() clears it again.
     */
    private boolean isPopupClosing = false;

    private View closeOverlayView;
    private ImageView closeOverlayButton;
    private View closingOverlay;

    /**
     * Passed by reference to CurrentPlaylistAdapter, so onPlayQueueChange refills this same
     * instance instead of assigning a new list, which the adapter would never see.
     */
    private List<MusicEntity> playList = new ArrayList<>();

    /**
     * Playback times are in seconds, and position is the 0..1 fraction fed to the slider. For
     * example, second 30 of a 120-second track gives 0.25.
     */
    private float currentSecond = 0, position = 0f, videoDuration = 0;
    /**
     * isSliding is true while a finger is on the slider, so progress callbacks do not move it
     * under the finger. mIsLocalPlay and mIsFreeAudio come from setupPlayerView.
     */
    private boolean isSliding = false, isAnimating = false, mIsLocalPlay = false, mIsFreeAudio = false, isFavorite = false;
    private TextView full_screen_title;
    private LinearLayout full_screen_top_layout;
    private ImageView full_screen_iv_exit;
    private ImageView full_btn_playPause;
    public AVLoadingIndicatorView full_iv_loading;
    private Slider slider;
    private ImageView full_btn_prev, full_btn_next, full_iv_play_like, full_iv_shuffle, full_iv_playMode;
    private IconButton full_iv_save_traffic;
    private TextView textVideoDuration, textVideoCurrentTime, full_tv_title, full_tv_subTitle;
    private SwipeMenuRecyclerView playlistRecycleView;
    private CurrentPlaylistAdapter playlistAdapter;

    private ImageView iv_lock_screen_last, iv_lock_screen_play_pause, iv_lock_screen_next;
    private TextView tv_lock_screen_title, tv_lock_screen_subTitle;

    /**
     * Raw screen coordinates of the finger at ACTION_DOWN. Each later move measures its offset
     * from this point.
     */
    private float xDownInScreen;
    private float yDownInScreen;
    /**
     * params.x and params.y captured at ACTION_DOWN. The dragged position is this value plus the
     * finger offset.
     */
    private int initialPopupX;
    private int initialPopupY;

    private GestureDetector popupGestureDetector;

    /**
     * Becomes true on the first ACTION_MOVE of a popup drag. At ACTION_UP it decides whether to
     * run the close check and save the position.
     */
    private boolean isMoving;

    /**
     * Filled by updateScreenSize. popupWidth and popupHeight are also overwritten at each drag
     * start from the live params, because the drag bounds subtract them from the screen size.
     */
    private float screenWidth;
    private float screenHeight;
    private float popupWidth;
    private float popupHeight;

    private CollectDialog appendDialog;
    private DownloadDialog downloadDialog;

    /**
     * Holds the pending auto-hide runnable for the landscape controls. The no-argument Handler
     * binds to the Looper of the thread that constructs this object, and every hide request clears
     * it first so only one hide is queued.
     */
    private final Handler controlsVisibilityHandler = new Handler();
    /**
     * LayoutParams of mRootView's window, shared and mutated by every state step. A change only
     * takes effect after mWinManager.updateViewLayout(mRootView, params).
     */
    private WindowManager.LayoutParams params;

    private float minimumHeight;
    private float minimumWidth;
    private float maximumWidth;
    private float maximumHeight;

    private OnFloatingWindowListener mListener;

    /**
     * Default-SharedPreferences keys for the popup's top-left corner. savePositionAndSize writes
     * them and initFloatWindow reads them back.
     */
    private static final String POPUP_SAVED_X = "popup_saved_x";
    private static final String POPUP_SAVED_Y = "popup_saved_y";

    private MyMusicRepository repository;

    /**
     * Callbacks to the owner of the window. Every call site checks for null, and onClose clears
     * the listener after onCloseService, so nothing is delivered after closing.
     */
    public interface OnFloatingWindowListener {

        /**
         * 准备返回主页
         */
        void onBackHome();

        /**
         * 单击或滑动关闭图标,停止播放,关闭服务
         */
        void onCloseService(boolean closedByPopUp);

        /**
         * 切换窗口状态时调用
         * @param oldState 变化前的状态
         * @param newState 变化后的状态
         */
        void onWindowStateChange(int oldState, int newState);

        /**
         * 加入收藏
         */
        void onFavoriteClicked();

        /**
         * 设置随机播放
         */
        void onShuffleClicked();

        /**
         * 停止横屏播放
         */
        void onExitFullScreen();

        /**
         * The playback commands below are forwarded from the bottom, full and lock-screen buttons.
         * Icons change only when onVideoState later reports the new state.
         */
        void onPlayOrPause();

        void onPlayLast();

        void onPlayNext();
    }

    /**
     * Only calls the View super constructor. mWinManager, mRootView and params stay unset, so none
     * of the window methods can run on an instance made this way.
     */
    public FloatingWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * mContext and mWinManager have to be assigned before initWindow, which inflates with the
     * context and adds windows through the manager. repository must also exist before any favorite
     * lookup.
     */
    public FloatingWindow(Context context, WindowManager manager) {
        super(context);
        mContext = context;
        mWinManager = manager;
        repository = Injection.provideMyMusicRepository(context);
        initWindow();
    }

    @Override
    public void onClick(View v) {
        // One click handler serves every button registered in the init methods, and it dispatches
        // on the view id.
        switch (v.getId()) {
            case R.id.ll_bottom_panel: // 转换播放列表
                // From the bottom bar a tap opens the full panel in the FULL_FG variant. In
                // landscape full screen the same tap only toggles the control overlay, and other
                // states ignore it.
                if (curWindowState == YYConstants.WINDOW_BOTTOM) {
                    changeWindowState(YYConstants.WINDOW_FULL_FG);
                } else if (curWindowState == YYConstants.WINDOW_FULL_SCREEN) {
                    toggleControls();
                }
                break;
            // The previous, play/pause and next buttons of the lock-screen, full and bottom
            // layouts share these three listener calls.
            case R.id.iv_lock_screen_last:
            case R.id.iv_full_play_last:
                if (mListener != null) {
                    mListener.onPlayLast();
                }
                break;
            case R.id.iv_bottom_playPause:
            case R.id.iv_lock_screen_play_pause:
            case R.id.iv_full_play_pause:
                if (mListener != null) {
                    mListener.onPlayOrPause();
                }
                break;
            case R.id.iv_lock_screen_next:
            case R.id.iv_full_play_next:
                if (mListener != null) {
                    mListener.onPlayNext();
                }
                break;
            case R.id.btn_close_player: // 关闭视频窗口
                onClose(false);
                break;
            case R.id.btn_back_to_app:
                if (mListener != null) {
                    mListener.onBackHome();
                }
                // The full panel opened from the floating popup shrinks to the bottom bar once the
                // app is brought back.
                if (curWindowState == YYConstants.WINDOW_FULL_BG) { // 准备返回全屏状态
                    changeWindowState(YYConstants.WINDOW_BOTTOM); // 缩回底部
                }
                break;
            case R.id.iv_full_screen_exit:
                onExitFullScreen(false);
                break;
            case R.id.btn_minumum_player: // 转换播放窗口
                // Minimising returns to the layout the full panel came from: FULL_FG was opened
                // from the bottom bar and FULL_BG from the popup.
                if (curWindowState == YYConstants.WINDOW_FULL_FG) {
                    changeWindowState(YYConstants.WINDOW_BOTTOM);
                } else if (curWindowState == YYConstants.WINDOW_FULL_BG) {
                    changeWindowState(YYConstants.WINDOW_FLOAT);
                }
                break;
            case R.id.btn_fullscreen:
                changeWindowState(YYConstants.WINDOW_FULL_SCREEN);
                break;
            case R.id.btn_power_save:
                // While isBb_enable() is true this button opens the collect dialog for the current
                // item. Otherwise it switches to the lock-screen layout.
                if (AppConfig.getInstance().isBb_enable()) {
                    if (currentItem != null) {
                        showDialog(currentItem);
                    }
                } else {
                    changeWindowState(YYConstants.WINDOW_LOCK_SCREEN);
                }
                break;
            case R.id.iv_full_play_like:
                appendToFavorites();
                break;
            case R.id.ib_save_traffic:
                // Flips the stored "save_data" flag and redraws the button.
                // PlayManager.changeQuality then reloads the current video at currentSecond, so
                // playback continues from the same point.
                if (PrefsUtils.getBoolean("save_data", false)) {
                    PrefsUtils.putBoolean("save_data", false);
                } else {
                    PrefsUtils.putBoolean("save_data", true);
                }
                setupSaveTrafficBtn();
                if (currentItem != null) {
                    PlayManager.changeQuality(currentItem.getVideoId(), currentSecond);
                }
                break;
            case R.id.iv_full_play_mode:
                // Changing the play mode also dismisses the shuffle tip and stores
                // "shuffle_tips_showed", so showShuffleTips never shows it again.
                PlayQueueManager.getInstance().updatePlayMode(full_iv_playMode, true);
                if (full_iv_shuffle.getVisibility() == View.VISIBLE) {
                    AnimUtils.animateView(full_iv_shuffle, AnimUtils.Type.SCALE_AND_ALPHA, false, 100, 0, null);
                    PrefsUtils.putBoolean("shuffle_tips_showed", true);
                }
                break;
            case R.id.iv_shuffle:
                AnimUtils.animateView(full_iv_shuffle, AnimUtils.Type.SCALE_AND_ALPHA, false, 100, 0, null);
                PrefsUtils.putBoolean("shuffle_tips_showed", true);
                break;
            case R.id.video_player_holder:
                toggleControls();
                break;
            default: break;
        }
    }

    /**
     * 初始化窗口
     * 初始化所有窗口
     * 默认停留在底部窗口
     */
    private void initWindow() {
        // Inflated without a parent because it becomes the root of its own overlay window.
        mRootView = View.inflate(mContext, R.layout.layout_player_window, null);
        // Attach and detach of mRootView register and unregister the home-key receiver and the
        // EventBus subscription, so both last exactly as long as the window is in the
        // WindowManager.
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
        mRootView.findViewById(R.id.iv_bottom_playPause).setOnClickListener(this);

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

        rl_audio = mRootView.findViewById(R.id.rl_audio);
        iv_blur = mRootView.findViewById(R.id.iv_blur);
        iv_cover = mRootView.findViewById(R.id.iv_cover);

        // initFullWindow looks several views up inside controller_layout, so it has to run after
        // that field is assigned above.
        initFullWindow();
        full_screen_top_layout = mRootView.findViewById(R.id.full_screen_top_layout);
        full_screen_title = full_screen_top_layout.findViewById(R.id.full_screen_title);
        full_screen_iv_exit = controller_layout.findViewById(R.id.iv_full_screen_exit);
        full_screen_iv_exit.setOnClickListener(this);

        initLockScreenWindow();

        //Popup closing
        closingOverlay = mRootView.findViewById(R.id.closingOverlay);
        // The close-target window is created now, hidden, so a drag only has to animate its
        // visibility.
        initPopupCloseOverlay();

        // On player_holder this listener handles dragging while in the popup state and
        // tap-to-expand from the bottom bar. fullScreenEnter detaches it and fullScreenExit
        // attaches it again.
        player_holder.setOnTouchListener(this);

        // TYPE_PHONE before API 26, and TYPE_APPLICATION_OVERLAY from API 26, where the platform
        // accepts only that type for app overlays. Adding the window needs the
        // draw-over-other-apps permission.
        int windowType = (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) ? WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // Starts as a full-width bar of content height. With BOTTOM gravity, params.y counts
        // upward from the bottom edge of the screen.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, windowType,
                IDLE_WINDOW_FLAGS,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM;

        mWinManager.addView(mRootView, params);

        // Lets the panel hold key focus so the key listener receives events. That only happens
        // while the window lacks FLAG_NOT_FOCUSABLE.
        bottom_panel.setFocusableInTouchMode(true);
        bottom_panel.setOnKeyListener((view, keyCodeValue, keyEvent) -> {

            AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            int keyCode = keyEvent.getKeyCode();

            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // BACK is handled on release only and steps one level down: FULL_FG goes to
                    // the bottom bar, FULL_BG to the popup, and landscape returns to the full
                    // panel.
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP && !isAnimating) {
                        if (curWindowState == YYConstants.WINDOW_FULL_FG) {
                            changeWindowState(YYConstants.WINDOW_BOTTOM);
                        } else if (curWindowState == YYConstants.WINDOW_FULL_BG) {
                            changeWindowState(YYConstants.WINDOW_FLOAT);
                        } else if (curWindowState == YYConstants.WINDOW_FULL_SCREEN) {
                            onExitFullScreen(false);
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    // The volume keys act on press, because the window consumes them and the
                    // system would otherwise not change the music stream.
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    }
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    }
                    break;
            }

            // Every key is reported as handled, including keys with no case above.
            return true;
        });

        // 默认停留在底部窗口
        changeWindowState(YYConstants.WINDOW_BOTTOM);
    }

    /**
     * 初始化完全屏幕
     * 非横屏状态下的完全屏幕
     */
    public void initFullWindow() {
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

        //Setup Slider
        slider = mRootView.findViewById(R.id.slider);
        // The slider gets two listeners: the position listener performs user seeks, and the touch
        // listener keeps isSliding up to date.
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

        // The adapter receives the playList instance itself, and every later queue refresh mutates
        // that list in place.
        playlistAdapter = new CurrentPlaylistAdapter(mContext, playList, playlistRecycleView);
        playlistRecycleView.setAdapter(playlistAdapter);
        playlistAdapter.setOnItemClickListener(this);
    }

    /**
     * 初始锁屏窗口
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
     * 初始化浮动窗口
     */
    public void initFloatWindow() {
        // Turns the window into the popup. It is sized to the default popup width with a 16:9
        // height, and START|TOP gravity makes x and y offsets from the top-left corner. The saved
        // corner is restored, or the popup is centred when none is stored. For example, on a
        // 1080x1920 screen with a 540 px popup, the height is 303.75 and the centre is x 270, y
        // 808. A saved corner is not clamped here; checkPopupPositionBounds does that at the next
        // touch.
        if (DEBUG) Log.w(TAG, "initFloatWindow:" + curWindowState);
        updateScreenSize();

        final SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        params.width = (int) popupWidth;
        params.height = (int) popupHeight;
        params.gravity = Gravity.START | Gravity.TOP;

        final int centerX = (int) (screenWidth / 2f - popupWidth / 2f);
        final int centerY = (int) (screenHeight / 2f - popupHeight / 2f);

        params.x = defaultPreferences.getInt(POPUP_SAVED_X, centerX);
        params.y = defaultPreferences.getInt(POPUP_SAVED_Y, centerY);

        mWinManager.updateViewLayout(mRootView, params);
    }

    /**
     * 初始化关闭 Overlay
     */
    @SuppressLint("InflateParams")
    private void initPopupCloseOverlay() {
        // The close target sits in its own full-screen window. NOT_TOUCHABLE and NOT_FOCUSABLE let
        // every touch and key pass through to what lies below. Because it is MATCH_PARENT at
        // LEFT|TOP, the button's layout position lines up with screen coordinates, which
        // distanceFromCloseButton relies on.
        closeOverlayView = View.inflate(mContext, R.layout.player_popup_close_overlay, null);
        closeOverlayButton = closeOverlayView.findViewById(R.id.closeButton);

        int windowType = (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) ? WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        WindowManager.LayoutParams closeOverlayLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                PixelFormat.TRANSLUCENT);
        closeOverlayLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        closeOverlayLayoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

        closeOverlayView.setVisibility(View.GONE);

        mWinManager.addView(closeOverlayView, closeOverlayLayoutParams);
    }

    /**
     * Re-reads the display size on each call, so the popup and lock-screen states pick up the
     * current orientation. The popup height is derived from the default width at 16:9.
     */
    private void updateScreenSize() {
        final DisplayMetrics metrics = new DisplayMetrics();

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

    @Override
    public void onViewAttachedToWindow(View v) {
        // registerReceiver runs inside a try block, and any exception it throws is dropped, so
        // attaching never fails because of the receiver.
        if (mHomeListenerReceiver != null) {
            try {
                getContext().registerReceiver(mHomeListenerReceiver, mHomeFilter);
            } catch (Exception ignored) {
                // Ignore.
            }
        }

        // EventBus rejects a second registration of the same subscriber, so this must stay paired
        // with the unregister in the detach callback.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // Runs when onClose removes mRootView, which undoes both registrations made on attach.
        if (mHomeListenerReceiver != null) {
            try {
                getContext().unregisterReceiver(mHomeListenerReceiver);
            } catch (Exception ignored) {
                // Ignore.
            }
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * 刷新窗口显示标志位
     *
     * @param flags int
     */
    public void updateWindowFlags(int flags) {
        // Keeps window_flags and params.flags equal. It does nothing when the window pieces were
        // never built.
        if(params != null && mWinManager != null) {
            window_flags = flags;
            params.flags = window_flags;
            mWinManager.updateViewLayout(mRootView, params);
        }
    }

    public void changeWindowState(int newState) {
        // A request for the current state, or one made while a switch is in progress, is only
        // logged.
        if (curWindowState != newState && !switching) {
            switching = true;
            onWindowStateChange(newState);
            curWindowState = newState;
            switching = false;
        } else {
            Log.d("", "无需切换窗口形态或者正在切换中...");
        }
    }

    /**
     * Runs the exit step of curWindowState, then the enter step of newState, then reports (old,
     * new) to the listener. Calling it directly skips the guard and leaves curWindowState
     * unchanged.
     */
    public void onWindowStateChange(int newState) {
        Log.d(TAG, "newState:" + newState);
        switch (curWindowState) {
            case YYConstants.WINDOW_NONE:
                showPlayerWindow();
                break;
            case YYConstants.WINDOW_BOTTOM:
                bottomWindowExit();
                break;
            case YYConstants.WINDOW_FULL_FG:
            // FULL_FG and FULL_BG share one layout. They differ only in where minimise and back
            // lead, and in the buttons fullWindowEnter shows.
            case YYConstants.WINDOW_FULL_BG:
                fullWindowExit();
                break;
            case YYConstants.WINDOW_FLOAT:
                floatWindowExit();
                break;
            case YYConstants.WINDOW_FULL_SCREEN:
                fullScreenExit();
                break;
            case YYConstants.WINDOW_LOCK_SCREEN:
                lockScreenExit();
                break;
            default:
                break;
        }
        switch (newState) {
            case YYConstants.WINDOW_NONE:
                // INVISIBLE hides the content but keeps the window attached, so showPlayerWindow
                // can bring it back without adding it again.
                hidePlayerWindow();
                break;
            case YYConstants.WINDOW_BOTTOM:
                bottomWindowEnter();
                break;
            case YYConstants.WINDOW_FULL_FG:
            case YYConstants.WINDOW_FULL_BG:
                fullWindowEnter();
                break;
            case YYConstants.WINDOW_FLOAT:
                floatingWindowEnter();
                break;
            case YYConstants.WINDOW_FULL_SCREEN:
                fullScreenEnter();
                break;
            case YYConstants.WINDOW_LOCK_SCREEN:
                lockScreenEnter();
                break;
            default:
                break;
        }

        if (mListener != null) {
            mListener.onWindowStateChange(curWindowState, newState);
        }
    }

    /**
     * 播放列表发生变化
     */
    public void onPlayQueueChange() {
        // Copies the player's queue into the adapter's list instance and redraws every row.
        playList.clear();
        playList.addAll(PlayManager.getPlayQueue());
        playlistAdapter.notifyDataSetChanged();
    }

    /**
     * 显示播放窗口
     */
    public void showPlayerWindow() {
        mRootView.setVisibility(VISIBLE);
    }

    /**
     * 隐藏播放窗口
     */
    public void hidePlayerWindow() {
        mRootView.setVisibility(INVISIBLE);
    }

    /**
     * 进入底部窗口底部窗口
     */
    public void bottomWindowEnter() {
        if (DEBUG) Log.w(TAG, "bottomWindowEnter:" + curWindowState);
        if (ForegroundCallbacks.get().isMainActivity()) {
            // While the main activity is in front, the bar is lifted one pixel above that
            // activity's bottom title bar height. Otherwise it sits on the screen edge.
            setBottomPanelPosY(getResources().getDimensionPixelOffset(R.dimen.bottom_title_bar_height) + 1);
        } else { // 播放器优先
            setBottomPanelPosY(0);
        }
        // The sticky post lets subscribers that register later still receive the current margin
        // state.
        EventBus.getDefault().postSticky(new MarginBottomUpdateEvent(true));
        // 可触发外部点击监听
        updateWindowFlags(window_flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // 调整控件显示
        top_panel.setVisibility(GONE);
        rl_audio.setVisibility(GONE);
        ll_bottom_bar.setVisibility(VISIBLE);
        ll_info_section.setVisibility(GONE);
        controller_layout.setVisibility(GONE);
        // The title colour is changed only when downloads are disabled, and it then depends on
        // isBb_enable().
        if (!AppConfig.getInstance().isDownloadable()) {
            if (AppConfig.getInstance().isBb_enable()) {
                bottom_tv_title.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
            } else {
                bottom_tv_title.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorSecondary));
            }
        }
    }

    /**
     * 退出底部窗口底部窗口
     */
    public void bottomWindowExit() {
        if (DEBUG) Log.w(TAG, "bottomWindowExit:" + curWindowState);
        // XOR flips the bit, so this clears FLAG_NOT_FOCUSABLE only because bottomWindowEnter set
        // it. The two steps must stay paired.
        setBottomPanelPosY(0);
        updateWindowFlags(window_flags ^ WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE); // 恢复触摸监听
        EventBus.getDefault().postSticky(new MarginBottomUpdateEvent(false));
    }

    /**
     * 进入完全显示窗口
     */
    public void fullWindowEnter() {
        // The play-mode and save-data buttons are refreshed from stored settings each time the
        // panel opens, since they can change while the panel is hidden.
        setupPlayMode();
        setupSaveTrafficBtn();
        top_panel.setVisibility(VISIBLE);
        ll_bottom_bar.setVisibility(GONE);
        rl_audio.setVisibility(mIsFreeAudio ? VISIBLE : GONE);
        ll_info_section.setVisibility(VISIBLE);
        controller_layout.setVisibility(VISIBLE);
        if (AppConfig.getInstance().isBb_enable()) {
            btn_power_save.setImageResource(R.drawable.btn_add_to_list);
        } else {
            btn_power_save.setImageResource(R.drawable.ic_power_save);
        }
        // The power-save button is hidden for local files and free-audio sources.
        btn_power_save.setVisibility((mIsLocalPlay || mIsFreeAudio) ? GONE : VISIBLE);
        full_screen_iv_exit.setVisibility(View.GONE);

        // curWindowState still holds the previous state here. Coming from the popup (FULL_BG), the
        // back-to-app and close buttons appear; coming from the bottom bar (FULL_FG), they stay
        // hidden.
        if (curWindowState == YYConstants.WINDOW_FLOAT) { // 窗口放大显示按钮和logo
            btn_back_to_app.setVisibility(View.VISIBLE);
            btn_close_player.setVisibility(View.VISIBLE);
        } else { // 收起隐藏按钮和logo
            btn_back_to_app.setVisibility(View.GONE);
            btn_close_player.setVisibility(View.GONE);
        }
        // The slider is enabled only in the full panel and in landscape, and both exit steps
        // disable it again.
        slider.setEnabled(true);
        showShuffleTips();
        // 刷新播放列表
        playlistRecycleView.smoothCloseMenu();
        playlistAdapter.setCurrentPosition(currentIndex);
        playlistAdapter.notifyDataSetChanged();
    }

    /**
     * 退出完全显示窗口
     */
    public void fullWindowExit() {
        // Disables seeking and removes the shuffle tip if it is still showing.
        slider.setEnabled(false);
        hideShuffleTips();
    }

    public void showShuffleTips() {
        // The tip slides in with a 300 ms animation after a 400 ms delay until
        // "shuffle_tips_showed" is stored.
        if (!PrefsUtils.getBoolean("shuffle_tips_showed", false)) {
            AnimUtils.animateView(full_iv_shuffle, AnimUtils.Type.LIGHT_SLIDE_AND_ALPHA, true, 300, 400);
        } else {
            full_iv_shuffle.setVisibility(View.GONE);
        }
    }

    public void hideShuffleTips() {
        if (full_iv_shuffle.getVisibility() == View.VISIBLE) {
            full_iv_shuffle.setVisibility(View.GONE);
        }
    }

    /**
     * 进入浮动窗口
     */
    public void floatingWindowEnter() {
        if (DEBUG) Log.w(TAG, "floatingWindowEnter:" + curWindowState);
        // 可触发外部点击监听
        updateWindowFlags(window_flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // With the float window turned off in settings, the window stays attached but shows
        // nothing. floatWindowExit makes it visible again.
        if (!sharedPreferences.getBoolean(YYConstants.ENABLED_FLOAT_WINDOW_KEY, true)) {
            mRootView.setVisibility(View.GONE);
        }
        top_panel.setVisibility(GONE);
        ll_bottom_bar.setVisibility(GONE);
        ll_info_section.setVisibility(GONE);
        controller_layout.setVisibility(GONE);
        // Only the player area stays visible, and initFloatWindow shrinks the window around it.
        initFloatWindow();
    }

    /**
     * 退出浮动窗口
     */
    public void floatWindowExit() {
        if (DEBUG) Log.w(TAG, "floatWindowExit:" + curWindowState);
        mRootView.setVisibility(View.VISIBLE);
        // 恢复触摸监听
        params.flags = window_flags ^= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Restores the bottom-bar geometry, so whichever enter step follows starts from a
        // full-width window at the bottom.
        params.x = 0;
        params.y = 0;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        mWinManager.updateViewLayout(mRootView, params);
    }

    /**
     * 退出横屏,恢复至浮动窗口或完全显示窗口
     */
    public void onExitFullScreen(boolean floating) {
        // The listener is told first. After 200 ms the exit and enter steps run directly instead
        // of through changeWindowState, so there is no guard, no onWindowStateChange callback, and
        // curWindowState is set by hand. floating is true only from the home or recents broadcast.
        if (mListener != null) {
            mListener.onExitFullScreen();
        }
        bottom_panel.postDelayed(() -> {
            fullScreenExit();
            if (floating) {
                floatingWindowEnter();
                curWindowState = YYConstants.WINDOW_FLOAT;
            } else {
                fullWindowEnter();
                curWindowState = YYConstants.WINDOW_FULL_FG;
            }
        }, 200);
    }

    /**
     * 进入完全屏幕
     */
    public void fullScreenEnter() {
        if (DEBUG) Log.w(TAG, "fullScreenEnter:" + curWindowState);
        slider.setEnabled(true);
        if (currentItem != null) {
            full_screen_title.setText(currentItem.getTitle());
        }
        // 断开窗口滑动监听
        player_holder.setOnTouchListener(null);
        // The layout work is deferred by 300 ms.
        bottom_panel.postDelayed(() -> {
            // 调整控件显示
            top_panel.setVisibility(GONE);
            ll_bottom_bar.setVisibility(GONE);
            ll_info_section.setVisibility(GONE);
            btn_power_save.setVisibility(GONE);
            full_screen_iv_exit.setVisibility(View.VISIBLE);
            showControlsThenHide();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottom_panel.getLayoutParams();
            lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            // Both the panel and the window go to MATCH_PARENT in each dimension.
            bottom_panel.setLayoutParams(lp);
            // 加入 FLAG_KEEP_SCREEN_ON, 播放时保持屏幕开启
            window_flags = IDLE_WINDOW_FLAGS | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            params.flags = window_flags;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            mWinManager.updateViewLayout(mRootView, params);
        }, 300);
    }

    /**
     * 退出完全屏幕
     */
    public void fullScreenExit() {
        if (DEBUG) Log.w(TAG, "fullScreenExit:" + curWindowState);
        // Reattaches the drag listener and cancels any pending auto-hide. controller_layout is
        // made visible with no animation, so the next state finds it visible.
        slider.setEnabled(false);
        full_screen_top_layout.setVisibility(GONE);
        player_holder.setOnTouchListener(this);
        controlsVisibilityHandler.removeCallbacksAndMessages(null);
        AnimUtils.animateView(controller_layout, true, 0);
        // Restores content height and bottom gravity. The window flags are left unchanged, so
        // FLAG_KEEP_SCREEN_ON stays until onVideoState reports a pause or end.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottom_panel.getLayoutParams();
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        bottom_panel.setLayoutParams(lp);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        mWinManager.updateViewLayout(mRootView, params);
    }

    /**
     * 进入锁屏窗口
     */
    public void lockScreenEnter() {
        top_panel.setVisibility(GONE);
        ll_bottom_bar.setVisibility(GONE);
        ll_info_section.setVisibility(GONE);
        controller_layout.setVisibility(GONE);
        lock_screen_layout.setVisibility(VISIBLE);
        // The lock card listens for touches so a horizontal swipe can dismiss it.
        lock_screen_layout.setOnTouchListener(this);
        if (currentItem != null) {
            tv_lock_screen_title.setText(currentItem.getTitle());
            tv_lock_screen_subTitle.setText(currentItem.getChannelTitle());
        }
        updateScreenSize();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottom_panel.getLayoutParams();
        // Side margins are 10% of the screen width and the top margin is twice that. On a 1080 px
        // wide screen this gives 108 px left and right and 216 px on top.
        int margin = (int) (screenWidth * 0.1);
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        lp.topMargin = margin * 2;
        bottom_panel.setLayoutParams(lp);
    }

    /**
     * 退出锁屏窗口
     */
    public void lockScreenExit() {
        lock_screen_layout.setVisibility(View.GONE);
        lock_screen_layout.setOnTouchListener(null);
        // 恢复锁屏状态栏
        EventBus.getDefault().post(new EventBusEvent(10));
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottom_panel.getLayoutParams();
        lp.leftMargin = 0;
        lp.rightMargin = 0;
        lp.topMargin = 0;
        bottom_panel.setLayoutParams(lp);
        // 移动窗口
        params.x = 0;
        params.y = 0;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        mWinManager.updateViewLayout(mRootView, params);
        // This exit step runs before bottomWindowEnter in the same switch, so the bar that follows
        // is lifted above the main activity's title bar.
        ForegroundCallbacks.get().setMainActivity(true);
    }

    /**
     * The system broadcasts ACTION_CLOSE_SYSTEM_DIALOGS with a "reason" extra. The receiver below
     * reacts only to the "homekey" and "recentapps" reasons.
     */
    private IntentFilter mHomeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

    private BroadcastReceiver mHomeListenerReceiver = new BroadcastReceiver() {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            if (action != null && action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS) && reason != null) {
                if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)
                        || reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                    // Home or recents in landscape returns to the popup. On the lock card the lock
                    // activity is relaunched. In the remaining states the player may shrink to the
                    // popup.
                    if (curWindowState == YYConstants.WINDOW_FULL_SCREEN) {
                        onExitFullScreen(true);
                    } else if (curWindowState == YYConstants.WINDOW_LOCK_SCREEN) { // 阻止退出
                        blockHomeKeyAction();
                    } else { // 进入悬浮窗口
                        MyApplication app = MyApplication.getInstance();
                        long diff = System.currentTimeMillis() - app.becameForegroundTime;
                        if (DEBUG) Log.e("changeWindowState", "WINDOW_FLOAT 2:" + diff);
                        // Shrinks to the popup only when the app is in the foreground and became
                        // so more than 1000 ms ago, or whenever the full panel is in its FULL_BG
                        // variant. For example, foregrounded 500 ms ago in FULL_FG, nothing
                        // happens. Resetting becameForegroundTime to 0 makes the next difference
                        // very large.
                        if ((!app.isBackground() && diff > 1000) || (curWindowState == YYConstants.WINDOW_FULL_BG)) {
                            if (DEBUG) Log.e("changeWindowState", "WINDOW_FLOAT 2");
                            app.becameForegroundTime = 0;
                            changeWindowState(YYConstants.WINDOW_FLOAT);
                        }
                    }
                }
            }
        }
    };

    /**
     * 阻止锁屏窗口退出行为
     */
    public void blockHomeKeyAction() {
        // Builds the same launch of LockScreenActivity five times and sends each one. NEW_TASK is
        // required because the launch comes from a non-activity context.
        for (int i = 0; i < 5; i++) {
            Intent intent = new Intent(mContext, LockScreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    private void toggleControls() {
        // The top layout's visibility tells whether the controls are showing. Visible controls
        // start a 100 ms fade after 100 ms; hidden ones are shown and then auto-hidden.
        if (full_screen_top_layout.getVisibility() == View.VISIBLE) {
            hideControls(100, 100);
        } else {
            showControlsThenHide();
        }
    }

    /**
     * 先显示,再发延时隐藏指令
     */
    public void showControlsThenHide() {
        // Both layouts fade in over 300 ms. When the controller's fade finishes, a hide is
        // scheduled 2000 ms later with a 300 ms fade-out, so the controls stay about 2.3 s after a
        // tap.
        AnimUtils.animateView(full_screen_top_layout, true, 300);
        AnimUtils.animateView(controller_layout, true, 300, 0, () -> hideControls(300, 2000));
    }

    /**
     * 隐藏控制布局
     */
    public void hideControls(final long duration, final long delay) {
        // Clearing the queue first means only the latest hide request counts, so a new tap
        // restarts the countdown.
        controlsVisibilityHandler.removeCallbacksAndMessages(null);
        controlsVisibilityHandler.postDelayed(hideControlsHandler(duration), delay);
    }

    /**
     * Returns a new runnable each time, and it fades both control layouts out with the given
     * duration.
     */
    private Runnable hideControlsHandler(final long duration) {
        return () -> {
            AnimUtils.animateView(full_screen_top_layout, false, duration);
            AnimUtils.animateView(controller_layout, false, duration);
        };
    }

    /**
     * 关闭
     */
    public void onClose(boolean closedByPopUp) {
        // Each window is removed only while still attached, which lets this run more than once.
        // Removing mRootView triggers the detach callback that unregisters the receiver and
        // EventBus.
        if (mRootView.getParent() != null) mWinManager.removeView(mRootView);
        if (closeOverlayView.getParent() != null) mWinManager.removeView(closeOverlayView);
        if (playList != null) playList.clear();
        // The listener is notified, then dropped, so later playback callbacks cannot reach the
        // owner.
        if (mListener != null) {
            mListener.onCloseService(closedByPopUp);
            mListener = null;
        }
        this.destroyDialog();
    }

    public void closeFloatingWindow() {
        // The guard is cleared only in the animation's end(), so a second drag-close cannot start
        // another animation while one is running.
        if (isPopupClosing) return; // closeFloatingWindow會且只能會被呼叫一次

        isPopupClosing = true;

        animateOverlayAndFinishService();
    }

    private void animateOverlayAndFinishService() {
        // The distance from the button's top to the bottom of its root view slides the button off
        // the screen. For example, a root height of 1920 and a button y of 1600 gives 320 px.
        // AnticipateInterpolator first pulls the button back, then drops it.
        final int targetTranslationY = (int) (closeOverlayButton.getRootView().getHeight() - closeOverlayButton.getY());

        // The old listener is cleared before cancel so a previous animation cannot call end() as
        // it is cancelled.
        closeOverlayButton.animate().setListener(null).cancel();
        closeOverlayButton.animate()
                .setInterpolator(new AnticipateInterpolator())
                .translationY(targetTranslationY)
                .setDuration(400)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        end();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        end();
                    }

                    // Runs on normal completion or on cancellation, and closes with closedByPopUp
                    // set to true.
                    private void end() {
                        isPopupClosing = false;
                        onClose(true);
                    }
                }).start();
    }

    /*//////////////////////////////////////////////////////////////////////////
    // Player UI
    //////////////////////////////////////////////////////////////////////////*/

    /**
     * 根据播放类型设置播放界面
     *
     * @param playerType int
     */
    public void setupPlayerView(final int playerType) {
        // Local files and the two free-audio types hide the save-data, like and power-save
        // buttons. Downloads are offered only for non-local items while AppConfig allows them.
        mIsLocalPlay = playerType == YYConstants.MUSIC_TYPE_LOCAL;
        mIsFreeAudio = playerType == YYConstants.MUSIC_TYPE_FREEAUDIO || playerType == YYConstants.MUSIC_TYPE_FREEAUDIO_FM;
        if (mIsLocalPlay || mIsFreeAudio) {
            full_iv_save_traffic.setVisibility(View.GONE);
            full_iv_play_like.setVisibility(View.GONE);
            btn_power_save.setVisibility(View.GONE);
        } else {
            full_iv_save_traffic.setVisibility(View.VISIBLE);
            full_iv_play_like.setVisibility(View.VISIBLE);
            btn_power_save.setVisibility(View.VISIBLE);
        }
        boolean isDownloadable = AppConfig.getInstance().isDownloadable() && !mIsLocalPlay;
        // The swipe menu settings change while no adapter is set, and setting the adapter again
        // afterwards makes the new creator take effect.
        playlistRecycleView.setAdapter(null);
        if (!mIsFreeAudio) {
            playlistRecycleView.setSwipeMenuCreator(playlistAdapter.getSwipeMenuCreator(false, isDownloadable));
            playlistRecycleView.setSwipeMenuItemClickListener((menuBridge) -> {
                // 任何操作必须先关闭菜单，否则可能出现Item菜单打开状态错乱。
                if (menuBridge.getDirection() == SwipeMenuRecyclerView.RIGHT_DIRECTION) {
                    // 右侧菜单。
                    int position = menuBridge.getAdapterPosition();
                    MusicEntity music = playList.get(position);
                    int menuPosition = menuBridge.getPosition();
                    if (menuPosition == 0) {
                        showDialog(music);
                    } else if (menuPosition == 1) {
                        showDownloadDialog(music);
                    }
                }
                menuBridge.closeMenu();
            });
        } else {
            // Free-audio queues get a creator that adds no items, so their rows have no swipe
            // menu.
            playlistRecycleView.setSwipeMenuCreator((leftMenu, rightMenu, viewType) -> {});
        }
        playlistRecycleView.setAdapter(playlistAdapter);
    }

    /**
     * 设置播放模式按钮
     */
    private void setupPlayMode() {
        PlayQueueManager.getInstance().updatePlayMode(full_iv_playMode, false);
    }

    /**
     * 设置保存流量按钮
     */
    private void setupSaveTrafficBtn() {
        // The button's selected state mirrors the stored "save_data" flag.
        if (PrefsUtils.getBoolean("save_data", false)) {
            full_iv_save_traffic.setSelected(true);
            full_iv_save_traffic.setColor(getResources().getColor(R.color.white));
        } else {
            full_iv_save_traffic.setSelected(false);
            full_iv_save_traffic.setColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    public void onPositionChanged(Slider view, boolean fromUser,
                                  float oldPos, float newPos, int oldValue, int newValue) {
        // Only user drags seek. The 0..1 position times the duration gives the target second; for
        // example, 0.5 of 200 s seeks to 100. A seek made while paused also toggles playback back
        // on.
        if (fromUser) {
            PlayManager.seekTo((int) (videoDuration * newPos));
            textVideoCurrentTime.setText(CommonUtil.floatToTime(newPos * videoDuration));
            if (videoState == PlayerConstants.PlayerState.PAUSED && mListener != null) {
                mListener.onPlayOrPause();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Three views share this listener: the slider, the player area and the lock card. The
        // slider branches return false so the slider still handles its own drag.
        if (MotionEvent.ACTION_DOWN == event.getAction()) {
            if (v.getId() == R.id.slider) {
                isSliding = true;
                return false;
            } else if (v.getId() == R.id.video_player_holder) {
                // Pulls a stale popup position back inside the close overlay's full-screen bounds,
                // then records the drag anchors and the popup's current size.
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
        } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
            if (v.getId() == R.id.slider) {
                isSliding = true;
                return false;
            } else if (v.getId() == R.id.video_player_holder) {
                // Dragging works only in the popup state. The first move fades in the close
                // target.
                if (curWindowState != YYConstants.WINDOW_FLOAT) return true;
                if (!isMoving) AnimUtils.animateView(closeOverlayView, true, 200);

                isMoving = true;
                // The new corner is the start corner plus the finger offset, clamped to the
                // screen. For example, a start x of 100 moved 150 px left gives -50, clamped to 0.
                // With a 1080 px screen and a 540 px popup, x is capped at 540.
                float diffX = (int) (event.getRawX() - xDownInScreen), newX = (int) (initialPopupX + diffX);
                float diffY = (int) (event.getRawY() - yDownInScreen), newY = (int) (initialPopupY + diffY);

                if (newX > (screenWidth - popupWidth)) {
                    newX = (int) (screenWidth - popupWidth);
                } else if (newX < 0.0f) {
                    newX = 0;
                }

                if (newY > (screenHeight - popupHeight)) {
                    newY = (int) (screenHeight - popupHeight);
                } else if (newY < 0.0f) {
                    newY = 0;
                }

                params.x = (int) newX;
                params.y = (int) newY;

                // The red closing overlay appears while the finger is inside the close radius and
                // disappears instantly once it leaves.
                if (isInsideClosingRadius(event)) {
                    if (closingOverlay.getVisibility() == View.GONE) AnimUtils.animateView(closingOverlay, true, 250);
                } else {
                    if (closingOverlay.getVisibility() == View.VISIBLE) AnimUtils.animateView(closingOverlay, false, 0);
                }

                mWinManager.updateViewLayout(mRootView, params);
            } else if (v.getId() == R.id.rl_locked_layout) {
                if (curWindowState != YYConstants.WINDOW_LOCK_SCREEN) return true;
                // The lock card follows the finger horizontally. Whenever initialPopupX is not
                // negative, leftward drags are pinned to 0. Past 70% of the width, 756 px on a
                // 1080 px screen, the card gives way to the bottom bar.
                int transX = (int) (event.getRawX() - xDownInScreen);
                if (screenWidth - initialPopupX <= screenWidth && transX < 0) {
                    transX = 0;
                }
                params.x = transX;
                params.y = 0;
                mWinManager.updateViewLayout(mRootView, params);
                if (transX > screenWidth * 0.7) {
                    changeWindowState(YYConstants.WINDOW_BOTTOM);
                }
            }
        } else if (MotionEvent.ACTION_UP == event.getAction()) {
            if (v.getId() == R.id.slider) {
                isSliding = false;
                return false;
            } else if (v.getId() == R.id.video_player_holder) {
                // 点击上滑
                if (curWindowState == YYConstants.WINDOW_BOTTOM) {
                    changeWindowState(YYConstants.WINDOW_FULL_FG);
                    return true;
                }
                if (curWindowState != YYConstants.WINDOW_FLOAT) return true;
                if (isMoving) {
                    isMoving = false;
                    // A drag that ends on the close target closes the popup. Otherwise the
                    // overlays fade out and the new corner is saved, unless closing has already
                    // begun.
                    if (isInsideClosingRadius(event)) {
                        closeFloatingWindow();
                    } else {
                        AnimUtils.animateView(closingOverlay, false, 0);
                        if (!isPopupClosing) AnimUtils.animateView(closeOverlayView, false, 200);
                    }
                    if (!isPopupClosing) savePositionAndSize();
                }
                // A release within 10 px of the down point on both axes counts as a tap and opens
                // the full panel in its FULL_BG variant.
                final float absDiffX = Math.abs(event.getRawX() - xDownInScreen), absDiffY = Math.abs(event.getRawY() - yDownInScreen);
                if (absDiffX <= 10f && absDiffY <= 10f) {
                    changeWindowState(YYConstants.WINDOW_FULL_BG);
                }
            } else if (v.getId() == R.id.rl_locked_layout) {
                // Releasing a lock-card swipe that did not pass the threshold snaps the card back.
                params.x = 0;
                params.y = 0;
                mWinManager.updateViewLayout(mRootView, params);
            }
        }
        // Reached by every event that is not returned early, so the view's click handling runs on
        // down and move events as well as on release.
        v.performClick();
        return true;
    }

    /*//////////////////////////////////////////////////////////////////////////
    // Player Listener
    //////////////////////////////////////////////////////////////////////////*/

    /**
     * 播放状态监听
     *
     * @param videoState PlayerConstants.PlayerState
     */
    @Override
    public void onVideoState(PlayerConstants.PlayerState videoState) {
        // The state is stored for onPositionChanged. While playing, FLAG_KEEP_SCREEN_ON is added,
        // and the pause, end and cued branch removes it with AND-NOT, which is harmless when the
        // bit is absent.
        this.videoState = videoState;
        if (videoState == PlayerConstants.PlayerState.PLAYING) {
            updateWindowFlags(window_flags | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // The bottom and full button updates are queued on the UI thread with post. The
            // lock-screen icon is set directly.
            bottom_iv_loading.post(() -> {
                bottom_btn_playPause.setImageResource(R.mipmap.icon_pause);
                bottom_btn_playPause.setVisibility(VISIBLE);
                bottom_iv_loading.setVisibility(GONE);

                full_btn_playPause.setImageResource(R.mipmap.icon_pause);
                full_btn_playPause.setVisibility(VISIBLE);
                full_iv_loading.setVisibility(GONE);
            });
            iv_lock_screen_play_pause.setImageResource(R.mipmap.icon_pause);
        } else if (videoState == PlayerConstants.PlayerState.BUFFERING) {
            bottom_iv_loading.post(() -> {
                bottom_btn_playPause.setVisibility(INVISIBLE);
                bottom_iv_loading.setVisibility(VISIBLE);

                full_btn_playPause.setVisibility(INVISIBLE);
                full_iv_loading.setVisibility(VISIBLE);
            });
        } else if (videoState == PlayerConstants.PlayerState.PAUSED || videoState == PlayerConstants.PlayerState.ENDED || videoState == PlayerConstants.PlayerState.VIDEO_CUED) {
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
            // Any other state, such as unknown or unstarted, shows the loading spinners instead of
            // the play buttons.
            bottom_iv_loading.post(() -> {
                bottom_btn_playPause.setImageResource(R.mipmap.icon_play);
                bottom_btn_playPause.setVisibility(INVISIBLE);
                bottom_iv_loading.setVisibility(VISIBLE);

                full_btn_playPause.setImageResource(R.mipmap.icon_play);
                full_btn_playPause.setVisibility(INVISIBLE);
                full_iv_loading.setVisibility(VISIBLE);

            });
            iv_lock_screen_play_pause.setImageResource(R.mipmap.icon_play);
        }
    }

    @Override
    public void onVideoDuration(float duration) {
        // The slider maths in onVideoCurrentSecond and onPositionChanged divide and multiply by
        // this value.
        videoDuration = duration;
        textVideoDuration.post(() -> textVideoDuration.setText(CommonUtil.floatToTime(videoDuration)));
    }

    @Override
    public void onVideoCurrentSecond(float second) {
        // Progress is tracked only while the slider is not GONE. For example, second 45 of 180
        // places the slider at 0.25 unless the user is dragging it.
        if (slider != null && slider.getVisibility() != View.GONE) {
            currentSecond = second;
            position = second / videoDuration;
            if (!isSliding) {
                slider.setPosition(position, false);
            }
            textVideoCurrentTime.post(() -> textVideoCurrentTime.setText(CommonUtil.floatToTime(second)));
        }
    }

    @Override
    public void onVideoInfo(MusicEntity music) {
        // Reacts only when the item differs from the current one by equals, so repeated callbacks
        // for the same track do nothing.
        if (music != null && !music.equals(currentItem)) {
            if (DEBUG) Log.d(TAG, "onVideoInfo:" + music.getTitle());
            currentItem = music;
            currentIndex = PlayManager.position();
            String title = music.getTitle();
            String channelTitle = music.getChannelTitle();
            bottom_tv_title.post(() -> bottom_tv_title.setText(title));
            bottom_tv_subTitle.post(() -> bottom_tv_subTitle.setText(channelTitle));
            full_tv_title.setText(title);
            full_tv_subTitle.setText(channelTitle);
            checkIsFavorite();
            // Playlist scrolling and highlighting run in a try block, and any exception is
            // recorded to Crashlytics instead of crashing the overlay.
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
            // The title is also refreshed on whichever special layout is showing, since those copy
            // it only when entered.
            if (curWindowState == YYConstants.WINDOW_FULL_SCREEN) {
                full_screen_title.setText(music.getTitle());
            } else if (curWindowState == YYConstants.WINDOW_LOCK_SCREEN) {
                tv_lock_screen_title.setText(music.getTitle());
                tv_lock_screen_subTitle.setText(music.getChannelTitle());
            }
            // Glide loads the thumbnail as a centre-cropped bitmap. It tints the window background
            // and, for free audio, supplies a blurred backdrop (radius 15) and the cover.
            Glide.with(getContext()).asBitmap().load(music.getThumbnailURL()).centerCrop().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    setBackgroundColor(resource, mRootView);
                    if (mIsFreeAudio) {
                        Bitmap blurBitmap = AppUtils.blurBitmap(getContext(), resource, 15f);
                        iv_blur.setImageBitmap(blurBitmap);
                        iv_cover.setImageBitmap(resource);
                    }
                }
            });
        }
    }

    private void setBackgroundColor(Bitmap resource, View target) {
        // Palette works asynchronously, and only the dark muted swatch is used. When the image has
        // none, the background stays as it is.
        Palette.from(resource).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                Palette.Swatch swatch = palette.getDarkMutedSwatch();
                if (swatch != null) {
                    Drawable background = target.getBackground();
                    if (background instanceof ColorDrawable) {
                        int colorFrom = ((ColorDrawable) background).getColor();
                        int colorTo = swatch.getRgb();

                        // Animates the "backgroundColor" property over 800 ms. ArgbEvaluator
                        // blends each colour channel instead of interpolating the packed int.
                        ObjectAnimator animator = ObjectAnimator.ofInt(target, "backgroundColor", colorFrom, colorTo);
                        animator.setDuration(800);
                        animator.setEvaluator(new ArgbEvaluator());
                        animator.start();
                    } else if (background instanceof GradientDrawable) {
                        GradientDrawable gradientDrawable = (GradientDrawable) background;
                        // GradientDrawable.getColors exists from API 24. There only the first
                        // colour is swapped for the swatch and the rest are kept. Older versions
                        // build a fixed two-colour gradient from the swatch and a constant.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            int[] colors = gradientDrawable.getColors();
                            if (colors != null && colors.length > 0) {
                                colors[0] = swatch.getRgb();
                            }
                            GradientDrawable newBackgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.TR_BL, colors);
                            target.setBackground(newBackgroundDrawable);
                        } else {
                            int[] newColors = new int[] {
                                    swatch.getRgb(),
                                    0xFF154254
                            };
                            GradientDrawable newBackgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.TR_BL, newColors);
                            target.setBackground(newBackgroundDrawable);
                        }
                    }
                }
            }
        });
    }

    /**
     * 设置底部面板Y坐标
     *
     * @param posY Y坐标
     */
    public void setBottomPanelPosY(int posY) {
        // With BOTTOM gravity this lifts the window by posY pixels above the screen's bottom edge.
        params.y = posY;
        mWinManager.updateViewLayout(mRootView, params);
    }

    public int getCurWindowState() {
        return curWindowState;
    }

    public void setOnFloatingWindowListener(OnFloatingWindowListener listener) {
        mListener = listener;
    }

    @Override
    public void onItemClick(ViewGroup parent, View itemView, MusicEntity music, int position) {
        // A tap on the row already playing is ignored. For any other row, the highlight is redrawn
        // and PlayManager is asked to play that position, and onVideoInfo later moves the
        // highlight.
        if (currentIndex == position) {
            return;
        }
        playlistAdapter.notifyDataSetChanged();
        PlayManager.play(position);
    }

    @Override
    public boolean onItemLongClick(ViewGroup parent, View itemView, MusicEntity item, int position) {
        // Long presses are left unconsumed.
        return false;
    }

    /**
     * 更新收藏状态消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusEvent event) {
        // EventBus delivers on the main thread. Only event type 9 triggers a favorite re-check.
        if (event.getEventType() == 9) {
            checkIsFavorite();
        }
    }

    /**
     * 检查该音乐是否收藏
     */
    public void checkIsFavorite() {
        if (currentItem == null) {
            return;
        }
        // Each call gets its own CompositeDisposable, which is disposed after the single result or
        // on error, so nothing stays subscribed. Nothing happens without a current item.
        CompositeDisposable compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(repository.checkIsFavorite(currentItem.getVideoId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isFavorite -> {
                    this.isFavorite = isFavorite;
                    updateFavoriteStatus();
                    compositeDisposable.dispose();
                }, throwable -> compositeDisposable.dispose()));
    }

    /**
     * 收藏当前音乐
     */
    public void appendToFavorites() {
        if (currentItem == null) {
            return;
        }
        // The boolean emitted by the repository becomes isFavorite, and the heart icon is redrawn
        // from it.
        CompositeDisposable compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(repository.appendToFavorites(currentItem)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isFavorite -> {
                    this.isFavorite = isFavorite;
                    updateFavoriteStatus();
                    compositeDisposable.dispose();
                }, throwable -> compositeDisposable.dispose()));
    }

    /**
     * 更新收藏状态
     */
    public void updateFavoriteStatus() {
        // The icon and colour are resolved before posting, and the view update then runs on the UI
        // thread.
        int drawable = isFavorite ? R.mipmap.icon_like_choose : R.mipmap.icon_like_default;
        int color = isFavorite ? R.color.color_like : R.color.white;
        full_iv_play_like.post(() -> {
            full_iv_play_like.setImageResource(drawable);
            full_iv_play_like.setColorFilter(getResources().getColor(color));
        });
    }

    /**
     * 销毁对话框
     */
    public void destroyDialog() {
        // Each dialog is destroyed and nulled, so the next request builds a fresh one.
        if (appendDialog != null) {
            appendDialog.destroy();
            appendDialog = null;
        }
        if (downloadDialog != null) {
            downloadDialog.destroy();
            downloadDialog = null;
        }
    }

    private void showDialog(MusicEntity music) {
        // Built once with the application context and reused. setInfo switches it to the given
        // item before each show.
        if (appendDialog == null) {
            appendDialog = new CollectDialog(mContext.getApplicationContext());
        }
        appendDialog.setInfo(music);
        appendDialog.show();
    }

    private void showDownloadDialog(MusicEntity music) {
        // The remaining download allowance is the rewarded-ad limit minus the stored count; for
        // example, a limit of 3 with 3 used leaves 0. At 0 or below, in window state 2, a shown
        // reward-ad dialog switches to state 1 and ends here.
        int count = PrefsUtils.getInt("ad_downloaded_count", 0);
        int dlThreshold = AppConfig.getRewardedAd().getDownloadLimit() - count;
        if (dlThreshold <= 0 && curWindowState == 2) {
            if (AdHelper.getInstance().showRewardAdDialog()) {
                changeWindowState(1);
                return;
            }
        }
        // Without storage permission the window switches to state 1 and posts EventBusEvent(14)
        // instead of opening the dialog.
        if (!PermissionUtil.hasStoragePermission(getContext())) {
            changeWindowState(1);
            EventBus.getDefault().post(new EventBusEvent(14));
            return;
        }
        // Items that already have a file path open no dialog.
        if (music.getFilePath() != null) return;
        if (downloadDialog == null) {
            downloadDialog = new DownloadDialog(mContext.getApplicationContext(), false);
        }
        downloadDialog.setInfo(music);
        downloadDialog.show();
    }

    private void savePositionAndSize() {
        // Only the popup's x and y are stored, each written with its own apply.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        sharedPreferences.edit().putInt(POPUP_SAVED_X, params.x).apply();
        sharedPreferences.edit().putInt(POPUP_SAVED_Y, params.y).apply();
    }

    private boolean isInsideClosingRadius(final MotionEvent event) {
        return distanceFromCloseButton(event) <= getClosingRadius();
    }

    private float getClosingRadius() {
        // The hit area is the button's half-width plus 20%. For example, a 100 px button gives a
        // 60 px radius.
        final int buttonRadius = closeOverlayButton.getWidth() / 2;
        // Add 20% more size to the button for more sensitive touch
        return buttonRadius * 1.2f;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Utils
    ///////////////////////////////////////////////////////////////////////////

    private int distanceFromCloseButton(final MotionEvent closeEvent) {
        // The button's centre in the full-screen overlay is compared with the finger, which is
        // approximated as the popup's corner plus the touch point inside the touched view. For
        // example, a centre at (540,1700) and a finger at (500,1670) are 50 px apart. The result
        // is truncated to int.
        final int closeOverlayButtonX = closeOverlayButton.getLeft() + closeOverlayButton.getWidth() / 2;
        final int closeOverlayButtonY = closeOverlayButton.getTop() + closeOverlayButton.getHeight() / 2;
        final float fingerX = params.x + closeEvent.getX();
        final float fingerY = params.y + closeEvent.getY();

        return (int) Math.sqrt(Math.pow(closeOverlayButtonX - fingerX, 2) + Math.pow(closeOverlayButtonY - fingerY, 2));
    }

    /**
     * Clamps the popup's corner into the given boundary, checking x before y. It returns after the
     * first correction, so one call adjusts at most one axis. For example, with a 1080 px boundary
     * and a 540 px popup, an x of 600 becomes 540.
     */
    private boolean checkPopupPositionBounds(float boundaryWidth, float boundaryHeight) {
        if (params.x < 0) {
            params.x = 0;
            return true;
        } else if (params.x > (boundaryWidth - params.width)) {
            params.x = (int) (boundaryWidth - params.width);
            return true;
        }

        if (params.y < 0) {
            params.y = 0;
            return true;
        } else if (params.y > (boundaryHeight - params.height)) {
            params.y = (int) (boundaryHeight - params.height);
            return true;
        }

        return false;
    }

    public boolean isSurfaceTextureAvailable() {
        // Reports only whether the root view is not GONE.
        return mRootView.getVisibility() != GONE;
    }

    /**
     * 设置加载框可见性
     */
    public void setProgressVisible(boolean isVisible) {
        // Shows or removes the loading overlay.
        rl_loading.setVisibility(isVisible ? VISIBLE : GONE);
    }

    /**
     * 获取最小播放器高度
     *
     * @param width float
     * @return float
     */
    private float getMinimumVideoHeight(float width) {
        // Divides by 16/9, which equals multiplying by 9/16; a width of 320 gives 180.
        return width / (16.0f / 9.0f); // 16:9 Video
    }
}
