package com.sellator.aispeech.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

public class ScreenUtils {

    /** Whether the current locale lays out right to left; set by setCustomDensity. */
    public static boolean isRTL = false;

    /** Scales the density so that the screen is 960 dp wide (layouts are made for 1920 px at xhdpi). */
    public static void setCustomDensity(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float density = dm.widthPixels / 960f;
        if (density > 0) {
            dm.density = density;
            dm.scaledDensity = density;
            dm.densityDpi = (int) (160 * density);
        }
        isRTL = context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
