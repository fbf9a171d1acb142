/*
 * Shows a small two-option card as a full-screen overlay, placed at a screen point supplied by the
 * caller. show(x, y) adds the window, stores the point and re-arms a one-shot global layout
 * listener, and onGlobalLayout then places the card using its measured size. A tap on the inflated
 * layout, the back key or the home key calls hide(), which animates the card out and only
 * afterwards removes the window and unregisters the home receiver. Because the window takes key
 * focus, volume keys are forwarded to the music stream. Item clicks go to an
 * OnPopupItemClickListener, and the CollectView callbacks do nothing.
 */
package com.project.gugu.music.ui.customview.window;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.project.gugu.music.R;
import com.project.gugu.music.service.database.collect.model.CollectListItemEntity;
import com.project.gugu.music.service.database.collect.model.CreatedCollectlistEntity;
import com.project.gugu.music.service.view.CollectView;
import com.project.gugu.music.ui.interfaces.OnPopupItemClickListener;

import java.util.List;

public class CollectWindowView extends View implements ViewTreeObserver.OnGlobalLayoutListener, CollectView {

    private Context mContext;
    private WindowManager mWinManager;
    private ViewGroup mParentView;
    private ViewGroup mCollectListLayout;
    private WindowManager.LayoutParams params;
    /**
     * Rebuilt on each placement from the card's current params, so the card keeps its own width
     * and height.
     */
    private ViewGroup.MarginLayoutParams margin;
    /**
     * optionX and optionY hold the point requested by show(); optionWidth and optionHeight are the
     * card's size as measured by the last global layout.
     */
    private int optionHeight = 0, optionWidth = 0, optionX = 0, optionY = 0;
    private CardView cardView;
    private TextView textFirst, textSecond;


    public CollectWindowView(Context context, WindowManager winManager) {
        super(context);
        this.mContext = context;
        this.mWinManager = winManager;
        init();
    }

    private void init() {

        mParentView = new FrameLayout(mContext);
        mParentView.setVisibility(View.VISIBLE);

        // Inflated with a null root, so the layout gets its params from mParentView when it is
        // added.
        mCollectListLayout = (LinearLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_collect_window, null);
        cardView = (CardView) mCollectListLayout.findViewById(R.id.card_view);
        textFirst = mCollectListLayout.findViewById(R.id.text_first);
        textSecond = mCollectListLayout.findViewById(R.id.text_second);

        mParentView.addView(mCollectListLayout);
        mCollectListLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        // Each registration is consumed by one layout pass, because onGlobalLayout removes the
        // listener before reading sizes.
        cardView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        Display display = mWinManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // The window covers the whole screen so taps anywhere reach the layout's dismiss handler;
        // the type given here is replaced just below.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);

        // From O the overlay type is TYPE_APPLICATION_OVERLAY, on M through N it is
        // TYPE_SYSTEM_ALERT, and before M it is TYPE_TOAST.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        }

        // The window params omit FLAG_NOT_FOCUSABLE, so the root can take focus in touch mode and
        // receive key events.
        mParentView.setFocusableInTouchMode(true);
        mParentView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                // Each key sends a down and an up event; only ACTION_DOWN acts, so one press
                // changes the volume by one step.
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        if (event.getAction() == KeyEvent.ACTION_DOWN)
                            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                        break;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        if (event.getAction() == KeyEvent.ACTION_DOWN)
                            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                        break;
                    case KeyEvent.KEYCODE_BACK:
                        if (event.getAction() == KeyEvent.ACTION_DOWN)
                            hide();
                        break;
                }
                // Returning true consumes every key, including ones not listed, so none reach the
                // app behind the overlay.
                return true;
            }
        });
    }

    public void setText(String textFirst, String textSecond) {
        this.textFirst.setText(textFirst);
        this.textSecond.setText(textSecond);
    }

    /**
     * The item clicks only forward to the listener and do not close the popup.
     */
    public void setItemOnClickListener(OnPopupItemClickListener listener) {

        textFirst.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFirstItemClick();
            }
        });

        textSecond.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSecondItemClick();
            }
        });

    }

    /**
     * The left margin puts the card's right edge at x and its top at y; with x = 600 and a 300 px
     * wide card the left margin is 300.
     */
    private void setAppearLocation(int x, int y) {
        margin = new ViewGroup.MarginLayoutParams(cardView.getLayoutParams());
        margin.setMargins(x - optionWidth, y, 0, 0);
        cardView.setLayoutParams(new RelativeLayout.LayoutParams(margin));
    }

    public ViewGroup getView() {
        return mParentView;
    }

    /**
     * A failure to add the window is reported to Crashlytics, and the animation and receiver
     * registration still run.
     */
    public void show(int x, int y) {
        this.optionX = x;
        this.optionY = y;
        try {
            mWinManager.addView(mParentView, params);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        // Re-armed so the next layout pass measures the card and moves it to the new point.
        cardView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.push_scale_right_in);
        animation.setDuration(200);
        cardView.setVisibility(VISIBLE);
        cardView.startAnimation(animation);
        if (mHomeListenerReceiver != null) {
            // Registration errors are swallowed.
            try {
                getContext().registerReceiver(mHomeListenerReceiver, mHomeFilter);
            } catch (Exception e) {//do nothing
            }
        }
    }

    /**
     * Field initializers run before the constructor body, so the filter and receiver exist even
     * though they are declared after show().
     */
    private IntentFilter mHomeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private BroadcastReceiver mHomeListenerReceiver = new BroadcastReceiver() {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            // The system sends ACTION_CLOSE_SYSTEM_DIALOGS with the reason "homekey" when home is
            // pressed; other reasons and a missing reason are ignored.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS) && reason != null) {
                if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                    hide();
                }
            }
        }
    };

    /**
     * The card is hidden at once and animated out, but the window is removed only when the
     * animation ends, so the exit animation stays visible.
     */
    public void hide() {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.push_scale_right_out);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mWinManager.removeView(mParentView);
                if (mHomeListenerReceiver != null) {
                    try {
                        getContext().unregisterReceiver(mHomeListenerReceiver);
                    } catch (Exception e) {//do nothing
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        cardView.setVisibility(INVISIBLE);
        cardView.startAnimation(animation);
    }

    @Override
    public void onGlobalLayout() {
        // The listener is removed first, because changing the card's params below triggers another
        // layout that would otherwise call this again.
        cardView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        optionHeight = cardView.getHeight();
        optionWidth = cardView.getWidth();
        setAppearLocation(optionX, optionY);
    }

    /**
     * The CollectView callbacks below have empty bodies, so any data or status delivered through
     * them has no effect on the popup.
     */
    @Override
    public void getCreateollectAndLocalList(List<CreatedCollectlistEntity> createdCollectlistList, List<CreatedCollectlistEntity> localCollectList) {

    }

    @Override
    public void Error(String text) {

    }

    @Override
    public void getCollectItemList(List<CollectListItemEntity> collectListItemList) {

    }

    @Override
    public void getHistory(CreatedCollectlistEntity createdCollectlistEntity) {

    }

    @Override
    public void success() {

    }
}
