/*
 * Logs a user in by posting phone, password and device details to the server, then records the
 * session locally. onRun gathers the parameters, including the push token, and hands them to
 * HezuHttpClient with a ResponseHandler. On success the handler updates or creates the local User
 * with the returned token, saves that user's local id as the last logged-in user, and posts a
 * LoginEvent with that id. Every failure path resets the last-login id to INVALID_USER_ID and
 * posts a LoginEvent with id -1.
 */
package cn.renrevan.hezuapp.jobs;

import android.content.Context;

import cn.renrevan.hezuapp.application.HezuApplication;
import cn.renrevan.hezuapp.database.User;
import cn.renrevan.hezuapp.events.LoginEvent;
import cn.renrevan.hezuapp.json.JSONObject;
import cn.renrevan.hezuapp.logic.UserDBUtil;
import cn.renrevan.hezuapp.network.HezuHttpClient;
import cn.renrevan.hezuapp.utilities.Constants;
import cn.renrevan.hezuapp.utilities.HardwareUtil;
import cn.renrevan.hezuapp.utilities.LogUtil;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.tencent.android.tpush.XGPushConfig;

import de.greenrobot.event.EventBus;

import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class LoginJob extends Job {

    private String mAccount;
    private String mPassword;
    private String mRequestUUID;

    public LoginJob(String account, String password, String requestUUID) {
        // MID priority (500) ranks login below the HIGH post jobs. The login group makes login
        // attempts run one at a time.
        super(new Params(Priority.MID).requireNetwork().groupBy("login"));
        mAccount = account;
        mPassword = password;
        mRequestUUID = requestUUID;
    }

    @Override
    public void onAdded() {
        LogUtil.d("zzf", "LoginJob onAdded thread = " + Thread.currentThread().getName());
    }

    @Override
    public void onRun() throws Throwable {
        LogUtil.d("zzf", "LoginJob onRun thread = " + Thread.currentThread().getName());
        Context context = HezuApplication.getContext();
        String url = SharedPreferencesUtil.getServerUrl() + Constants.LOGIN_URL;
        RequestParams params = new RequestParams();
        // Device model, device id, OS version and device type all come from MachineInfo, built on
        // the application context.
        HardwareUtil.MachineInfo machineInfo = new HardwareUtil.MachineInfo(context);
        params.put("phone", mAccount);
        params.put("pwd", mPassword);
        params.put("device", machineInfo.deviceModel);
        params.put("device_no", machineInfo.uuid);
        params.put("version", machineInfo.OSVersion);
        params.put("device_type", machineInfo.deviceType);
        // The Tencent XG push token for this device is sent along with the login.
        params.put("device_token", XGPushConfig.getToken(HezuApplication.getContext()));

        LogUtil.d("zzf", "machineInfo = " + machineInfo.toString());
        HezuHttpClient.getInstance().postSync(mRequestUUID, url, params, new ResponseHandler());
    }

    @Override
    protected void onCancel() {
        LogUtil.d("zzf", "LoginJob onCancel");
        // Posting a failed LoginEvent here means a waiting subscriber still hears back when the
        // job is cancelled. This includes an onRun throw, because shouldReRunOnThrowable returns
        // false.
        EventBus.getDefault().post(new LoginEvent(-1L, null));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    private class ResponseHandler extends AsyncHttpResponseHandler {

        public ResponseHandler() {
        }

        @Override
        public void onStart() {
            super.onStart();
            LogUtil.d("zzf", "login AsyncHttp Start");
        }

        @Override
        public void onCancel() {
            super.onCancel();
            LogUtil.d("zzf", "login AsyncHttp onCancel");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            LogUtil.d("zzf", "login AsyncHttp onSuccess");
            try {
                if (statusCode == HttpStatus.SC_OK) {
                    JSONObject resultJson = new JSONObject(new String(responseBody));
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    // 响应中含登录 token，不记录完整内容
                    LogUtil.d("zzf", "login json code = " + code + " msg = " + msg);
                    if (code < 0) {
                        SharedPreferencesUtil.setLastLoginUserId(SharedPreferencesUtil.INVALID_USER_ID);
                        LogUtil.d("zzf", "login error 0");
                        EventBus.getDefault().post(new LoginEvent(-1L, msg));
                    } else {
                        JSONObject dataJson = resultJson.getJSONObject("data");
                        String token = dataJson.getString("token");
                        String serverUserId = dataJson.getString("uid");
                        // The server uid is the lookup key. A user already stored keeps its local
                        // row and id, and only its token and auth time are refreshed.
                        User user = UserDBUtil.queryUserByServerUserId(Long.valueOf(serverUserId));
                        if (user != null) {
                            user.setToken(token);
                            user.setLast_auth_time(new Date());
                            user.setServer_user_id(Long.valueOf(serverUserId));
                            UserDBUtil.updateUser(user);
                            // The local database id, not the server uid, is what is saved as last
                            // login and sent in the event.
                            SharedPreferencesUtil.setLastLoginUserId(user.getId());
                            EventBus.getDefault().post(new LoginEvent(user.getId(), null));
                        } else { //没有存储过
                            User tempUser = new User();
                            tempUser.setAccount(mAccount);
                            tempUser.setToken(token);
                            tempUser.setLast_auth_time(new Date());
                            // A new user starts with sex 0 plus the account, token, auth time and
                            // server uid; the other fields stay unset.
                            tempUser.setSex(0);
                            tempUser.setServer_user_id(Long.valueOf(serverUserId));
                            long userId = UserDBUtil.addUser(tempUser);
                            boolean ret = SharedPreferencesUtil.setLastLoginUserId(userId);
                            // Both steps must succeed before the login counts. An addUser result
                            // of -1, or a preference write returning false, resets the last-login
                            // id and posts -1.
                            if (userId > -1L && ret) {
                                EventBus.getDefault().post(new LoginEvent(userId, null));
                            } else {
                                LogUtil.d("zzf", "login error 2");
                                SharedPreferencesUtil.setLastLoginUserId(SharedPreferencesUtil.INVALID_USER_ID);
                                EventBus.getDefault().post(new LoginEvent(-1L, null));
                            }
                        }
                    }
                } else {
                    LogUtil.d("zzf", "login error 3");
                    SharedPreferencesUtil.setLastLoginUserId(SharedPreferencesUtil.INVALID_USER_ID);
                    EventBus.getDefault().post(new LoginEvent(-1L, null));
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d("zzf", "login error 4");
                SharedPreferencesUtil.setLastLoginUserId(SharedPreferencesUtil.INVALID_USER_ID);
                EventBus.getDefault().post(new LoginEvent(-1L, null));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            String responseString = "null";
            if (responseBody != null) {
                responseString = new String(responseBody);
            }
            LogUtil.d("zzf", "login AsyncHttp onFailure statusCode = " + statusCode + " responseString = " + responseString + " error = " + LogUtil.exception2String(error));
            LogUtil.d("zzf", "login error 5");
            SharedPreferencesUtil.setLastLoginUserId(SharedPreferencesUtil.INVALID_USER_ID);
            // Network errors and non-2xx replies end here, with the same reset and -1 event as the
            // other failure paths.
            EventBus.getDefault().post(new LoginEvent(-1L, null));
        }
    }
}
