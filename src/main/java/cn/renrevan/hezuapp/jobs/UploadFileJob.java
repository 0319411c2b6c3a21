/*
 * Uploads one file with the token to a URL supplied by the caller as a queued job, then reads the
 * reply as a portrait upload. On success the returned ori and sm URLs are written to the
 * last-logged-in user's portrait fields and UploadFileEvent(true) is posted on the default
 * EventBus. Non-200 statuses, negative codes, parsing errors and HTTP failures post
 * UploadFileEvent(false).
 */
package cn.renrevan.hezuapp.jobs;

import android.net.Uri;

import cn.renrevan.hezuapp.database.User;
import cn.renrevan.hezuapp.events.UploadFileEvent;
import cn.renrevan.hezuapp.json.JSONObject;
import cn.renrevan.hezuapp.logic.UserDBUtil;
import cn.renrevan.hezuapp.network.HezuHttpClient;
import cn.renrevan.hezuapp.utilities.LogUtil;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class UploadFileJob extends Job {

    private Uri mFileUri;
    private String mRequestUUID;
    /**
     * A complete URL used as is; unlike the other jobs here, no server base URL from
     * SharedPreferencesUtil is prepended.
     */
    private String mUploadUrl;
    private String mToken;

    public UploadFileJob(Uri fileUri, String requestUUID, String uploadUrl, String token) {
        // Medium priority, unlike the two high-priority jobs, and in its own group, so queued file
        // uploads run one after another once a network is available.
        super(new Params(Priority.MID).requireNetwork().groupBy("upload_file"));
        mFileUri = fileUri;
        mRequestUUID = requestUUID;
        mUploadUrl = uploadUrl;
        mToken = token;
    }

    @Override
    public void onAdded() {
        LogUtil.d("zzf", "UploadFileJob onAdded thread = " + Thread.currentThread().getName());
    }

    @Override
    public void onRun() throws Throwable {
        LogUtil.d("zzf", "UploadFileJob onRun thread = " + Thread.currentThread().getName());
        RequestParams rp = new RequestParams();
        // The Uri is used only through getPath, so it must name a local file path; a content Uri
        // is not resolved here.
        rp.put("file", new File(mFileUri.getPath()));
        rp.put("token", mToken);
        HezuHttpClient.getInstance().postSync(mRequestUUID, mUploadUrl, rp, new ResponseHandler());
    }

    @Override
    protected void onCancel() {
        LogUtil.d("zzf", "UploadFileJob onCancel thread = " + Thread.currentThread().getName());
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    /*
    * sm 小图，ori 原图
    * */
    private class ResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            LogUtil.d("zzf", "UploadFileJob AsyncHttp onSuccess");

            JSONObject jsonObject = null;
            try {
                if (statusCode == HttpStatus.SC_OK) {
                    jsonObject = new JSONObject(new String(responseBody));
                    LogUtil.d("zzf", "UploadFileJob json = " + jsonObject.toString());

                    //解析数据
                    int code;
                    String msg, normalDownloadUrl, thumbDownloadUrl;
                    code = jsonObject.getInt("code");
                    // Only a negative code is a rejection; zero and above go on to parse data.
                    if (code < 0) {
                        EventBus.getDefault().post(new UploadFileEvent(false));
                    } else {
                        msg = jsonObject.getString("msg");
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        normalDownloadUrl = dataObject.getString("ori");
                        thumbDownloadUrl = dataObject.getString("sm");

                        //更新数据库
                        long userId = SharedPreferencesUtil.getLastLoginUserId();
                        User userInDb = UserDBUtil.queryUserById(userId);
                        userInDb.setPortrait_normal_download_url(normalDownloadUrl);
                        userInDb.setPortrait_thumb_download_url(thumbDownloadUrl);
                        UserDBUtil.updateUser(userInDb);

                        EventBus.getDefault().post(new UploadFileEvent(true));
                    }
                } else {
                    EventBus.getDefault().post(new UploadFileEvent(false));
                }
            } catch (Exception e) {
                e.printStackTrace();
                EventBus.getDefault().post(new UploadFileEvent(false));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            String responseString = "null";
            if (responseBody != null) {
                responseString = new String(responseBody);
            }
            LogUtil.d("zzf", "UploadFileJob AsyncHttp onFailure statusCode = " + statusCode + " responseString = " + responseString + " error = " + LogUtil.exception2String(error));
            EventBus.getDefault().post(new UploadFileEvent(false));
        }
    }
}
