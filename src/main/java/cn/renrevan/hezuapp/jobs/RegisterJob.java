/*
 * Registers a phone account with the server through a network-requiring job queue job and reports
 * the outcome as a single RegisterEvent on the default EventBus. onRun assembles the account,
 * password, verification code and device details and passes them, with the request UUID, to
 * HezuHttpClient.postSync, using an inner ResponseHandler as the callback. On success the handler
 * either refreshes the local User row that matches the returned uid or inserts a new one, then
 * records it as the last logged-in user. Failure replies, exceptions and cancellation all post
 * RegisterEvent with -1 as the id, so subscribers only need to test that value.
 */
package cn.renrevan.hezuapp.jobs;

import android.content.Context;

import cn.renrevan.hezuapp.application.HezuApplication;
import cn.renrevan.hezuapp.database.User;
import cn.renrevan.hezuapp.events.RegisterEvent;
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

/**
 * 注册任务
 */
public class RegisterJob extends Job {
    /**
     * Constructor inputs are held until onRun; mRequestUUID is handed to HezuHttpClient along with
     * the request.
     */
    private String mAccount;
    private String mPassword;
    private String mVerifyCode;
    private String mRequestUUID;

    public RegisterJob(String account, String password, String verifyCode, String requestUUID) {
        // The job needs a network connection, and grouping it under "register" makes the job queue
        // run registration jobs one at a time instead of in parallel.
        super(new Params(Priority.MID).requireNetwork().groupBy("register"));
        mAccount = account;
        mPassword = password;
        mVerifyCode = verifyCode;
        mRequestUUID = requestUUID;
    }

    @Override
    public void onAdded() {
        LogUtil.d("zzf", "RegisterJob onAdded thread = " + Thread.currentThread().getName());
    }

    @Override
    public void onRun() throws Throwable {
        LogUtil.d("zzf", "RegisterJob onRun thread = " + Thread.currentThread().getName());
        //准备网络请求
        Context context = HezuApplication.getContext();
        String url = SharedPreferencesUtil.getServerUrl() + Constants.REGISTER_URL;
        RequestParams requestParams = new RequestParams();
        // MachineInfo supplies the model, a device UUID, the OS version and the device type, which
        // are sent as the device fields and the version field.
        HardwareUtil.MachineInfo machineInfo = new HardwareUtil.MachineInfo(context);
        requestParams.put("phone", mAccount);
        requestParams.put("pwd", mPassword);
        requestParams.put("authcode", mVerifyCode);
        requestParams.put("device", machineInfo.deviceModel);
        requestParams.put("device_no", machineInfo.uuid);
        requestParams.put("version", machineInfo.OSVersion);
        requestParams.put("device_type", machineInfo.deviceType);
        // The push token is read from XGPushConfig for the application context and sent as
        // device_token.
        requestParams.put("device_token", XGPushConfig.getToken(HezuApplication.getContext()));
        HezuHttpClient.getInstance().postSync(mRequestUUID, url, requestParams, new ResponseHandler());
    }

    @Override
    protected void onCancel() {
        LogUtil.d("zzf", "RegisterJob onCancel thread = " + Thread.currentThread().getName());
        // Posts the same shape as a failed reply (id -1, no message), so a listener waiting on the
        // event is released even when the request never completes.
        EventBus.getDefault().post(new RegisterEvent(-1, null));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Returning false means a throwable from onRun is not retried; the queue cancels the job
        // instead, which reaches onCancel.
        return false;
    }

    private class ResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            LogUtil.d("zzf", "register AsyncHttp onSuccess");
            try {
                // Only status 200 is parsed; any other code passed to onSuccess posts failure in
                // the else branch.
                if (statusCode == HttpStatus.SC_OK) {
                    JSONObject json = new JSONObject(new String(responseBody));
                    LogUtil.d("zzf", "register json received");
                    int code = json.getInt("code");
                    String msg = json.getString("msg");
                    // A negative code is a server-defined error, and its msg travels in the event
                    // for display; a code of 0 or above counts as success.
                    if(code < 0) {//自定义错误代码
                        EventBus.getDefault().post(new RegisterEvent(-1, msg));//注册失败
                    } else {
                        JSONObject dataObj = json.getJSONObject("data");
                        String token = dataObj.getString("token");
                        // The uid arrives as a string, so "1024" becomes 1024L; a non-numeric
                        // value throws NumberFormatException, which the catch below turns into a
                        // failure event.
                        long serverUserId = Long.valueOf(dataObj.getString("uid"));
                        //使用uid看看数据库中有无此用户，如果有的话更新token最后授权时间，然后作为登录用户，发布登录事件
                        User user = UserDBUtil.queryUserByServerUserId(serverUserId);
                        // When the row already exists, its token and auth time are refreshed and
                        // it keeps its local id, which becomes the event's id.
                        if(user != null) {
                            user.setToken(token);
                            user.setLast_auth_time(new Date());
                            user.setServer_user_id(serverUserId);
                            UserDBUtil.updateUser(user);
                            //将登录用户保存到设置中
                            SharedPreferencesUtil.setLastLoginUserId(user.getId());
                            EventBus.getDefault().post(new RegisterEvent(user.getId(), null));//注册成功
                        } else {//插入一个新用户加入数据库
                            User user_new = new User();
                            user_new.setAccount(mAccount);
                            user_new.setToken(token);
                            user_new.setLast_auth_time(new Date());
                            user_new.setServer_user_id(serverUserId);
                            long userId = UserDBUtil.addUser(user_new);
                            // setLastLoginUserId runs before the id is checked, so it is called
                            // even when addUser returned a negative id.
                            boolean isSuccess = SharedPreferencesUtil.setLastLoginUserId(userId);
                            // Both conditions must hold: userId 7 with a true save posts 7, but a
                            // false save posts -1 even though the row was inserted.
                            if (userId > -1 && isSuccess) {
                                EventBus.getDefault().post(new RegisterEvent(userId, null));//注册成功
                            } else {
                                EventBus.getDefault().post(new RegisterEvent(-1, null));//注册失败
                            }
                        }
                    }
                } else {
                    EventBus.getDefault().post(new RegisterEvent(-1, null));//注册失败
                }
            } catch (Exception e) {
                e.printStackTrace();
                EventBus.getDefault().post(new RegisterEvent(-1, null));//注册失败
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
            // The literal text "null" appears only in the log line when the server sent no body.
            String response = "null";
            if(errorResponse != null) {
                response = new String(errorResponse);
            }
            LogUtil.d("zzf", "register AsyncHttp onFailure statusCode = " + statusCode + " responseString = " + response + " error = " + LogUtil.exception2String(error));
            EventBus.getDefault().post(new RegisterEvent(-1, null));//注册失败
        }
    }
}
