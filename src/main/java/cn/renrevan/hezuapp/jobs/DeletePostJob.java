/*
 * Asks the server to delete one post by its server ID and reports the result as a DeletePostEvent.
 * BaseNetworkJob runs the request and dispatches to the callbacks below.
 */
package cn.renrevan.hezuapp.jobs;

import cn.renrevan.hezuapp.events.DeletePostEvent;
import cn.renrevan.hezuapp.json.JSONObject;
import cn.renrevan.hezuapp.utilities.Constants;
import cn.renrevan.hezuapp.utilities.LogUtil;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

public class DeletePostJob extends BaseNetworkJob {
    private String mToken;

    private long mServerPostId;

    public DeletePostJob(String token, String reqUUID, long serverPostId) {
        super(Priority.MID, reqUUID);
        mToken = token;
        mServerPostId = serverPostId;
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    @Override
    protected Request generateRequest() {
        final String requestUrl = SharedPreferencesUtil.getServerUrl() + Constants.DELETE_POST_URL;
        // The post ID goes as aid in decimal text, e.g. 7310 becomes aid=7310, with the session
        // token.
        RequestBody body = new FormEncodingBuilder()
                .add("aid", mServerPostId + "")
                .add("token", mToken)
                .build();
        return new Request.Builder()
                .url(requestUrl)
                .post(body)
                .build();
    }

    @Override
    protected void onResponseSuccess(Response response) throws Throwable {
        JSONObject json = new JSONObject(response.body().string());
        LogUtil.d("zzf", "DeletePostJob Json = " + json.toString());
        int code = json.getInt("code");
        json.getString("msg");
        // A negative code is a refusal and gets the same single-argument failure event as cancel
        // and HTTP failure.
        if (code < 0) {
            EventBus.getDefault().post(new DeletePostEvent(false));
        } else {
            // Only the success event carries the post ID, so listeners know which post was
            // deleted.
            EventBus.getDefault().post(new DeletePostEvent(true, mServerPostId));
        }
    }

    @Override
    protected void onResponseCancel() {
        EventBus.getDefault().post(new DeletePostEvent(false));
    }

    @Override
    protected void onResponseFailure(Response response) throws Throwable {
        EventBus.getDefault().post(new DeletePostEvent(false));
    }
}
