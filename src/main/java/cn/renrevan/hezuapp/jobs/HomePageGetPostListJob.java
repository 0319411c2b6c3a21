/*
 * Fetches one page of home-page posts for a city and type from the server, stores them in the
 * local post database and reports the result on the EventBus. The constructor captures every query
 * value. onRun builds the GET parameters and hands them to HezuHttpClient together with a
 * ResponseHandler. That handler parses the JSON, clears the cached list when the page is 1, and
 * stores each post with its images. It then posts a HomePageGetPostListEvent carrying success,
 * page and type, and every failure path posts that event with success false.
 */
package cn.renrevan.hezuapp.jobs;

import cn.renrevan.hezuapp.database.Post;
import cn.renrevan.hezuapp.database.PostImage;
import cn.renrevan.hezuapp.events.HomePageGetPostListEvent;
import cn.renrevan.hezuapp.json.JSONArray;
import cn.renrevan.hezuapp.json.JSONObject;
import cn.renrevan.hezuapp.logic.PostDBUtil;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class HomePageGetPostListJob extends Job {

    /**
     * Token sent as the token parameter so the server can identify the caller.
     */
    private String mToken;
    private String mRequestUUID;
    private String mCity;
    private int mType;
    private int mPage;
    private int mSize;
    /**
     * Sent as lng and lat; the constructor takes longitude before latitude, so callers must keep
     * that order.
     */
    private double mLng;
    private double mLat;

    public HomePageGetPostListJob(String token, String requestUUID, String city, int type, int page, int size, double longitude, double latitude) {
        // HIGH priority (1000) ranks this above MID jobs such as login. requireNetwork holds the
        // job until a connection exists. groupBy puts every list fetch in one group, which the job
        // queue runs one at a time, so two page loads never interleave their deletes and inserts.
        super(new Params(Priority.HIGH).requireNetwork().groupBy("get_post_list"));
        mToken = token;
        mRequestUUID = requestUUID;
        mCity = city;
        mType = type;
        mPage = page;
        mSize = size;
        mLng = longitude;
        mLat = latitude;
    }

    @Override
    public void onAdded() {
        LogUtil.d("zzf", "HomePageGetPostListJob onAdded");
    }

    @Override
    public void onRun() throws Throwable {
        LogUtil.d("zzf", "HomePageGetPostListJob onRun");
        // The server base URL is read when the job runs rather than when it is built, so a URL
        // changed after queueing is still used.
        String url = SharedPreferencesUtil.getServerUrl() + Constants.GET_POST_LIST_URL;
        RequestParams params = new RequestParams();
        params.put("city", mCity);
        params.put("type", mType);
        params.put("page", mPage);
        params.put("size", mSize);
        params.put("lng", mLng);
        params.put("lat", mLat);
        params.put("token", mToken);

        switch (mType) {
            default:
                // The handler does the parsing and database writes. Its callbacks read mPage and
                // mType from this job, so each event names the page and type it answers.
                HezuHttpClient.getInstance().getSync(mRequestUUID, url, params, new ResponseHandler());
                break;
        }
    }

    @Override
    protected void onCancel() {
        LogUtil.d("zzf", "HomePageGetPostListJob onCancel");
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Returning false means a throw from onRun is not retried: the job queue cancels the job
        // and calls onCancel, which here only logs.
        return false;
    }

    private class ResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                if (statusCode == HttpStatus.SC_OK) {
                    JSONObject resultJson = new JSONObject(new String(responseBody));
                    LogUtil.d("zzf", "HomePageGetPostListJob Json = " + resultJson.toString());
                    int code = resultJson.getInt("code");
                    resultJson.getString("msg");
                    if (code < 0) {
                        EventBus.getDefault().post(new HomePageGetPostListEvent(false, mPage, mType));
                    } else {
                        handlePostListJson(resultJson);
                    }
                } else {
                    EventBus.getDefault().post(new HomePageGetPostListEvent(false, mPage, mType));
                }
            } catch (Exception e) {
                e.printStackTrace();
                EventBus.getDefault().post(new HomePageGetPostListEvent(false, mPage, mType));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            String responseString = "null";
            if (responseBody != null) {
                responseString = new String(responseBody);
            }
            LogUtil.d("zzf", "HomePageGetPostListJob AsyncHttp onFailure statusCode = " + statusCode + " responseString = " + responseString + " error = " + LogUtil.exception2String(error));
            EventBus.getDefault().post(new HomePageGetPostListEvent(false, mPage, mType));
        }

        private void handlePostListJson(JSONObject resultJson) throws Exception {
            JSONArray dataArray = resultJson.getJSONArray("data");
            if (mPage == 1) { //是第一页就删除当前数据
                // Only page 1 clears the cached posts of this type and city, so a refresh replaces
                // the list while later pages append to it. Posts of other types or cities are
                // kept.
                PostDBUtil.deletePostByTypeAndCity(mType, mCity);
            }
            // Each post is written as soon as it is parsed. If a later post throws, the ones
            // before it stay stored and the catch in onSuccess reports failure for the whole page.
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject postJson = dataArray.getJSONObject(i);
                Post post = new Post();
                List<PostImage> postImageList = setAttrsValuesOfPost(post, postJson);
                PostDBUtil.addPost(post, postImageList);
            }
            // Success event whose last flag is true when the page held no posts. For example, a
            // data array of [] gives true even though the request worked, so subscribers can tell
            // they have reached the end of the list.
            EventBus.getDefault().post(new HomePageGetPostListEvent(true, mPage, mType,
                    dataArray.length() == 0
            ));
        }

        /**
         * Copies one post's JSON fields into the given Post and returns its images. Ids, sex,
         * views, reply count and like flag arrive as strings and are parsed with valueOf, so a
         * non-numeric value throws a NumberFormatException.
         */
        private List<PostImage> setAttrsValuesOfPost(Post post, JSONObject postJson) throws Exception {
            post.setServer_user_id(Long.valueOf(postJson.getString("uid")));
            post.setServer_article_id(Long.valueOf(postJson.getString("aid")));
            post.setUser_birthday(DateUtil.string2Date(postJson.getString("birthday"), "yyyy-MM-dd"));
            // "-" marks an unknown age, which is stored as 0.
            String age = postJson.getString("age");
            post.setUser_age(age.equals("-") ? 0 : Integer.valueOf(age));
            post.setUser_name(postJson.getString("name"));
            post.setUser_sex(Integer.valueOf(postJson.getString("sex")));
            post.setDetail(postJson.getString("detail"));
            post.setPortrait_normal_download_url(postJson.getString("avatar_ori"));
            post.setPortrait_thumb_download_url(postJson.getString("avatar_sm"));
            post.setWork_place(postJson.getString("place"));
            post.setWork_place_lat(Double.valueOf(postJson.getString("place_lat")));
            post.setWork_place_lng(Double.valueOf(postJson.getString("place_lng")));
            // Rent dates arrive as month and day only, unlike the full birthday date and the post
            // time with seconds.
            post.setRent_start_date(DateUtil.string2Date(postJson.getString("begin_date"), "MM-dd"));
            post.setRent_end_date(DateUtil.string2Date(postJson.getString("end_date"), "MM-dd"));
            post.setCity(postJson.getString("city"));
            post.setViews(Integer.valueOf(postJson.getString("views")));
            post.setReply_num(Integer.valueOf(postJson.getString("replys")));
            post.setHas_like(Integer.valueOf(postJson.getString("has_like")));
            post.setPost_place(postJson.getString("post_place"));
            post.setPost_place_lng(Double.valueOf(postJson.getString("post_lng")));
            post.setPost_place_lat(Double.valueOf(postJson.getString("post_lat")));
            post.setPost_time(DateUtil.string2Date(postJson.getString("post_time"), "yyyy-MM-dd HH:mm:ss"));

            //获取图片
            JSONArray imagesArray = postJson.getJSONArray("photos");
            List<PostImage> postImageList = new ArrayList<>();
            // A post without photos gets an empty list, not null, so addPost always receives a
            // list.
            if (imagesArray != null && imagesArray.length() > 0) {
                for (int i = 0; i < imagesArray.length(); i++) {
                    JSONObject imageJson = imagesArray.getJSONObject(i);
                    PostImage postImage = new PostImage();
                    postImage.setNormal_download_url(imageJson.getString("ori"));
                    postImage.setThumb_download_url(imageJson.getString("sm"));
                    postImageList.add(postImage);
                }
            }
            // Page and type come from the request, not from the JSON, so each stored post records
            // which list page fetched it.
            post.setPage(mPage);
            post.setType(mType);
            return postImageList;
        }
    }
}
