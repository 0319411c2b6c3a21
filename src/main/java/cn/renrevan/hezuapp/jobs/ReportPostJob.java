/*
 * Reports an article to the server with free text and posts a ReportPostEvent whose flag says
 * whether the report was accepted. onRun sends the article id and content, with the request UUID,
 * to HezuHttpClient.postSync, using an inner ResponseHandler as the callback. The handler treats
 * only HTTP 200 with a non-negative code as success. Any other status, a negative code, an
 * exception, a transport failure or a cancellation posts false. A throwable from onRun is not
 * retried.
 */
package cn.renrevan.hezuapp.jobs;

import cn.renrevan.hezuapp.events.ReportPostEvent;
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
 * 举报文章任务
 */
public class ReportPostJob extends Job {
    private String mRequestUUID;
    private String mContent;
    private long mServerArticleId;

    public ReportPostJob(String reqUUID, String content,
                         long serverArticleId) {
        // Grouping under "report_post" makes the queue run report jobs one after another.
        super(new Params(Priority.MID).requireNetwork().groupBy("report_post"));
        mRequestUUID = reqUUID;
        mContent = content;
        mServerArticleId = serverArticleId;
    }

    @Override
    public void onAdded() {
        LogUtil.d("zzf", "ReportPostJob onAdded thread = " + Thread.currentThread().getName());
    }

    @Override
    public void onRun() throws Throwable {
        LogUtil.d("zzf", "ReportPostJob onAdded onRun = " + Thread.currentThread().getName());
        String url = SharedPreferencesUtil.getServerUrl() + Constants.REPORT_POST_URL;
        RequestParams requestParams = new RequestParams();
        // aid is put as a long, and the content is sent as given.
        requestParams.put("aid", mServerArticleId);
        requestParams.put("content", mContent);
        HezuHttpClient.getInstance().postSync(mRequestUUID, url, requestParams, new ResponseHandler());
    }

    /**
     * Cancellation, including the one that follows a throw from onRun, posts a failed
     * ReportPostEvent.
     */
    @Override
    protected void onCancel() {
        LogUtil.d("zzf", "ReportPostJob onAdded onCancel = " + Thread.currentThread().getName());
        EventBus.getDefault().post(new ReportPostEvent(false));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    private class ResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // A status other than 200 that reaches onSuccess counts as failure.
                if (statusCode == HttpStatus.SC_OK) {
                    JSONObject json = new JSONObject(new String(responseBody));
                    LogUtil.d("zzf", "ReportPostJob Json = " + json.toString());
                    int code = json.getInt("code");
                    // msg is read but not passed on, because ReportPostEvent carries only the
                    // flag.
                    json.getString("msg");
                    if(code < 0) {//自定义错误代码
                        EventBus.getDefault().post(new ReportPostEvent(false));
                    } else {
                        JSONObject dataObj = json.getJSONObject("data");
                        // The data object's id is read and discarded before success is posted.
                        dataObj.getInt("id");
                        EventBus.getDefault().post(new ReportPostEvent(true));
                    }
                } else {
                    EventBus.getDefault().post(new ReportPostEvent(false));
                }
            } catch (Exception e) {
                e.printStackTrace();
                EventBus.getDefault().post(new ReportPostEvent(false));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
            // "null" is only a placeholder for the log when there is no error body.
            String response = "null";
            if(errorResponse != null) {
                response = new String(errorResponse);
            }
            LogUtil.d("zzf", "ReportPostJob AsyncHttp onFailure statusCode = " + statusCode + " responseString = " + response + " error = " + LogUtil.exception2String(error));
            EventBus.getDefault().post(new ReportPostEvent(false));
        }
    }
}
