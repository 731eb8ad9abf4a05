// Stand-in for the Baidu map SDK's MapView: no map tiles, a plain placeholder colour on which it
// draws the device's location, the markers and the info window where its BaiduMap's projection
// puts them. Dragging a finger pans the map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(0xFFEDEAE2);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** Nothing renders in the background, so there is nothing to pause or resume. */
    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Only clears what the map shows; the SDK's MapView also frees its map engine here, which is
     * why it must be called from the activity's onDestroy.
     */
    public void onDestroy() {
        map.clear();
    }

    void whenLaidOut(final Runnable action) {
        if (isLaidOut()) {
            post(action);
            return;
        }
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                removeOnLayoutChangeListener(this);
                post(action);
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        InfoWindow window = map.infoWindow;
        if (window != null) {
            LatLng position = window.position != null ? window.position : map.getMapStatus().target;
            Point point = map.getProjection().toScreenLocation(position);
            View child = window.view;
            int x = point.x - child.getMeasuredWidth() / 2;
            int y = point.y + window.yOffset - child.getMeasuredHeight();
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = map.getProjection();
        MyLocationData location = map.myLocation;
        if (map.isMyLocationEnabled() && location != null) {
            Point point = projection.toScreenLocation(new LatLng(location.latitude, location.longitude));
            float radius = 6 * getResources().getDisplayMetrics().density;
            paint.setColor(Color.WHITE);
            canvas.drawCircle(point.x, point.y, radius * 1.4f, paint);
            paint.setColor(0xFF3385FF);
            canvas.drawCircle(point.x, point.y, radius, paint);
        }
        for (Marker marker : map.markers) {
            Bitmap icon = marker.icon != null ? marker.icon.bitmap(getContext()) : null;
            Point point = marker.screenPoint(projection);
            if (icon != null && point != null) {
                canvas.drawBitmap(icon, point.x - icon.getWidth() / 2f, point.y - icon.getHeight(), null);
            }
        }
    }

    /**
     * Only a one-finger drag pans this map; the pinch, double-tap and rotate gestures that the
     * SDK's map answers do nothing here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    dragging = true;
                    map.startChange(1);
                }
                map.dragBy(event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    map.finishChange();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
