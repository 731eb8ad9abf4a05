// Stand-in for the Baidu search SDK's OnGetPoiSearchResultListener: receives POI search answers
// (the stand-in only makes city searches, answered through onGetPoiResult).
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {
    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);

    void onGetPoiDetailResult(PoiDetailSearchResult result);

    void onGetPoiIndoorResult(PoiIndoorResult result);
}
