package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.TestAds;

/**
 * Stand-in for Google Mobile Ads' RewardedAd (not served by any registry here): a local test ad,
 * shown once, over the app when no activity is given; its reward ("Reward", 1) comes only after it
 * has been on screen a while (TestAds).
 */
public class RewardedAd {

    private final Context app;
    private FullScreenContentCallback callback = new FullScreenContentCallback() { };
    private boolean shown;

    private RewardedAd(Context context) {
        app = context.getApplicationContext();
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            RewardedAdLoadCallback loadCallback) {
        LoadAdError error = TestAds.checkUnit(adUnitId);
        TestAds.post(() -> {
            if (error != null) loadCallback.onAdFailedToLoad(error);
            else loadCallback.onAdLoaded(new RewardedAd(context));
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback != null ? callback : new FullScreenContentCallback() { };
    }

    public void show(Activity activity, OnUserEarnedRewardListener onReward) {
        if (shown) {
            TestAds.failToShow(callback, 1, "The ad has already been shown.");
            return;
        }
        shown = true;
        TestAds.showFullScreen(activity, app, callback,
                () -> onReward.onUserEarnedReward(new RewardItem("Reward", 1)));
    }
}
