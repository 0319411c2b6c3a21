// Stand-in for the Tencent XG push SDK (XGPushBaseReceiver): a broadcast with ACTION_PUSH reaches the
// callback that EXTRA_TYPE names, with the result built from the other extras.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String EXTRA_TYPE = "type";
    public static final String TYPE_TEXT_MESSAGE = "text_message";
    public static final String TYPE_NOTIFICATION_SHOWED = "notification_showed";
    public static final String TYPE_NOTIFICATION_CLICKED = "notification_clicked";
    // Extras of the results (msg_id and action_type are longs, notification_action_type an int)
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
    public static final String EXTRA_MSG_ID = "msg_id";
    public static final String EXTRA_ACTIVITY = "activity";
    public static final String EXTRA_NOTIFICATION_ACTION_TYPE = "notification_action_type";
    public static final String EXTRA_ACTION_TYPE = "action_type";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!ACTION_PUSH.equals(intent.getAction())) {
            return;
        }
        // Only these three types reach a callback and any other is dropped; register, unregister
        // and tag results never arrive here, unlike the real receiver, which reports them.
        String type = intent.getStringExtra(EXTRA_TYPE);
        if (TYPE_TEXT_MESSAGE.equals(type)) {
            onTextMessage(context, new XGPushTextMessage(intent));
        } else if (TYPE_NOTIFICATION_SHOWED.equals(type)) {
            onNotifactionShowedResult(context, new XGPushShowedResult(intent));
        } else if (TYPE_NOTIFICATION_CLICKED.equals(type)) {
            onNotifactionClickedResult(context, new XGPushClickedResult(intent));
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);
}
