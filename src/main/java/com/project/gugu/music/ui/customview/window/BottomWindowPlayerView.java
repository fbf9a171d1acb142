/*
 * Runs a mini player bar as an overlay window pinned to the bottom of the screen, tinted from the
 * current track's thumbnail. The constructor adds an invisible FrameLayout to the WindowManager
 * once and registers this view with the application's binder for video state and track info
 * callbacks. show() moves the given player views into the mini slot and slides the bar up; when
 * that ends it notifies the listener and broadcasts that the window is visible. hide() broadcasts
 * the opposite as it slides down, then empties the slot and notifies the listener. The isAddView
 * flag is shared by both and decides whether their end-of-animation work runs.
 */
package com.project.gugu.music.ui.customview.window;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.graphics.Palette;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.Crashlytics;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;
import com.project.gugu.music.R;
import com.project.gugu.music.app.MyApplication;
import com.project.gugu.music.service.entity.CurrentPlayListModel;
import com.project.gugu.music.ui.interfaces.OnVideoStateListener;
import com.project.gugu.music.ui.receiver.VideoStateBroadcastReceiver;
import com.project.gugu.music.ui.service.listener.OnBottomWindowPlayerListener;
import com.project.gugu.music.utils.YYConstants;
import com.xiao.nicevideoplayer.NiceVideoPlayer;

/**
 * 主页播放bottomwindow
 */

public class BottomWindowPlayerView extends View implements View.OnClickListener, OnVideoStateListener {

    private Context mContext;
    private WindowManager mWinManager;
    private ViewGroup mParentView, mPlayerPopupLayout;
    private FrameLayout miniPlayerLayout;
    private LinearLayout miniLayout;
    private ImageView imgPlayPause;
    private WindowManager.LayoutParams params;
    /**
     * isAddView is set by the constructor and by show(), and cleared only when a hide animation
     * finishes; both animation end handlers do their work only while it matches the expected
     * state.
     */
    private boolean isAddView = false, isFromFm = false;
    private TextView textTitle, textChannelTitle;
    /**
     * videoState stays -1 until the first onVideoState callback arrives.
     */
    private int videoState = -1, currentIndex = -1, oldIndex = -1;
    /**
     * Holds the id of the last track applied by onVideoInfo, so repeated info for the same track
     * does not reload texts and the thumbnail.
     */
    private String videoId = "";
    private VideoStateBroadcastReceiver mVideoStateBroadcastReceiver;
    private OnBottomWindowPlayerListener mListener;

    /**
     * Must be set before show(), hide() or a click, because those call the listener without a null
     * check.
     */
    public void setOnWindowPlayerListener(OnBottomWindowPlayerListener listener) {
        this.mListener = listener;
    }

    public BottomWindowPlayerView(Context context, WindowManager winManager) {
        super(context);
        this.mContext = context;
        this.mWinManager = winManager;
        init();
    }

    /**
     * Builds the bar, attaches it to the window manager and subscribes to playback callbacks; the
     * window stays attached for the life of this object, and show/hide only toggle visibility and
     * contents.
     */
    private void init() {

        mParentView = new FrameLayout(mContext);
        mParentView.setVisibility(View.INVISIBLE);

        mPlayerPopupLayout = (LinearLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_bottom_mini, null);
        miniPlayerLayout = (FrameLayout) mPlayerPopupLayout.findViewById(R.id.mini_video_layout);
        imgPlayPause = mPlayerPopupLayout.findViewById(R.id.img_play_pause);
        miniLayout = mPlayerPopupLayout.findViewById(R.id.mini_layout);
        textTitle = mPlayerPopupLayout.findViewById(R.id.text_title);
        textChannelTitle = mPlayerPopupLayout.findViewById(R.id.text_channel_title);

        imgPlayPause.setOnClickListener(this);
        miniLayout.setOnClickListener(this);

        // Before Android O an app overlay uses TYPE_PHONE; from O onward only
        // TYPE_APPLICATION_OVERLAY is accepted for app overlays.
        int type = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // FLAG_NOT_FOCUSABLE lets key and input focus stay with the app behind the bar, and
        // FLAG_KEEP_SCREEN_ON keeps the display awake while the bar is attached.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                type, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The parent is attached to the window first and the inflated bar is added into it
        // afterwards.
        mWinManager.addView(mParentView, params);
        mParentView.addView(mPlayerPopupLayout);
        isAddView = true;

        // If the binder is null at construction, registration is skipped.
        if (MyApplication.getInstance().getBinder() != null) {
            MyApplication.getInstance().getBinder().setBottomListener(this);
        }
    }

