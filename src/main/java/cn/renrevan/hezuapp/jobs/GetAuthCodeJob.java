/*
 * Asks the server to send a verification code to a phone number and reports the outcome as a
 * GetAuthCodeEvent. onRun makes a blocking POST carrying the phone number through the shared
 * HezuHttpClient. The inner handler turns the answer into the event: true only for HTTP 200 with a
 * non-negative code, and false for everything else. A cancelled job posts no event.
 */
package cn.renrevan.hezuapp.jobs;

import cn.renrevan.hezuapp.events.GetAuthCodeEvent;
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
 * 请求发送验证码
 */
public class GetAuthCodeJob extends Job {
    private String mPhoneNum;
    private String mRequestUUID;

    public GetAuthCodeJob(String phoneNum, String requestUUID) {
        // Low priority, and it waits for a network connection. Jobs sharing the get_auth_code
        // group run one at a time, so repeated requests queue up instead of going out in parallel.
        super(new Params(Priority.LOW).requireNetwork().groupBy("get_auth_code"));
        this.mPhoneNum = phoneNum;
        this.mRequestUUID = requestUUID;
    }

    @Override
    public void onAdded() {
        LogUtil.d("hezu", getClass().getSimpleName() + " onAdded thread = " +
                                 Thread.currentThread().getName());
    }

    @Override
    public void onRun() throws Throwable {
        LogUtil.d("hezu", getClass().getSimpleName() + " onRun thread = " +
                                 Thread.currentThread().getName());
        String url = SharedPreferencesUtil.getServerUrl() + Constants.GET_AUTH_CODE_URL;
        RequestParams requestParams = new RequestParams();
        requestParams.put("phone", mPhoneNum);
        HezuHttpClient.getInstance().postSync(mRequestUUID, url, requestParams, new ResponseHandler());
    }

    @Override
    protected void onCancel() {
        LogUtil.d("hezu", getClass().getSimpleName() + " onCancel thread = " +
                                 Thread.currentThread().getName());
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // A throw from onRun ends the job without another attempt.
        return false;
    }

    private class ResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                if (statusCode == HttpStatus.SC_OK) {
                    String responseString = new String(responseBody);
                    JSONObject jsonObject = new JSONObject(responseString);
                    LogUtil.d("hezu", GetAuthCodeJob.class.getSimpleName() +
                                             " Json = " + jsonObject.toString());
                    int code = jsonObject.getInt("code");
                    jsonObject.getString("msg");
                    if (code < 0) {
                        EventBus.getDefault().post(new GetAuthCodeEvent(false));
                        return;
                    }
                    EventBus.getDefault().post(new GetAuthCodeEvent(true));
                } else {
                    EventBus.getDefault().post(new GetAuthCodeEvent(false));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                EventBus.getDefault().post(new GetAuthCodeEvent(false));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // The body can be null on a failure, so the literal "null" is logged in its place. The
            // event is false whatever the status.
            String responseString = "null";
            if (responseBody != null)
                responseString = new String(responseBody);
            LogUtil.d("hezu", "GetAuthCodeJob AsyncHttp onFailure statusCode = " + statusCode +
                                     " responseString = " + responseString +
                                     " error = " + LogUtil.exception2String(error));
            EventBus.getDefault().post(new GetAuthCodeEvent(false));
        }
    }
}
