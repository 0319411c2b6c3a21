/*
 * Sends the given token to the server's token-update endpoint as a queued job. If the reply is
 * accepted, the token returned in it is saved on the last-logged-in user's database row, and the
 * current time becomes that user's last auth time. Every rejected or failed outcome in the handler
 * resets the last-logged-in user id to SharedPreferencesUtil.INVALID_USER_ID, and each handler
 * outcome is posted as an UpdateTokenEvent on the default EventBus.
 */
package cn.renrevan.hezuapp.jobs;

import cn.renrevan.hezuapp.database.User;
import cn.renrevan.hezuapp.events.UpdateTokenEvent;
import cn.renrevan.hezuapp.json.JSONObject;
import cn.renrevan.hezuapp.logic.UserDBUtil;
import cn.renrevan.hezuapp.network.HezuHttpClient;
import cn.renrevan.hezuapp.utilities.Constants;
import cn.renrevan.hezuapp.utilities.LogUtil;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

//更新token
public class UpdateTokenJob extends Job {

    private String mToken;
    private String mRequestUUID;

    public UpdateTokenJob(String token, String requestUUID) {
        // Its group name differs from the picture and file upload groups, so token updates wait
        // only on each other in the queue, and each still needs a network.
        super(new Params(Priority.HIGH).requireNetwork().groupBy("update_token"));
        mToken = token;
        mRequestUUID = requestUUID;
    }

    @Override
    public void onAdded() {
        LogUtil.d("zzf", "UpdateTokenJob onAdded thread = " + Thread.currentThread().getName());
    }

    /*
    * 返回失败后的操作：删除登录信息
    * */
    @Override
    public void onRun() throws Throwable {
        LogUtil.d("zzf", "UpdateTokenJob onRun thread = " + Thread.currentThread().getName());
        String url = SharedPreferencesUtil.getServerUrl()+Constants.UPDATE_TOKEN_URL;
        RequestParams rp = new RequestParams();
        rp.put("token", mToken);
        HezuHttpClient.getInstance().postSync(mRequestUUID, url, rp, new ResponseHandler());
    }

    @Override
    protected void onCancel() {
        LogUtil.d("zzf", "UpdateTokenJob onCancel thread = " + Thread.currentThread().getName());
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    private class ResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            LogUtil.d("zzf", "updatetoken AsyncHttp onSuccess");

            JSONObject jsonObject = null;
            try {
                if (statusCode == HttpStatus.SC_OK) {
                    jsonObject = new JSONObject(new String(responseBody));
                    LogUtil.d("zzf", "updatetoken json received");

                    //解析数据
                    int code;
                    String msg, token;
                    // data.token is read before code is checked, so even a reply with a negative
                    // code must carry data.token. If it does not, the read throws and the catch
                    // below still resets the user id and posts false.
                    code = jsonObject.getInt("code");
                    msg = jsonObject.getString("msg");
                    JSONObject data = jsonObject.getJSONObject("data");
                    token = data.getString("token");
                    if (code < 0) {
                        SharedPreferencesUtil.setLastLoginUserId(SharedPreferencesUtil.INVALID_USER_ID);
                        EventBus.getDefault().post(new UpdateTokenEvent(false));
                    } else {
                        // The new token is stored on whichever user id is saved as last logged in.
                        // If the lookup yields null, the setter throws and the catch treats it as
                        // a failure, which also clears that id.
                        long userId = SharedPreferencesUtil.getLastLoginUserId();
                        User user = UserDBUtil.queryUserById(userId);
                        user.setToken(token);
                        user.setLast_auth_time(new Date());
                        UserDBUtil.updateUser(user);
                        EventBus.getDefault().post(new UpdateTokenEvent(true));
                    }
                } else {
                    SharedPreferencesUtil.setLastLoginUserId(SharedPreferencesUtil.INVALID_USER_ID);
                    EventBus.getDefault().post(new UpdateTokenEvent(false));
                }
            } catch (Exception e) {
                e.printStackTrace();
                EventBus.getDefault().post(new UpdateTokenEvent(false));
                SharedPreferencesUtil.setLastLoginUserId(SharedPreferencesUtil.INVALID_USER_ID);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            String responseString = "null";
            if (responseBody != null) {
                responseString = new String(responseBody);
            }
            LogUtil.d("zzf", "updatetoken AsyncHttp onFailure statusCode = " + statusCode + " responseString = " + responseString + " error = " + LogUtil.exception2String(error));
            // A transport failure or non-success status clears the stored user id exactly as a
            // rejected code does.
            SharedPreferencesUtil.setLastLoginUserId(SharedPreferencesUtil.INVALID_USER_ID);
            EventBus.getDefault().post(new UpdateTokenEvent(false));
        }
    }
}
