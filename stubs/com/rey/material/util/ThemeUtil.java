package com.rey.material.util;

import android.content.Context;
import android.content.res.TypedArray;

/** Stand-in for rey material's ThemeUtil (not served by any registry here): theme attribute look-ups. */
public class ThemeUtil {

    /** The resource id the context's theme gives attr, or 0 when the theme has none. */
    public static int resolveResourceIdFromAttr(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getResourceId(0, 0);
        } finally {
            a.recycle();
        }
    }
}
