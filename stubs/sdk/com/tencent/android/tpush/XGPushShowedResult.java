// Stand-in for the Tencent XG push SDK (XGPushShowedResult): a notification that was shown.
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushShowedResult {
    private final Intent mIntent;

    XGPushShowedResult(Intent intent) {
        mIntent = intent;
    }

    public String getTitle() {
        return mIntent.getStringExtra(XGPushBaseReceiver.EXTRA_TITLE);
    }

    public String getContent() {
        return mIntent.getStringExtra(XGPushBaseReceiver.EXTRA_CONTENT);
    }

    public String getCustomContent() {
        return mIntent.getStringExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT);
    }

    public String getActivity() {
        return mIntent.getStringExtra(XGPushBaseReceiver.EXTRA_ACTIVITY);
    }

    public long getMsgId() {
        return mIntent.getLongExtra(XGPushBaseReceiver.EXTRA_MSG_ID, 0L);
    }

    public int getNotificationActionType() {
        return mIntent.getIntExtra(XGPushBaseReceiver.EXTRA_NOTIFICATION_ACTION_TYPE, 0);
    }
}
