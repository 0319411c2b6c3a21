/*
 * Sends a friend request for one server user ID with the session token and reports the outcome as
 * an AddFriendEvent on the default EventBus. BaseNetworkJob runs the request built here and then
 * dispatches to the success, failure or cancel callback below.
 */
package cn.renrevan.hezuapp.jobs;

import cn.renrevan.hezuapp.events.AddFriendEvent;
import cn.renrevan.hezuapp.json.JSONObject;
import cn.renrevan.hezuapp.utilities.Constants;
import cn.renrevan.hezuapp.utilities.LogUtil;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

public class AddFriendJob extends BaseNetworkJob {
    private String mToken;

    private long mServerUserId;

    /**
     * reqUUID is passed up as the job's single tag.
     */
    public AddFriendJob(String token, long server_user_id, String reqUUID) {
        super(Priority.MID, reqUUID);
        this.mToken = token;
        mServerUserId = server_user_id;
    }

    @Override
    protected Request generateRequest() {
        final String requestUrl = SharedPreferencesUtil.getServerUrl() + Constants.ADD_FRIEND_URL;
        // The ID goes as decimal text next to the token, e.g. 42 becomes fid=42.
        RequestBody body = new FormEncodingBuilder()
                .add("fid", mServerUserId + "")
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
        LogUtil.d("zzf", "AddFriendJob Json = " + json.toString());
        int code = json.getInt("code");
        String msg = json.getString("msg");
        // Any negative code is a refusal; zero or positive counts as success, and the server's msg
        // is forwarded in both cases so listeners can show it.
        if (code < 0) {
            EventBus.getDefault().post(new AddFriendEvent(false, msg));
        } else {
            EventBus.getDefault().post(new AddFriendEvent(true, msg));
        }
    }

    @Override
    protected void onResponseCancel() {
        // Cancel and HTTP failure have no server message, so the event's msg is null.
        EventBus.getDefault().post(new AddFriendEvent(false, null));
    }

    @Override
    protected void onResponseFailure(Response response) throws Throwable {
        EventBus.getDefault().post(new AddFriendEvent(false, null));
    }

}
