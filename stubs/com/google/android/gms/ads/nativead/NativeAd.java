package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

/** Stand-in for Google Mobile Ads' NativeAd (not served by any registry here): the assets of one local test ad, built by AdLoader. */
public class NativeAd {

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public static class Image {
        private final Drawable drawable;

        public Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    private String headline;
    private String body;
    private final Bundle extras = new Bundle();
    private Image icon;

    public NativeAd(String headline, String body, Image icon) {
        this.headline = headline;
        this.body = body;
        this.icon = icon;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public Image getIcon() {
        return icon;
    }

    public Bundle getExtras() {
        return extras;
    }

    /** Releases the ad: its assets are gone afterwards, as with the SDK's destroyed ads. */
    public void destroy() {
        headline = null;
        body = null;
        icon = null;
        extras.clear();
    }
}
