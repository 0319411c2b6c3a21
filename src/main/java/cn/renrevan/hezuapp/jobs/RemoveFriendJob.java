/*
 * Removes a friend on the server by building a form POST for BaseNetworkJob, then posts a
 * RemoveFriendEvent whose flag is true only when the reply's code is zero or above; cancellation
 * and failure post false with no message.
 */
package cn.renrevan.hezuapp.jobs;

import cn.renrevan.hezuapp.events.RemoveFriendEvent;
import cn.renrevan.hezuapp.json.JSONObject;
import cn.renrevan.hezuapp.utilities.Constants;
import cn.renrevan.hezuapp.utilities.LogUtil;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

/**
 * 删除好友任务
 */
public class RemoveFriendJob extends BaseNetworkJob {
    private String mToken;
    private long mServerUserId;

    public RemoveFriendJob(String token, long serverUserId, String reqUUID) {
        super(Priority.MID, reqUUID);
        mToken = token;
        mServerUserId = serverUserId;
    }

    @Override
    protected Request generateRequest() {
        String url = SharedPreferencesUtil.getServerUrl() + Constants.REMOVE_FRIEND_URL;
        RequestBody body = new FormEncodingBuilder()
                .add("fid", "" + mServerUserId)
                .add("token", mToken)
                .build();
        return new Request.Builder().url(url).post(body).build();
    }

    @Override
    protected void onResponseSuccess(Response response) throws Throwable {
        // Reads the whole body into a String; a parse error propagates out of this method, which
        // declares Throwable.
        JSONObject json = new JSONObject(response.body().string());
        LogUtil.d("zzf", "RemoveFriendJob Json = " + json.toString());
        int code = json.getInt("code");
        String msg = json.getString("msg");
        // The server msg is passed on for both outcomes, so listeners can show it on failure or
        // success.
        if (code < 0) {//自定义错误代码
            EventBus.getDefault().post(new RemoveFriendEvent(false, msg));
        } else {
            EventBus.getDefault().post(new RemoveFriendEvent(true, msg));
        }
    }

    @Override
    protected void onResponseCancel() {
        EventBus.getDefault().post(new RemoveFriendEvent(false, null));
    }

    @Override
    protected void onResponseFailure(Response response) throws Throwable {
        EventBus.getDefault().post(new RemoveFriendEvent(false, null));
    }
}
