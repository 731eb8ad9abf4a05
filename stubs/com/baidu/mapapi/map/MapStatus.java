// Stand-in for the Baidu map SDK's MapStatus: the map's centre (target), zoom and overlook.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {
    public final LatLng target;
    public final float zoom;
    public final float overlook;

    MapStatus(LatLng target, float zoom, float overlook) {
        this.target = target;
        this.zoom = zoom;
        this.overlook = overlook;
    }

    /** Screen pixels per degree: the whole world is 256 pixels wide at zoom 0, doubling per level. */
    double pixelsPerDegree() {
        return 256 * Math.pow(2, zoom) / 360;
    }

    public static final class Builder {
        private LatLng target;
        private float zoom = 12;
        private float overlook;

        /** A null target leaves the map's centre where it is. */
        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder overlook(float overlook) {
            this.overlook = overlook;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, zoom, overlook);
        }
    }
}
