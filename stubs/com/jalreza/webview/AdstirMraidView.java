package com.jalreza.webview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Stand-in for com.jalreza.webview.AdstirMraidView (not served by any registry here): a WebView banner
 * showing a local test ad for its media and spot, reloaded every interval while attached.
 */
public class AdstirMraidView extends WebView {

    public enum AdSize {
        Size320x50(320, 50);

        final int width;
        final int height;

        AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private final String media;
    private final int spot;
    private final long intervalMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refresh = this::refresh;
    private int loads;

    public AdstirMraidView(Activity activity, String media, int spot, AdSize size, long intervalSeconds) {
        super(activity);
        this.media = media;
        this.spot = spot;
        this.intervalMs = intervalSeconds * 1000;
        float density = activity.getResources().getDisplayMetrics().density;
        setLayoutParams(new FrameLayout.LayoutParams((int) (size.width * density), (int) (size.height * density)));
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }

    private void refresh() {
        loads++;
        String html = "<html><body style='margin:0;display:flex;align-items:center;justify-content:center;"
                + "height:100%;background:#eeeeee;font:12px sans-serif'>Test ad · media "
                + TextUtils.htmlEncode(String.valueOf(media)) + " · spot " + spot + " · #" + loads + "</body></html>";
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        handler.removeCallbacks(refresh);
        if (intervalMs > 0) handler.postDelayed(refresh, intervalMs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(refresh);
        super.onDetachedFromWindow();
    }
}
