/*
 * Fetches the chat service token for the logged-in user by POSTing the app token, stores it in
 * shared preferences and posts a GetChatTokenEvent with the result. A negative code, a cancel and
 * a failure each clear the stored chat token first, so no earlier token stays stored after those
 * outcomes.
 */
package cn.renrevan.hezuapp.jobs;

import cn.renrevan.hezuapp.events.GetChatTokenEvent;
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
 * 获取聊天token
 */
public class GetChatTokenJob extends BaseNetworkJob {
    private String mToken;

    public GetChatTokenJob(String token, String requestUUID) {
        super(Priority.MID, requestUUID);
        this.mToken = token;
    }

    @Override
    protected Request generateRequest() {
        String url = SharedPreferencesUtil.getServerUrl() + Constants.GET_RONG_CLOUD_SERVER_TOKEN_URL;
        RequestBody requestBody = new FormEncodingBuilder()
                .add("token", mToken)
                .build();
        return new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
    }

    @Override
    protected void onResponseSuccess(Response response) throws Throwable {
        JSONObject jsonObject = new JSONObject(response.body().string());
        // 响应中含有聊天token，不记录响应内容
        LogUtil.d("hezu", "GetChatTokenJob Json received");
        int code = jsonObject.getInt("code");
        jsonObject.getString("msg");
        // On a server error the stored chat token is cleared and a failure is posted. On success
        // the token is stored and a success is posted.
        if (code < 0) {
            SharedPreferencesUtil.setRongCloudToken(null);
            EventBus.getDefault().post(new GetChatTokenEvent(false));
            return;
        }
        // The token sits under data.chattoken. It is stored before the success event is posted, so
        // a listener reacting to the event can read it back at once.
        JSONObject data = jsonObject.getJSONObject("data");
        String chattoken = data.getString("chattoken");
        SharedPreferencesUtil.setRongCloudToken(chattoken);
        EventBus.getDefault().post(new GetChatTokenEvent(true));
    }

    @Override
    protected void onResponseCancel() {
        // Cancel and failure are handled like a server error: the token is cleared and false is
        // posted.
        SharedPreferencesUtil.setRongCloudToken(null);
        EventBus.getDefault().post(new GetChatTokenEvent(false));
    }

    @Override
    protected void onResponseFailure(Response response) throws Throwable {
        SharedPreferencesUtil.setRongCloudToken(null);
        EventBus.getDefault().post(new GetChatTokenEvent(false));
    }
}
