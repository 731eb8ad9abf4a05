// Stand-in for the Baidu search SDK's PoiSearch: answers city searches from the place table (the
// city's places whose name or address holds the keyword), one page at a time, on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.stub.PlaceTable;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        List<PlaceTable.Place> found = PlaceTable.search(option.city, option.keyword);
        // Page 1 is the first here, and page 0 gives the same page. The Baidu SDK counts pages
        // from 0.
        int from = Math.max(0, option.pageNum - 1) * option.pageCapacity;
        List<PoiInfo> page = new ArrayList<>();
        for (int i = from; i < found.size() && i < from + option.pageCapacity; i++) {
            PlaceTable.Place place = found.get(i);
            PoiInfo info = new PoiInfo();
            info.name = place.name;
            info.address = place.address;
            info.province = place.province;
            info.city = place.city;
            info.area = place.district;
            info.location = new LatLng(place.lat, place.lng);
            page.add(info);
        }
        PoiResult result = new PoiResult(page);
        main.post(() -> {
            if (listener != null) listener.onGetPoiResult(result);
        });
        return true;
    }

    /** No answers are delivered after this. */
    public void destroy() {
        listener = null;
    }
}
