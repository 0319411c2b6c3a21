/*
 * Loads one page of posts published either by the signed-in user, identified by token, or by
 * another user, identified by server id, and reports them as a GetSomeonePublishedEvent. The
 * constructor that is used sets mPostType, and onRun uses it to pick the URL and the identifying
 * parameter. The inner ResponseHandler checks the status and code, turns each item into a Post and
 * its image list through PostLogic, and posts one event. A null post list means failure. An empty
 * list with an empty map means the server answered with code -1.
 */
package cn.renrevan.hezuapp.jobs;

import cn.renrevan.hezuapp.database.Post;
import cn.renrevan.hezuapp.database.PostImage;
import cn.renrevan.hezuapp.events.GetSomeonePublishedEvent;
import cn.renrevan.hezuapp.json.JSONArray;
import cn.renrevan.hezuapp.json.JSONObject;
import cn.renrevan.hezuapp.logic.PostLogic;
import cn.renrevan.hezuapp.network.HezuHttpClient;
import cn.renrevan.hezuapp.utilities.Constants;
import cn.renrevan.hezuapp.utilities.LogUtil;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

/**
 * 获取自己或其他人的发帖记录
 */
public class GetSomeonePublishedJob extends Job {

    private String mToken;
    private long mUserServerId;
    private String mReqUUID;
    private int mPage;
    /**
     * 0 selects the token-based request for the user's own posts, and 1 selects the uid-based
     * request for another user. Only the constructors set it, so mToken is filled only in mode 0
     * and mUserServerId only in mode 1.
     */
    private int mPostType;

    public GetSomeonePublishedJob(String token, String reqUUID, int page) {
        // Jobs in the same group run one at a time in the job queue. requireNetwork holds the job
        // until a connection is available.
        super(new Params(Priority.HIGH)
                .requireNetwork()
                .groupBy("get_someone_published")
        );
        mToken = token;
        mReqUUID = reqUUID;
        mPage = page;
        mPostType = 0;
    }

    public GetSomeonePublishedJob(long userServerId, String reqUUID, int page) {
        super(new Params(Priority.HIGH)
                .requireNetwork()
                .groupBy("get_someone_published")
        );
        mUserServerId = userServerId;
        mReqUUID = reqUUID;
        mPage = page;
        mPostType = 1;
    }

    @Override
    public void onAdded() {

        LogUtil.d("zzf", "GetSomeonePublishedJob onAdded");
    }

    @Override
    public void onRun() throws Throwable {

        LogUtil.d("zzf", "GetSomeonePublishedJob onRun");

        StringBuilder urlBuilder = new StringBuilder(SharedPreferencesUtil.getServerUrl());

        RequestParams params = new RequestParams();
        switch (mPostType){
            case 0:
                urlBuilder.append(Constants.GET_MY_PUBLISHED_URL);
                // 我的发帖
                params.put("token", mToken);
                break;
            case 1:
                urlBuilder.append(Constants.GET_OTHERS_PUBLISHED_URL);
                // 某人的发帖
                params.put("uid", mUserServerId);
                break;
        }

        // The page is sent in both modes and is echoed in every event this job posts.
        params.put("page", mPage);

        HezuHttpClient.getInstance().getSync(mReqUUID, urlBuilder.toString(), params, new ResponseHandler());
    }

    @Override
    protected void onCancel() {

        LogUtil.d("zzf", "GetSomeonePublishedJob onCancel");
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Returning false means the queue does not run the job again after onRun throws.
        return false;
    }

    private class ResponseHandler extends AsyncHttpResponseHandler{

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            try {
                if(statusCode == HttpStatus.SC_OK){
                    // handle json
                    JSONObject json = new JSONObject(new String(responseBody));

                    LogUtil.d("zzf", "GetSomeonePublishedJob Json = " + json.toString());

                    int code = json.getInt("code");
                    json.getString("msg");

                    // Code -1 counts as an empty result and posts empty collections. Any other
                    // negative code counts as a failure and posts a null list.
                    if(code < 0){
                        if(code == -1){
                            EventBus.getDefault().post(new GetSomeonePublishedEvent(new ArrayList<Post>(), new TreeMap<Long, List<PostImage>>(), mPage));
                        }else{
                            EventBus.getDefault().post(new GetSomeonePublishedEvent(null, mPage));
                        }
                    }else{
                        handlePostListJson(json);
                    }

                }else {
                    // A status other than 200 that still reaches onSuccess is reported as a
                    // failure.
                    EventBus.getDefault().post(new GetSomeonePublishedEvent(null, mPage));
                }
            }catch (Exception e){
                // An exception from parsing or from PostLogic is turned into a failure event, so
                // the receiver still gets an answer for this page.
                e.printStackTrace();
                EventBus.getDefault().post(new GetSomeonePublishedEvent(null, mPage));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // When the body is absent, the literal text null is logged.
            String responseString = "null";
            if(responseBody != null){
                responseString = new String(responseBody);
            }
            LogUtil.d("zzf", "GetSomeonePublishedJob AsyncHttp onFailure"
                    + " statusCode = " + statusCode
                    + " responseString = " + responseString
                    + " error = " + LogUtil.exception2String(error));
            EventBus.getDefault().post(new GetSomeonePublishedEvent(null, mPage));
        }

        private void handlePostListJson(JSONObject json) throws Exception{
            JSONArray dataArrayJson = json.getJSONArray("data");
            // The TreeMap keeps the image lists ordered by their temporary key.
            Map<Long, List<PostImage>> id_postImage_map = new TreeMap<>();
            List<Post> posts = new ArrayList<>();
            for(int i = 0; i < dataArrayJson.length(); i ++){
                JSONObject postJsonTemp = dataArrayJson.getJSONObject(i);
                Post postTemp = new Post();
                // The temporary key comes from the page and the item index. For example, page 2
                // and item 3 give 2*10+3 = 23. The same key is handed to PostLogic for the Post
                // and used for the image map entry, which links the two.
                long tempId = mPage * 10 + i;
                List<PostImage> imagePathList = PostLogic.setAttrsValuesOfPost(tempId, postTemp, postJsonTemp);
                id_postImage_map.put(tempId, imagePathList);
                posts.add(postTemp);
            }
            EventBus.getDefault().post(new GetSomeonePublishedEvent(posts, id_postImage_map, mPage));
        }
    }
}
