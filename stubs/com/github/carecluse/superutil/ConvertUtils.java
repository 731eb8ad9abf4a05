// Stand-in for com.github.carecluse.superutil's ConvertUtils: dp to pixel conversion.
package com.github.carecluse.superutil;

import android.content.res.Resources;

public final class ConvertUtils {

    private ConvertUtils() {
    }

    /** dp in pixels for the screen's density, rounded. */
    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
