/*
 * Handles push-service callbacks: registration and tag results are ignored, and text messages are
 * only logged. A clicked notification opens the referenced post at once if the app has activities
 * alive. Otherwise the notification's custom content is stored in shared preferences. A shown
 * notification opens a dialog activity only while the app is in the foreground. Both notification
 * paths start activities from the application context and pass on the result's custom content
 * string.
 */
package cn.renrevan.hezuapp.receiver;

import android.content.Context;
import android.content.Intent;

import cn.renrevan.hezuapp.application.HezuApplication;
import cn.renrevan.hezuapp.json.JSONException;
import cn.renrevan.hezuapp.json.JSONObject;
import cn.renrevan.hezuapp.ui.activity.DialogActivity;
import cn.renrevan.hezuapp.ui.activity.PostDetailActivity;
import cn.renrevan.hezuapp.utilities.LogUtil;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class CommentReceiver extends XGPushBaseReceiver {
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult xgPushRegisterResult) {

    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {

    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {

    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {

    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {
        LogUtil.d("zzf", "onTextMessage msg = " + xgPushTextMessage.toString()
                + "\n content = " + xgPushTextMessage.getContent()
                + " \n custom content = " + xgPushTextMessage.getCustomContent());
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {
        if (context == null || xgPushClickedResult == null) {
            return;
        }
        String text = "";
        // Action types 0 and 2 each choose a log label, and any other value leaves text empty. The
        // value affects only logging, not which path runs below.
        if (xgPushClickedResult.getActionType() == 0L) {
            text = "\u901a\u77e5\u88ab\u6253\u5f00 :" + xgPushClickedResult;
        } else if (xgPushClickedResult.getActionType() == 2L) {
            text = "\u901a\u77e5\u88ab\u6e05\u9664 :" + xgPushClickedResult;
        }

        LogUtil.d("zzf", "onNotifactionClickedResult " + text);
        LogUtil.d("zzf", "onNotifactionClickedResult title = " + xgPushClickedResult.getTitle()
                + "\n content = " + xgPushClickedResult.getContent()
                + "\n custom content = " + xgPushClickedResult.getCustomContent()
                + " \n act = " + xgPushClickedResult.getActivityName()
                + " \n msgid = " + xgPushClickedResult.getMsgId()
                + " \n actionType = " + xgPushClickedResult.getNotificationActionType());

        LogUtil.d("zzf", "@@@@@@ HezuApplication.getActivitiesNumInApp() = " + HezuApplication.getActivitiesNumInApp());

        // App is running: open the post directly; otherwise keep the content for the next launch
        if (HezuApplication.getActivitiesNumInApp() > 0) {
            // The application context is used instead of the receiver's context.
            // FLAG_ACTIVITY_NEW_TASK is therefore required, because the activity is started from
            // outside an activity.
            Context applicationContext = HezuApplication.getContext();
            Intent intent = new Intent(applicationContext, PostDetailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // The custom content must be a JSON object whose aid is a numeric string; for
                // example, {"aid":"123"} puts 123L under server_article_id.
                JSONObject jsonObject = new JSONObject(xgPushClickedResult.getCustomContent());
                intent.putExtra("server_article_id", Long.valueOf(jsonObject.getString("aid")));
            } catch (JSONException e) {
                // A parse failure is only printed. The activity still starts, just without the
                // article id extra.
                e.printStackTrace();
            }
            applicationContext.startActivity(intent);
        } else {
            // The raw custom content is stored unparsed, and no activity is started on this path.
            SharedPreferencesUtil.setXGContent(xgPushClickedResult.getCustomContent());
        }
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {
        // Returns early on null input, as the click callback does.
        if (context == null || xgPushShowedResult == null) {
            return;
        }
        LogUtil.d("zzf", "onNotifactionShowedResult title = " + xgPushShowedResult.getTitle()
                + "\n content = " + xgPushShowedResult.getContent()
                + "\n custom content = " + xgPushShowedResult.getCustomContent()
                + " \n act = " + xgPushShowedResult.getActivity()
                + " \n msgid = " + xgPushShowedResult.getMsgId()
                + " \n actionType = " + xgPushShowedResult.getNotificationActionType());

        // If the app is not in the foreground, nothing more happens here.
        if (HezuApplication.isAppGoForeground()) {
            Context applicationContext = HezuApplication.getContext();
            Intent intent = new Intent(applicationContext, DialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // DialogActivity receives style 1 plus the notification text and the raw custom
            // content under the params key.
            intent.putExtra("dialog_style", 1);
            intent.putExtra("content", xgPushShowedResult.getContent());
            intent.putExtra("params", xgPushShowedResult.getCustomContent());
            applicationContext.startActivity(intent);
        }
    }
}
