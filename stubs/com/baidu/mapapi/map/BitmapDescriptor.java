// Stand-in for the Baidu map SDK's BitmapDescriptor: a marker icon, drawn from its resource the
// first time the map needs it.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {
    private final int resId;
    private Bitmap bitmap;
    private boolean recycled;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    /** The icon, or null once recycled. */
    Bitmap bitmap(Context context) {
        if (bitmap == null && !recycled) {
            Drawable drawable = context.getResources().getDrawable(resId, context.getTheme());
            int width = Math.max(1, drawable.getIntrinsicWidth());
            int height = Math.max(1, drawable.getIntrinsicHeight());
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    public void recycle() {
        recycled = true;
        if (bitmap != null) bitmap.recycle();
        bitmap = null;
    }
}
