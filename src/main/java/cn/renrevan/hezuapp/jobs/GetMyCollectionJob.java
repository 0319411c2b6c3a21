/*
 * Loads one page of the user's collected posts as a job in the path job queue, and reports them as
 * a GetMyCollectionEvent. onRun puts the token and page into request parameters and passes them to
 * HezuHttpClient.getSync with an inner ResponseHandler. The handler turns each returned item into
 * a Post plus its images through PostLogic. Any unusable outcome (a non-200 status, a negative
 * code other than -1, an exception, or a failure callback) posts a null post list with the page
 * number. Jobs in the "get_my_collection" group run one at a time, need a network connection, and
 * are not re-run after a throw.
 */
package cn.renrevan.hezuapp.jobs;

import cn.renrevan.hezuapp.database.Post;
import cn.renrevan.hezuapp.database.PostImage;
import cn.renrevan.hezuapp.events.GetMyCollectionEvent;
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

public class GetMyCollectionJob extends Job {

    private String mToken;
    private String mReqUUID;
    private int mPage;

    public GetMyCollectionJob(String token, String reqUUID, int page) {
        // groupBy makes the queue run these jobs one after another, and requireNetwork holds them
        // until a connection is available.
        super(new Params(Priority.HIGH).requireNetwork().groupBy("get_my_collection"));
        mToken = token;
        mReqUUID = reqUUID;
        mPage = page;
    }

    @Override
    public void onAdded() {
        LogUtil.d("zzf", "GetMyCollectionJob onAdded");
    }

    @Override
    public void onRun() throws Throwable {
        LogUtil.d("zzf", "GetMyCollectionJob onRun");

        String  url = SharedPreferencesUtil.getServerUrl()+Constants.GET_MY_COLLECTION_URL;
        RequestParams params = new RequestParams();
        params.put("token", mToken);
        params.put("page",mPage);
        HezuHttpClient.getInstance().getSync(mReqUUID, url, params, new ResponseHandler());
    }

    @Override
    protected void onCancel() {
        LogUtil.d("zzf", "GetMyCollectionJob onCancel");
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    private class ResponseHandler extends AsyncHttpResponseHandler{

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

            try{
                // Only exactly 200 counts; any other status that still reaches onSuccess is
                // reported as a failure.
                if(statusCode == HttpStatus.SC_OK){
                    JSONObject resultJson = new JSONObject(new String(bytes));
                    LogUtil.d("zzf", "GetMyCollectionJob Json = "+ resultJson.toString());

                    int retCode = resultJson.getInt("code");
                    String retMsg = resultJson.getString("msg");

                    if(retCode < 0){
                        // Code -1 is reported as an empty page (an empty list and an empty map),
                        // not as a failure. Every other negative code posts a null list.
                        if(retCode==-1){
                            EventBus.getDefault().post(new GetMyCollectionEvent(new ArrayList<Post>(), new TreeMap<Long, List<PostImage>>(), mPage));
                        }else {
                            EventBus.getDefault().post(new GetMyCollectionEvent(null, mPage));
                        }
                    }else {
                        //handle success
                        handlePostListJson(resultJson);
                    }
                }else {
                    EventBus.getDefault().post(new GetMyCollectionEvent(null,mPage));
                }
            }catch (Exception e){
                // Any exception from parsing or from handlePostListJson lands here, so subscribers
                // still receive a null-list event for this page.
                e.printStackTrace();
                EventBus.getDefault().post(new GetMyCollectionEvent(null, mPage));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            String responseString = "null";
            // On failure the body can be null, for example when no response arrived; it is then
            // logged as the text "null".
            if(bytes != null){
                responseString = new String(bytes);
            }
            LogUtil.d("zzf", "GetMyCollectionJob AsyncHttp onFailure statusCode = "+statusCode +" responseString = "+responseString+" error = "+ LogUtil.exception2String(throwable));
            EventBus.getDefault().post(new GetMyCollectionEvent(null, mPage));
        }

        private void handlePostListJson(JSONObject resultJson) throws Exception{
            JSONArray dataJson = resultJson.getJSONArray("data");
            Map<Long, List<PostImage>> postImageList = new TreeMap<>();
            List<Post> postList = new ArrayList<>();
            for(int i=0;i<dataJson.length();i++){
                JSONObject postItemJson = dataJson.getJSONObject(i);

                Post post = new Post();

                // This id is derived from the page and the item's position. For example, page 2,
                // item 3 gives 2*10+3 = 23. It keys the image map, and the TreeMap keeps the keys
                // in ascending order.
                long idInDB = mPage*10+i;

                // The new Post and its JSON item are passed to PostLogic together with the derived
                // id. The image list that comes back is stored under the same id, which pairs each
                // post with its images.
                List<PostImage> postImageTmpList = PostLogic.setAttrsValuesOfPost(idInDB, post, postItemJson);
                postImageList.put(idInDB, postImageTmpList);

                postList.add(post);
            }
            EventBus.getDefault().post(new GetMyCollectionEvent(postList, postImageList, mPage));
        }
    }
}
