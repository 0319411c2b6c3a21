/*
 * Keeps one location client and its listener table as static state shared by the whole app. init
 * must run before start, requestLocation or any fix, because those methods use the client
 * directly. The single listener init registers with the SDK forwards each fix to every keyed app
 * listener, in the order they were added. Screens register under their own key and remove
 * themselves by that key, even from inside their own callback.
 */
package cn.renrevan.hezuapp.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 定位：one Baidu location client for the whole app. Each fix goes to every listener registered at
 * that moment, on the main thread; a listener may remove itself from inside its callback.
 */
public class HezuLocationHelper {
    /**
     * Stays null until init, so start or requestLocation called before init throw
     * NullPointerException.
     */
    private static LocationClient mLocationClient;
    /**
     * A LinkedHashMap, so listeners are told in the order they were added. It is unsynchronized,
     * which relies on everything running on the main thread.
     */
    private static final Map<String, HezuLocationListener> mListeners = new LinkedHashMap<String, HezuLocationListener>();

    private HezuLocationHelper() {
    }

    public interface HezuLocationListener {
        void onReceiveLocation(BDLocation location);
    }

    /**
     * Must be called on the main thread, with the application context.
     */
    public static void init(Context context) {
        mLocationClient = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // 需要城市和区县
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        // Only one SDK listener is registered. All fan-out to app listeners goes through this
        // callback.
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // A copy, since listeners remove themselves while being told
                for (HezuLocationListener listener : new ArrayList<HezuLocationListener>(mListeners.values())) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public static void start() {
        mLocationClient.start();
    }

    /**
     * Asks for one fix, starting the client first if nobody has.
     */
    public static void requestLocation() {
        // requestLocation works whether or not start was called earlier.
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        }
        mLocationClient.requestLocation();
    }

    /**
     * A second listener under the same key replaces the first.
     */
    public static void addBDLocationListener(String key, HezuLocationListener listener) {
        // Adding is unguarded, so a listener added during a callback is not told of the fix being
        // delivered, because the loop iterates a copy.
        mListeners.put(key, listener);
    }

    public static void removeBDLocationListener(String key) {
        mListeners.remove(key);
    }

    /**
     * True for a GPS, network, offline or cached fix.
     */
    public static boolean isLocationSuccess(BDLocation location) {
        // A null location counts as a failure. Any loc type other than the four listed, such as an
        // error code, also returns false.
        if (location == null) {
            return false;
        }
        int type = location.getLocType();
        return type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation
                || type == BDLocation.TypeOffLineLocation || type == BDLocation.TypeCacheLocation;
    }
}
