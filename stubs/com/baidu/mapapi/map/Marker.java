// Stand-in for the Baidu map SDK's Marker: an icon on the map that can play an animation.
package com.baidu.mapapi.map;

import android.animation.ValueAnimator;
import android.graphics.Point;

import com.baidu.mapapi.animation.Animation;
import com.baidu.mapapi.model.LatLng;

public final class Marker {
    private final MapView view;
    final LatLng position;
    final BitmapDescriptor icon;
    private final Point fixedScreenPosition;
    private Animation animation;
    private ValueAnimator running;
    private Point animatedPoint;

    Marker(MapView view, MarkerOptions options) {
        this.view = view;
        position = options.position;
        icon = options.icon;
        fixedScreenPosition = options.fixedScreenPosition;
    }

    /** Where the icon's bottom centre stands: the animated point, else the fixed one, else the position's. */
    Point screenPoint(Projection projection) {
        if (animatedPoint != null) return animatedPoint;
        if (fixedScreenPosition != null) return fixedScreenPosition;
        return position != null ? projection.toScreenLocation(position) : null;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public void startAnimation() {
        cancelAnimation();
        if (animation == null) return;
        running = animation.play(point -> {
            animatedPoint = point;
            view.invalidate();
        });
    }

    public void cancelAnimation() {
        if (running != null) {
            ValueAnimator animator = running;
            running = null;
            animator.cancel();
        }
    }
}
