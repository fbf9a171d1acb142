/*
 * A full-screen overlay that shows a video player and playback controls, and is added to the
 * WindowManager once, at construction. show() and hide() only toggle its visibility, register or
 * unregister the home-key receiver, and move the given player views into or out of the card. The
 * video callbacks update the play/pause icon, the titles and a background color taken from the
 * cover image. Dragging the overlay right past 70% of the screen width reports unlocking.
 * setOnLockScreenListener must be called before show, hide, clicks or drags, because mListener is
 * called without a null check.
 */
package com.project.gugu.music.ui.customview.window;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.CardView;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;
import com.project.gugu.music.R;
import com.project.gugu.music.app.MyApplication;
import com.project.gugu.music.service.entity.CurrentPlayListModel;
import com.project.gugu.music.ui.interfaces.OnVideoStateListener;
import com.project.gugu.music.ui.service.listener.OnLockScreenWindowListener;
import com.xiao.nicevideoplayer.NiceVideoPlayer;

/**
 * Acts as the click handler for the three control buttons, the touch handler for the overlay
 * container and the receiver of player state callbacks.
 */
public class LockScreenWindow extends View implements View.OnClickListener, OnVideoStateListener , View.OnTouchListener {
    private Context            mContext;
    private WindowManager      mWinManager;
    private ViewGroup          mParentView;
    private ViewGroup          mPlayerView;
    private CardView           playerLayout;
    private RelativeLayout     background;
    private TextView           textTitle, textChannelTitle, tvUnlocking;
    private ImageView          imgLast, imgPlayPause, imgNext;
    private WindowManager.LayoutParams params;
    /**
     * True only between a show() and the next hide(), so hide() detaches the players and reports
     * onHided once per show.
     */
    private boolean            isAddView = false;
    private int                screenWidth = 0, screenHeight = 0;
    /**
     * Last state passed to onVideoState, where 1 means playing; it stays -1 until the first
     * callback.
     */
    private int                videoState = -1;
    /**
     * Set by onVideoInfo; show() loads the cover only once coverUrl has been set.
     */
    private String             videoId = "", coverUrl = "";
    private OnLockScreenWindowListener mListener;

