/*
 * Manages AdMob ads for the whole process: interstitials, rewarded ads, native ads mixed into
 * lists, and click reporting. getInstance returns the single instance, and init must supply a
 * context before native ads can load, because the loader uses the stored application context.
 * Interstitial and rewarded ads are each cached in one field and loaded on request. The cached
 * reference is cleared when the ad shows, is dismissed or fails to show, and a new ad loads after
 * dismissal, while the show callbacks hide the player window and put it back. A reward either
 * pauses all ads for six hours, which isAdEnable enforces, or lowers the daily download count,
 * which initAndLoadRewardAd resets when the day changes.
 */
package com.project.gugu.music.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.project.gugu.music.R;
import com.project.gugu.music.app.App;
import com.project.gugu.music.mvvm.player.PlayManager;
import com.project.gugu.music.service.RetrofitService;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.service.entity.YYNativeAd;
import com.project.gugu.music.service.entity.base.BaseModel;
import com.project.gugu.music.service.eventbus.events.EventBusEvent;
import com.project.gugu.music.service.firebase.AnalyticsHelper;
import com.project.gugu.music.ui.interfaces.OnAdListener;
import com.project.gugu.music.ui.interfaces.OnShowAdCompleteListener;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class AdHelper {

    private static final String TAG = AdHelper.class.getSimpleName();

    public static final boolean DEBUG = App.DEBUG;
    /**
     * The first native ad goes at index 2 and each later one 8 indices further on (2, 10, 18, …),
     * counted in the list as it grows with the ads already inserted.
     */
    public static final int AD_START_POS = 2;
    public static final int AD_SPACING = 8;
    /**
     * PrefsUtils keys for the day of the year last seen and the number of downloads counted on
     * that day.
     */
    public static final String KEY_LAST_DAY_OF_YEAR = "ad_last_day_of_year";
    public static final String KEY_DOWNLOADED_COUNT = "ad_downloaded_count";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile AdHelper INSTANCE = null;
    public static final Object LOCK = new Object();
    public Context mContext;

    /**
     * Epoch milliseconds of the last interstitial or rewarded show; showInterstitialAd compares it
     * against the configured impression interval.
     */
    private long showAdTime = 0;

    //interstitial ad
    private boolean isFirstTime = true;
    private boolean isBackground = false;
    private boolean isInitialized = false;
    /**
     * Set while an interstitial load is in flight so that a repeated call does not start a second
     * load; both load callbacks clear it.
     */
    private boolean interstitialAdIsLoading = false;
    private InterstitialAd mAdMobInterstitial;  // 谷歌Admob广告实例
    private OnShowAdCompleteListener mInterstitialComplete; // told once the shown interstitial is done with

    //reward ad
    private boolean isRewarded = false;
    /**
     * Records where the last rewarded ad was requested. onRewarded treats 0 as the ad-free reward
     * and any other value as download credit.
     */
    private int showRewardAdFromWhere = 0;
    private boolean rewardAdIsLoading = false;
    private RewardedAd mRewardedAd;

    // custom ad
    private OnAdListener mListener;
    /**
     * Native ads gathered by loadAdMobNativeAds. The Maybe results hand this same list to callers,
     * and clearNativeAd destroys each ad and empties it.
     */
    protected List<YYNativeAd> mNativeAds = new ArrayList<>();
    private AdLoader adLoader;
    private int loadAdIndex = AD_START_POS, nextIndex = AD_START_POS;
    private int playerState;

    /**
     * True while an interstitial or rewarded ad covers the screen.
     */
    public boolean onAdShowed = false;

    private AdHelper() {
    }

    /**
     * 获取单例对象
     */
    public static AdHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (LOCK) {
                if (INSTANCE == null) {
                    INSTANCE = new AdHelper();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Keeps the application context rather than the caller's context, so the singleton does not
     * hold on to an activity; native ad loading reads this field.
     */
    public static AdHelper init(Context context) {
        AdHelper helper = AdHelper.getInstance();
        helper.mContext = context.getApplicationContext();
        return helper;
    }

    public String interstitialAdId() {
        return AppConfig.getInterstitialAd().getUnit_default();
    }

    public void initInterstitialAd(Context context) {
        initAdMobInterstitial(context, interstitialAdId());
    }

    /**
     * 初始化插页式广告
     */
    private void initAdMobInterstitial(final Context context, final String unitId) {
        // Returns early while a load is running or an ad is cached, so at most one interstitial is
        // held at a time.
        if (interstitialAdIsLoading || mAdMobInterstitial != null) {
            return;
        }

        interstitialAdIsLoading = true;
        InterstitialAd.load(context, unitId, getAdRequest(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                if (DEBUG) Log.d(TAG, "InterstitialAd->onAdLoaded");

                // The full-screen callback is attached when the ad loads. It captures context and
                // unitId so that a dismissal can load the next ad from the same unit.
                mAdMobInterstitial = interstitialAd;
                interstitialAdIsLoading = false;
                // 这里是插页式广告的回调
                mAdMobInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        // Admob广告回调
                        // Analytics
                        adStatistics("admob", 0);
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        // The player window goes back to the bottom and the next ad starts loading
                        // before the waiting listener is told that the ad is done.
                        mAdMobInterstitial = null;
                        if (DEBUG) Log.d(TAG, "onAdDismissedFullScreenContent");
                        onAdShowed = false;
                        PlayManager.changeWindowState(YYConstants.WINDOW_BOTTOM);

                        //关闭插屏或激励广告的时候会走这里
                        initAdMobInterstitial(context, unitId);
                        completeInterstitial();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        // No reload starts here; the next showInterstitialAd call finds nothing
                        // cached and starts one.
                        mAdMobInterstitial = null;
                        completeInterstitial();
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        // The reference is dropped as soon as the ad appears so that it cannot be
                        // shown twice, and the player window is hidden while the ad covers the
                        // screen.
                        mAdMobInterstitial = null;
                        onAdShowed = true;
                        PlayManager.changeWindowState(YYConstants.WINDOW_NONE);
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                if (DEBUG) Log.e(TAG, "onAdFailedToLoad: " + loadAdError.toString());
                // A failed load is not retried here; the next show or init call tries again.
                mAdMobInterstitial = null;
                interstitialAdIsLoading = false;
            }
        });
    }

    public void showInterstitialAd(Activity activity, OnShowAdCompleteListener onComplete) {
        AppConfig.AdConfigBean.AdInterstitialBean interstitialAd = AppConfig.getInterstitialAd();

        if (!isAdEnable() || !interstitialAd.isEnable()) {
            if (DEBUG) Log.e(TAG, "interstitial Ad is disable");
            onComplete.onShowAdComplete();
            return;
        }

        // With no cached ad the caller is told it is done at once and a load starts. A cached ad
        // that is kept tells it at once too; one that is shown tells it when dismissed or failed.
        if (mAdMobInterstitial == null) {
            onComplete.onShowAdComplete();
            initInterstitialAd(activity);
            return;
        }

        // In these cases the cached ad is kept rather than shown, so a later call can still use
        // it.
        if (PlayManager.isPlaying() || !isAdEnable() || App.getApp().isBackground()) {
            onComplete.onShowAdComplete();
            return;
        }

        int interval = 0;
        Date now = new Date();
        interval = AppConfig.getInstance().getAdConfig().getImpression_interval();

        // Both values are in milliseconds. With a 60000 interval and a last show at 1,000,000, a
        // call at 1,030,000 finds a gap of 30000, which is not above 60000, so the listener is
        // told at once. A call at 1,070,000 shows the ad. Because showAdTime starts at 0, the
        // first check passes.
        if (now.getTime() - showAdTime > interval) {
            if (mAdMobInterstitial != null) {
                mInterstitialComplete = onComplete;
                mAdMobInterstitial.show(activity);
                showAdTime = now.getTime();
            } else {
                if (!interstitialAdIsLoading) {
                    initInterstitialAd(activity);
                }
            }
        } else {
            if (DEBUG) Log.e(TAG, "interstitial Ad is not ready");
            onComplete.onShowAdComplete();
        }
    }

    /**
     * Clears the listener after calling it, so a later callback cannot notify the same caller
     * twice.
     */
    private void completeInterstitial() {
        if (mInterstitialComplete != null) mInterstitialComplete.onShowAdComplete();
        mInterstitialComplete = null;
    }

    public void initAndLoadRewardAd(Activity activity) {
        // Resets the count when the stored day of the year differs from today. For example, stored
        // 45 and today 46 set the count to 0 and store 46. This runs before the enable check, so
        // the count resets even when rewarded ads are off.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        int lastDay = PrefsUtils.getInt(KEY_LAST_DAY_OF_YEAR, 1);
        if (DEBUG) Log.e(TAG, "today:" + today + ", lastDay:" + lastDay);
        if (today != lastDay) {
            PrefsUtils.putInt(KEY_DOWNLOADED_COUNT, 0);
            PrefsUtils.putInt(KEY_LAST_DAY_OF_YEAR, today);
        }

        AppConfig.AdConfigBean.AdRewardedBean rewardedAd = AppConfig.getRewardedAd();
        if (!rewardedAd.isEnable()) {
            if (DEBUG) Log.e(TAG, "RewardAd Ad is disable");
            return;
        }
        initAdMobRewardAd(activity, rewardedAd.getUnit_default());
    }

    /**
     * 初始化激励广告
     */
    private void initAdMobRewardAd(Context context, String unitId) {
        // Same rule as for interstitials: one load in flight and one cached ad at most.
        if (rewardAdIsLoading || mRewardedAd != null) {
            return;
        }

        rewardAdIsLoading = true;
        // Built before loading and attached only on a successful load. It clears the cached ad on
        // show, dismissal or show failure, and only a dismissal starts the next load.
        FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (DEBUG) Log.d(TAG, "FullScreenContentCallback.onAdClicked called");
                // Admob广告回调
                // Analytics
                adStatistics("admob", 3);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                onAdShowed = false;
                PlayManager.changeWindowState(YYConstants.WINDOW_BOTTOM);
                // Called when fullscreen content is dismissed.
                // Set the ad reference to null so you don't show the ad a second time.
                mRewardedAd = null;
                //关闭插屏或激励广告的时候会走这里
                initAdMobRewardAd(context, unitId);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                // Called when fullscreen content failed to show.
                // Set the ad reference to null so you don't show the ad a second time.
                mRewardedAd = null;
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                // Called when an impression is recorded for an ad.
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                onAdShowed = true;
                PlayManager.changeWindowState(YYConstants.WINDOW_NONE);
                // Called when ad is shown.
                mRewardedAd = null;
            }
        };

        RewardedAd.load(context, unitId, getAdRequest(),
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                        rewardAdIsLoading = false;
                        if (DEBUG) Log.d(TAG, "RewardedAd.onAdLoaded called");
                        // The ad was loaded successfully.
                        mRewardedAd.setFullScreenContentCallback(fullScreenContentCallback);
                        // Posts EventBusEvent(0) on the default bus after every successful
                        // rewarded load.
                        EventBus.getDefault().post(new EventBusEvent(0));
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        mRewardedAd = null;
                        rewardAdIsLoading = false;
                    }
                });
    }

    public void showRewardAd(Activity activity, int where) {
        // Stored before showing because the reward callback fires later and reads it to decide
        // which reward to grant.
        showRewardAdFromWhere = where;

        if (mRewardedAd != null) {
            // If the ad is loaded, show the ad and give rewards after user watched the ad.
            mRewardedAd.show(activity, item -> {
                onRewarded();
                if (DEBUG) Log.d(TAG, String.format(
                        "onRewarded! currency: %s  amount: %d", item.getType(), item.getAmount()));
            });
            // Updating showAdTime here means a rewarded ad also pushes back the next interstitial
            // by the impression interval.
            showAdTime = new Date().getTime();
        } else {
            // With nothing cached, this call only starts a load and shows nothing.
            if (!rewardAdIsLoading) {
                initAndLoadRewardAd(activity);
            }
        }
    }

    public boolean isRewardAdLoaded() {
        // Reads the AppConfig flag directly instead of calling isAdEnable, so an active six-hour
        // ad-free period does not hide a loaded rewarded ad.
        if (!AppConfig.getInstance().isAd_enable()) {
            return false;
        }
        return mRewardedAd != null;
    }

    /**
     * Returns whether the dialog appeared, so the caller can fall back when no rewarded ad is
     * loaded. Pressing OK shows the ad with where set to 1, which makes the reward download
     * credit.
     */
    public boolean showRewardAdDialog(Activity activity) {
        if (isRewardAdLoaded()) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.title_exceed_download_limit)
                    .setMessage(R.string.msg_exceed_download_limit)
                    .setPositiveButton(R.string.common_ok, (dialog, which) -> {
                        showRewardAd(activity, 1);
                    })
                    .setNegativeButton(R.string.create_cancel, null)
                    .show();
            return true;
        }
        return false;
    }

    /**
     * 如果activity对象无效时使用 Service
     */
    public boolean showRewardAdDialog() {
        // Builds the dialog on the application context and raises it as a system overlay window,
        // which requires the app to hold the draw-over-other-apps permission.
        if (isRewardAdLoaded()) {
            AlertDialog dialog = new AlertDialog.Builder(App.getAppContext())
                    .setTitle(R.string.title_exceed_download_limit)
                    .setMessage(R.string.msg_exceed_download_limit)
                    .setPositiveButton(R.string.common_ok, (dialogInterface, which) -> {
                        showRewardAd(null, 1);
                    })
                    .setNegativeButton(R.string.create_cancel, null)
                    .create();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //android8 及以上
                //8.0以上需要使用TYPE_APPLICATION_OVERLAY属性
                dialog.getWindow()
                        .setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                //8.0以下使用TYPE_SYSTEM_ALERT属性
                dialog.getWindow()
                        .setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            dialog.show();
            return true;
        }
        return false;
    }

    private void onRewarded() {
        if (showRewardAdFromWhere == 0) {
            // disable ads for six hours
            PrefsUtils.putBoolean("ad_on_rewarded", true);
            // The expiry is now plus 21,600,000 ms, and isAdEnable returns false until then. The
            // event is posted and the native ads are destroyed so that screens drop the ads they
            // already show.
            PrefsUtils.putLong("ad_onRewarded_date",
                    new Date().getTime() + 3600 * 1000 * 6);
            EventBus.getDefault().post(new EventBusEvent(1));
            // remove native ads
            clearNativeAd();
        } else {
            //minus downloaded count
            int downloaded = PrefsUtils.getInt(KEY_DOWNLOADED_COUNT, 0);
            // Takes 5 from today's download count, never going below 0: 7 becomes 2, and 3 becomes
            // 0.
            PrefsUtils.putInt(KEY_DOWNLOADED_COUNT, Math.max(0, downloaded - 5));
        }
    }

    public List<Object> mergeNativeAds(List<Object> entities) {
        return mergeNativeAds(entities, AppConfig.getInstance().hasPermission());
    }

    /**
     * Mutates and returns the same list. Example with 12 entities and 2 cached ads: ad 0 is
     * inserted at index 2 (size 13), ad 1 at index 10 (size 14), and the loop stops at 18. A slot
     * that already holds a YYNativeAd is overwritten rather than pushed down, so merging the list
     * again does not stack ads. A slot equal to the size appends, and a list shorter than 2 gets
     * nothing.
     */
    public List<Object> mergeNativeAds(List<Object> entities, boolean hasPermission) {
        if (!isAdEnable() || !hasPermission) {
            return entities;
        }

        if (mNativeAds.isEmpty()) {
            return entities;
        }

        int adPos = AD_START_POS;
        int size = mNativeAds.size();
        // ads are reused in turn until the end of the list is reached
        for (int i = 0; adPos <= entities.size(); i++, adPos += AD_SPACING) {
            YYNativeAd nativeAd = mNativeAds.get(i % size);

            if (adPos == entities.size()) {
                entities.add(adPos, nativeAd);
            } else {
                Object old = entities.get(adPos);
                if (old instanceof YYNativeAd) {
                    entities.set(adPos, nativeAd);
                } else {
                    entities.add(adPos, nativeAd);
                }
            }
        }

        return entities;
    }

    public Maybe<List<YYNativeAd>> preloadNativeAds(Activity activity) {
        // Destroying the cache also drops the loader, so the load below always builds a new
        // AdLoader.
        clearNativeAd();
        return loadNativeAds(activity, false);
    }

    public Maybe<List<YYNativeAd>> loadNativeAds(Activity activity) {
        return loadNativeAds(activity, false);
    }

    public Maybe<List<YYNativeAd>> loadNativeAds(Activity activity, boolean force) {
        if (getInstance().isAdEnable() &&
                AppConfig.getNativeAd().isEnable()) {
            // If no result arrives within 8 seconds, the current mNativeAds is emitted instead.
            // When ads are off, a new empty list is emitted rather than the cache.
            return loadAdMobNativeAds(
                    AppConfig.getNativeAd().getUnit_default(), force)
                    .timeout(8, TimeUnit.SECONDS, Maybe.just(mNativeAds))
                    .subscribeOn(Schedulers.io());
        } else {
            return Maybe.just(new ArrayList<>());
        }
    }

    private Maybe<List<YYNativeAd>> loadAdMobNativeAds(String unitId, boolean force) {
        // Emits the cache at once when init has not set a context, or when a finished loader
        // exists and force is false. Otherwise a new loader requests 3 ads, appends each one that
        // has an icon to the shared list and emits once the loader stops loading. Ads from earlier
        // loads stay until clearNativeAd runs.
        return Maybe.create(emitter -> {
            if (mContext == null) {
                emitter.onSuccess(mNativeAds);
            } else if (adLoader == null || adLoader.isLoading() || force) {
                adLoader = new AdLoader.Builder(mContext, unitId)
                        .forNativeAd(nativeAd -> {
                            Log.d(TAG, "unifiedNativeAd: " + nativeAd.getExtras());
                            if (nativeAd.getIcon() != null) { //不显示无Icon广告
                                mNativeAds.add(new YYNativeAd(nativeAd));
                            }

                            // Each ad callback checks whether loading has ended, so the list is
                            // emitted once, after the last ad of the batch has arrived or failed.
                            if (adLoader != null && !adLoader.isLoading()) {
                                if (!emitter.isDisposed()) {
                                    emitter.onSuccess(mNativeAds);
                                }
                            }
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                if (adLoader != null && !adLoader.isLoading()) {
                                    if (!emitter.isDisposed()) {
                                        emitter.onSuccess(mNativeAds);
                                    }
                                }
                            }

                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                                // Admob广告回调
                                // Analytics
                                adStatistics("admob", 2);
                            }
                        })
                        .build();
                adLoader.loadAds(getAdRequest(), 3);
            } else {
                emitter.onSuccess(mNativeAds);
            }
        });
    }

    public NativeAd getAdMobNativeAd() {
        if (!mNativeAds.isEmpty()) {
            // Picks a cached ad at random, for example index 2 of 3 when Math.random returns 0.7.
            // Returns null when the cache is empty or the chosen ad is not an AdMob ad, without
            // trying another.
            int randomIndex = (int) (Math.random() * mNativeAds.size());
            YYNativeAd yyNativeAd = mNativeAds.get(randomIndex);
            if (yyNativeAd.isAdMob()) {
                return yyNativeAd.getAdMobNativeAd();
            }
        }
        return null;
    }

    public void clearNativeAd() {
        // Resets the insertion index, drops the loader so the next load builds a new one, and
        // destroys each ad before emptying the list.
        nextIndex = AD_START_POS;
        adLoader = null;
        if (mNativeAds != null) {
            for (YYNativeAd item : mNativeAds) {
                if (item != null) {
                    item.destroy();
                }
            }
            mNativeAds.clear();
        }
    }

    public boolean isAdEnable() {
        // While the reward expiry is in the future, ads are off. Once it has passed, the flag is
        // cleared so later calls skip the date read, and the AppConfig flag decides.
        boolean onRewarded = PrefsUtils.getBoolean("ad_on_rewarded", false);
        if (onRewarded) {
            long rewardTime = PrefsUtils.getLong("ad_onRewarded_date", 0);
            if (new Date().getTime() < rewardTime) {
                return false;
            } else {
                PrefsUtils.putBoolean("ad_on_rewarded", false);
            }
        }
        return AppConfig.getInstance().isAd_enable();
    }

    public int getPlayerState() {
        return playerState;
    }

    public void setPlayerState(int playerState) {
        this.playerState = playerState;
    }

    public static boolean shouldShowAd() {
        // Ads are allowed unless strict mode is on and music is playing.
        return !isStrictMode() || !PlayManager.isPlaying();
    }

    public static boolean isStrictMode() {
        // Either of these config flags turns strict mode off, whatever the ad config says.
        if (AppConfig.getInstance().isBb_enable() || AppConfig.getInstance().isDownloadable()) {
            return false;
        }
        return AppConfig.getInstance().getAdConfig().isAd_strict_mode();
    }

    /**
     * Builds a new plain request on each call; getPublisherAdRequest builds the same kind of
     * request.
     */
    public static AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    public static AdRequest getPublisherAdRequest() {
        return new AdRequest.Builder().build();
    }

    public boolean isBackground() {
        return isBackground;
    }

    public void setBackground(boolean background) {
        isBackground = background;
    }

    public void adStatistics(String platform, int type) {
        adStatistics(platform, type, "");
    }

    /**
     * Types used in this class are 0 for an interstitial click, 2 for a native click and 3 for a
     * rewarded click. Clicks are counted per platform, type and id only when id is non-empty, and
     * count holds the value before the increment. With a limit of 5, a stored 6 sends a non-fatal
     * analytics event and a stored 11 sends a fatal one. If the server's reply turns ads off, the
     * flag is saved, and isAdEnable then returns false everywhere.
     */
    public void adStatistics(String platform, int type, String id) {
        if (!AppConfig.getInstance().getAdConfig().isAd_click_statistics()) {
            return;
        }

        String deviceId = CommonUtil.getUniquePseudoID();
        int count = 0;

        if (!id.isEmpty()) {
            String key = platform + '_' + type + '_' + id;
            count = PrefsUtils.getInt(key, 0);

            int limit = AppConfig.getInstance().getAd_limit();
            PrefsUtils.putInt(key, count + 1);
            if (count > limit) {
                boolean fatal = false;
                if (count > limit * 2) fatal = true;
                AnalyticsHelper.eventAdClicked(deviceId, platform, type, count, fatal);
            }
        }

        Map<String, Object> data = new HashMap<>();
        data.put("platform", platform);
        data.put("type", type);
        data.put("count", count);
        data.put("deviceId", deviceId);
        RetrofitService apiService = App.getApiService();
        CompositeDisposable disposable = new CompositeDisposable();
        disposable.add(apiService.adStatistics(data)
                .map(BaseModel::getData)
                .firstElement()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(config -> {
                    if (config != null) {
                        if (!config.isAd_enable()) {
                            AppConfig.getInstance().setAd_enable(false);
                            AppConfig.saveInstance();
                        }
                    }
                    // Each way the request can end disposes the CompositeDisposable that was
                    // created for this one request.
                    disposable.dispose();
                }, throwable -> {
                    throwable.printStackTrace();
                    disposable.dispose();
                }, disposable::dispose)); // There was no entity.  // onSuccess was not called
    }

    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }

    public void onDestroy(Context context) {
    }
}
