// Stand-in for the Baidu map SDK's MarkerOptions: where a marker stands and its icon.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    Point fixedScreenPosition;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** The stand-in map is flat, so perspective changes nothing. */
    public MarkerOptions perspective(boolean perspective) {
        return this;
    }

    /** Pins the marker to this screen point, so the map moves under it. */
    public MarkerOptions fixedScreenPosition(Point point) {
        this.fixedScreenPosition = point;
        return this;
    }
}
