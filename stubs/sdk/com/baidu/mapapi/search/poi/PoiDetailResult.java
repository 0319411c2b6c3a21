// Stand-in for the Baidu Map search SDK (PoiDetailResult): the stand-in gives no place details.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
    private PoiDetailResult() {
        super(false);
    }
}
