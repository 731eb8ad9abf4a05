// Stand-in for the Baidu search SDK's OnGetGeoCoderResultListener: receives geocoding answers (the
// stand-in only reverse-geocodes).
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
