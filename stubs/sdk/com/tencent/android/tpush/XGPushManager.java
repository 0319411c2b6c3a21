// Stand-in for the Tencent XG push SDK (XGPushManager): registration makes a device token once,
// keeps it, and answers success with it on the main looper.
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class XGPushManager {
    /**
     * The token is a random UUID made on the device, and success is always reported, unlike the XG
     * SDK, which registers with its push service over the network and can report failure.
     */
    public static void registerPush(Context context, final XGIOperateCallback callback) {
        String token = XGPushConfig.getToken(context);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            context.getSharedPreferences(XGPushConfig.PREFS, Context.MODE_PRIVATE).edit()
                    .putString(XGPushConfig.KEY_TOKEN, token).commit();
        }
        final String result = token;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result, 0);
            }
        });
    }
}
