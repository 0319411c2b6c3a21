// Stand-in for the Tencent XG push SDK (XGPushConfig): the device token that registerPush made,
// kept in the app's preferences; null before registration.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    static final String PREFS = "xg_push_stand_in";
    static final String KEY_TOKEN = "token";

    /**
     * Does nothing in this stub, unlike the XG SDK, which switches its debug logging on or off.
     */
    public static void enableDebug(Context context, boolean debug) {
    }

    public static String getToken(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, null);
    }
}
