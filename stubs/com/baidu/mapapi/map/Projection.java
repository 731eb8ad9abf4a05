// Stand-in for the Baidu map SDK's Projection: a linear projection about the view's centre, which
// shows the map status's target.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    private final MapStatus status;
    private final int width, height;

    Projection(MapStatus status, int width, int height) {
        this.status = status;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng position) {
        double scale = status.pixelsPerDegree();
        return new Point(
                (int) Math.round(width / 2.0 + (position.longitude - status.target.longitude) * scale),
                (int) Math.round(height / 2.0 - (position.latitude - status.target.latitude) * scale));
    }
}
