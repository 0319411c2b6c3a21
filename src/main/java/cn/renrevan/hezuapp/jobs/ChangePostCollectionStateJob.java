/*
 * Toggles whether the current user has collected one article and posts a
 * ChangePostCollectionStateEvent with the result. The request names only the article and the
 * token, so the server decides the new state and returns it in data.enable. Every failure path,
 * whether refusal, cancel or HTTP error, posts the same single-argument failure event.
 */
package cn.renrevan.hezuapp.jobs;

import cn.renrevan.hezuapp.events.ChangePostCollectionStateEvent;
import cn.renrevan.hezuapp.json.JSONObject;
import cn.renrevan.hezuapp.utilities.Constants;
import cn.renrevan.hezuapp.utilities.LogUtil;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

public class ChangePostCollectionStateJob extends BaseNetworkJob {
    private String mToken;

    private long mServerArticleId;

    /**
     * reqUUID becomes the job's tag, and the token and article ID are sent as given in the form
     * body.
     */
    public ChangePostCollectionStateJob(String token, long serverArticleId, String reqUUID) {
        super(Priority.MID, reqUUID);
        mToken = token;
        mServerArticleId = serverArticleId;
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    @Override
    protected Request generateRequest() {
        final String requestUrl = SharedPreferencesUtil.getServerUrl() + Constants.CHANGE_POST_COLLECTION_STATE_URL;
        RequestBody body = new FormEncodingBuilder()
                .add("aid", mServerArticleId + "")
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
        LogUtil.d("zzf", "ChangePostCollectionStateJob Json = " + json.toString());
        int code = json.getInt("code");
        String msg = json.getString("msg");
        // A negative code is a refusal, so the payload is not read and no state is reported.
        if (code < 0) {
            EventBus.getDefault().post(new ChangePostCollectionStateEvent(false));
        } else {
            // Only enable == 1 maps to collected; 0 or any other value yields false. The article
            // ID is echoed so listeners can update the matching item along with the server's msg.
            int enable = json.getJSONObject("data").getInt("enable");
            EventBus.getDefault().post(new ChangePostCollectionStateEvent(true, msg, enable == 1, mServerArticleId));
        }
    }

    @Override
    protected void onResponseCancel() {
        EventBus.getDefault().post(new ChangePostCollectionStateEvent(false));
    }

    @Override
    protected void onResponseFailure(Response response) {
        EventBus.getDefault().post(new ChangePostCollectionStateEvent(false));
    }
}
