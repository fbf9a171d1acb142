package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.TestAds;

/**
 * Stand-in for Google Mobile Ads' InterstitialAd (not served by any registry here): load hands a
 * local test ad to the callback on the main looper; show puts it full screen once (see TestAds).
 */
public class InterstitialAd {

    private FullScreenContentCallback callback = new FullScreenContentCallback() { };
    private boolean shown;

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback loadCallback) {
        LoadAdError error = TestAds.checkUnit(adUnitId);
        TestAds.post(() -> {
            if (error != null) loadCallback.onAdFailedToLoad(error);
            else loadCallback.onAdLoaded(new InterstitialAd());
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback != null ? callback : new FullScreenContentCallback() { };
    }

    public void show(Activity activity) {
        if (shown) {
            TestAds.failToShow(callback, 1, "The ad has already been shown.");
            return;
        }
        shown = true;
        TestAds.showFullScreen(activity, null, callback, null);
    }
}
