/*
 * Resets an account's password on the server from a phone number, a new password and a
 * verification code, then posts a ResetPwdEvent with a success flag and the server's message.
 * onRun builds the form parameters and hands them, with the request UUID, to
 * HezuHttpClient.postSync, which reports back through the inner ResponseHandler. Success needs
 * HTTP 200 and a code of zero or above. A negative code posts false with the server msg, while
 * other failures, exceptions and cancellation post false with a null message. A throwable from
 * onRun is not retried and ends in onCancel.
 */
package cn.renrevan.hezuapp.jobs;

import cn.renrevan.hezuapp.events.ResetPwdEvent;
import cn.renrevan.hezuapp.json.JSONObject;
import cn.renrevan.hezuapp.network.HezuHttpClient;
import cn.renrevan.hezuapp.utilities.Constants;
import cn.renrevan.hezuapp.utilities.LogUtil;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

/**
 * 重置密码任务
 */
public class ResetPwdJob extends Job {
    private String mAccount;
    private String mPassword;
    private String mVerifyCode;
    private String mRequestUUID;

    public ResetPwdJob(String account, String password, String verifyCode, String requestUUID) {
        // The "reset_pwd" group makes the queue run reset jobs one at a time.
        super(new Params(Priority.MID).requireNetwork().groupBy("reset_pwd"));
        mAccount = account;
        mPassword = password;
        mVerifyCode = verifyCode;
        mRequestUUID = requestUUID;
    }

    @Override
    public void onAdded() {
        LogUtil.d("zzf", "ResetPwdJob onAdded thread = " + Thread.currentThread().getName());
    }

    @Override
    public void onRun() throws Throwable {
        LogUtil.d("zzf", "ResetPwdJob onRun thread = " + Thread.currentThread().getName());
        //准备网络请求
        String url = SharedPreferencesUtil.getServerUrl() + Constants.RESET_PWD_URL;
        RequestParams requestParams = new RequestParams();
        // Unlike registration, no device details are sent, only phone, pwd and authcode.
        requestParams.put("phone", mAccount);
        requestParams.put("pwd", mPassword);
        requestParams.put("authcode", mVerifyCode);
        HezuHttpClient.getInstance().postSync(mRequestUUID, url, requestParams, new ResponseHandler());
    }

    @Override
    protected void onCancel() {
        LogUtil.d("zzf", "ResetPwdJob onCancel thread = " + Thread.currentThread().getName());
        // Posting failure here means a listener waiting on the event still gets a result when the
        // job is cancelled or onRun throws.
        EventBus.getDefault().post(new ResetPwdEvent(false, null));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    private class ResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            LogUtil.d("zzf", "resetpwd AsyncHttp onSuccess");
            try {
                // A non-200 status passed to onSuccess is treated as failure without reading the
                // body.
                if (statusCode == HttpStatus.SC_OK) {
                    JSONObject json = new JSONObject(new String(responseBody));
                    LogUtil.d("zzf", "resetpwd json = " + json.toString());
                    int code = json.getInt("code");
                    String msg = json.getString("msg");
                    // For example, code -3 posts false with the server msg, and code 0 posts true
                    // with it.
                    if(code < 0) {//自定义错误代码
                        EventBus.getDefault().post(new ResetPwdEvent(false, msg));//重置密码失败
                    } else {
                        EventBus.getDefault().post(new ResetPwdEvent(true, msg));//重置密码成功
                    }
                } else {
                    EventBus.getDefault().post(new ResetPwdEvent(false, null));//重置密码失败
                }
            } catch (Exception e) {
                e.printStackTrace();
                EventBus.getDefault().post(new ResetPwdEvent(false, null));//重置密码失败
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
            String response = "null";
            if(errorResponse != null) {
                response = new String(errorResponse);
            }
            LogUtil.d("zzf", "resetpwd AsyncHttp onFailure statusCode = " + statusCode + " responseString = " + response + " error = " + LogUtil.exception2String(error));
            EventBus.getDefault().post(new ResetPwdEvent(false, null));//重置密码失败
        }
    }
}
