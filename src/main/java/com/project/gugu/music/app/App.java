/*
 * Bootstraps the app process and holds state shared across screens. onCreate publishes the static
 * instance, starts MMKV, Firebase, ads and preferences, then initApp hands most library setup to
 * the background and main-thread executors. Foreground and background callbacks move the player
 * between bottom, floating and full-screen windows and refresh the remote config after an hour
 * away, while a screen listener pauses playback when the screen turns off and resumes it on
 * unlock. A sleep timer broadcasts the time left each second and stops the player service when it
 * ends. The current user is loaded lazily from preferences.
 */
package com.project.gugu.music.app;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.arialyy.aria.core.Aria;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.data.source.local.MyMusicLocalDataSource;
import com.project.gugu.music.mvvm.player.PlayManager;
import com.project.gugu.music.mvvm.utils.Injection;
import com.project.gugu.music.service.RetrofitService;
import com.project.gugu.music.service.download.DownloadHelper;
import com.project.gugu.music.service.download.DownloaderImpl;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.service.entity.UserInfoModel;
import com.project.gugu.music.ui.activity.SettingActivity;
import com.project.gugu.music.ui.receiver.TimerBroadcastReceiver;
import com.project.gugu.music.utils.AdHelper;
import com.project.gugu.music.utils.DownTimer;
import com.project.gugu.music.utils.LanguageUtil;
import com.project.gugu.music.utils.PrefsUtils;
import com.project.gugu.music.utils.YYConstants;
import com.tencent.mmkv.MMKV;
import com.yuyakaido.android.rxmedialoader.util.PermissionUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;

import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.downloader.Downloader;

/**
 * Also acts as the service locator: the static getters below all resolve through the single
 * instance stored in app.
 */
public class App extends Application implements ComponentCallbacks2 {
    private static final String TAG = "MyApplication";
    public static final boolean DEBUG = false;
    /**
     * Set in onCreate; every static accessor dereferences it, so calling them before onCreate runs
     * throws a NullPointerException.
     */
    private static App app;
    /**
     * Assigned only inside the DEBUG branch of onCreate; otherwise it stays null.
     */
    private static String testDeviceId;
    public String currentLanguage = "";
    private PlayManager.ServiceToken mToken;
    public long becameForegroundTime;
    /**
     * Wall-clock millisecond deadline, set one hour after the app last went to the background;
     * onBecameForeground compares against it to decide whether to refresh the config.
     */
    private long sessionExpiryTime;
    /**
     * Marks a pause made by the screen-off handler, so unlocking resumes only playback that this
     * class paused itself.
     */
    private boolean pauseBecauseScreenOff = false;
    private boolean isSettingLanguage = false;
    public boolean isBackground = false;
    public boolean isScreenOff = false;
    private boolean isSleepTimerEnabled = false;
    private ScreenListener mScreenListener;
    private AppExecutors mAppExecutors;
    private UserInfoModel curUserInfo;
    /**
     * While true, both foreground callbacks return at once, leaving window state, timestamps and
     * isBackground untouched.
     */
    private boolean isLocked = false;

    static {
        // Runs once when the class loads, before any instance or activity exists, so vector
        // drawables can be used from resources everywhere.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public static App getApp() {
        return app;
    }

    public boolean isSleepTimerEnabled() {
        return isSleepTimerEnabled;
    }


    public boolean isSettingLanguage() {
        return isSettingLanguage;
    }

    public void setSettingLanguage(boolean settingLanguage) {
        isSettingLanguage = settingLanguage;
    }

