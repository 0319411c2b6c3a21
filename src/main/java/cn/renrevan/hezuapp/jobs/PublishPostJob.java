/*
 * Sends a new post to the server, built from a Post object and the server ids of images already
 * uploaded, and reports the outcome as a PublishPostEvent. onRun turns the post's work place,
 * coordinates, detail, posting location and rent dates into POST parameters. It passes them to
 * HezuHttpClient with a ResponseHandler, which posts success with the new article id, or failure
 * with -1.
 */
package cn.renrevan.hezuapp.jobs;

import cn.renrevan.hezuapp.database.Post;
import cn.renrevan.hezuapp.events.PublishPostEvent;
import cn.renrevan.hezuapp.json.JSONObject;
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

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class PublishPostJob extends Job {

    private String mToken;
    private Post mPost;
    private List<Long> mImagesServerIds;
    private String mRequestUUID;

    public PublishPostJob(String token, String requestUUID, Post post, List<Long> imagesServerIds) {
        // HIGH priority. The publish_post group makes publishes run one at a time.
        super(new Params(Priority.HIGH).requireNetwork().groupBy("publish_post"));
        mToken = token;
        mRequestUUID = requestUUID;
        mPost = post;
        mImagesServerIds = imagesServerIds;
    }

    @Override
    public void onAdded() {
        LogUtil.d("zzf", "PublishPostJob onAdded");
    }

    @Override
    public void onRun() throws Throwable {
        LogUtil.d("zzf", "PublishPostJob onRun");

        String url = SharedPreferencesUtil.getServerUrl() + Constants.PUBLISH_POST_URL;

        RequestParams params = new RequestParams();
        params.put("token", mToken);
        params.put("city", mPost.getCity());
        params.put("place", mPost.getWork_place());
        params.put("place_lng", mPost.getWork_place_lng());
        params.put("place_lat", mPost.getWork_place_lat());
        params.put("detail", mPost.getDetail());
        params.put("post_place", mPost.getPost_place());
        params.put("post_lng", mPost.getPost_place_lng());
        params.put("post_lat", mPost.getPost_place_lat());
        // A date that fails to format is only logged, and the request still goes out without that
        // date and any after it. These dates are sent with the year, while the list job parses
        // rent dates as month-day only.
        try {
            params.put("begin_date", DateUtil.date2String(mPost.getRent_start_date(), "yyyy-MM-dd"));
            params.put("end_date", DateUtil.date2String(mPost.getRent_end_date(), "yyyy-MM-dd"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Joins the image ids with commas, then cuts the trailing comma. For example, ids 5 and 9
        // build "5,9," and are sent as "5,9". A null or empty list leaves no comma, so photos is
        // sent as an empty string.
        StringBuilder images = new StringBuilder();
        if (mImagesServerIds != null) {
            for (Long id : mImagesServerIds) {
                images.append(id).append(",");
            }
        }
        String imagesStr = "";
        if (images.indexOf(",") != -1) {
            imagesStr = images.substring(0, images.lastIndexOf(","));
        }
        params.put("photos", imagesStr);
        LogUtil.d("zzf", "photos = " + imagesStr);
        HezuHttpClient.getInstance().postSync(mRequestUUID, url, params, new ResponseHandler());
    }

    @Override
    protected void onCancel() {
        LogUtil.d("zzf", "PublishPostJob onCancel");
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    private class ResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                if (statusCode == HttpStatus.SC_OK) {
                    JSONObject resultJson = new JSONObject(new String(responseBody));
                    LogUtil.d("zzf", "PublishPostJob Json = " + resultJson.toString());
                    int code = resultJson.getInt("code");
                    resultJson.getString("msg");
                    // data and aid are read before the code check, so a reply missing them falls
                    // into the catch and reports failure.
                    JSONObject dataJson = resultJson.getJSONObject("data");
                    int articleId = dataJson.getInt("aid");
                    if (code < 0) {
                        EventBus.getDefault().post(new PublishPostEvent(false, -1L));
                    } else {
                        EventBus.getDefault().post(new PublishPostEvent(true, articleId));
                    }
                } else {
                    EventBus.getDefault().post(new PublishPostEvent(false, -1L));
                }
            } catch (Exception e) {
                e.printStackTrace();
                EventBus.getDefault().post(new PublishPostEvent(false, -1L));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            String responseString = "null";
            if (responseBody != null) {
                responseString = new String(responseBody);
            }
            LogUtil.d("zzf", "PublishPostJob AsyncHttp onFailure statusCode = " + statusCode + " responseString = " + responseString + " error = " + LogUtil.exception2String(error));
            EventBus.getDefault().post(new PublishPostEvent(false, -1L));
        }
    }
}
