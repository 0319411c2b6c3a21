// Stand-in for the Baidu Map search SDK (SuggestionSearch): suggests the names of places registered
// on com.baidu.mapapi.search.core.Places and answers on the main looper.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private volatile OnGetSuggestionResultListener mListener;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener l) {
        mListener = l;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        List<SuggestionResult.SuggestionInfo> list = new ArrayList<SuggestionResult.SuggestionInfo>();
        for (PoiInfo place : Places.find(option.mCity, option.mKeyword)) {
            SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
            info.key = place.name;
            list.add(info);
        }
        final SuggestionResult result = new SuggestionResult(list);
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnGetSuggestionResultListener l = mListener;
                if (l != null) {
                    l.onGetSuggestionResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        mListener = null;
    }
}
