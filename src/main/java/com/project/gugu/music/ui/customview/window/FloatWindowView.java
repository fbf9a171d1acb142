/*
 * Builds three overlay windows through the supplied WindowManager: a draggable player head that
 * hosts the YouTube player (and optionally a second video player) inside viewToHide, a full-width
 * background at the bottom, and a close target. The constructor runs initParams before init,
 * because init sets gravity on param_close_back and param_close and adds each window with its
 * params. show and hide move the player views into and out of the head and then notify mListener,
 * so the listener must be set before either is called. onTouch drags the head, keeps it on screen
 * and snaps it onto the close target. On release it either reports a tap or removes all three
 * windows and asks the listener to stop the service.
 */
package com.project.gugu.music.ui.customview.window;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;
import com.project.gugu.music.R;
import com.project.gugu.music.ui.service.listener.OnFloatWindowListener;
import com.project.gugu.music.utils.YYConstants;
import com.xiao.nicevideoplayer.NiceVideoPlayer;

public class FloatWindowView extends View implements View.OnTouchListener{

    private Context mContext;
    private WindowManager mWinManager;

    private WindowManager.LayoutParams params;
    /**
     * Child layout params for the players placed in viewToHide: they fill the frame. The window
     * flags set in initParams travel with them but only matter for a real window.
     */
    private WindowManager.LayoutParams parWebView;
    /**
     * Window params of the player head. x and y are rewritten on every drag move and pushed by
     * updateViewPosition.
     */
    private WindowManager.LayoutParams param_player;

    private LinearLayout playerView;
    private FrameLayout viewToHide;



    private WindowManager.LayoutParams param_close_back;
    private WindowManager.LayoutParams param_close;

    private LinearLayout serviceClose, serviceCloseBackground;
    private ImageView closeImage;
    private ImageView closeImageBorder;
    private RelativeLayout closeImageLayout;

    /**
     * Both stay 0 until the first layout pass of playerView has run, so the drag clamps and the
     * center math treat the head as zero-sized before that.
     */
    private int playerWidth, playerHeight; // Width and Height for player head
    private int closeImageLayoutSize;// Width for Close Image Layout

    /**
     * Raw touch coordinates with the fixed status bar height subtracted from y. The Down pair is
     * set on ACTION_DOWN, the other pair on every DOWN and MOVE, and ACTION_UP compares them to
     * detect a tap.
     */
    private float xInScreen, yInScreen,
            xDownInScreen, yDownInScreen;
    /**
     * Close-target bounds recomputed on each move by updateIsInsideClose; there is no maximum Y.
     */
    private int closeMinY, closeMinX, closeMaxX;
    private int playerHeadCenterX, playerHeadCenterY;
    private int scrnWidth, scrnHeight;

    /**
     * Head window position captured at ACTION_DOWN; each move adds the finger's raw offset to it.
     */
    private int initialX, initialY;
    private OnFloatWindowListener mListener;
    /**
     * Result of the last move's hit test, read again on ACTION_UP to decide whether to close.
     */
    private boolean isInsideClose = false;
    private int closeImgSize;
    private ViewGroup mParentView;

    public FloatWindowView(Context context,WindowManager windowManager){
        super(context);
        this.mContext = context;
        this.mWinManager = windowManager;
        initParams();
        init();
    }

