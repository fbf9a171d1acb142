/*
 * Abstract base activity that builds a shared screen shell and wires lifecycle hooks around it.
 * The shell holds a status-bar spacer, a content slot for the subclass view and an ad container.
 * onCreate applies the theme, inflates activity_base and sets the window flags, then
 * initContentView inserts the view from getContentView or getLayoutId. While the activity is
 * started, EventBus events can hide the banner, request storage permission, set the bottom margin
 * or record the player state. Between resume and pause, a static home-key receiver moves the
 * docked player into a floating window. The banner is created once by initTopBanner; showBanner
 * and hideBanner then animate the container height and attach or detach the AdView when the
 * animation ends.
 */
package com.project.gugu.music.mvvm.ui.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.project.gugu.music.R;
import com.project.gugu.music.app.App;
import com.project.gugu.music.mvvm.player.PlayManager;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.service.eventbus.events.EventBusEvent;
import com.project.gugu.music.service.eventbus.events.MarginBottomUpdateEvent;
import com.project.gugu.music.service.eventbus.events.PlayerStateChangeEvent;
import com.project.gugu.music.ui.receiver.HomeWatcherReceiver;
import com.project.gugu.music.utils.AdHelper;
import com.project.gugu.music.utils.LanguageUtil;
import com.project.gugu.music.utils.ScreenUtil;
import com.project.gugu.music.utils.ThemeHelper;
import com.project.gugu.music.utils.YYConstants;
import com.rey.material.util.ThemeUtil;
import com.yuyakaido.android.rxmedialoader.util.PermissionUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseAdActivity extends AppCompatActivity implements View.OnClickListener, HomeWatcherReceiver.HomeWatcherListener, EasyPermissions.PermissionCallbacks, ServiceConnection {

    /**
     * The hex identity hash is added so that log lines from two instances of the same subclass can
     * be told apart.
     */
    protected String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    public static final boolean DEBUG = App.DEBUG;

    private View backButton;

    private TextView tvTitle;
    private boolean mIsLight;
    private ViewGroup mContentView, mContentLayout;
    private FrameLayout adContainer;
    private AdView mBannerView;
    /**
     * Set from animation start until end or cancel; showBanner and hideBanner return at once while
     * it is true, so a request made during an animation is dropped, not queued.
     */
    private boolean isAdViewAnimating = false;
    /**
     * Holds the argument of the last initTopBanner call; showBanner refuses to expand the
     * container while it is false.
     */
    private boolean isBannerVisible = true;

    /**
     * Cached last player state; a sticky PlayerStateChangeEvent is forwarded only when it differs
     * from this value.
     */
    private int curPlayerState = PlayerConstants.PlayerState.UNSTARTED.ordinal();
    protected View mStatusView, mLayoutView, mView;
    /**
     * Static, so there is one receiver across all instances; registering in onResume and
     * unregistering in onPause keeps the listener pointed at the resumed activity.
     */
    protected static HomeWatcherReceiver mHomeKeyReceiver = null;

    // 注册Home键广播监听
    protected static void registerHomeKeyReceiver(Context context, HomeWatcherReceiver.HomeWatcherListener listener) {
        final IntentFilter homeKeyFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        try {
            // An existing receiver is reused and only its listener is replaced.
            if (mHomeKeyReceiver == null) mHomeKeyReceiver = new HomeWatcherReceiver();
            mHomeKeyReceiver.setHomeWatcherListener(listener);
            // On O and later the receiver is registered with the not-exported flag; any exception
            // during registration is printed and not rethrown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.registerReceiver(mHomeKeyReceiver, homeKeyFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(mHomeKeyReceiver, homeKeyFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 解注册Home键广播监听
    protected static void unregisterHomeKeyReceiver(Context context) {
        try {
            // Clears the listener and the static reference, so the next register call builds a new
            // receiver.
            if (mHomeKeyReceiver != null) {
                context.unregisterReceiver(mHomeKeyReceiver);
                mHomeKeyReceiver.setHomeWatcherListener(null);
                mHomeKeyReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content-transitions feature is requested before anything else, because window
        // features must be requested before content is added.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the inflated layout resolves the chosen
        // theme's attributes.
        ThemeHelper.setTheme(this);
        setContentView(R.layout.activity_base);
        initWindowParameter();
        initContentView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerHomeKeyReceiver(this, this);
        if (mBannerView != null) {
            mBannerView.resume();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On regaining focus, a player left floating (for example after the home key) is docked at
        // the bottom again, and its offset is refreshed from getBottomPosY.
        if (hasFocus) {
            int windowState = PlayManager.getWindowState();
            if (windowState == YYConstants.WINDOW_FLOAT) {
                PlayManager.changeWindowState(YYConstants.WINDOW_BOTTOM);
            }
            PlayManager.updateBottomPosY(getBottomPosY());
        }
    }

    @Override
    public void onPause() {
        if (mBannerView != null) {
            mBannerView.pause();
        }
        // The banner is paused before the home receiver is dropped, mirroring the order used in
        // onResume.
        unregisterHomeKeyReceiver(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (DEBUG) Log.d(TAG, "onDestroy() called");
        if (backButton != null) {
            backButton.setOnClickListener(null);
        }
        // The AdView is detached from its parent, its listener is cleared, and it is destroyed and
        // nulled so that later add and remove calls do nothing.
        if (mBannerView != null) {
            mBannerView.removeAllViews();
            ViewParent parent = mBannerView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mBannerView);
            }
            mBannerView.setAdListener(null);
            mBannerView.destroy();
            mBannerView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        //语言切换
        super.attachBaseContext(LanguageUtil.attachBaseContext(newBase));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int eventKeyCode = event.getKeyCode();
        int action = event.getAction();
        // A back key release finishes the activity, but super.onKeyUp still runs afterwards.
        if (eventKeyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_UP) {
            finish();
        }
        return super.onKeyUp(keyCode, event);
    }

    //*************************************************************************
    // Regular methods
    //*************************************************************************

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            finish();
        }
    }

    @Override
    public void onHomeKeyEventListener(String reason) {
        // The reason string is ignored, so any close-system-dialogs broadcast caught by the
        // receiver switches the player to floating.
        switchToFloatWindow();
    }

    public void switchToFloatWindow() {
        int windowState = PlayManager.getWindowState();
        // Only a bottom-docked player is switched to floating; any other window state is left
        // alone.
        if (windowState == YYConstants.WINDOW_BOTTOM) {
            PlayManager.changeWindowState(YYConstants.WINDOW_FLOAT);
        }
    }

    public void initContentView() {
        mContentView = findViewById(R.id.content_view);
        mStatusView = findViewById(R.id.status_bar);
        mContentLayout = findViewById(R.id.content_layout);
        adContainer = findViewById(R.id.fl_ad_container);
        mView = new View(this);
        // The subclass view is built once; getContentView takes priority over getLayoutId.
        // Inflating with a null root drops the root's layout_ attributes, and a failure is
        // reported to Crashlytics, not thrown.
        if (mLayoutView == null) {
            try {
                mLayoutView = getContentView();
                if (mLayoutView == null) {
                    mLayoutView = LayoutInflater.from(this).inflate(getLayoutId(), null);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        // Index 0 places the subclass view first among content_view's children, so it is drawn
        // beneath the rest.
        mContentView.addView(mLayoutView, 0);

        backButton = findViewById(R.id.img_back);
        tvTitle = findViewById(R.id.tv_title);
        // The back button is optional in the shell; its clicks go to onClick, which finishes the
        // activity.
        if (backButton != null) backButton.setOnClickListener(this);
        setStatusBarColor();
    }

    public void setActivityTitle(@StringRes int titleId) {
        if (tvTitle != null) {
            tvTitle.setText(titleId);
        }
    }

    public void setActivityTitle(String title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    //深色模式下状态栏图标和字体颜色白色
    protected void initWindowParameter() {
        // LAYOUT_FULLSCREEN lets content draw under the status bar, and the mStatusView spacer
        // pushes the real content back below it. The flags are distinct bits, so adding the
        // light-status-bar flag has the same effect as OR.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (!ThemeHelper.Companion.isDarkTheme(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //android api 23及之后 可以设置状态栏字体颜色为黑色或者白色
                uiOptions += View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        //透明状态栏
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    public void hideStatusBar() {
        mStatusView.setVisibility(View.GONE);
    }

    public void showStatusBar() {
        mStatusView.setVisibility(View.VISIBLE);
    }

    public void setLightStatusBar(boolean isLight) {
        mIsLight = isLight;
    }

    public void setStatusBarColor() {
        // The spacer is sized to the system status-bar height and filled with the theme's window
        // background, so it looks like the status bar over the transparent window area.
        int statusHeight = ScreenUtil.getStatusBarHeight(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, statusHeight);
        mStatusView.setBackgroundResource(ThemeUtil.resolveResourceIdFromAttr(this, R.attr.windowBackground));
        mStatusView.setLayoutParams(params);
        mStatusView.setVisibility(View.VISIBLE);
    }

    protected void setStatusBarContentColor() {
        // Repeats the flags from initWindowParameter, but only on M and later, where dark
        // status-bar icons are supported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (!ThemeHelper.Companion.isDarkTheme(this)) {
                //浅色主题下状态栏图标为深色
                uiOptions += View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            this.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }

    protected void setMargins(View v, int l, int t, int r, int b) {
        // Margins are applied only when the view's layout params support them; otherwise the call
        // does nothing.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    public int getBottomPosY() {
        // Bottom offset for the docked player, read on each focus gain; 0 unless a subclass
        // overrides it.
        return 0;
    }

    /**
     * Used only when getContentView returns null.
     */
    protected abstract int getLayoutId();

    protected View getContentView() {
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusEvent event) {
        if (DEBUG) Log.d(TAG, "onEventMainThread" + event.getEventType());
        // Type 1 collapses the banner, type 14 starts the storage permission check, and every
        // other type is ignored.
        switch (event.getEventType()) {
            case 1:
                removeAd();
                break;
            case 14:
                checkStoragePermission();
                break;
        }
    }

    /**
     * Sticky delivery means the last posted event reaches the activity as soon as it registers in
     * onStart, so a newly started screen picks up the current bottom-bar and player state.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventSticky(EventBusEvent event) {
        if (DEBUG) Log.d(TAG, "onEventSticky");
        if (event instanceof MarginBottomUpdateEvent) {
            boolean show = ((MarginBottomUpdateEvent) event).isShowed();
            if (show) {
                // When the bottom layout is shown, the content gets a bottom margin of that
                // layout's height so that it does not sit beneath it.
                int margin = getResources().getDimensionPixelOffset(R.dimen.bottom_layout_height);
                setMargins(mContentView, 0, 0, 0, margin);
            } else {
                setMargins(mContentView, 0, 0, 0, 0);
            }
        } else if (event instanceof PlayerStateChangeEvent) {
            int playerState = ((PlayerStateChangeEvent) event).getPlayerState();
            if (curPlayerState != playerState) {
                onPlayerStateChange(playerState);
            }
        }
    }

    public void onPlayerStateChange(int playerState) {
        // Subclasses that override this should still call it, because it keeps curPlayerState in
        // step for the comparison in onEventSticky.
        curPlayerState = playerState;
        AdHelper.getInstance().setPlayerState(playerState);
    }

    public void postEventBus(int type) {
        // Posts a plain, non-sticky event carrying only the type code.
        EventBus.getDefault().post(new EventBusEvent(type));
    }

    //************************** AdMob **********************************/

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        if (DEBUG) Log.d(TAG, "onServiceConnected:" + componentName);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        if (DEBUG) Log.d(TAG, "onServiceDisconnected:" + componentName);
    }

    public void initTopBanner(boolean showBanner) {
        isBannerVisible = showBanner;
        AppConfig.AdConfigBean.AdBannerBean bannerAd = AppConfig.getBannerAd();
        String unitTypeAdmob = "admob";
        bannerAd.getType();
        String unitDefault = bannerAd.getUnit_default();

        boolean isAdEnable = AdHelper.getInstance().isAdEnable();
        // When the banner is not wanted or ads are disabled, no AdView is created, so
        // addBannerView and removeBannerView stay no-ops; isBannerVisible is still updated.
        if (!showBanner || !isAdEnable) return;

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Width is converted to dp for the adaptive size call; for example, 1080 px at density
        // 2.75 gives 392 dp.
        int adWidth = (int) (widthPixels / density);
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
        int adHeight = adSize.getHeight();
        // The returned height is in dp and is converted back to px; for example, 61 dp × 2.75
        // gives 167 px, and with the 3% margin the container becomes 172 px.
        int adHeightPx = (int) (adHeight * density);

        ViewGroup.LayoutParams containerParams = adContainer.getLayoutParams();
        containerParams.height = (int) (adHeightPx * 1.03); // 预留3%的空白
        adContainer.setLayoutParams(containerParams);

        mBannerView = new AdView(this);
        mBannerView.setAdSize(adSize);
        // The ad unit id comes from the default unit in the banner config.
        mBannerView.setAdUnitId(unitDefault);

        adContainer.addView(mBannerView);
        adContainer.requestLayout();

        // 加载广告
        mBannerView.loadAd(AdHelper.getAdRequest());

        mBannerView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (DEBUG) Log.d(TAG, "top_banner[onAdLoaded]");
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // The response id falls back to an empty string when there is no response info;
                // opened and clicked events are both reported with code 1.
                String responseId = mBannerView.getResponseInfo() != null ? mBannerView.getResponseInfo().getResponseId() : "";
                AdHelper.getInstance().adStatistics(unitTypeAdmob, 1, responseId);
            }

            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
                super.onAdClicked();
                String responseId = mBannerView.getResponseInfo() != null ? mBannerView.getResponseInfo().getResponseId() : "";
                AdHelper.getInstance().adStatistics(unitTypeAdmob, 1, responseId);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                if (DEBUG) Log.e(TAG, "onAdFailedToLoad:" + loadAdError.toString());
            }
        });
    }

    private AdSize getAdSize() {
        // Computes the same anchored adaptive size as initTopBanner and showBanner: the full
        // display width in dp for the current orientation.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    public void addBannerView() {
        // The view is attached and resumed only when it currently has no parent, so repeated calls
        // do not add it twice.
        if (mBannerView != null) {
            ViewParent parent = mBannerView.getParent();
            if (parent == null) {
                adContainer.addView(mBannerView);
                mBannerView.resume();
            }
        }
    }

    public void removeBannerView() {
        if (mBannerView != null) {
            // Detaches the view and pauses it only if it is currently attached.
            ViewParent parent = mBannerView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mBannerView);
                mBannerView.pause();
            }
        }
    }

    public void showBanner() {
        // Expanding requires ads to be enabled, the banner to be allowed by initTopBanner, and
        // AdHelper.shouldShowAd to approve.
        if (!AdHelper.getInstance().isAdEnable() || !isBannerVisible || !AdHelper.shouldShowAd())
            return;
        if (isAdViewAnimating) return;

        try {
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;

            int adWidth = (int) (widthPixels / density);
            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
            int adHeight = adSize.getHeight();
            int adHeightPx = (int) (adHeight * density);
            int containerHeight = (int) (adHeightPx * 1.03); // 预留3%的空白

            // 创建高度变化动画
            ValueAnimator animator = ValueAnimator.ofInt(adContainer.getHeight(), containerHeight);
            ViewGroup.LayoutParams params = adContainer.getLayoutParams();

            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    isAdViewAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    isAdViewAnimating = false;
                    // The AdView is reattached only when the animation ends; a cancelled animation
                    // leaves it detached.
                    addBannerView();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    isAdViewAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animator.addUpdateListener(animation -> {
                // Each frame writes the animated value into the container's own params object and
                // requests a new layout.
                params.height = (Integer) animation.getAnimatedValue();
                adContainer.setLayoutParams(params);
                adContainer.requestLayout();
            });
            animator.start();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void hideBanner() {
        // Collapsing runs whatever the ad settings are; only a running animation blocks it.
        if (isAdViewAnimating) return;

        // 创建高度变化动画
        ValueAnimator animator = ValueAnimator.ofInt(adContainer.getHeight(), 0);
        ViewGroup.LayoutParams params = adContainer.getLayoutParams();

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

                isAdViewAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                isAdViewAnimating = false;
                // Detaching at the end pauses the AdView, but keeps it so that showBanner can add
                // it back.
                removeBannerView();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                isAdViewAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator.addUpdateListener(animation -> {
            params.height = (Integer) animation.getAnimatedValue();
            adContainer.setLayoutParams(params);
            adContainer.requestLayout();
        });
        animator.start();
    }

    public void removeAd() {
        // Only collapses the banner; the AdView is kept, not destroyed.
        hideBanner();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions dispatches the result to onPermissionsGranted or onPermissionsDenied and
        // reruns any method annotated for this request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (DEBUG) Log.w(TAG, "onPermissionsGranted: " + requestCode);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (DEBUG) Log.w(TAG, "onPermissionsDenied: " + requestCode);
        // Every denial, whatever the request code, opens the app settings dialog.
        new AppSettingsDialog.Builder(this).build().show();
    }

    // 获取音频文件的权限
    @AfterPermissionGranted(YYConstants.RC_STORAGE_PERM)
    public boolean checkStoragePermission() {
        // EasyPermissions calls this method again once all permissions for RC_STORAGE_PERM are
        // granted. A false return means a request was started, and the result arrives
        // asynchronously.
        if (PermissionUtil.hasStoragePermission(this)) {
            if (DEBUG) Log.d(TAG, "获取到SD卡读写权限，正常进入");
            return true;
        } else {
            // On TIRAMISU and later, audio and video media permissions are requested; earlier
            // versions request WRITE_EXTERNAL_STORAGE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                //APP没有读写SD卡权限弹出请求对话框
                EasyPermissions.requestPermissions(this, getString(R.string.storage_permission), YYConstants.RC_STORAGE_PERM, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
            } else {
                //APP没有读写SD卡权限弹出请求对话框
                EasyPermissions.requestPermissions(this, getString(R.string.storage_permission), YYConstants.RC_STORAGE_PERM, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            return false;
        }
    }

}
