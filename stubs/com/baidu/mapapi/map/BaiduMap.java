// Stand-in for the Baidu map SDK's BaiduMap: keeps the map status, the markers, the info window
// and the device's location that its MapView draws, and tells the status listener around each
// change (the app's animateMapStatus and the user's drags alike).
package com.baidu.mapapi.map;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        /** reason: 1 the user's gesture, 3 a change the app asked for. */
        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final MapView view;
    private MapStatus status = new MapStatus(new LatLng(39.915119, 116.403963), 12, 0);
    private OnMapStatusChangeListener statusListener;
    private boolean myLocationEnabled;
    MyLocationData myLocation;
    final List<Marker> markers = new ArrayList<>();
    InfoWindow infoWindow;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public Projection getProjection() {
        return new Projection(status, view.getWidth(), view.getHeight());
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocation = data;
        view.invalidate();
    }

    /** Called back once the map view has been laid out. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        view.whenLaidOut(callback::onMapLoaded);
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    /**
     * Moves the map at once. The listener hears start now and, as after an animation, change and
     * finish later: once the view is laid out, so after the map-loaded callback.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        MapStatus next = update.status;
        startChange(3);
        setStatus(new MapStatus(next.target != null ? next.target : status.target, next.zoom, next.overlook));
        final MapStatus reached = status;
        view.whenLaidOut(() -> {
            if (statusListener != null) {
                statusListener.onMapStatusChange(reached);
                statusListener.onMapStatusChangeFinish(reached);
            }
        });
    }

    public Marker addOverlay(MarkerOptions options) {
        Marker marker = new Marker(view, options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        view.addView(window.view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void hideInfoWindow() {
        if (infoWindow != null) view.removeView(infoWindow.view);
        infoWindow = null;
    }

    void startChange(int reason) {
        if (statusListener != null) {
            statusListener.onMapStatusChangeStart(status);
            statusListener.onMapStatusChangeStart(status, reason);
        }
    }

    /** Shifts the centre so the map follows a drag of dx, dy pixels. */
    void dragBy(float dx, float dy) {
        double scale = status.pixelsPerDegree();
        setStatus(new MapStatus(new LatLng(status.target.latitude + dy / scale,
                status.target.longitude - dx / scale), status.zoom, status.overlook));
        if (statusListener != null) statusListener.onMapStatusChange(status);
    }

    private void setStatus(MapStatus next) {
        status = next;
        view.requestLayout();
        view.invalidate();
    }

    void finishChange() {
        if (statusListener != null) statusListener.onMapStatusChangeFinish(status);
    }

    /** Drops the markers (stopping their animations), the info window and the status listener. */
    void clear() {
        statusListener = null;
        for (Marker marker : markers) marker.cancelAnimation();
        markers.clear();
        hideInfoWindow();
        view.invalidate();
    }
}
