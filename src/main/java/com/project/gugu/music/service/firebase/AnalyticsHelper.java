package com.project.gugu.music.service.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.project.gugu.music.app.App;

/**
 * Firebase Analytics events of the app.
 */
public class AnalyticsHelper {

    /**
     * An ad clicked more often than the configured limit (AdHelper.adStatistics); fatal above
     * twice the limit.
     */
    public static void eventAdClicked(String deviceId, String platform, int type, int count, boolean fatal) {
        Bundle params = new Bundle();
        params.putString("device_id", deviceId);
        params.putString("platform", platform);
        params.putInt("type", type);
        params.putInt("count", count);
        App.getAnalytics().logEvent(fatal ? "ad_clicked_fatal" : "ad_clicked", params);
    }

    /**
     * A menu entry was used ("click_share", "click_FAQ"...).
     */
    public static void eventClickMenuItem(Context context, String item) {
        Bundle params = new Bundle();
        params.putString("item", item);
        FirebaseAnalytics.getInstance(context).logEvent("click_menu_item", params);
    }
}