    public void setOnFloatWindowListener(OnFloatWindowListener listener){
        this.mListener = listener;
    }
    private void init() {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mParentView = new FrameLayout(getContext());
        mParentView.setVisibility(INVISIBLE);
        playerView = (LinearLayout) inflater.inflate(R.layout.player_webview, null, false);
        viewToHide = (FrameLayout) playerView.findViewById(R.id.view_to_hide);


        // One-shot listener: it removes itself on the first global layout, so the first measured
        // size of the head is kept for the whole lifetime.
        playerView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        playerView.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        playerWidth = playerView.getMeasuredWidth();
                        playerHeight = playerView.getMeasuredHeight();
                        Log.d("Player W and H ", playerWidth + " " + playerHeight);
                    }
                });

        // The background and close windows are created GONE and only toggled visible while a drag
        // is in progress.
        serviceCloseBackground = (LinearLayout) inflater.inflate(R.layout.service_close_background, null, false);
        param_close_back.gravity = Gravity.BOTTOM | Gravity.CENTER;
        serviceCloseBackground.setVisibility(View.GONE);

        // Inflate Close Image View Layout and put to window
        // as well as make it invisible
        serviceClose = (LinearLayout) inflater.inflate(R.layout.service_close, null, false);
        param_close.gravity = Gravity.BOTTOM | Gravity.CENTER;
        serviceClose.setVisibility(View.GONE);

        // Get layout size of Close Image Layout
        closeImageLayout = (RelativeLayout) serviceClose.findViewById(R.id.close_image_layout);
        // Same one-shot pattern. Only the measured height is kept, and it is also used as the
        // target's width in updateIsInsideClose.
        closeImageLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        closeImageLayout.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        closeImageLayoutSize = closeImageLayout.getMeasuredHeight();
                        Log.d("Close Image Size ", String.valueOf(closeImageLayoutSize));

                    }
                });
        closeImage = (ImageView) serviceClose.findViewById(R.id.close_image);

        closeImageBorder = (ImageView) serviceClose.findViewById(R.id.img_border);

        // The head consumes its own touches here, and onTouch drives dragging, tapping and
        // closing.
        playerView.setOnTouchListener(this);

        // All three windows are added at construction. After this only visibility and the head's
        // layout params change until a close removes them.
        mWinManager.addView(playerView, param_player);
        mWinManager.addView(serviceCloseBackground, param_close_back);
        mWinManager.addView(serviceClose, param_close);
    }




    private void initParams() {
        int windowType;
        // Apps on Android O and later must use TYPE_APPLICATION_OVERLAY for overlays; older
        // releases get TYPE_PHONE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        // Screen size is read once here and used as the fixed bounds when clamping the head during
        // drags.
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        scrnWidth = size.x;
        scrnHeight = size.y;

        parWebView = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        parWebView.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;


        // The head wraps its content and is not focusable, so key events keep going to whatever is
        // underneath.
        param_player = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                windowType,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );

        /**setting the layout parameters*/
        param_player.gravity = Gravity.TOP | Gravity.LEFT; // Initially view will be added to top-left corner

        // The head starts at the top-left corner; with TOP|LEFT gravity, x and y are offsets from
        // that corner.
        param_player.x = 0;
        param_player.y = 0;

        /**here is the params for showing the close window*/
        param_close_back = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                windowType,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );

        // Unlike the background, the close window does not set FLAG_NOT_TOUCHABLE.
        param_close = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                windowType,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );

    }

    public void show(YouTubePlayerView youTubePlayerView, NiceVideoPlayer videoPlayer) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Preference defaults to true, so the head is shown unless the setting has been explicitly
        // stored as false.
        if (!sp.getBoolean(YYConstants.ENABLED_FLOAT_WINDOW_KEY,true)) {
            playerView.setVisibility(INVISIBLE);
        }else{
            playerView.setVisibility(VISIBLE);
        }


        // A view can have only one parent, so the player is detached first. removeAllViews also
        // drops any siblings in that old parent.
        ViewGroup parent = (ViewGroup) youTubePlayerView.getParent();

        if(parent!=null){
            parent.removeAllViews();
        }

        viewToHide.addView(youTubePlayerView,parWebView);
        if(videoPlayer != null){
            viewToHide.addView(videoPlayer,parWebView);
        }
        // Throws NullPointerException if setOnFloatWindowListener was never called.
        mListener.onShowed();
    }

    public void hide(YouTubePlayerView youTubePlayerView) {
        playerView.setVisibility(INVISIBLE);
        // Detaches both players so a later show here or in another window can re-parent them
        // without a parent conflict.
        viewToHide.removeAllViews();
        mListener.onHided();
    }


    /**
     * Computes the head center from its top-left corner and the close bounds from the target's
     * on-screen location. Example: x=100 and playerWidth=200 give center 200; location[0]=480
     * gives closeMinX=470, and closeImageLayoutSize=120 gives closeMaxX=600.
     */
    private void updateIsInsideClose(int x, int y, int[] location) {
        playerHeadCenterX = x + playerWidth / 2;
        playerHeadCenterY = y + playerHeight / 2;

        closeMinX = location[0] - 10;
        closeMinY = location[1] - getStatusBarHeight() - 10;
        closeMaxX = closeMinX + closeImageLayoutSize + 10;

        if (isInsideClose()) {
            isInsideClose = true;

        } else {
            isInsideClose = false;

        }

    }

    /**
     * Check if the center of the player view is in Close View or not
     *
     * @return <code>true</code> : Player is in Close View<br>
     * <code>false</code> : Player is Out of Close View
     */
    public boolean isInsideClose() {
        // Only a lower Y bound is checked, so any center at or below closeMinY within the X range
        // counts as inside.
        if ((playerHeadCenterX >= closeMinX) && (playerHeadCenterX <= closeMaxX)
                && (playerHeadCenterY >= closeMinY)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Get height of status bar
     *
     * @return height of status bar
     */
    private int getStatusBarHeight() {

        // Return status bar height
        return (int) Math.ceil(25 * mContext.getResources().getDisplayMetrics().density);

    }

    /**
     * Update View Position
     */
    private void updateViewPosition() {
        mWinManager.updateViewLayout(playerView, param_player);
    }


    @Override
    public boolean onTouch(View view, final MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // save the initial position.
                initialX = param_player.x;
                initialY = param_player.y;

                // save the initial touch pont.
                xDownInScreen = event.getRawX();
                // The status bar height is subtracted here and on every move, so the down and
                // current points share one coordinate space.
                yDownInScreen = event.getRawY() - getStatusBarHeight();

                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - getStatusBarHeight();

                // Get Close Image Size
                // The size at touch-down is kept as the base size. The enlarge and restore checks
                // below compare against it, so the layout width must be a fixed pixel size.
                closeImgSize = closeImage.getLayoutParams().width;

                break;
            case MotionEvent.ACTION_MOVE:

                // New head x is the position at touch-down plus the finger's raw horizontal
                // offset.
                int x = initialX
                        + (int) (event.getRawX() - xDownInScreen);
                int y = initialY + (int) (event.getRawY() - yDownInScreen) - getStatusBarHeight();

                // Update xInScreen and yInScreen in MOVE
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - getStatusBarHeight();


                // Any movement away from the exact down point reveals the close target.
                if ((xDownInScreen != xInScreen || yDownInScreen != yInScreen)) {
                    serviceCloseBackground.setVisibility(View.VISIBLE);
                    serviceClose.setVisibility(View.VISIBLE);
                }

                // Keeps the head fully on screen horizontally: with scrnWidth 1080 and playerWidth
                // 400, x=900 becomes 680.
                if (x < 0) {
                    param_player.x = 0;
                } else if (x + playerWidth > scrnWidth) {
                    param_player.x = scrnWidth - playerWidth;
                } else {
                    param_player.x = x;
                }

                // The bottom limit also reserves the status bar height, so the head cannot go past
                // scrnHeight minus that amount.
                if (y < 0) {
                    param_player.y = 0;
                } else if (y + playerHeight + getStatusBarHeight() > scrnHeight) {
                    param_player.y = scrnHeight - playerHeight - getStatusBarHeight();
                } else {
                    param_player.y = y;
                }

                // The target's location is read on every move because it is only laid out once it
                // has become visible.
                final int[] location = new int[2];
                closeImageLayout.getLocationOnScreen(location);


                updateIsInsideClose(param_player.x, param_player.y, location);


                // Snaps the head so its center sits at the horizontal screen center and the
                // vertical center of the close layout. This overrides the clamped position above.
                if (isInsideClose) {

                    param_player.x = (scrnWidth / 2)
                            - (playerWidth / 2);
                    param_player.y = (location[1] + (closeImageLayoutSize / 2))
                            - (playerHeight / 2)
                            - getStatusBarHeight();


                    // Enlarges only from the base size, so repeated moves inside do not grow it
                    // again: 100 px becomes 130 px. The branch below restores it once the head
                    // leaves.
                    if (closeImage.getLayoutParams().width == closeImgSize) {
                        closeImage.getLayoutParams().width = (int) (1.3 * closeImgSize);
                        closeImage.getLayoutParams().height = (int) (1.3 * closeImgSize);
                        closeImage.requestLayout();
                    }

                } else if (closeImage.getLayoutParams().width > closeImgSize) {
                    closeImage.getLayoutParams().width = closeImgSize;
                    closeImage.getLayoutParams().height = closeImgSize;
                    closeImage.requestLayout();
                }
                // Runs after the snap, so the window always receives the final position for this
                // move.
                updateViewPosition();

                break;
            case MotionEvent.ACTION_UP:
                serviceCloseBackground.setVisibility(View.GONE);
                serviceClose.setVisibility(View.GONE);
                // A release within 5 px of the down point on both axes counts as a tap and opens
                // the full window.
                if(xDownInScreen <= xInScreen + 5 && xDownInScreen >= xInScreen - 5
                        && yDownInScreen <= yInScreen + 5 && yDownInScreen >= yInScreen - 5){
                    mListener.onShowFullWindow();
                }
                if (isInsideClose) {
                    // The head and both close windows leave the screen with the service.
                    mWinManager.removeView(playerView);
                    mWinManager.removeView(serviceCloseBackground);
                    mWinManager.removeView(serviceClose);
                    mListener.onStopService();
                }
                break;

        }

        // Returning true keeps the whole gesture, so the head gets MOVE and UP after DOWN.
        return true;

    }

}
