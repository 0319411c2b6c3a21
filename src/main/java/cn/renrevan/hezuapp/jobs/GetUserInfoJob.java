/*
 * Fetches the signed-in user's profile by token and copies it into the locally stored User row of
 * the last logged-in user. onRun sends the token to the user-info URL through HezuHttpClient with
 * a ResponseHandler. On success the handler parses the data object, updates that row through
 * UserDBUtil and posts a GetUserInfoEvent carrying the local user id. Cancellation, HTTP failure,
 * a negative code and any exception all post the event with -1 instead, so receivers test the id
 * to learn the outcome.
 */
package cn.renrevan.hezuapp.jobs;

import cn.renrevan.hezuapp.database.User;
import cn.renrevan.hezuapp.events.GetUserInfoEvent;
import cn.renrevan.hezuapp.json.JSONObject;
import cn.renrevan.hezuapp.logic.UserDBUtil;
import cn.renrevan.hezuapp.network.HezuHttpClient;
import cn.renrevan.hezuapp.utilities.Constants;
import cn.renrevan.hezuapp.utilities.DateUtil;
import cn.renrevan.hezuapp.utilities.LogUtil;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class GetUserInfoJob extends Job {

    private String mToken;
    private String mRequestUUID;

    public GetUserInfoJob(String token, String requestUUID) {
        // Profile jobs share the user_info group, so the queue runs them one at a time.
        super(new Params(Priority.HIGH)
                .requireNetwork()
                .groupBy("user_info")
        );
        mToken = token;
        mRequestUUID = requestUUID;
    }

    @Override
    public void onAdded() {

        LogUtil.d("zzf", "GetUserInfoJob onAdded");
    }

    @Override
    public void onRun() throws Throwable {

        LogUtil.d("zzf", "GetUserInfoJob onRun");

        String url = SharedPreferencesUtil.getServerUrl() + Constants.GET_USER_INFO_URL;

        RequestParams params = new RequestParams();
        params.put("token", mToken);
        HezuHttpClient.getInstance().postSync(mRequestUUID, url, params, new ResponseHandler());
    }

    @Override
    protected void onCancel() {

        LogUtil.d("zzf", "GetUserInfoJob onCancel");
        // Cancellation is reported with the same -1 id as a failure, so a waiting receiver still
        // gets an answer.
        EventBus.getDefault().post(new GetUserInfoEvent(-1L));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Returning false means the queue does not run the job again after onRun throws.
        return false;
    }

    private class ResponseHandler extends AsyncHttpResponseHandler {

        public ResponseHandler() {

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            try {
                if (statusCode == HttpStatus.SC_OK) {
                    // handle json
                    JSONObject json = new JSONObject(new String(responseBody));

                    LogUtil.d("zzf", "getUserInfo Json = " + json.toString());

                    int code = json.getInt("code");
                    json.getString("msg");

                    // Any negative code leaves the local user unchanged and reports -1.
                    if (code < 0) {
                        EventBus.getDefault().post(new GetUserInfoEvent(-1L));
                    } else {
                        JSONObject jsonObject = json.getJSONObject("data");

                        // 获取服务器端返回的用户信息
                        String uid = jsonObject.getString("uid");
                        String phone = jsonObject.getString("phone");
                        String name = jsonObject.getString("name");
                        String sex = jsonObject.getString("sex");
                        String sign = jsonObject.getString("sign");
                        String birthday = jsonObject.getString("birthday");
                        String job = jsonObject.getString("job");
                        String school = jsonObject.getString("school");
                        jsonObject.getString("avatar");
                        String spacebg = jsonObject.getString("spacebg");
                        jsonObject.getString("regtime");
                        String avatar_path = jsonObject.getString("avatar_path");
                        String avatar_path_sm = jsonObject.getString("avatar_path_sm");
                        String age = jsonObject.getString("age");

                        // 根据最后登录的用户ID更新本地用户
                        long id = SharedPreferencesUtil.getLastLoginUserId();
                        User user = UserDBUtil.queryUserById(id);

                        user.setPhone(phone);
                        user.setName(name);
                        // sex must be a numeric string. Integer.valueOf throws
                        // NumberFormatException on anything else, and that also ends in the catch.
                        user.setSex(Integer.valueOf(sex));
                        user.setSign(sign);

                        // A birthday equal to Constants.INVALID_DATE clears the stored birthday.
                        // Any other value is parsed with the yyyy-MM-dd pattern.
                        if (!birthday.equals(Constants.INVALID_DATE)) {
                            user.setBirthday(DateUtil.string2Date(birthday, "yyyy-MM-dd"));
                        } else {
                            user.setBirthday(null);
                        }

                        user.setJob(job);
                        user.setSchool(school);
                        user.setBg_pic_download_url(spacebg);
                        user.setPortrait_normal_download_url(avatar_path);
                        user.setPortrait_thumb_download_url(avatar_path_sm);
                        // The uid string becomes the numeric server user id. As with sex, a
                        // non-numeric value ends in a -1 event.
                        user.setServer_user_id(Long.valueOf(uid));

                        // An age of "-" clears the stored age. Any other value must parse as an
                        // integer.
                        if (age.equalsIgnoreCase("-")) {
                            user.setAge(null);
                        } else {
                            user.setAge(Integer.valueOf(age));
                        }

                        // The row is saved before the event is posted, so a listener that reloads
                        // the user sees the new values.
                        UserDBUtil.updateUser(user);

                        // Success carries the local row id, not the server uid.
                        EventBus.getDefault().post(new GetUserInfoEvent(id));
                    }
                } else {
                    EventBus.getDefault().post(new GetUserInfoEvent(-1L));
                }
            } catch (Exception e) {
                e.printStackTrace();
                EventBus.getDefault().post(new GetUserInfoEvent(-1L));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // When the body is absent, the literal text null is logged.
            String responseString = "null";
            if (responseBody != null) {
                responseString = new String(responseBody);
            }
            LogUtil.d("zzf", "GetUserInfoJob AsyncHttp onFailure"
                    + " statusCode = " + statusCode
                    + " responseString = " + responseString
                    + " error = " + LogUtil.exception2String(error));

            EventBus.getDefault().post(new GetUserInfoEvent(-1L));
        }
    }

}
