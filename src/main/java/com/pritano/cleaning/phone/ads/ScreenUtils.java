/*
 * Reads the display metrics of the given context and converts pixels to dp by dividing by density.
 * Each call reads the metrics again, so nothing is cached.
 */
package com.pritano.cleaning.phone.ads;

import android.content.Context;

/**
 * Screen sizes for the ad requests, in pixels or in dp.
 */
public class ScreenUtils {

    public static int getScreenWidthPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScreenWidthDp(Context context) {
        // For example, 1080 px at density 3.0 gives 360 dp.
        return getScreenWidthPx(context) / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Converts the given pixel height to dp.
     */
    public static float getScreenHeightDp(Context context, int heightPx) {
        // The height comes from the caller, not from the display. For example, 2160 px at density
        // 3.0 gives 720 dp.
        return heightPx / context.getResources().getDisplayMetrics().density;
    }
}
