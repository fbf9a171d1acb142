/*
 * Shows a full-screen overlay player that replaces the floating head. One MATCH_PARENT window is
 * added at construction; it holds an invisible parent frame with the inflated controls. show
 * re-parents the YouTube player (and an optional second player) into playerLayout, registers with
 * the application binder as its full-screen listener, and registers a receiver for the home key.
 * hide undoes each of these, so calls must alternate show, hide; unregistering a receiver that is
 * not registered throws IllegalArgumentException. Playback callbacks update the play button,
 * times, slider and title. Clicks and slider seeks forward to OnFullScreenWindowListener or the
 * binder, and each one restarts a 3-second auto-hide of the top and bottom bars.
 */
package com.project.gugu.music.ui.customview.window;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;
import com.project.gugu.music.R;
import com.project.gugu.music.app.MyApplication;
import com.project.gugu.music.service.entity.CurrentPlayListModel;
import com.project.gugu.music.ui.interfaces.OnVideoStateListener;
import com.project.gugu.music.ui.service.listener.OnFullScreenWindowListener;
import com.project.gugu.music.utils.AnimUtils;
import com.project.gugu.music.utils.CommonUtil;
import com.project.gugu.music.utils.PreferencesUtils;
import com.project.gugu.music.utils.YYConstants;
import com.rey.material.widget.Slider;
import com.xiao.nicevideoplayer.NiceVideoPlayer;

/**
 * Description:全屏播放器弹窗
 */
