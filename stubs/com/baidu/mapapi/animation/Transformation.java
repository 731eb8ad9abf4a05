// Stand-in for the Baidu map SDK's Transformation: moves a marker through these screen points in
// equal steps. Takes an array (not varargs) because SelectAddressInMapActivity passes one unspread.
package com.baidu.mapapi.animation;

import android.graphics.Point;

public class Transformation extends Animation {
    private final Point[] points;

    public Transformation(Point[] points) {
        this.points = points;
    }

    @Override
    Point pointAt(float fraction) {
        if (points.length == 1) return points[0];
        float place = fraction * (points.length - 1);
        int i = Math.min((int) place, points.length - 2);
        float t = place - i;
        Point a = points[i], b = points[i + 1];
        return new Point(Math.round(a.x + (b.x - a.x) * t), Math.round(a.y + (b.y - a.y) * t));
    }
}
