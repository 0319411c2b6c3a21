// Stand-in for the Baidu Map search SDK (SearchResult): the outcome of a search.
package com.baidu.mapapi.search.core;

public class SearchResult {
    /**
     * Only two outcomes here; the real ERRORNO also has network and key errors, which this stub
     * never reports.
     */
    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND
    }

    public ERRORNO error;

    protected SearchResult(boolean found) {
        error = found ? ERRORNO.NO_ERROR : ERRORNO.RESULT_NOT_FOUND;
    }
}
