/*
 * Screen helpers that read status bar and display sizes and position a popup beside an anchor
 * view. They also read and write brightness, system-wide through Settings.System and per window
 * through WindowManager.LayoutParams. The SCALE constants express sizes measured on a 1080x1920
 * reference screen as fractions of its width or height, to be multiplied by the real screen size.
 * The settings methods use the application context from App instead of a parameter. Every member
 * is static, and no mutable state is kept.
 */
package com.project.gugu.music.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.project.gugu.music.app.App;

public class ScreenUtil {

    /**
     * The reference screen in pixels. Each SCALE value is a length on this screen divided by one
     * of these two.
     */
    private final static float BASE_SCREEN_HEIGHT = 1920;
    private final static float BASE_SCREEN_WIDTH = 1080;

    public final static float SCALE_MUSIC_PIC_SIZE = 543f / BASE_SCREEN_WIDTH;
    /**
     * Example: SCALE_DISC_SIZE is 813/1080, about 0.753. On a 720-pixel-wide screen, multiplying
     * by getScreenWidth gives about 542 px.
     */
    public final static float SCALE_DISC_SIZE = 813f / BASE_SCREEN_WIDTH;
    public final static float SCALE_DISC_MARGIN_TOP = 190f / BASE_SCREEN_HEIGHT;

    public final static float SCALE_NEEDLE_WIDTH = 276f / BASE_SCREEN_WIDTH;
    public final static float SCALE_NEEDLE_HEIGHT = 413f / BASE_SCREEN_HEIGHT;
    public final static float SCALE_NEEDLE_MARGIN_LEFT = 500f / BASE_SCREEN_WIDTH;
    public final static float SCALE_NEEDLE_MARGIN_TOP = 43f / BASE_SCREEN_HEIGHT;
    public final static float SCALE_NEEDLE_PIVOT_X = 43f / BASE_SCREEN_WIDTH;
    public final static float SCALE_NEEDLE_PIVOT_Y = 43f / BASE_SCREEN_WIDTH;

    public final static float ROTATION_INIT_NEEDLE = -30;

    public static int getStatusBarHeight(Context context) {
        int height = 0;
        try {
            // Looks up the framework dimension by name in the android package. getIdentifier
            // returns 0 when no such resource exists, so height stays 0. Any exception is printed
            // and also yields 0.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                height = context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return height;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Returns screen coordinates as {x, y} for a popup built from layoutID. The layout is inflated
     * only to be measured with unspecified specs, so its natural size decides placement. The view
     * inflated here is not returned.
     */
    public static int[] calculatePopWindowPos(Context context, final View anchorView, int layoutID) {
        View contentView = LayoutInflater.from(context).inflate(layoutID, null);
        final int[] windowPos = new int[2];

        final int[] anchorLoc = new int[2];
        anchorView.getLocationOnScreen(anchorLoc);

        final int anchorHeight = anchorView.getHeight();
        final int screenHeight = getScreenHeight(anchorView.getContext());
        final int screenWidth = getScreenWidth(anchorView.getContext());
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        // 计算contentView的高宽
        final int windowHeight = contentView.getMeasuredHeight();
        final int windowWidth = contentView.getMeasuredWidth();
        // 判断需要向上弹出还是向下弹出显示
        final boolean isNeedShowUp = (screenHeight - anchorLoc[1] - anchorHeight < windowHeight);
        if (isNeedShowUp) {
            windowPos[0] = screenWidth - windowWidth;
            windowPos[1] = anchorLoc[1] - windowHeight + 50;
        } else {
            windowPos[0] = screenWidth - windowWidth;
            windowPos[1] = anchorLoc[1] + anchorHeight - 50;
        }

        return windowPos;
    }

    /**
     * 获取亮度调节模式:自动(1)/手动(0), 读取失败时返回-1
     */
    public static int getScreenMode() {
        int mode = -1;
        try {
            mode = Settings.System.getInt(App.getApp().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return mode;
    }

    /**
     * 获取当前亮度
     */
    public static int getScreenBrightness() {
        int screenBrightness = -1;
        try {
            // System brightness is the 0–255 Settings.System value. -1 remains when the setting
            // cannot be found.
            screenBrightness = Settings.System.getInt(App.getApp().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return screenBrightness;
    }

    /**
     * 设置亮度调节模式
     */
    public static void setScreenMode(int value) {
        // Writing system settings needs the WRITE_SETTINGS grant. Any failure, including the
        // SecurityException thrown without that grant, is printed and swallowed, so the caller
        // gets no signal that nothing changed.
        try {
            Settings.System.putInt(App.getApp().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, value);
            Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE);
            // notifyChange tells ContentObservers registered on this setting's URI to reload it.
            App.getApp().getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setScreenBrightness(int value) {
        // Unlike setScreenMode, nothing here is caught, so a failed write propagates to the
        // caller.
        Settings.System.putInt(App.getApp().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
        Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        App.getApp().getContentResolver().notifyChange(uri, null);
    }

    /**
     * 设置App内部亮度
     *
     * @param value    亮度
     * @param activity 目标Activity
     */
    public static void setActivityBrightness(float value, Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Overrides brightness for this window only and leaves the system setting unchanged.
        // Values from 0 to 1 set a level. A negative value such as BRIGHTNESS_OVERRIDE_NONE (-1)
        // hands control back to the system.
        params.screenBrightness = value;
        window.setAttributes(params);
    }

    /**
     * 获取当前App亮度
     */
    public static float getActivityBrightness(Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Returns the window's own override, not the system brightness. This is
        // BRIGHTNESS_OVERRIDE_NONE (-1) unless something has set it.
        return params.screenBrightness;
    }

}
