package com.project.gugu.music.service.entity;

import com.google.android.gms.ads.nativead.NativeAd;
import com.project.gugu.music.utils.YYConstants;

/**
 * A native ad as it sits in the adapter lists, whichever network it came from. Only AdMob ads are
 * loaded today (AdHelper); a destroyed ad no longer counts as an AdMob ad.
 */
public class YYNativeAd {
    private final int adType;
    private NativeAd adMobNativeAd;

    public YYNativeAd(NativeAd nativeAd) {
        this.adType = YYConstants.AD_TYPE_ADMOB;
        this.adMobNativeAd = nativeAd;
    }

    public boolean isAdMob() {
        return adType == YYConstants.AD_TYPE_ADMOB && adMobNativeAd != null;
    }

    public NativeAd getAdMobNativeAd() {
        return adMobNativeAd;
    }

    public void destroy() {
        if (adMobNativeAd != null) {
            adMobNativeAd.destroy();
            adMobNativeAd = null;
        }
    }
}
