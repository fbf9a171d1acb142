/*
 * Whereas the real loader asks the ad server and may return fewer ads than asked, each loadAds
 * call here that passes TestAds.checkUnit yields exactly count ads, ad n with an icon of hue n*97
 * mod 360 (ad 2 gets 194).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for Google Mobile Ads' AdLoader (not served by any registry here): loadAds builds the
 * asked number of local test native ads and hands them over one post at a time on the main
 * looper; isLoading turns false just before the last one is handed over.
 */
public class AdLoader {

    private final Context context;
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener onLoaded;
    private final AdListener listener;
    private final AtomicInteger remaining = new AtomicInteger();

    private AdLoader(Builder builder) {
        context = builder.context;
        adUnitId = builder.adUnitId;
        onLoaded = builder.onLoaded;
        listener = builder.listener != null ? builder.listener : new AdListener() { };
    }

    public boolean isLoading() {
        return remaining.get() > 0;
    }

    public void loadAds(AdRequest request, int count) {
        LoadAdError error = TestAds.checkUnit(adUnitId);
        if (error != null || onLoaded == null) {
            TestAds.post(() -> listener.onAdFailedToLoad(error != null ? error
                    : new LoadAdError(1, "Invalid request: no ad format to load.", TestAds.DOMAIN)));
            return;
        }
        remaining.addAndGet(count);
        for (int i = 1; i <= count; i++) {
            int n = i;
            TestAds.post(() -> {
                NativeAd ad = newAd(n);
                remaining.decrementAndGet();
                onLoaded.onNativeAdLoaded(ad);
            });
        }
    }

    private NativeAd newAd(int n) {
        Bitmap icon = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.HSVToColor(new float[]{(n * 97) % 360, 0.6f, 0.9f}));
        return new NativeAd("Test Ad " + n, "Local test ad for " + adUnitId,
                new NativeAd.Image(new BitmapDrawable(context.getResources(), icon)));
    }

    public static class Builder {
        private final Context context;
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener onLoaded;
        private AdListener listener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener onLoaded) {
            this.onLoaded = onLoaded;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
