/*
 * Asks the server whether the user with a given server id is a friend of the token's owner, and
 * reports the answer as a GetIsFriendEvent. The event's first value is true only when the reply
 * code is non-negative. The second value carries the server message, which is null on cancellation
 * or failure. The third value is the friendship flag, and it is false whenever the first value is
 * false.
 */
package cn.renrevan.hezuapp.jobs;

import cn.renrevan.hezuapp.events.GetIsFriendEvent;
import cn.renrevan.hezuapp.json.JSONObject;
import cn.renrevan.hezuapp.utilities.Constants;
import cn.renrevan.hezuapp.utilities.LogUtil;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

public class GetIsFriendJob extends BaseNetworkJob{
    private String mToken;
    private long mServerUserId;

    public GetIsFriendJob(String token,long serverUserId, String reqUUID){
        super(Priority.MID, reqUUID);
        mToken = token;
        mServerUserId = serverUserId;
        LogUtil.d("zzf", "serverUserId:"+serverUserId);
    }

    @Override
    protected Request generateRequest() {
        String url = SharedPreferencesUtil.getServerUrl()+Constants.IS_FRIEND_URL;

        // The target user's server id is sent as decimal text together with the caller's token.
        RequestBody requestBody = new FormEncodingBuilder()
                .add("uid",""+mServerUserId)
                .add("token",mToken)
                .build();

        return new Request.Builder().url(url)
                .post(requestBody)
                .build();
    }

    @Override
    protected void onResponseSuccess(Response response) throws Throwable {

        // In OkHttp a response body can be read only once, so its text is parsed a single time
        // here.
        JSONObject resultJson = new JSONObject(response.body().string());
        LogUtil.d("zzf", "GetIsFriendJob Json = " + resultJson.toString());

        int retCode = resultJson.getInt("code");
        String retMsg = resultJson.getString("msg");
        // data.isFriend is read only on success, because an error reply usually carries none.
        int is_friends = 0;
        if(retCode >= 0){
            JSONObject dataJson = resultJson.getJSONObject("data");
            is_friends = dataJson.getInt("isFriend");
        }
        boolean isFriend;
        // Only the value 1 counts as a friend. 0, or any other number such as 2, gives false.
        if(is_friends==1){
            isFriend=true;
        }else {
            isFriend = false;
        }

        if(retCode < 0){
            // On a negative code, isFriend is reported as false.
            EventBus.getDefault().post(new GetIsFriendEvent(false, retMsg, false));
        }else {
            //handle success

            EventBus.getDefault().post(new GetIsFriendEvent(true, retMsg,isFriend));
        }
    }

    @Override
    protected void onResponseCancel() {
        EventBus.getDefault().post(new GetIsFriendEvent(false, null, false));
    }

    @Override
    protected void onResponseFailure(Response response) throws Throwable {
        // A transport failure posts the same event as a cancellation: no success, no message and
        // not a friend.
        EventBus.getDefault().post(new GetIsFriendEvent(false, null, false));
    }
}
