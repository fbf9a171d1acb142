/*
 * Builds and drives a full-height overlay player window added through WindowManager, holding the
 * video views, transport controls, a seek slider and a reorderable swipe-menu list of the current
 * playlist. Both constructors run init, which inflates the layout, wires listeners, adds an
 * invisible root to the window manager and registers the collect-update receiver. show then moves
 * the player views in and slides the panel up, and hide slides it down and strips them out.
 * Playback state flows in from the service binder through the OnVideoStateListener callbacks,
 * while user actions flow out through OnFullWindowPlayerListener and direct binder calls. The
 * presenter reports favourite status back through onIsExist, and the local playList mirrors the
 * binder's playlist, with drags swapping both in step.
 */
package com.project.gugu.music.ui.customview.window;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.PendingIntent;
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;
import com.project.gugu.music.R;
import com.project.gugu.music.app.MyApplication;
import com.project.gugu.music.service.entity.CurrentPlayListModel;
import com.project.gugu.music.service.firebase.AnalyticsHelper;
import com.project.gugu.music.service.presenter.FullWindowPresenter;
import com.project.gugu.music.service.view.FullWindowView;
import com.project.gugu.music.ui.activity.DownloadActivity;
import com.project.gugu.music.ui.adapter.CurrentPlaylistAdapter;
import com.project.gugu.music.ui.base.BaseAdapter;
import com.project.gugu.music.ui.base.BaseDownloadAdapter;
import com.project.gugu.music.ui.customview.IconButton;
import com.project.gugu.music.ui.decoration.MyItemDecoration;
import com.project.gugu.music.ui.dialog.CollectDialog;
import com.project.gugu.music.ui.dialog.DownloadDialog;
import com.project.gugu.music.ui.interfaces.OnUpdateCollectListener;
import com.project.gugu.music.ui.interfaces.OnVideoStateListener;
import com.project.gugu.music.ui.receiver.UpdateCollectReceiver;
import com.project.gugu.music.ui.service.WindowPlayerService;
import com.project.gugu.music.ui.service.listener.OnFullWindowPlayerListener;
import com.project.gugu.music.utils.CommonUtil;
import com.project.gugu.music.utils.PreferencesUtils;
import com.project.gugu.music.utils.YYConstants;
import com.rey.material.widget.Slider;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemStateChangedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FullWindowPlayerView extends View implements View.OnClickListener,
    OnVideoStateListener,
    Slider.OnPositionChangeListener, View.OnTouchListener,
    BaseAdapter.OnItemClickListener<CurrentPlayListModel>, FullWindowView,
    OnUpdateCollectListener {
  private static final String TAG = "FullWindowPlayerView";
  private Context mContext;
  private WindowManager mWinManager;
  private View statusBar;
  private ViewGroup mParentView;
  private ImageView imgFull, imgHide, imgClose, imgHome, imgLike;
  private ImageView imgPlayModel, imgLast, imgNext, imgPlayPause;
  private ImageView imgLock;
  private FrameLayout fullPlayerLayout;
  private WindowManager.LayoutParams params;
  private ViewGroup mPlayerPopupLayout;
  private TextView textVideoCurrentTime, textVideoDuration;
  private SwipeMenuRecyclerView playlistRecycleView;
  private CurrentPlaylistAdapter playlistAdapter;
  /**
   * Local copy of the binder's playlist that backs playlistAdapter; show refills it, and drags
   * swap it together with the binder list so positions in both stay the same.
   */
  private List<CurrentPlayListModel> playList = new ArrayList<>();
  private Slider slider;
  private LinearLayout coverColorLayout;
  private TextView textTitle;
  private TextView textChannelTitle;
  private IconButton iconButton;
  private DownloadDialog downloadDialog;
  private OnFullWindowPlayerListener mListener;
  /**
   * True once the root is added in init and again on each show; cleared only at the end of the
   * hide animation. Both animation-end handlers act only while it is true, so a show end that
   * fires after a hide has finished does nothing.
   */
  private boolean isAddView = false;
  /**
   * Set while a show or hide transition is running; the back key does nothing while it is true,
   * and the end of either animation clears it.
   */
  private boolean isHiding = false;
  /**
   * True between slider touch-down and touch-up or cancel, so progress updates don't move the
   * thumb the user is dragging.
   */
  private boolean isFromUserTouch = false;

  private boolean isShowFullScreen = false;
  /**
   * Last state from onVideoState; 1 shows the pause icon, any other value the play icon, and -1
   * means no state has arrived yet.
   */
  private int videoState = -1;
  /**
   * Index of the playing item in playList, taken from onVideoInfo and adjusted after drags; -1
   * before any video info.
   */
  private int currentIndex = -1;
  private float videoDuration = 0;
  /**
   * Played fraction from 0 to 1 that is given to the slider.
   */
  private float position = 0;
  /**
   * 1 after setLayoutTypeOne, 2 after setLayoutTypeTwo, -1 before either; the back key uses it to
   * pick the window to return to.
   */
  private int windowType = -1;
  //当前播放视频id
  private String videoId = "";
  private CollectDialog dialog;
  /**
   * Whether the current video is a favourite, as last reported by onIsExist; the like button
   * removes it when true and adds it when false.
   */
  private boolean isExist = false;
  private boolean mIsLocalPlay;
  private RelativeLayout layoutTypeOne, layoutTypeTwo;
  private IntentFilter mHomeFilter =
      new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
  private FullWindowPresenter mPresenter;
  /**
   * Receives action.update_window broadcasts and calls onUpdateCollect; it is registered at the
   * end of init.
   */
  private UpdateCollectReceiver mReceiver;

  /**
   * Turns the home key into a switch to the float window. The system sends
   * ACTION_CLOSE_SYSTEM_DIALOGS with a reason extra, and only the reason homekey acts. It is
   * registered in setLayoutTypeTwo and unregistered in hide.
   */
  private BroadcastReceiver mHomeListenerReceiver = new BroadcastReceiver() {
    final String SYSTEM_DIALOG_REASON_KEY = "reason";
    final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    @Override public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
      if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
        if (reason != null) {
          if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
            mListener.onShowFloatWindow();
          }
        }
      }
    }
  };
  /**
   * Model of the playing video, set in onVideoInfo when the id changes; the like button needs it
   * non-null to add a favourite.
   */
  private CurrentPlayListModel model = null;

  /**
   * Drag handler. Items of different view types can't trade places. Otherwise the same two
   * positions are swapped in playList and in the binder's playlist so both keep one order, and
   * then the adapter animates the move.
   */
  private OnItemMoveListener onItemMoveListener = new OnItemMoveListener() {
    @Override public boolean onItemMove(RecyclerView.ViewHolder srcHolder,
        RecyclerView.ViewHolder targetHolder) {
      if (srcHolder.getItemViewType() != targetHolder.getItemViewType()) {
        return false;
      }
      int fromPosition = srcHolder.getAdapterPosition();
      int toPosition = targetHolder.getAdapterPosition();
      Collections.swap(playList, fromPosition, toPosition);
      Collections.swap(MyApplication.getInstance().getBinder().getPlaylist(), fromPosition,
          toPosition);
      playlistAdapter.notifyItemMoved(fromPosition, toPosition);
      return true;
    }

    @Override public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
    }
  };

  /**
   * Tracks a drag from pick-up to release and moves currentIndex so it still points at the playing
   * item once the list has been reordered.
   */
  private OnItemStateChangedListener mOnItemStateChangedListener =
      new OnItemStateChangedListener() {
        // Positions recorded at drag start and at release; -1 means one was not recorded, and the
        // index update is then skipped.
        int fromPosition = -1;
        int toPosition = -1;

        @Override public void onSelectedChanged(RecyclerView.ViewHolder viewHolder,
            int actionState) {
          // 2: drag started, 0: item released
          if (actionState == 2) {
            fromPosition = viewHolder.getAdapterPosition();
          } else if (actionState != 1 && actionState == 0) {
            toPosition = viewHolder.getAdapterPosition();
            Log.d(TAG, "onSelectedChanged: fromPosition = " + fromPosition
                + " -- toPosition = " + toPosition);
            if (fromPosition == -1 || toPosition == -1) {
              return;
            }
            // keep the playing item's index in step with the moved item
            if (fromPosition == currentIndex) {
              currentIndex = toPosition;
            } else if (fromPosition < currentIndex) {
              if (toPosition >= currentIndex) {
                currentIndex = currentIndex - 1;
              }
            } else if (fromPosition > currentIndex && toPosition <= currentIndex) {
              currentIndex = currentIndex + 1;
            }
            // The binder keeps its own index, so it is set to match the reordered list.
            MyApplication.getInstance().getBinder().setCurrentIndex(currentIndex);
          }
        }
      };

  /**
   * Registers with the application's binder before init only if a binder exists; without one,
   * registration is skipped.
   */
  public FullWindowPlayerView(Context context, WindowManager winManager) {
    super(context);
    if (MyApplication.getInstance().getBinder() != null) {
      MyApplication.getInstance().getBinder().setFullListener(this);
    }
    mContext = context;
    mWinManager = winManager;
    mPresenter = new FullWindowPresenter(context);
    mPresenter.attachView(this);
    init();
  }

  /**
   * Like the other constructor it creates the presenter, and it registers with the given binder
   * after init().
   */
  public FullWindowPlayerView(Context context, WindowManager winManager,
      WindowPlayerService.MyBinder binder) {
    super(context);
    mContext = context;
    mWinManager = winManager;
    mPresenter = new FullWindowPresenter(context);
    mPresenter.attachView(this);
    init();
    binder.setFullListener(this);
  }

  /**
   * Builds the whole window once: inflates the layout under a FrameLayout root, binds the views
   * and listeners, then adds the root to the window manager sized to the screen height. The root
   * stays invisible and the panel gone until show is called.
   */
  private void init() {
    mParentView = new FrameLayout(mContext);
    mParentView.setVisibility(View.INVISIBLE);
    LayoutInflater inflater =
        (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mPlayerPopupLayout =
        (LinearLayout) inflater.inflate(R.layout.layout_full_window, null);
    mPlayerPopupLayout.setVisibility(View.GONE);
    fullPlayerLayout = (FrameLayout) mPlayerPopupLayout.findViewById(R.id.full_video_layout);
    imgHide = (ImageView) mPlayerPopupLayout.findViewById(R.id.img_hide);
    imgClose = (ImageView) mPlayerPopupLayout.findViewById(R.id.img_close);
    imgHome = (ImageView) mPlayerPopupLayout.findViewById(R.id.img_home);
    imgFull = (ImageView) mPlayerPopupLayout.findViewById(R.id.img_full_screen);
    imgPlayModel = (ImageView) mPlayerPopupLayout.findViewById(R.id.img_play_model);
    imgLast = (ImageView) mPlayerPopupLayout.findViewById(R.id.img_last);
    imgNext = (ImageView) mPlayerPopupLayout.findViewById(R.id.img_next);
    imgPlayPause = (ImageView) mPlayerPopupLayout.findViewById(R.id.img_play_pause);
    imgLock = (ImageView) mPlayerPopupLayout.findViewById(R.id.img_lock);
    imgLike = (ImageView) mPlayerPopupLayout.findViewById(R.id.img_like);
    layoutTypeOne =
        (RelativeLayout) mPlayerPopupLayout.findViewById(R.id.layout_type1);
    layoutTypeTwo =
        (RelativeLayout) mPlayerPopupLayout.findViewById(R.id.layout_type2);
    slider = (Slider) mPlayerPopupLayout.findViewById(R.id.slider);
    textVideoDuration = (TextView) mPlayerPopupLayout.findViewById(R.id.video_duration);
    textVideoCurrentTime = (TextView) mPlayerPopupLayout.findViewById(R.id.video_current_time);
    playlistRecycleView = (SwipeMenuRecyclerView) mPlayerPopupLayout.findViewById(R.id.playlist_recycler_view);
    statusBar = mPlayerPopupLayout.findViewById(R.id.status_bar);
    coverColorLayout = (LinearLayout) mPlayerPopupLayout.findViewById(R.id.cover_color_layout);
    textTitle = (TextView) mPlayerPopupLayout.findViewById(R.id.text_title);
    textChannelTitle = (TextView) mPlayerPopupLayout.findViewById(R.id.text_channel_title);
    iconButton = (IconButton) mPlayerPopupLayout.findViewById(R.id.btn_data);
    playlistRecycleView.setLayoutManager(new LinearLayoutManager(mContext));
    playlistRecycleView.addItemDecoration(new MyItemDecoration());
    playlistAdapter = new CurrentPlaylistAdapter(mContext, playList, playlistRecycleView);
    // Right-side swipe menu for a playlist row: button 0 opens the collect dialog for the swiped
    // item, and button 1 downloads it.
    playlistAdapter.setMenuItemClickListener(new BaseDownloadAdapter.OnMenuItemClickListener() {
      @Override
      public void onMenuItemClick(SwipeMenuBridge menuBridge) {
        if (menuBridge.getDirection() == SwipeMenuRecyclerView.RIGHT_DIRECTION) {
          switch (menuBridge.getPosition()) {
            case 0:
              // dialog is created near the end of init, before any menu can be swiped open.
              dialog.show();
              dialog.setCurrentPlayListModel(playList.get(menuBridge.getAdapterPosition()));
              break;
            case 1:
              int pos = menuBridge.getAdapterPosition();
              CurrentPlayListModel model = playList.get(pos);
              // View type 0 opens a download dialog for the item; other view types open the
              // download screen and switch this window to the bottom window.
              if (playlistAdapter.getItemViewType(pos) == 0) {
                DownloadDialog.fromPlaylist(getContext(), model, true, () -> {
                }).show();
              } else {
                Intent intent = new Intent(getContext(), DownloadActivity.class);
                // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pendingIntent =
                    PendingIntent.getActivity(getContext(), 0, intent, 0);
                try {
                  pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                  e.printStackTrace();
                }
                mListener.onShowBottomWindow();
              }
                break;
            }
        }
      }
    });
    playlistRecycleView.setAdapter(playlistAdapter);
    playlistAdapter.setOnItemClickListener(this);
    playlistAdapter.registerReceiver();
    imgHide.setOnClickListener(this);
    imgClose.setOnClickListener(this);
    imgHome.setOnClickListener(this);
    imgFull.setOnClickListener(this);
    imgPlayModel.setOnClickListener(this);
    imgLast.setOnClickListener(this);
    imgNext.setOnClickListener(this);
    imgPlayPause.setOnClickListener(this);
    imgLock.setOnClickListener(this);
    imgLike.setOnClickListener(this);
    iconButton.setOnClickListener(this);
    slider.setOnPositionChangeListener(this);
    // onTouch only tracks isFromUserTouch and returns false, so the slider still gets the touch
    // and handles the drag.
    slider.setOnTouchListener(this);
    Display defaultDisplay = mWinManager.getDefaultDisplay();
    Point outPoint = new Point();
    defaultDisplay.getSize(outPoint);
    int screenWidth = outPoint.x;
    int screenHeight = outPoint.y;
    // Runs once after the first layout, when statusBar has a height, then removes itself. The top
    // margin becomes getStatusBarHeight minus the view's own height minus 20 px; for example, a 50
    // px status bar and a 10 px view give 20.
    statusBar.getViewTreeObserver()
        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override public void onGlobalLayout() {
            statusBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(statusBar.getLayoutParams());
            layoutParams.setMargins(0, getStatusBarHeight() - statusBar.getHeight() - 20, 0, 0);
            statusBar.setLayoutParams(layoutParams);
          }
        });
    // TYPE_PHONE here is replaced just below by the type the SDK level allows: application overlay
    // from O, phone from M, and toast before M.
    params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.TYPE_PHONE,
        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, PixelFormat.TRANSLUCENT);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      params.type = WindowManager.LayoutParams.TYPE_PHONE;
    } else {
      params.type = WindowManager.LayoutParams.TYPE_TOAST;
    }
    params.gravity = Gravity.BOTTOM;
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    // Height is the full display height from getSize, with bottom gravity, so the window covers
    // the screen.
    params.height = screenHeight;
    // The root is added right away but stays invisible until show, so the overlay window exists
    // for the view's whole life.
    mWinManager.addView(mParentView, params);
    mParentView.addView(mPlayerPopupLayout);
    isAddView = true;
    // Focusable in touch mode so the root can receive key events for the listener below.
    mParentView.setFocusableInTouchMode(true);

    // Consumes every key by returning true. The volume keys adjust the music stream on press and
    // show the system volume UI.
    mParentView.setOnKeyListener(new OnKeyListener() {
      @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
        AudioManager audioManager =
            (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        switch (event.getKeyCode()) {
          case KeyEvent.KEYCODE_BACK:
            // Back acts only on release. isHiding blocks repeat presses until the show or hide
            // animation has ended. windowType 1 goes to the bottom window; any other value goes
            // to the float window.
            if (event.getAction() == KeyEvent.ACTION_UP) {
              if (!isHiding) {
                if (windowType == 1) {
                  isHiding = true;
                  mListener.onShowBottomWindow();
                } else {
                  isHiding = true;
                  mListener.onShowFloatWindow();
                }
              }
            }
            break;
          case KeyEvent.KEYCODE_VOLUME_UP:
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
              audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                  AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            }
            break;
          case KeyEvent.KEYCODE_VOLUME_DOWN:
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
              audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                  AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            }
            break;
        }

        return true;
      }
    });
    dialog = new CollectDialog(getContext(), true);
    IntentFilter filter = new IntentFilter();
    filter.addAction("action.update_window");
    mReceiver = new UpdateCollectReceiver(this);
    getContext().registerReceiver(mReceiver, filter);
  }

  /**
   * Sets the play-mode icon from the stored playModel: 1 is single loop, 2 list loop and 3 random;
   * -1 or any other value leaves the icon as it is.
   */
  private void getPlayModel() {
    int playModel = PreferencesUtils.getInt(getContext(), "playModel", -1);
    if (playModel != -1) {
      switch (playModel) {
        case 1:
          imgPlayModel.setImageResource(R.mipmap.icon_single_loop);
          break;
        case 2:
          imgPlayModel.setImageResource(R.mipmap.icon_list_loop);
          break;
        case 3:
          imgPlayModel.setImageResource(R.mipmap.icon_random);
          break;
      }
    }
  }

  /**
   * Advances the stored playModel in the cycle 1, 2, 3, 1, updates the icon and broadcasts
   * ACTION_UPDATE_FM_PLAYMODEL. With no stored value, nothing changes and no broadcast is sent.
   */
  private void setPlayModel() {
    int playModel = PreferencesUtils.getInt(getContext(), "playModel", -1);
    if (playModel != -1) {
      switch (playModel) {
        case 1:
          PreferencesUtils.putInt(getContext(), "playModel",
              2);
          imgPlayModel.setImageResource(R.mipmap.icon_list_loop);
          break;
        case 2:
          PreferencesUtils.putInt(getContext(), "playModel",
              3);
          imgPlayModel.setImageResource(R.mipmap.icon_random);
          break;
        case 3:
          PreferencesUtils.putInt(getContext(), "playModel",
              1);
          imgPlayModel.setImageResource(R.mipmap.icon_single_loop);
          break;
      }
      Intent intent = new Intent();
      intent.setAction(YYConstants.ACTION_UPDATE_FM_PLAYMODEL);
      getContext().sendBroadcast(intent);
    }
  }

  /**
   * Needs to be set before show, hide or any control is used, since those paths call mListener
   * directly.
   */
  public void setOnWindowPlayerListener(OnFullWindowPlayerListener listener) {
    mListener = listener;
  }

  public void setLayoutTypeOne() {
    layoutTypeOne.setVisibility(View.VISIBLE);
    layoutTypeTwo.setVisibility(View.GONE);
    windowType = 1;
  }

  /**
   * Also registers the home-key receiver, so in this layout home switches to the float window; a
   * failed registration is ignored.
   */
  public void setLayoutTypeTwo() {
    layoutTypeOne.setVisibility(View.GONE);
    layoutTypeTwo.setVisibility(View.VISIBLE);
    windowType = 2;
    if (mHomeListenerReceiver != null) {
      try {
        getContext().registerReceiver(mHomeListenerReceiver, mHomeFilter);
      } catch (Exception e) {
      }
    }
  }

  /**
   * Refreshes the play-mode icon, the data button and the playlist from the binder, and lets the
   * binder send current-second updates. It then moves the video into fullPlayerLayout and slides
   * the panel up; back stays blocked through isHiding until the animation ends.
   */
  public void show(YouTubePlayerView video, NiceVideoPlayer player) {
    getPlayModel();
    setSaveDataBtn();
    playList.clear();
    if (MyApplication.getInstance().getBinder() != null) {
      MyApplication.getInstance().getBinder().setCanUpdateWindowCurrentSecond(true);
      playList.addAll(MyApplication.getInstance().getBinder().getPlaylist());
    }
    playlistAdapter.notifyDataSetChanged();
    isHiding = true;
    mParentView.setVisibility(View.VISIBLE);
    // A view can have only one parent, so the video is detached first; removeAllViews also clears
    // any other children of that parent.
    ViewGroup videoParent = (ViewGroup) video.getParent();
    if (videoParent != null) {
      videoParent.removeAllViews();
    }
    fullPlayerLayout.addView(video);
    if (player != null) {
      fullPlayerLayout.addView(player);
    }
    if (playList.size() > 0) {
      // Items whose currentIndex isn't -1 are marked as playing. The title comes from that item,
      // and the cover loaded is the item at the position stored in it, whose dark muted colour
      // tints the header.
      for (int i = 0; i < playList.size(); i++) {
        if (playList.get(i).getCurrentIndex() != -1) {
          textTitle.setText(playList.get(i).getTitle());
          textChannelTitle.setText(playList.get(i).getChannelTitle());
          Glide.with(getContext())
              .load(playList.get(playList.get(i).getCurrentIndex()).getUrl())
              .asBitmap()
              .centerCrop()
              .into(new SimpleTarget<Bitmap>() {
                @Override public void onResourceReady(Bitmap resource,
                    GlideAnimation<? super Bitmap> glideAnimation) {
                  setBackgroundColor(resource);
                }
              });
        }
      }
    }

    Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.appear_up);
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationRepeat(Animation animation) {
      }

      // Makes clickable again the buttons that onClick disabled and clears isHiding, but only if a
      // hide hasn't ended the session in the meantime.
      @Override public void onAnimationEnd(Animation animation) {
        if (isAddView) {
          mListener.onShowed();
          imgHide.setClickable(true);
          imgClose.setClickable(true);
          imgHome.setClickable(true);
          isHiding = false;
        }
      }

      @Override public void onAnimationStart(Animation animation) {
      }
    });
    if (!isAddView) {
      isAddView = true;
    }
    // The cast holds because adding the video to the FrameLayout fullPlayerLayout gives it
    // FrameLayout params.
    FrameLayout.LayoutParams layoutParams =
        (FrameLayout.LayoutParams) video.getLayoutParams();
    layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
    layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
    video.setLayoutParams(layoutParams);
    mPlayerPopupLayout.setVisibility(View.VISIBLE);
    // setAnimation starts the animation when the newly visible panel is next drawn.
    mPlayerPopupLayout.setAnimation(animation);
  }

  /**
   * Stops current-second updates to this window and slides the panel down. When the animation
   * ends, it hides the root, removes the player views, closes any open swipe menu and tells the
   * listener. Unregistering the home receiver throws when it was never registered, and that
   * exception is ignored.
   */
  public void hide(YouTubePlayerView video) {
    if (MyApplication.getInstance().getBinder() != null) {
      MyApplication.getInstance().getBinder().setCanUpdateWindowCurrentSecond(false);
    }
    Animation animation =
        AnimationUtils.loadAnimation(mContext, R.anim.disppear_down);
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationRepeat(Animation animation) {
      }

      @Override public void onAnimationEnd(Animation animation) {
        if (isAddView) {
          mParentView.setVisibility(View.INVISIBLE);
          fullPlayerLayout.removeAllViews();
          playlistRecycleView.smoothCloseMenu();
          mListener.onHided();
          isAddView = false;
          isHiding = false;
        }
      }

      @Override public void onAnimationStart(Animation animation) {
      }
    });
    mPlayerPopupLayout.setVisibility(View.INVISIBLE);
    mPlayerPopupLayout.startAnimation(animation);
    try {
      getContext().unregisterReceiver(mHomeListenerReceiver);
    } catch (Exception e) {
    }
  }

  /**
   * Generates the palette asynchronously and animates coverColorLayout's background over 800 ms,
   * from its current colour to the dark muted swatch, blending with ArgbEvaluator. With no swatch,
   * the colour stays; reading the current colour needs the background to be a ColorDrawable.
   */
  private void setBackgroundColor(Bitmap bitmap) {
    Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
      @Override public void onGenerated(@NonNull Palette palette) {
        Palette.Swatch swatch = palette.getDarkMutedSwatch();
        if (swatch == null) {
          return;
        }
        int color = ((ColorDrawable) coverColorLayout.getBackground()).getColor();
        ValueAnimator colorAnim = ObjectAnimator.ofInt(coverColorLayout,
            "backgroundColor", color, swatch.getRgb());
        colorAnim.setDuration(800);
        colorAnim.setEvaluator(new ArgbEvaluator());
        colorAnim.start();
      }
    });
  }

  /**
   * Estimates the status bar as 25 dp rounded up to whole pixels: density 2.75 gives 68.75, so 69.
   */
  private int getStatusBarHeight() {
    return (int) Math.ceil(25 * mContext.getResources().getDisplayMetrics().density);
  }

  /**
   * Hide, close and home each make their own button unclickable so repeated taps send one request;
   * the end of the show animation makes them clickable again.
   */
  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.img_hide:
        mListener.onShowBottomWindow();
        imgHide.setClickable(false);
        break;
      case R.id.img_close:
        mListener.onShowFloatWindow();
        imgClose.setClickable(false);
        break;
      case R.id.img_home:
        mListener.onBackHome();
        imgHome.setClickable(false);
        break;
      case R.id.img_full_screen:
        mListener.onShowFullScreen();
        break;
      case R.id.img_play_model:
        setPlayModel();
        mListener.onPlayModel();
        break;
      case R.id.img_last:
        mListener.onPlayLast();
        break;
      case R.id.img_next:
        mListener.onPlayNext();
        break;
      case R.id.img_play_pause:
        mListener.onPlayOrPause();
        break;
      case R.id.img_lock:
        mListener.onShowLockWindow();
        AnalyticsHelper.eventClickLockScreen(getContext());
        break;
      case R.id.img_like:
        // Does nothing until onVideoInfo has set a video id and model.
        if (videoId.equals("") || model == null) {
          return;
        }
        if (isExist) {
          mPresenter.removeSongFromFavorite(videoId);
        } else {
          mPresenter.addSongToFavorite(model);
        }
        break;
      // Toggles the save_data preference, refreshes the button, and asks the binder to change
      // quality for the current video at currentSecond so playback resumes from there.
      case R.id.btn_data:
        if (PreferencesUtils.getBoolean(getContext(), "save_data",
            false)) {
          PreferencesUtils.putBoolean(getContext(), "save_data",
              false);
        } else {
          PreferencesUtils.putBoolean(getContext(), "save_data",
              true);
        }
        setSaveDataBtn();
        if (MyApplication.getInstance().getBinder() != null) {
          MyApplication.getInstance()
              .getBinder()
              .changeQuality(videoId, currentSecond);
        }
        break;
    }
  }

  private void setSaveDataBtn() {
    if (PreferencesUtils.getBoolean(getContext(), "save_data", false)) {
      iconButton.setSelected(true);
      iconButton.setColor(getResources().getColor(R.color.white));
    } else {
      iconButton.setSelected(false);
      iconButton.setColor(getResources().getColor(R.color.white));
    }
  }

  @Override public void onVideoState(int state) {
    videoState = state;
    if (videoState == 1) {
      imgPlayPause.setImageResource(R.mipmap.icon_pause);
    } else {
      imgPlayPause.setImageResource(R.mipmap.icon_play);
    }
  }

  /**
   * Stores the duration used for seeking and for the played fraction. The text update and slider
   * enabling are posted to the view's thread, and the slider is enabled once a duration has
   * arrived.
   */
  @Override public void onVideoDuration(float duration) {
    videoDuration = duration;
    textVideoDuration.post(new Runnable() {
      @Override public void run() {
        textVideoDuration.setText(CommonUtil.floatToTime(videoDuration));
        if (!slider.isEnabled()) {
          slider.setEnabled(true);
        }
      }
    });
  }

  /**
   * Last reported playback second, passed on when the data button reloads the video.
   */
  private float currentSecond = 0;

  /**
   * position is the played fraction: 30 s of 120 s gives 0.25. Before a duration arrives,
   * videoDuration is 0 and the previous position is kept.
   */
  @Override public void onVideoCurrentSecond(final float second) {
    currentSecond = second;
    if (videoDuration > 0) position = second / videoDuration;
    // Both updates are posted to the views' thread; the thumb isn't moved while the user holds it.
    slider.post(new Runnable() {
      @Override public void run() {
        if (!isFromUserTouch) {
          slider.setPosition(position, false);
        }
      }
    });
    textVideoCurrentTime.post(new Runnable() {
      @Override public void run() {
        textVideoCurrentTime.setText(CommonUtil.floatToTime(second));
      }
    });
  }

  /**
   * currentIndex is taken from every call, but the header, cover colour, list highlight and
   * favourite lookup are refreshed only when the video id changes, so repeated info for one video
   * doesn't reload them.
   */
  @Override public void onVideoInfo(CurrentPlayListModel model, boolean isLocal) {
    if (model == null) return;
    currentIndex = model.getCurrentIndex();
    if (!videoId.equals(model.getVideoId())) {
      videoId = model.getVideoId();
      this.model = model;
      playlistRecycleView.smoothCloseMenu();
      playlistAdapter.setCurrentPosition(currentIndex);
      playlistAdapter.notifyDataSetChanged();
      textTitle.setText(model.getTitle());
      textChannelTitle.setText(model.getChannelTitle());
      Glide.with(getContext()).load(model.getUrl()).asBitmap().centerCrop().into(new SimpleTarget<Bitmap>() {
        @Override public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
          setBackgroundColor(resource);
        }
      });
      // The presenter answers through onIsExist.
      mPresenter.getSongExist(model.getVideoId());
    }
  }

  /**
   * Only user drags seek. The target second is the fraction times the duration, truncated, so 0.4
   * of 200 s skips to 80. When videoState is 2, it also calls onPlayOrPause after the seek.
   * Without a binder, the drag does nothing.
   */
  @Override public void onPositionChanged(Slider slider, boolean fromUser, float oldPos, float newPos,
      int oldValue, int newValue) {
    if (fromUser) {
      if (MyApplication.getInstance().getBinder() != null) {
        int second = (int) (videoDuration * newPos);
        MyApplication.getInstance().getBinder().videoSkipToSecond(second);
        textVideoCurrentTime.setText(CommonUtil.floatToTime(newPos * videoDuration));
        if (videoState == 2) {
          mListener.onPlayOrPause();
        }
      }
    }
  }

  @Override public boolean onTouch(View view, MotionEvent motionEvent) {
    switch (motionEvent.getAction()) {
      case MotionEvent.ACTION_DOWN:
        isFromUserTouch = true;
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        isFromUserTouch = false;
        break;
      case MotionEvent.ACTION_MOVE:
        break;
      default:
        break;
    }
    return false;
  }

  /**
   * Tapping the playing item does nothing. Otherwise only the tapped item keeps its own position
   * as its currentIndex and every other item gets -1, the same mark show reads; then the binder
   * loads that position. The field currentIndex itself changes later through onVideoInfo.
   */
  @Override public void onItemClick(ViewGroup adapter, View view, CurrentPlayListModel item, int position) {
    if (currentIndex == position) {
      return;
    }
    for (int i = 0; i < playList.size(); i++) {
      if (i != position) {
        playList.get(i).setCurrentIndex(-1);
      } else {
        playList.get(i).setCurrentIndex(position);
      }
    }
    playlistAdapter.notifyDataSetChanged();
    MyApplication.getInstance().getBinder().loadPlaylistVideo(position, mIsLocalPlay);
  }

  @Override public boolean onItemLongClick(ViewGroup adapter, View view, CurrentPlayListModel item, int position) {
    return false;
  }

  /**
   * Stores the result for the like button and posts the icon change to imgLike's thread, since
   * onUpdateCollect runs the lookup on a worker thread.
   */
  @Override public void onIsExist(boolean isExist) {
    this.isExist = isExist;
    if (isExist) {
      imgLike.post(new Runnable() {
        @Override public void run() {
          imgLike.setImageResource(R.mipmap.icon_like_choose);
          imgLike.setColorFilter(getResources().getColor(R.color.color_like));
        }
      });
    } else {
      imgLike.post(new Runnable() {
        @Override public void run() {
          imgLike.setImageResource(R.mipmap.icon_like_default);
          imgLike.setColorFilter(getResources().getColor(R.color.white));
        }
      });
    }
  }

  /**
   * Called through mReceiver on action.update_window. It rechecks the current video's favourite
   * state on a new thread and is skipped before any video id is known.
   */
  @Override public void onUpdateCollect() {
    if (!videoId.equals("")) {
      new Thread() {
        @Override public void run() {
          super.run();
          mPresenter.getSongExist(videoId);
        }
      }.start();
    }
  }

  /**
   * Local playback hides the data and like buttons; the flag is also passed to loadPlaylistVideo
   * when a list item is tapped.
   */
  public void setIsLocalPlay(boolean local) {
    mIsLocalPlay = local;
    if (mIsLocalPlay) {
      iconButton.setVisibility(View.GONE);
      imgLike.setVisibility(View.GONE);
    } else {
      iconButton.setVisibility(View.VISIBLE);
      imgLike.setVisibility(View.VISIBLE);
    }
  }
}
