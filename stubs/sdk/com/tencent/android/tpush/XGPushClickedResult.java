// Stand-in for the Tencent XG push SDK (XGPushClickedResult): a notification that was opened
// (action type 0) or cleared (2).
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushClickedResult {
    private final Intent mIntent;

    XGPushClickedResult(Intent intent) {
        mIntent = intent;
    }

    public long getActionType() {
        return mIntent.getLongExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, 0L);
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

    public String getActivityName() {
        return mIntent.getStringExtra(XGPushBaseReceiver.EXTRA_ACTIVITY);
    }

    public long getMsgId() {
        return mIntent.getLongExtra(XGPushBaseReceiver.EXTRA_MSG_ID, 0L);
    }

    public int getNotificationActionType() {
        return mIntent.getIntExtra(XGPushBaseReceiver.EXTRA_NOTIFICATION_ACTION_TYPE, 0);
    }
}