public class FullScreenPlayerWindowView extends View implements View.OnClickListener,
        OnVideoStateListener,Slider.OnPositionChangeListener,View.OnTouchListener{
    private Context mContext;
    private WindowManager mWinManager;

    private LinearLayout topLayout;
    private ImageView imgPlayModel,//播放模式
                    imgLast,//上一首
                    imgNext,//下一首
                    imgPlayPause,//播放暂停
                    imgFullExit;//退出全屏
    private Slider slider;//进度条
    private TextView textTitle,//标题
                    textVideoCurrentTime,//视频播放的当前时间
                    textVideoDuration;//视频播放时长
    private ViewGroup mPlayerView;//根布局
    private FrameLayout playerLayout;//播放器布局 用于存放播放器
    private ViewGroup mParentView;//父布局
    private OnFullScreenWindowListener mListener;
    /**
     * Window params for the single full-screen window that is added once in init.
     */
    private WindowManager.LayoutParams params;

    /**
     * Total length reported by onVideoDuration. It stays 0 until then, which keeps position
     * unchanged and makes seeks go to 0.
     */
    private float videoDuration;//视频总时长
    private int videoState;//视频播放的状态
    private float position;//进度条位置

    /**
     * True between show and hide; it guards hide's teardown so the views and the listener callback
     * are handled only once per show.
     */
    private boolean isAddView = false;
    private LinearLayout bottomLayout;

    private boolean isFromUserTouch = false; //是否为手动拖动滑块


    //主页按键的广播
    private IntentFilter mHomeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    /**
     * Home-key detection: the system sends ACTION_CLOSE_SYSTEM_DIALOGS with a "reason" extra, and
     * the value "homekey" switches playback back to the floating window.
     */
    private BroadcastReceiver mHomeListenerReceiver = new BroadcastReceiver() {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
                if(reason!=null&&reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)){
                    //按下主页按键调用
                    mListener.onShowFloatWindow();
                }
            }
        }
    };

    public FullScreenPlayerWindowView(Context context, WindowManager winManager){
        super(context);
        this.mContext = context;
        this.mWinManager = winManager;

        // Adds the window immediately, so a WindowManager that accepts this overlay type is needed
        // at construction time.
        init();
    }

    public void setOnWindowPlayerListener(OnFullScreenWindowListener listener) {
        this.mListener = listener;
    }
    private void init() {
        // The window stays attached all the time; visibility of this frame and of mPlayerView
        // decides whether anything shows.
        mParentView = new FrameLayout(mContext);//设置一个父布局
        mParentView.setVisibility(INVISIBLE);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPlayerView = (RelativeLayout) inflater.inflate(R.layout.layout_full_screen_window,null);
        mPlayerView.setVisibility(GONE);

        playerLayout = (FrameLayout) mPlayerView.findViewById(R.id.player_layout);
        imgPlayModel = (ImageView) mPlayerView.findViewById(R.id.img_play_model);
        imgLast = (ImageView) mPlayerView.findViewById(R.id.img_last);
        imgNext = (ImageView) mPlayerView.findViewById(R.id.img_next);
        imgPlayPause = (ImageView) mPlayerView.findViewById(R.id.img_play_pause);
        imgFullExit = (ImageView) mPlayerView.findViewById(R.id.img_exit_full);
        textVideoDuration = (TextView) mPlayerView.findViewById(R.id.video_duration);
        textVideoCurrentTime = (TextView) mPlayerView.findViewById(R.id.video_current_time);
        slider = (Slider) mPlayerView.findViewById(R.id.slider);
        textTitle = (TextView) mPlayerView.findViewById(R.id.text_title);
        bottomLayout = (LinearLayout) mPlayerView.findViewById(R.id.bottom_layout);
        topLayout = (LinearLayout) mPlayerView.findViewById(R.id.top_layout);

        imgPlayModel.setOnClickListener(this);
        imgLast.setOnClickListener(this);
        imgNext.setOnClickListener(this);
        imgPlayPause.setOnClickListener(this);
        imgFullExit.setOnClickListener(this);
        playerLayout.setOnClickListener(this);
        slider.setOnPositionChangeListener(this);
        // The touch listener only tracks whether a finger is on the slider; position changes
        // arrive through onPositionChanged.
        slider.setOnTouchListener(this);
        int windowType;
        // Overlay type by release: APPLICATION_OVERLAY from O onward, SYSTEM_ALERT from M, TOAST
        // below M.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_TOAST;
        }
        // FLAG_NOT_FOCUSABLE is left out so this window can take key focus, which the key listener
        // below depends on.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,windowType,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                PixelFormat.TRANSLUCENT
        );
        params.gravity = Gravity.CENTER;
        mWinManager.addView(mParentView,params);
        mParentView.addView(mPlayerView);

        // Needed so the frame can hold focus in touch mode and receive key events.
        mParentView.setFocusableInTouchMode(true);
        // Volume keys act on key down and back acts on key up, so one press closes only once.
        // Returning true consumes every key, including those in the default branch.
        mParentView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, final KeyEvent event) {
                AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                // 判断是哪一个按键
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_VOLUME_UP:// 音量增加
                        if (event.getAction()==KeyEvent.ACTION_DOWN){
                            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                        }

                        break;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:// 音量减少
                        if (event.getAction()==KeyEvent.ACTION_DOWN){
                            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                        }
                        break;
                    case KeyEvent.KEYCODE_BACK:// 返回键
                        if (event.getAction()==KeyEvent.ACTION_UP){
                            mListener.onClosedWindow();
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    public void show(YouTubePlayerView youTubePlayerView, NiceVideoPlayer videoPlayer) {

        // Registers for playback callbacks only if the service binder exists; otherwise the
        // controls never update.
        if (MyApplication.getInstance().getBinder() != null) {
            MyApplication.getInstance().getBinder().setFullScreenListener(this);
        }
        getPlayModel();
        mContext.registerReceiver(mHomeListenerReceiver,mHomeFilter);
        mParentView.setVisibility(VISIBLE);
        // Detaches the player from its current host (for example the floating head) before adding
        // it here.
        ViewGroup parent = (ViewGroup)youTubePlayerView.getParent();
        if(parent != null){
            parent.removeAllViews();
        }
        playerLayout.addView(youTubePlayerView);
        if(videoPlayer != null){
            playerLayout.addView(videoPlayer);
        }
        // The cast holds because playerLayout is a FrameLayout and has just given the player its
        // own layout params.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) youTubePlayerView.getLayoutParams();
        lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
        youTubePlayerView.setLayoutParams(lp);
        mPlayerView.setVisibility(VISIBLE);
        mListener.onShowed();
        isAddView = true;
        Log.e("fullScreenPlayer","show 0");
    }

    public void hide() {
        if (MyApplication.getInstance().getBinder() != null) {
            MyApplication.getInstance().getBinder().setFullScreenListener(null);
        }
        Log.e("fullScreenPlayer","hide 0");
        // Runs even when isAddView is false, so hide without a preceding show throws.
        mContext.unregisterReceiver(mHomeListenerReceiver);
        if(isAddView){
            Log.e("fullScreenPlayer","hide 1");
            mParentView.setVisibility(INVISIBLE);
            playerLayout.removeAllViews();
            mListener.onHided();
            isAddView = false;
        }
    }

    //获取当前的播放模式
    private void getPlayModel(){
        // Values 1, 2 and 3 pick single loop, list loop and random. A missing value (-1) or any
        // other number leaves the current icon.
        int playModel = PreferencesUtils.getInt(getContext(),"playModel",-1);
        if (playModel != -1) {
            switch (playModel){
                case 1://单曲循环
                    imgPlayModel.setImageResource(R.mipmap.icon_single_loop);
                    break;
                case 2://列表循环
                    imgPlayModel.setImageResource(R.mipmap.icon_list_loop);
                    break;
                case 3://随机播放
                    imgPlayModel.setImageResource(R.mipmap.icon_random);
                    break;
            }
        }
    }

    //设置当前播放器的播放模式
    private void setPlayModel(){
        // Cycles 1 to 2 to 3 to 1, saves the new mode, updates the icon and broadcasts the change.
        // With no stored mode nothing is saved and no broadcast is sent.
        int playModel = PreferencesUtils.getInt(getContext(),"playModel",-1);
        if(playModel != -1){
            switch (playModel) {
                case 1:
                    PreferencesUtils.putInt(getContext(),"playModel",2);
                    imgPlayModel.setImageResource(R.mipmap.icon_list_loop);
                    break;
                case 2:
                    PreferencesUtils.putInt(getContext(),"playModel",3);
                    imgPlayModel.setImageResource(R.mipmap.icon_random);
                    break;
                case 3:
                    PreferencesUtils.putInt(getContext(),"playModel",1);
                    imgPlayModel.setImageResource(R.mipmap.icon_single_loop);
                    break;
            }

            Intent intent = new Intent();
            intent.setAction(YYConstants.ACTION_UPDATE_FM_PLAYMODEL);
            getContext().sendBroadcast(intent);
        }

    }


    //这个是为了及时更新顶部和底部布局条的显示情况
    private boolean isTiming = false;
    private Handler handler = new Handler();
    /**
     * The auto-hide resets mBarsVisibility to GONE, so the next tap on the player shows the bars
     * again.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(isTiming){
                mBarsVisibility = View.GONE;
                topLayout.setVisibility(INVISIBLE);
                bottomLayout.setVisibility(INVISIBLE);
                topLayout.setAnimation(AnimUtils.getTopOutAnim(mContext));
                bottomLayout.setAnimation(AnimUtils.getBottomOutAnim(mContext));
                isTiming = false;
            }
        }
    };
    private int mBarsVisibility = View.GONE;
    /**
     * Toggles the top and bottom bars. mBarsVisibility records the last toggled state, starting at GONE.
     * Showing schedules an auto-hide after 3 s, while hiding cancels any pending one.
     */
    private void toggleBarsVisibility() {
        if (mBarsVisibility == View.GONE) {
            topLayout.setVisibility(VISIBLE);
            bottomLayout.setVisibility(VISIBLE);
            topLayout.setAnimation(AnimUtils.getTopInAnim(mContext));
            bottomLayout.setAnimation(AnimUtils.getBottomInAnim(mContext));
            handler.postDelayed(runnable,3000);
            isTiming = true;
        } else {
            topLayout.setVisibility(INVISIBLE);
            bottomLayout.setVisibility(INVISIBLE);
            topLayout.setAnimation(AnimUtils.getTopOutAnim(mContext));
            bottomLayout.setAnimation(AnimUtils.getBottomOutAnim(mContext));
            if(isTiming){
                handler.removeCallbacks(runnable);
                isTiming = false;
            }
        }
        mBarsVisibility = mBarsVisibility == View.GONE ? View.VISIBLE : View.GONE;

    }
    @Override
    public void onVideoState(int state) {
        videoState = state;
        // State 1 shows the pause icon; every other state shows the play icon.
        if(videoState == 1){
            imgPlayPause.setImageResource(R.mipmap.icon_pause);
        }else{
            imgPlayPause.setImageResource(R.mipmap.icon_play);
        }
    }

    @Override
    public void onVideoDuration(float duration) {
        videoDuration = duration;
        // Posted to the view so text and slider change on its UI thread. The slider is enabled
        // once a duration is known.
        textVideoDuration.post(new Runnable() {
            @Override
            public void run() {
                textVideoDuration.setText(CommonUtil.floatToTime(videoDuration));
                if(!slider.isEnabled()){
                    slider.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onVideoCurrentSecond(final float second) {
        // Fraction of the track played, e.g. 30 s of 120 s is 0.25. While videoDuration is still 0
        // the previous position is kept.
        if (videoDuration > 0) position = second / videoDuration;
        slider.post(new Runnable() {
            @Override
            public void run() {
                // Skipped while the user holds the slider, so the thumb follows the finger instead
                // of playback.
                if(!isFromUserTouch){
                    slider.setPosition(position,false);
                }
            }
        });
        textVideoCurrentTime.post(new Runnable() {
            @Override
            public void run() {
                textVideoCurrentTime.setText(CommonUtil.floatToTime(second));
            }
        });
    }

    @Override
    public void onVideoInfo(CurrentPlayListModel model, boolean change) {
        // Only the title is used; the change flag is ignored.
        textTitle.setText(model.getTitle());
    }

    @Override
    public void onClick(View v) {
        // Every click restarts the 3-second auto-hide timer. If isTiming is false, the runnable
        // does nothing when it fires.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable,3000);
        switch (v.getId()) {
            case R.id.img_exit_full:
                mListener.onClosedWindow();
                break;
            case R.id.img_last:
                mListener.onPlayLast();
                break;
            case R.id.img_next:
                mListener.onPlayNext();
                break;
            case R.id.img_play_model:
                setPlayModel();
                mListener.onPlayModel();
                break;
            case R.id.img_play_pause:
                mListener.onPlayOrPause();
                break;
            case R.id.player_layout:
                // A tap on the player area itself toggles the bars.
                toggleBarsVisibility();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                isFromUserTouch = true;

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isFromUserTouch = false;
                break;
        }
        // Returns false so the slider still gets and handles the touch itself.
        return false;
    }

    @Override
    public void onPositionChanged(Slider slider, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
        if(fromUser){
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable,3000);
            if (MyApplication.getInstance().getBinder() != null) {
                // Seek target in whole seconds: duration 240 and newPos 0.5 give 120. The shown
                // time uses the unrounded product.
                int second = (int) (videoDuration * newPos);
                MyApplication.getInstance().getBinder().videoSkipToSecond(second);
                textVideoCurrentTime.setText(CommonUtil.floatToTime(videoDuration * newPos));
                // When videoState is 2, a seek also calls onPlayOrPause.
                if(videoState == 2){
                    mListener.onPlayOrPause();
                }
            }
        }
    }
}
