// Stand-in for the Baidu Map search SDK (ReverseGeoCodeResult): the address at a point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    private final String mAddress;

    ReverseGeoCodeResult(String address) {
        super(address != null);
        mAddress = address;
    }

    public String getAddress() {
        return mAddress;
    }
}