    /**
     * Matches the system broadcast sent when system dialogs close, whose "reason" extra tells why.
     */
    private IntentFilter mHomeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private BroadcastReceiver mHomeListenerReceiver = new BroadcastReceiver() {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            // Only the home-key reason is forwarded to the listener; any other reason, or a
            // missing reason, is ignored.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                if (reason != null) {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        mListener.onHomePressed();
                    }
                }
            }
        }
    };

    public LockScreenWindow(Context context, WindowManager manager) {
        super(context);
        mContext = context;
        mWinManager = manager;
        init();
    }

    /**
     * Builds the view tree, measures the screen and adds the hidden container to the window
     * manager right away, so later calls only change visibility and layout.
     */
    private void init() {
        mParentView = new FrameLayout(mContext);
        // The container stays invisible and the player layout stays GONE until show() runs.
        mParentView.setVisibility(INVISIBLE);
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPlayerView = (RelativeLayout) inflater.inflate(R.layout.layout_lock_screen_window, null);
        mPlayerView.setVisibility(GONE);

        background = (RelativeLayout) mPlayerView.findViewById(R.id.background);
        playerLayout = (CardView) mPlayerView.findViewById(R.id.player_layout);
        imgLast = (ImageView) mPlayerView.findViewById(R.id.img_last);
        imgNext = (ImageView) mPlayerView.findViewById(R.id.img_next);
        imgPlayPause = (ImageView) mPlayerView.findViewById(R.id.img_play_pause);
        textTitle = (TextView) mPlayerView.findViewById(R.id.tv_title);
        textChannelTitle = (TextView) mPlayerView.findViewById(R.id.tv_chanel_title);
        tvUnlocking = (TextView) mPlayerView.findViewById(R.id.tv_unlocking);

        imgLast.setOnClickListener(this);
        imgNext.setOnClickListener(this);
        imgPlayPause.setOnClickListener(this);

        // The display size becomes the window size and also the base for the drag-to-unlock
        // threshold.
        Display display = mWinManager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        screenWidth = point.x;
        screenHeight = point.y;

        // The SDK level is reused to hold the window type: O and newer use
        // TYPE_APPLICATION_OVERLAY, M up to O use TYPE_SYSTEM_ALERT, and older versions use
        // TYPE_TOAST. For example, SDK 26 gives the overlay type.
        int windowType = Build.VERSION.SDK_INT;
        if(windowType>=Build.VERSION_CODES.O)
        {
            windowType =  WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else if(windowType>=Build.VERSION_CODES.M)
        {
            windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }else
        {
            windowType = WindowManager.LayoutParams.TYPE_TOAST;
        }

         // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen edges while it is dragged,
         // and FLAG_KEEP_SCREEN_ON holds the display on while the window is attached.
         params = new WindowManager.LayoutParams(
                screenWidth,
                screenHeight,
                windowType,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM;
        params.height = screenHeight;
        // The container must be attached to the window before views are added to it and before
        // updateViewLayout is called in hide() or onTouch.
        mWinManager.addView(mParentView, params);
        mParentView.addView(mPlayerView);
        mParentView.setOnTouchListener(this);
        // Making the container focusable in touch mode lets the key listener below receive key
        // events.
        mParentView.setFocusableInTouchMode(true);
        mParentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                // Volume keys act on the music stream on ACTION_DOWN and show the system volume
                // UI; the back key is matched but takes no action.
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:     //返回键
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                        }
                        break;
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                                    AudioManager.FLAG_SHOW_UI);
                        }
                        break;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                                    AudioManager.FLAG_SHOW_UI);
                        }
                        break;
                    default:
                        break;
                }
                // Returning true consumes every key, so back and any other key have no effect
                // beyond this listener.
                return true;
            }
        });
    }

    public void setOnLockScreenListener(OnLockScreenWindowListener listener) {
        mListener = listener;
    }

    /**
     * Registration errors are swallowed, so calling show twice does not throw.
     */
    public void show(YouTubePlayerView view, NiceVideoPlayer niceVideoPlayer) {
        if (mHomeListenerReceiver != null) {
            try {
                getContext().registerReceiver(mHomeListenerReceiver, mHomeFilter);
            } catch (Exception e) {
            }
        }
        if (MyApplication.getInstance().getBinder() != null) {
            MyApplication.getInstance().getBinder().setLockScreenListener(this);
        }
        mParentView.setVisibility(VISIBLE);
        // Removing all of the old parent's children also detaches any siblings of the player view.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        playerLayout.addView(view);
        if (niceVideoPlayer != null) {
            playerLayout.addView(niceVideoPlayer);
        }
        // The cast holds because CardView extends FrameLayout, so addView gave the player
        // FrameLayout params.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(lp);
        mPlayerView.setVisibility(VISIBLE);
        mListener.onShowed();
        isAddView = true;
        tvUnlocking.setText(R.string.unlocking);
        // Reloads the cover so the background color matches the current video when it is shown
        // again.
        if (!coverUrl.equals("")) {
            Glide.with(getContext()).load(coverUrl).asBitmap().centerCrop().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    setBackgroundColor(resource);
                }
            });
        }
    }

    /**
     * Palette works asynchronously; if the image has no dark muted swatch, the background keeps
     * its color. Otherwise it fades over 800 ms from the current color, which must come from a
     * ColorDrawable, with ArgbEvaluator blending each channel separately.
     */
    private void setBackgroundColor(Bitmap bitmap) {
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(@NonNull Palette palette) {
                Palette.Swatch swatch = palette.getDarkMutedSwatch();
                if (swatch != null) {
                    int from = ((ColorDrawable)background.getBackground()).getColor();
                    ValueAnimator animator = ObjectAnimator.ofInt(background, "backgroundColor", from, swatch.getRgb());
                    animator.setDuration(800);
                    animator.setEvaluator(new ArgbEvaluator());
                    animator.start();
                }
            }
        });
    }

    /**
     * Unregistering a receiver that is not registered throws, and that error is swallowed here.
     * The window offset is reset even when the overlay was not shown, so the next show starts
     * unshifted.
     */
    public void hide() {
        if (mHomeListenerReceiver != null) {
            try {
                getContext().unregisterReceiver(mHomeListenerReceiver);
            } catch (Exception e) {
            }
        }
        if (MyApplication.getInstance().getBinder() != null) {
            MyApplication.getInstance().getBinder().setLockScreenListener(null);
        }
        if (isAddView) {
            mParentView.setVisibility(INVISIBLE);
            playerLayout.removeAllViews();
            mListener.onHided();
            isAddView = false;
        }
        params.x = 0;
        params.y = 0;
        mWinManager.updateViewLayout(mParentView, params);
    }

    @Override
    public void onClick(View v) {
        // Each control button forwards its press to the listener; views with any other id are
        // ignored.
        switch (v.getId()) {
            case R.id.img_last:
                mListener.onPlayLast();
                break;
            case R.id.img_next:
                mListener.onPlayNext();
                break;
            case R.id.img_play_pause:
                mListener.onPlayOrPause();
                break;
        }
    }

    @Override
    public void onVideoCurrentSecond(float currentSecond) {

    }

    @Override
    public void onVideoDuration(float duration) {

    }

    @Override
    public void onVideoState(int state) {
        // Any state other than 1 (paused, ended, buffering or the initial -1) shows the play icon.
        videoState = state;
        // 1 = playing
        if (videoState == 1) {
            imgPlayPause.setImageResource(R.mipmap.icon_pause);
        } else {
            imgPlayPause.setImageResource(R.mipmap.icon_play);
        }
    }

    @Override
    public void onVideoInfo(CurrentPlayListModel model, boolean isPlaylist) {
        // A null model is ignored, and a model with the same video id skips the update, so
        // repeated callbacks do not fetch the cover again.
        if (model == null) return;
        if (!videoId.equals(model.getVideoId())) {
            videoId = model.getVideoId();
            coverUrl = model.getUrl();
            textTitle.setText(model.getTitle());
            textChannelTitle.setText(model.getChannelTitle());
            Glide.with(getContext()).load(coverUrl).asBitmap().centerCrop().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    setBackgroundColor(resource);
                }
            });
        }
    }

    /**
     * Raw screen coordinates at touch-down, and the window offset at that moment.
     */
    private float xDownScreen = 0, yDownScreen = 0;
    private int xCurrent = 0, yCurrent = 0;
    // Dragging the window to the right past 70% of the screen width unlocks
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                xDownScreen = event.getRawX();
                // The y values have the estimated status bar height subtracted, but the window's y
                // position is always forced to 0.
                yDownScreen = event.getRawY() - getStatusBarHeight();
                xCurrent = params.x;
                yCurrent = params.y;
                break;
            case MotionEvent.ACTION_MOVE:
                // The offset is measured from the touch-down point and is not added to xCurrent,
                // so each drag starts from the window's resting position.
                int moveX = (int) (event.getRawX()-xDownScreen);
                int moveY = (int) (event.getRawY()- getStatusBarHeight() - yDownScreen);

                // When the offset at touch-down is not negative, leftward movement is clamped to
                // 0, so the window only slides right.
                if( (screenWidth-xCurrent) <= screenWidth){
                    if(moveX < 0){
                        moveX = 0;
                    }
                }

                params.x = moveX;
                params.y = 0;
                mWinManager.updateViewLayout(mParentView, params);

                if (moveX > 0) {
                    // With a 1080 px width the threshold is 756 px; onUnlocking fires on every
                    // move event past it, so one drag can report it many times.
                    if (moveX > screenWidth * 0.7) {
                        mListener.onUnlocking();
                    }
                }

                break;
            case MotionEvent.ACTION_UP:

                // On release the window snaps back to offset 0, whether or not the threshold was
                // passed.
                params.x = 0;
                params.y = 0;
                mWinManager.updateViewLayout(mParentView, params);

                break;

        }

        // Every touch is consumed so that no touch reaches windows underneath.
        return true;
    }

    private int getStatusBarHeight(){
        // Uses a fixed 25 dp estimate rounded up, for example density 2.75 gives 68.75, which
        // becomes 69 px.
        return (int) Math.ceil(25 * mContext.getResources().getDisplayMetrics().density);
    }
}
