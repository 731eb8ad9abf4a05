// Stand-in for com.github.carecluse.superutil's ScreenUtils: the screen width.
package com.github.carecluse.superutil;

import android.content.res.Resources;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** Screen width in pixels. */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
