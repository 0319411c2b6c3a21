// Stand-in for the Baidu Location SDK (LocationClient): the device's position is the fix set with
// setFix (city with its suffix, district, lat, lng); with none set, a fix fails (TypeCriteriaException).
// A started client answers requestLocation with one fix, posted to the main looper.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private static volatile BDLocation sFix;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private volatile boolean mStarted;

    /** Stand-in driver: the device's position from now on. */
    public static void setFix(String city, String district, double lat, double lng) {
        sFix = new BDLocation(BDLocation.TypeGpsLocation, city, district, lat, lng);
    }

    /** Stand-in driver: the device has no position from now on. */
    public static void clearFix() {
        sFix = null;
    }

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    /**
     * Only sets the flag; the real client starts its location service here and reports a first fix
     * by itself, while this stub reports one only per requestLocation call.
     */
    public void start() {
        mStarted = true;
    }

    public boolean isStarted() {
        return mStarted;
    }

    /** 0 when a fix was requested, 1 when the client is not started. */
    public int requestLocation() {
        if (!mStarted) {
            return 1;
        }
        BDLocation fix = sFix;
        final BDLocation location;
        if (fix == null) {
            location = new BDLocation(BDLocation.TypeCriteriaException, null, null, 0, 0);
        } else if (mOption.mIsNeedAddress) {
            location = fix;
        } else {
            location = new BDLocation(fix.getLocType(), null, null, fix.getLatitude(), fix.getLongitude());
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener l : mListeners) {
                    l.onReceiveLocation(location);
                }
            }
        });
        return 0;
    }
}
