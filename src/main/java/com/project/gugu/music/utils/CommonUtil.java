package com.project.gugu.music.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.text.TextUtils;

import com.project.gugu.music.app.App;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.UUID;

/**
 * Small helpers shared across the app: ids, times, text and media files.
 */
public class CommonUtil {

    public static String getRandomUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The device id sent to the backend. An id stored earlier under "app_deviceId" wins; otherwise
     * it is derived from the build's hardware and product fields, so it stays the same across
     * installs on one device.
     */
    public static String getUniquePseudoID() {
        String stored = PrefsUtils.getString(YYConstants.KEY_DEVICE_ID, null);
        if (!TextUtils.isEmpty(stored)) return stored;
        String fields = Build.BOARD + '/' + Build.BRAND + '/' + Build.DEVICE + '/' + Build.HARDWARE
                + '/' + Build.MANUFACTURER + '/' + Build.MODEL + '/' + Build.PRODUCT;
        return UUID.nameUUIDFromBytes(fields.getBytes(Charset.forName("UTF-8"))).toString();
    }

    /**
     * The longest prefix of text whose bytes (default charset) fit in maxBytes, never cutting a
     * character in two.
     */
    public static String subStringCN(String text, int maxBytes) {
        int bytes = 0;
        int end = 0;
        while (end < text.length()) {
            int next = text.offsetByCodePoints(end, 1);
            bytes += text.substring(end, next).getBytes().length;
            if (bytes > maxBytes) break;
            end = next;
        }
        return text.substring(0, end);
    }

    /**
     * Tells the media store about a new or changed file; listener may be null.
     */
    public static void scanFile(Context context, String path,
                                MediaScannerConnection.OnScanCompletedListener listener) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, listener);
    }

    /**
     * Milliseconds as "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String getDurationString(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (hours > 0) return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    /**
     * Milliseconds in the same form as getDurationString.
     */
    public static String longToTime(long millis) {
        return getDurationString(millis);
    }

    /**
     * Decodes a drawable or mipmap resource at two bytes a pixel.
     */
    public static Bitmap readBitmap(Context context, int resId) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        try (InputStream in = context.getResources().openRawResource(resId)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /**
     * The installed app's version name, "" if the package manager does not know it.
     */
    public static String getVersionName() {
        Context context = App.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
