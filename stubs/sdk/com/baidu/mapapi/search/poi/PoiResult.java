// Stand-in for the Baidu Map search SDK (PoiResult): one page of places; not found when empty.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {
    private final List<PoiInfo> mPois;

    PoiResult(List<PoiInfo> pois) {
        super(!pois.isEmpty());
        mPois = pois.isEmpty() ? null : pois;
    }

    public List<PoiInfo> getAllPoi() {
        return mPois;
    }
}
