/*
 * Builds a local test banner instead of fetching an ad: loadAd ignores its AdRequest and can fail
 * only when the ad unit id is blank, whereas the SDK sends the request to Google's ad servers and
 * can also fail for network errors or when no ad is available.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads' BaseAdView (not served by any registry here): a real view that
 * "loads" a local test banner of its size and reports load, open and click to its AdListener.
 * A load that finishes while paused is delivered on resume; a destroyed view drops it.
 */
public class BaseAdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;
    private AdListener listener;
    private ResponseInfo responseInfo;
    private Runnable pending;
    private boolean paused;
    private boolean destroyed;

    public BaseAdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (responseInfo != null && listener != null) {
                listener.onAdOpened();
                listener.onAdClicked();
            }
        });
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void loadAd(AdRequest request) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        LoadAdError error = TestAds.checkUnit(adUnitId);
        TestAds.post(() -> deliver(error));
    }

    private void deliver(LoadAdError error) {
        if (destroyed) return;
        if (paused) {
            pending = () -> deliver(error);
            return;
        }
        if (error != null) {
            if (listener != null) listener.onAdFailedToLoad(error);
            return;
        }
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        addView(TestAds.label(getContext(), "Test Ad " + adSize), new LayoutParams(
                Math.round(adSize.getWidth() * density), Math.round(adSize.getHeight() * density),
                Gravity.CENTER));
        responseInfo = TestAds.newResponse();
        if (listener != null) listener.onAdLoaded();
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        if (pending != null) {
            TestAds.post(pending);
            pending = null;
        }
    }

    public void destroy() {
        destroyed = true;
        pending = null;
        listener = null;
        responseInfo = null;
        removeAllViews();
    }
}
