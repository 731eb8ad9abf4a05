// Stand-in for the Baidu search SDK's GeoCoder: reverse-geocodes a point to the address of the
// nearest place of the place table, answering on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.stub.PlaceTable;

public class GeoCoder {
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        ReverseGeoCodeResult.AddressComponent detail = null;
        if (option.location != null) {
            // Any point gets the nearest table place's address, however far away it is. The Baidu
            // SDK looks up the point's own address.
            PlaceTable.Place place = PlaceTable.nearest(option.location.latitude, option.location.longitude);
            detail = new ReverseGeoCodeResult.AddressComponent();
            detail.province = place.province;
            detail.city = place.city;
            detail.district = place.district;
            detail.town = place.town;
            detail.street = place.street;
        }
        ReverseGeoCodeResult result = new ReverseGeoCodeResult(detail, option.location);
        main.post(() -> {
            if (listener != null) listener.onGetReverseGeoCodeResult(result);
        });
        return true;
    }

    /** No answers are delivered after this. */
    public void destroy() {
        listener = null;
    }
}