    /**
     * A view can have only one parent, so the YouTube player is detached from its current
     * container before being placed in the mini slot.
     */
    public void show(final YouTubePlayerView youTubePlayerView, NiceVideoPlayer niceVideoPlayer) {
        mParentView.setVisibility(View.VISIBLE);

        if (youTubePlayerView != null) {
            ViewGroup parent = (ViewGroup) youTubePlayerView.getParent();
            if (parent != null) {
                // removeAllViews clears every child of the old parent, not just the player.
                parent.removeAllViews();
            }
            miniPlayerLayout.addView(youTubePlayerView);
        }

        if (niceVideoPlayer != null) {
            miniPlayerLayout.addView(niceVideoPlayer);
        }

        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.appear_up);
        // Slide-up runs for 200 ms.
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (youTubePlayerView == null)
                    return;
                // The player is now a child of the FrameLayout slot, so its params are FrameLayout
                // params; it is resized to fill the slot's height with its width wrapping its
                // content.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) youTubePlayerView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                youTubePlayerView.setLayoutParams(layoutParams);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Skipped if a hide animation has already finished and cleared the flag in the
                // meantime.
                if (isAddView) {
                    mListener.onShowed();
                    Intent intent = new Intent();
                    intent.setAction(YYConstants.ACTION_BOTTOM_WINDOW_SHOWED);
                    intent.putExtra("bottomWindowShow", true);
                    mContext.sendBroadcast(intent);
                    // Re-enables the tap target that onClick disables when the full window is
                    // opened.
                    miniLayout.setClickable(true);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Set before the animation starts so the end handler sees the bar as shown.
        if (!isAddView)
            isAddView = true;

        mPlayerPopupLayout.startAnimation(animation);
    }

    public void hide(final YouTubePlayerView youTubePlayerView) {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.disppear_down);
        // Slide-down runs for 100 ms, half the show duration.
        animation.setDuration(100);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The hidden state is broadcast at the start of the slide, so receivers react
                // while the bar is still leaving.
                Intent intent = new Intent();
                intent.setAction(YYConstants.ACTION_BOTTOM_WINDOW_SHOWED);
                intent.putExtra("bottomWindowShow", false);
                mContext.sendBroadcast(intent);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isAddView) {
                    mParentView.setVisibility(View.INVISIBLE);
                    // Detaching the player views here lets a later show() add them to a new
                    // parent.
                    miniPlayerLayout.removeAllViews();
                    mListener.onHided();
                    isAddView = false;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mPlayerPopupLayout.startAnimation(animation);
    }


    /**
     * Palette works on a background thread; when the dark muted swatch exists, the bar's
     * background fades from its current color to the swatch over 800 ms, and with no swatch the
     * color is left unchanged.
     */
    private void setBackgroundColor(Bitmap bitmap) {
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            public void onGenerated(@NonNull Palette palette) {
                Palette.Swatch swatch = palette.getDarkMutedSwatch();
                if (swatch != null) {
                    // Assumes the bar's background is a plain ColorDrawable, which is the only
                    // case this cast covers.
                    int colorFrom = ((ColorDrawable) miniLayout.getBackground()).getColor();
                    int colorTo = swatch.getRgb();
                    ValueAnimator colorAnimation = ObjectAnimator.ofInt(miniLayout, "backgroundColor", colorFrom, colorTo);
                    colorAnimation.setDuration(800);
                    // ArgbEvaluator blends each color channel separately; a plain int
                    // interpolation would step through unrelated colors.
                    colorAnimation.setEvaluator(new ArgbEvaluator());
                    colorAnimation.start();
                }
            }
        });
    }

    /**
     * With Gravity.BOTTOM, y is measured upward from the bottom edge, so y = 150 lifts the bar 150
     * px above the bottom of the screen.
     */
    public void setVerticalLocation(int y) {
        params.y = y;
        mWinManager.updateViewLayout(mParentView, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_play_pause:
                mListener.onPlayPause();
                break;
            case R.id.mini_layout:
                mListener.onShowFullWindow();
                // Disabled so a second tap cannot request the full window again before the next
                // show animation ends.
                miniLayout.setClickable(false);
                break;
        }
    }

    @Override
    public void onVideoState(final int state) {
        // The state is stored in a field and read inside the posted runnable, so the icon reflects
        // the latest state when the UI thread runs it.
        this.videoState = state;
        imgPlayPause.post(new Runnable() {
            @Override
            public void run() {
                // 1 means the video is playing
                if (videoState == 1) {
                    imgPlayPause.setImageResource(R.mipmap.icon_pause);
                } else {
                    imgPlayPause.setImageResource(R.mipmap.icon_play);
                }
            }
        });
    }

    @Override
    public void onVideoCurrentSecond(float sec) {

    }

    @Override
    public void onVideoDuration(float duration) {

    }

    /**
     * Ignores null data and info for the track already displayed; an exception while comparing ids
     * is reported to Crashlytics with the track's url and title, and the update still goes ahead.
     */
    @Override
    public void onVideoInfo(final CurrentPlayListModel data, boolean isFromFm) {
        if (data == null)
            return;
        try {
            if (videoId.equals(data.getVideoId()))
                return;
            else
                videoId = data.getVideoId();
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, data.getUrl(), data.getTitle());
            Crashlytics.logException(e);
        }
        // Text updates are posted so they run on the view's UI thread regardless of the calling
        // thread.
        textTitle.post(new Runnable() {
            @Override
            public void run() {
                textTitle.setText(data.getTitle());
            }
        });
        textChannelTitle.post(new Runnable() {
            @Override
            public void run() {
                textChannelTitle.setText(data.getChannelTitle());
            }
        });
        // The thumbnail is loaded as a center-cropped bitmap, and only once it is ready is it
        // passed to the palette tinting.
        Glide.with(getContext()).load(data.getUrl()).asBitmap().centerCrop().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                setBackgroundColor(resource);
            }
        });
    }
}
