// Stand-in for the Baidu Map search SDK (GeoCoder): geocodes to the first matching place registered
// on com.baidu.mapapi.search.core.Places, reverse-geocodes to the nearest one's address, and
// answers on the main looper.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;

import java.util.List;

public class GeoCoder {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private volatile OnGetGeoCoderResultListener mListener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener l) {
        mListener = l;
    }

    public boolean geocode(GeoCodeOption option) {
        List<PoiInfo> found = Places.find(option.mCity, option.mAddress);
        final GeoCodeResult result = new GeoCodeResult(found.isEmpty() ? null : found.get(0).location);
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnGetGeoCoderResultListener l = mListener;
                if (l != null) {
                    l.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        PoiInfo nearest = Places.nearest(option.mLocation);
        // Only an address string, that of the nearest place however far off; the real result also
        // gives address parts and nearby places.
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(nearest == null ? null : nearest.address);
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnGetGeoCoderResultListener l = mListener;
                if (l != null) {
                    l.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        mListener = null;
    }
}
