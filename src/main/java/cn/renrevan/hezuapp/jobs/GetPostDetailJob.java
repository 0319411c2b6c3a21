/*
 * Loads the full detail of one post by its server article id, as a job in the path job queue. It
 * posts a GetPostDetailEvent with the Post and its image list, or with two nulls when something
 * fails. onRun sends the article id and token through HezuHttpClient.getSync with an inner
 * ResponseHandler. The handler parses the single data object with its own setAttrsValuesOfPost
 * instead of PostLogic. No local id is assigned and nothing is written to the database. Jobs in
 * the "get_post_detail" group run one at a time, need a network connection, and are not re-run
 * after a throw.
 */
package cn.renrevan.hezuapp.jobs;

import cn.renrevan.hezuapp.database.Post;
import cn.renrevan.hezuapp.database.PostImage;
import cn.renrevan.hezuapp.events.GetPostDetailEvent;
import cn.renrevan.hezuapp.json.JSONArray;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class GetPostDetailJob extends Job {

    private String mToken;
    private String mRequestUUID;
    private long mServerArticleId;

    public GetPostDetailJob(String token,String requestUUID, long serverArticleId) {
        // groupBy makes the queue run detail requests one after another, and requireNetwork holds
        // them until a connection is available.
        super(new Params(Priority.HIGH).requireNetwork().groupBy("get_post_detail"));
        mToken = token;
        mRequestUUID = requestUUID;
        mServerArticleId = serverArticleId;
    }

    @Override
    public void onAdded() {
        LogUtil.d("zzf","GetPostDetailJob onAdded");
    }

    @Override
    public void onRun() throws Throwable {
        LogUtil.d("zzf", "GetPostDetailJob onRun thread = "+ Thread.currentThread().getName() +" aid = "+ mServerArticleId);

        String  url = SharedPreferencesUtil.getServerUrl()+Constants.GET_POST_DETAIL_URL;
        RequestParams params = new RequestParams();
        // The article id is sent as a number parameter and the token alongside it.
        params.put("aid",mServerArticleId);
        params.put("token",mToken);
        HezuHttpClient.getInstance().getSync(mRequestUUID, url, params, new ResponseHandler());
    }

    @Override
    protected void onCancel() {
        LogUtil.d("zzf", "GetPostDetailJob onCancel");
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    private class ResponseHandler extends AsyncHttpResponseHandler{

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

            try{
                // Only status 200 is parsed; any other status that reaches onSuccess posts two
                // nulls.
                if(statusCode == HttpStatus.SC_OK){
                    JSONObject resultJson = new JSONObject(new String(bytes));
                    LogUtil.d("zzf", "GetPostDetailJob Json = "+ resultJson.toString());

                    int retCode = resultJson.getInt("code");
                    String retMsg = resultJson.getString("msg");

                    // Any negative code posts two nulls. No code is treated as an empty result
                    // here.
                    if(retCode < 0){
                        EventBus.getDefault().post(new GetPostDetailEvent(null, null));
                    }else {
                        //handle success
                        handlePostListJson(resultJson);
                    }
                }else {
                    EventBus.getDefault().post(new GetPostDetailEvent(null, null));
                }
            }catch (Exception e){
                // Any exception thrown while parsing the reply or filling the post ends up here,
                // so subscribers still get the two-null event.
                e.printStackTrace();
                EventBus.getDefault().post(new GetPostDetailEvent(null, null));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            String responseString = "null";
            // The failure body can be null, for example when no response arrived; it is then
            // logged as "null".
            if(bytes != null){
                responseString = new String(bytes);
            }
            LogUtil.d("zzf", "GetPostDetailJob AsyncHttp onFailure statusCode = "+statusCode +" responseString = "+responseString+" error = "+ LogUtil.exception2String(throwable));
            EventBus.getDefault().post(new GetPostDetailEvent(null, null));
        }

        private void handlePostListJson(JSONObject resultJson) throws Exception{
            // Here data is a single object, not an array as in the list jobs.
            JSONObject postItemJson = resultJson.getJSONObject("data");
            Post post = new Post();

            List<PostImage> postImageTmpList = setAttrsValuesOfPost(post, postItemJson);
            EventBus.getDefault().post(new GetPostDetailEvent(post, postImageTmpList));
        }

        /**
         * Fills the post field by field in the order shown. Numbers arrive as text and go through
         * valueOf, so a non-numeric value throws. That throw stops the remaining fields and is
         * caught in onSuccess, which posts the null event.
         */
        private List<PostImage> setAttrsValuesOfPost(Post post, JSONObject jsonObject) throws Exception{
            post.setServer_user_id(Long.valueOf(jsonObject.getString("uid")));
            post.setServer_article_id(Long.valueOf(jsonObject.getString("aid")));

            // The birthday is parsed with the yyyy-MM-dd pattern.
            post.setUser_birthday(DateUtil.string2Date(jsonObject.getString("birthday"), "yyyy-MM-dd"));
            // "-" marks an unknown age, which is stored as 0.
            String age = jsonObject.getString("age");
            post.setUser_age(age.equals("-") ? 0 : Integer.valueOf(age));

            post.setUser_name(jsonObject.getString("name"));

            post.setUser_sex(Integer.valueOf(jsonObject.getString("sex")));

            post.setDetail(jsonObject.getString("detail"));

            post.setPortrait_normal_download_url(jsonObject.getString("avatar_ori"));
            post.setPortrait_thumb_download_url(jsonObject.getString("avatar_sm"));

            post.setWork_place(jsonObject.getString("place"));
            post.setWork_place_lat(Double.valueOf(jsonObject.getString("place_lat")));
            post.setWork_place_lng(Double.valueOf(jsonObject.getString("place_lng")));

            // Rental start and end carry only month and day, for example "03-15", parsed with the
            // MM-dd pattern.
            post.setRent_start_date(DateUtil.string2Date(jsonObject.getString("begin_date"), "MM-dd"));
            post.setRent_end_date(DateUtil.string2Date(jsonObject.getString("end_date"), "MM-dd"));

            post.setCity(jsonObject.getString("city"));

            post.setViews(Integer.valueOf(jsonObject.getString("views")));
            post.setReply_num(Integer.valueOf(jsonObject.getString("replys")));
            // has_like is stored as the integer the server sends.
            post.setHas_like(Integer.valueOf(jsonObject.getString("has_like")));

            post.setPost_place(jsonObject.getString("post_place"));
            post.setPost_place_lng(Double.valueOf(jsonObject.getString("post_lng")));
            post.setPost_place_lat(Double.valueOf(jsonObject.getString("post_lat")));

            // The post time carries a full date and time in the yyyy-MM-dd HH:mm:ss pattern.
            post.setPost_time(DateUtil.string2Date(jsonObject.getString("post_time"), "yyyy-MM-dd HH:mm:ss"));

            JSONArray photosJson = jsonObject.getJSONArray("photos");
            List<PostImage> imageList = new ArrayList<>();

            // A null or empty photos array leaves the list empty, so the event never carries a
            // null image list on success.
            if (photosJson != null && photosJson.length() > 0) {
                for (int j = 0; j < photosJson.length(); j++) {
                    JSONObject imageItemJson = photosJson.getJSONObject(j);
                    PostImage image = new PostImage();
                    // "ori" is the full-size image URL and "sm" the thumbnail.
                    image.setNormal_download_url(imageItemJson.getString("ori"));
                    image.setThumb_download_url(imageItemJson.getString("sm"));

                    imageList.add(image);
                }
            }
            // The images are not linked to the post here. The event delivers them side by side
            // with the post.
            return imageList;
        }
    }
}
