// Stand-in for the Tencent XG push SDK (XGPushTextMessage): a pass-through message.
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushTextMessage {
    private final Intent mIntent;

    XGPushTextMessage(Intent intent) {
        mIntent = intent;
    }

    public String getContent() {
        return mIntent.getStringExtra(XGPushBaseReceiver.EXTRA_CONTENT);
    }

    public String getCustomContent() {
        return mIntent.getStringExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT);
    }
}