    public boolean isBackground() {
        return isBackground;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped before super so the application's resources resolve in the
        // language LanguageUtil selects.
        super.attachBaseContext(LanguageUtil.attachBaseContext(base));
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The returned context is discarded here; the call reapplies the language, and
        // currentLanguage is then refreshed to match.
        LanguageUtil.attachBaseContext(this);
        this.currentLanguage = LanguageUtil.getLanguageQuery(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that code started later in onCreate can already use the static
        // getters.
        app = this;
        long startTime = System.currentTimeMillis();
        String rootPath = MMKV.initialize(this);
        System.out.println("mmkv root: " + rootPath);

        mAppExecutors = new AppExecutors();
        FirebaseApp.initializeApp(this);
        MobileAds.initialize(this);
        if (DEBUG) {
            String androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            // MD5 returns lowercase hex, so this yields the uppercase form of the hashed
            // ANDROID_ID, registered as the only ad test device.
            testDeviceId = MD5(androidId).toUpperCase();

            List<String> testDeviceIds = Collections.singletonList(testDeviceId);
            RequestConfiguration configuration =
                    new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            MobileAds.setRequestConfiguration(configuration);
            long endTime = System.currentTimeMillis();
            Log.e(TAG, "onCreate() End:" + endTime+", spent:"+(endTime-startTime));
        }

        // Runs inline before initApp, whose tasks and later calls such as getCurrentUser read
        // stored preferences.
        PrefsUtils.initPrefs(this);
        initApp();
        // Binding goes through bindService, whose token check keeps a repeated call from binding
        // twice.
        bindService();
    }

    private void initApp() {
        // Most setup is handed to executors instead of running inline; only AdHelper.init and
        // initForegroundCallbacks run directly on this thread.
        mAppExecutors.mainThread().execute(() -> SettingActivity.initSettings(getApplicationContext()));
        AdHelper.init(this);
        mAppExecutors.diskIO().execute(() -> AppConfig.getInstance().init());
        mAppExecutors.networkIO().execute(() -> NewPipe.init(getDownloader()));
        initForegroundCallbacks();
        // The RxJava error handler is installed from this background task, so errors raised before
        // the task runs are not routed through it.
        mAppExecutors.networkIO().execute(() -> {
            initScreenListener();
            configureRxJavaErrorHandler();
            Aria.init(this.getApplicationContext());
            DownloadHelper.init(this.getApplicationContext());
            if (DEBUG) {
                Log.e(TAG, "networkIO 1:" + System.currentTimeMillis());
            }
        });
    }

    /**
     * Example: an UndeliverableException wrapping a SocketException is unwrapped, is not composite
     * or IllegalStateException, matches checkThrowable and is only logged; an unwrapped
     * NullPointerException goes on to the thread's uncaught handler.
     */
    private void configureRxJavaErrorHandler() {
        //捕获RxJava io操作线程中的异常,打印UnDeliverableException异常
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override public void accept(Throwable throwable) throws Exception {
                Log.e(TAG, "RxJavaPlugins.ErrorHandler called with -> : "
                        + "throwable = [" + throwable.getClass().getName() + "]");
                if (throwable instanceof UndeliverableException) {
                    // Only one level of wrapping is removed; the rest of the cause chain is
                    // searched later by hasAssignableCauseThrowable.
                    throwable = throwable.getCause();
                }

                if (throwable instanceof CompositeException) {
                    for (Throwable exceptionInner : ((CompositeException) throwable).getExceptions()) {
                        // One matching inner exception is enough to drop the whole composite; if
                        // none match, the composite falls through to the checks below.
                        if (checkThrowable(exceptionInner)) return;
                    }
                }
                // Checked before checkThrowable, so an IllegalStateException is forwarded even
                // when its cause is an IOException.
                if (throwable instanceof IllegalStateException) {
                    Thread.currentThread().getUncaughtExceptionHandler()
                            .uncaughtException(Thread.currentThread(), throwable);
                    return;
                }

                if (checkThrowable(throwable)) return;

                Thread.currentThread().getUncaughtExceptionHandler()
                        .uncaughtException(Thread.currentThread(), throwable);
            }

            // IOException already matches its subclasses SocketException and
            // InterruptedIOException; InterruptedException is the only listed type outside the IO
            // hierarchy.
            private boolean checkThrowable(Throwable e) {
                return hasAssignableCauseThrowable(
                        e,
                        IOException.class,
                        SocketException.class,
                        InterruptedException.class,
                        InterruptedIOException.class
                );
            }
        });
    }

    // Checks the throwable and its cause chain against the given classes
    public static boolean hasAssignableCauseThrowable(Throwable throwable,
                                                      Class<?>... causesToExamine) {
        // Matching uses isAssignableFrom, so subclasses count: a RuntimeException whose cause is a
        // SocketTimeoutException returns true for IOException.class at the second step. With no
        // classes given, the result is false.
        Class<?> throwableClass = throwable.getClass();
        for (Class<?> classToExamine : causesToExamine) {
            if (classToExamine.isAssignableFrom(throwableClass)) {
                return true;
            }
        }

        Throwable oldThrowable = throwable;
        // The walk ends at a null cause or when a throwable reports itself as its own cause, which
        // would otherwise loop forever.
        while ((throwable = throwable.getCause()) != null && oldThrowable != throwable) {
            oldThrowable = throwable;
            Class<?> causeClass = throwable.getClass();
            for (Class<?> classToExamine : causesToExamine) {
                if (classToExamine.isAssignableFrom(causeClass)) {
                    return true;
                }
            }
        }

        return false;
    }

    private void showDialog() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // Defaults to true, and is cleared only when the positive button is pressed; the dialog is
        // not cancelable, so that button is the only way to dismiss it.
        boolean isFirstUse = sharedPreferences.getBoolean("isFirstUseApp", true);
        if (isFirstUse) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this.getApplicationContext());
            dialog.setMessage(getResources().getString(R.string.first_use_dialog))
                    .setPositiveButton(getResources().getString(R.string.create_confirm), (di, i) -> {
                        sharedPreferences.edit().putBoolean("isFirstUseApp", false).apply();
                        di.dismiss();
                    })
                    .setCancelable(false);
            final AlertDialog alertDialog = dialog.create();
            // The dialog is built on the application context, which has no activity window, so it
            // is given a system overlay window type; TYPE_APPLICATION_OVERLAY is used from API 26
            // and TYPE_SYSTEM_ALERT before that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            alertDialog.show();
        }
    }

    private void initScreenListener() {
        mScreenListener = new ScreenListener(this);
        mScreenListener.begin(new ScreenStateListener() {
            @Override
            public void onScreenOn() {
                Log.i(TAG, "屏幕打开");
            }

            @Override
            public void onScreenOff() {
                Log.i(TAG, "屏幕关闭");
                isScreenOff = true;
                // getPlayerState returns an int, hence the ordinal comparison; playback is paused
                // only while playing and only when the config's isBb_enable flag is off.
                if (PlayManager.getPlayerState() == PlayerConstants.PlayerState.PLAYING.ordinal()&&!AppConfig.getInstance().isBb_enable()) {
                    showDialog();
                    pauseBecauseScreenOff = true;
                    PlayManager.playPause();
                }
            }

            @Override
            public void onUserPresent() {
                Log.i(TAG, "屏幕解锁");
                isScreenOff = false;
                // Resumes only if the player is still paused and this listener caused the pause,
                // so a stop or resume made in between is left alone.
                if (PlayManager.getPlayerState() == PlayerConstants.PlayerState.PAUSED.ordinal() && pauseBecauseScreenOff) {
                    pauseBecauseScreenOff = false;
                    PlayManager.playPause();
                }
            }
        });
    }

    private void initForegroundCallbacks() {
        ForegroundCallbacks.get(this).addListener(new ForegroundCallbacks.Listener() {
            @Override
            public void onBecameForeground() {
                if(isLocked) return;
                becameForegroundTime = System.currentTimeMillis();

                // Example: leaving at time t sets the deadline to t + 3,600,000 ms; returning 30
                // minutes later skips the refresh, returning after 65 minutes fetches the config
                // again if storage permission is held. The first launch never refreshes, because
                // isBackground starts false.
                if (isBackground &&
                        becameForegroundTime > sessionExpiryTime &&
                        PermissionUtil.hasStoragePermission(getApplicationContext())) {
                    // A local container per refresh, disposed from both the success and the error
                    // path, so each subscription ends after its single result.
                    CompositeDisposable compositeDisposable = new CompositeDisposable();
                    compositeDisposable.add(App.getRepository().getConfig(getApplicationContext())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    config -> {
                                        if (DEBUG) Log.e(TAG, "刷新配置成功");
                                        compositeDisposable.dispose();
                                    },
                                    throwable -> {
                                        if (DEBUG) Log.e(TAG, "刷新配置失败:" + throwable.getMessage());
                                        compositeDisposable.dispose();
                                    }
                            ));
                }

                // Cleared only after the refresh check above, which needs the value from before
                // this call.
                isBackground = false;
                int windowState = PlayManager.getWindowState();
                if(DEBUG)Log.e("fullScreenPlayer", "onBecameForeground:" + becameForegroundTime);
                // Full screen is kept as it is; otherwise the player window is hidden while an ad
                // has been shown, or docked at the bottom.
                if (windowState != YYConstants.WINDOW_FULL_SCREEN) {
                    if (AdHelper.getInstance().onAdShowed) {
                        PlayManager.changeWindowState(YYConstants.WINDOW_NONE);
                    } else
                        PlayManager.changeWindowState(YYConstants.WINDOW_BOTTOM);
                }
            }

            @Override
            public void onBecameBackground() {
                if(isLocked) return;
                // 1000 * 60 * 60 is 3,600,000 ms, one hour from the moment the app leaves the
                // foreground.
                sessionExpiryTime = System.currentTimeMillis() + 1000 * 60 * 60;
                isBackground = true;

                if(DEBUG)Log.e("fullScreenPlayer", "onBecameBackground:" + System.currentTimeMillis());
                // Playback moves to the floating window unless it is already full screen or
                // floating.
                if (PlayManager.getWindowState() != YYConstants.WINDOW_FULL_SCREEN &&
                        PlayManager.getWindowState() != YYConstants.WINDOW_FLOAT) {
                    PlayManager.changeWindowState(YYConstants.WINDOW_FLOAT);
                }
            }
        });
    }

    private DownTimer timer;

    /**
     * One Intent is reused for every broadcast, so extras accumulate: each tick overwrites
     * "remain", and the final broadcast carries the last remain value together with the finished
     * state.
     */
    public void startTimer(long time) {
        isSleepTimerEnabled = true;
        Intent intent = new Intent(YYConstants.ACTION_TIMER);
        // A timer still running is replaced, so only the newest one can stop playback.
        if (timer != null) timer.cancel();
        timer = new DownTimer();
        timer.setTotalTime(time);
        timer.setIntervalTime(1000);
        timer.setTimerListener(new DownTimer.TimeListener() {
            @Override
            public void onFinish() {
                isSleepTimerEnabled = false;
                // On expiry the player service is stopped and the field cleared before receivers
                // learn the timer finished.
                PlayManager.stopService();
                timer = null;
                intent.putExtra("state", TimerBroadcastReceiver.TIMER_FINISHED);
                sendBroadcast(intent);
            }

            @Override
            public void onInterval(long remainTime) {
                intent.putExtra("remain", remainTime);
                sendBroadcast(intent);
            }
        });
        timer.start();
    }

    /**
     * Requires an earlier startTimer call, since timer is dereferenced without a null check; the
     * reference is kept after cancel.
     */
    public void stopTimer() {
        isSleepTimerEnabled = false;
        timer.cancel();
    }

    public void bindService() {
        // mToken doubles as the bound flag, so repeated calls bind at most once until
        // unbindService clears it.
        if (mToken == null)
            mToken = PlayManager.bindToService(this, null);
    }

    public void unbindService() {

        if (mToken != null) {
            PlayManager.unbindFromService(mToken);
            // Cleared after unbinding so a later bindService call binds again.
            mToken = null;
        }
    }

    public String getCurrentUserId() {
        UserInfoModel userInfoModel = getCurrentUser();
        // Without a logged-in user, the anonymous id constant is returned instead of null.
        return userInfoModel == null ? YYConstants.USER_ID_ANONYMOUS : userInfoModel.getId();
    }

    public UserInfoModel getCurrentUser() {
        // Loaded once from the stored JSON and cached; when nothing is stored the field stays
        // null, and preferences are read again on each call.
        if (curUserInfo == null) {
            String json = PrefsUtils.getString(YYConstants.KEY_USER_INFO, null);
            if (json != null)
                curUserInfo = UserInfoModel.fromJson(json);
        }
        return curUserInfo;
    }

    /**
     * Only the in-memory cache is replaced here; getCurrentUser returns this value without reading
     * preferences while it is non-null.
     */
    public void setCurUserInfo(UserInfoModel curUserInfo) {
        this.curUserInfo = curUserInfo;
    }

    protected Downloader getDownloader() {
        // Supplies the downloader that initApp hands to NewPipe.init on the network executor.
        return DownloaderImpl.init(null);
    }

    public static FirebaseAnalytics getAnalytics() {
        return FirebaseAnalytics.getInstance(app.getApplicationContext());
    }

    public static RetrofitService getApiService() {
        return Injection.provideRetrofitService(app.getApplicationContext());
    }

    public static MyMusicRepository getRepository() {
        // Like the other static accessors, this resolves through app, so it depends on onCreate
        // having run.
        return Injection.provideMyMusicRepository(getAppContext());
    }

    public static MyMusicLocalDataSource getLocalDataSource() {
        return Injection.provideLocalDataSource(App.getAppContext());
    }

    public static Context getAppContext() {
        return app.getApplicationContext();
    }

    public static String getTestDeviceId() {
        return testDeviceId;
    }

    public String MD5(String s) {
        try {
            byte[] bytes = s.getBytes();
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bytes);
            bytes = messageDigest.digest();
            StringBuffer buffer = new StringBuffer();
            // two lowercase hex digits per byte
            for (int b : bytes) {
                // OR-ing in 0x100 forces three hex digits so leading zeros survive: byte -1
                // becomes 0x1FF, "1ff", kept as "ff"; byte 5 becomes 0x105, "105", kept as "05".
                buffer.append(Integer.toHexString(b & 0xFF | 0x100).substring(1, 3));
            }
            return buffer.toString();
        } catch (NoSuchAlgorithmException e) {
            // Null signals the digest algorithm is unavailable, so callers that use the result
            // directly need a value to be returned.
            return null;
        }
    }

}
