package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.UUID;

/**
 * Part of the stand-in for Google Mobile Ads (not served by any registry here); no SDK class. What
 * the local test ads share: every ad is built here, never fetched, and its callbacks are posted on
 * the main looper as the SDK posts them.
 */
public final class TestAds {

    static final String DOMAIN = "com.google.android.gms.ads";
    /** How long a rewarded test ad must stay on screen before it grants its reward. */
    private static final long REWARD_AFTER_MS = 5000;

    private TestAds() {
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** The SDK's "invalid request" error when there is no ad unit id, else null. */
    public static LoadAdError checkUnit(String adUnitId) {
        if (adUnitId == null || adUnitId.trim().isEmpty()) {
            return new LoadAdError(1, "Invalid request: missing ad unit ID.", DOMAIN);
        }
        return null;
    }

    static ResponseInfo newResponse() {
        return new ResponseInfo(UUID.randomUUID().toString());
    }

    static TextView label(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xFE));
        return view;
    }

    public static void failToShow(FullScreenContentCallback callback, int code, String message) {
        post(() -> callback.onAdFailedToShowFullScreenContent(new AdError(code, message, DOMAIN)));
    }

    /**
     * Shows a full-screen test ad over the activity, or with no activity over the app in an
     * overlay window when an app context is given, reporting to callback; reward (may be null)
     * runs once the ad has been on screen for REWARD_AFTER_MS, unless it is closed before.
     */
    public static void showFullScreen(Activity activity, Context app, FullScreenContentCallback callback,
                                      Runnable reward) {
        Context context = activity != null ? activity : app;
        if (context == null || activity != null && activity.isFinishing()) {
            failToShow(callback, 0, "The ad can't be shown without a running activity.");
            return;
        }
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        if (activity == null) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        FrameLayout root = new FrameLayout(context);
        TextView body = label(context, reward == null ? "Test Ad" : "Test Ad (rewarded)");
        body.setOnClickListener(v -> callback.onAdClicked());
        root.addView(body, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(root);
        Handler handler = new Handler(Looper.getMainLooper());
        dialog.setOnDismissListener(d -> {
            if (reward != null) handler.removeCallbacks(reward);
            callback.onAdDismissedFullScreenContent();
        });
        dialog.show();
        post(() -> {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
        });
        if (reward != null) handler.postDelayed(reward, REWARD_AFTER_MS);
    }
}
