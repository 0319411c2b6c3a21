/*
 * Receives broadcasts, and for each one re-checks the network state on the main thread and passes
 * the result to every registered listener. Listeners are held in a static map keyed by tag. The
 * map is created on the first add and discarded by clear, so registering works the same way before
 * and after a clear.
 */
package cn.renrevan.hezuapp.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import cn.renrevan.hezuapp.utilities.HardwareUtil;
import cn.renrevan.hezuapp.utilities.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NetworkStateReceiver extends BroadcastReceiver {


    /**
     * Adding a listener under an existing tag replaces the earlier listener. Null is the empty
     * state, both before the first add and after clear.
     */
    private static Map<String, NetworkStateOnChangeListener> mNetworkStateOnChangeListenerMap;

    public interface NetworkStateOnChangeListener {
        void onNetworkStateChange(int networkState);
    }

    public static void addNetworkStateOnChangeListener(String tag, NetworkStateOnChangeListener listener) {
        if (mNetworkStateOnChangeListenerMap == null) {
            mNetworkStateOnChangeListenerMap = new HashMap<>();
        }

        mNetworkStateOnChangeListenerMap.put(tag, listener);
    }

    public static void removeNetworkStateOnChangeListener(String tag) {
        if (mNetworkStateOnChangeListenerMap != null) {
            mNetworkStateOnChangeListenerMap.remove(tag);
        }
    }

    public static void clearNetworkStateOnChangeListener() {
        if (mNetworkStateOnChangeListenerMap != null) {
            mNetworkStateOnChangeListenerMap.clear();
            mNetworkStateOnChangeListenerMap = null;
        }
    }

    /**
     * The work is posted to the main looper, so listeners always run on the main thread. The state
     * is read when the runnable runs, not when the broadcast arrived.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The int from HardwareUtil is passed unchanged to each listener.
                int networkStateResult = HardwareUtil.checkNetworkState(context);

                LogUtil.d("zzf", "checkNetworkState  = " + networkStateResult);

                if (mNetworkStateOnChangeListenerMap != null) {
                    Iterator<Map.Entry<String, NetworkStateOnChangeListener>> iterator = mNetworkStateOnChangeListenerMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, NetworkStateOnChangeListener> next = iterator.next();
                        NetworkStateOnChangeListener listener = next.getValue();
                        // Null values are skipped, because the HashMap accepts a null listener
                        // from add.
                        if (listener != null) {
                            listener.onNetworkStateChange(networkStateResult);
                        }
                    }
                }

            }
        });
    }

}
