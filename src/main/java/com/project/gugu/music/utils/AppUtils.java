package com.project.gugu.music.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small helpers: ids out of video-site URLs, a blurred copy of a bitmap, a file's media type.
 */
public final class AppUtils {

    public enum FileType { AUDIO, VIDEO, OTHER }

    private static final Pattern VIDEO_ID =
            Pattern.compile("(?:[?&]v=|youtu\\.be/|/embed/|/shorts/)([\\w-]+)");
    private static final Pattern PLAYLIST_ID = Pattern.compile("[?&]list=([\\w-]+)");
    private static final List<String> AUDIO_EXTENSIONS =
            Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "oga", "opus", "flac", "wma", "amr");
    private static final List<String> VIDEO_EXTENSIONS =
            Arrays.asList("mp4", "m4v", "webm", "mkv", "3gp", "avi", "mov", "flv", "ts");

    private AppUtils() {
    }

    /** The video id of a watch, short-link, embed or shorts URL, or null if it has none. */
    public static String getVideoIdFromUrl(String url) {
        return firstGroup(VIDEO_ID, url);
    }

    /** The value of the URL's "list" parameter, or null if it has none. */
    public static String getPlaylistIdFromUrl(String url) {
        return firstGroup(PLAYLIST_ID, url);
    }

    private static String firstGroup(Pattern pattern, String url) {
        if (url == null) {
            return null;
        }
        Matcher m = pattern.matcher(url);
        return m.find() ? m.group(1) : null;
    }

    /** By the file name's extension. */
    public static FileType getFileType(String path) {
        int dot = path.lastIndexOf('.');
        String ext = dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.ROOT);
        if (AUDIO_EXTENSIONS.contains(ext)) {
            return FileType.AUDIO;
        }
        return VIDEO_EXTENSIONS.contains(ext) ? FileType.VIDEO : FileType.OTHER;
    }

    /**
     * A blurred copy of the bitmap for backgrounds: the picture is shrunk to a quarter, given two
     * box-blur passes of the radius (in pixels of the shrunk picture, at most 25) in each
     * direction, and returned at that small size; the view scales it up.
     */
    public static Bitmap blurBitmap(Context context, Bitmap source, float radius) {
        int w = Math.max(1, source.getWidth() / 4);
        int h = Math.max(1, source.getHeight() / 4);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true)
                .copy(Bitmap.Config.ARGB_8888, true);
        int r = Math.max(1, Math.min(25, Math.round(radius)));
        int[] pixels = new int[w * h];
        int[] tmp = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, tmp, w, h, r, 1, w);
            boxBlur(tmp, pixels, h, w, r, w, 1);
        }
        small.setPixels(pixels, 0, w, 0, 0, w, h);
        return small;
    }

    /**
     * Averages each channel over a window of 2r+1 pixels along lines of the given length; step
     * moves along a line, lineStep from one line to the next. Edge pixels repeat.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int r, int step,
                                int lineStep) {
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[start + Math.min(Math.max(i, 0), length - 1) * step];
                a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (a / window) << 24 | (red / window) << 16
                        | (g / window) << 8 | b / window;
                int add = in[start + Math.min(i + r + 1, length - 1) * step];
                int drop = in[start + Math.max(i - r, 0) * step];
                a += (add >>> 24) - (drop >>> 24);
                red += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
                b += (add & 0xff) - (drop & 0xff);
            }
        }
    }
}
