/*
 * Searches a city's posts by place keyword one page at a time and delivers the results in a
 * QueryPostByPlaceEvent, without writing to the local database. onRun sends city, search text,
 * page, size and token through HezuHttpClient. The ResponseHandler builds each post with
 * PostLogic.setAttrsValuesOfPost under a temporary local id, then posts the list with a map from
 * that id to the post's images. A server code of -1 becomes an empty result; other errors post a
 * null list.
 */
package cn.renrevan.hezuapp.jobs;

import cn.renrevan.hezuapp.database.Post;
import cn.renrevan.hezuapp.database.PostImage;
import cn.renrevan.hezuapp.events.QueryPostByPlaceEvent;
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

public class QueryPostByPlaceJob extends Job {

    private String mRequestUUID;
    private String mToken;
    private String mCity;
    private String mPlace;
    private int mPage;
    private int mSize;

    public QueryPostByPlaceJob(String city, String place, int page, int size, String token, String requestUUID) {
        // HIGH priority. The query_post group makes searches run one at a time.
        super(new Params(Priority.HIGH).requireNetwork().groupBy("query_post"));
        mRequestUUID = requestUUID;
        mCity = city;
        mPlace = place;
        mPage = page;
        mSize = size;
        mToken = token;
    }

    @Override
    public void onAdded() {
        LogUtil.d("zzf", "QueryPostByPlaceJob onAdded");
    }

    @Override
    public void onRun() throws Throwable {
        LogUtil.d("zzf", "QueryPostByPlaceJob onRun");
        String url = SharedPreferencesUtil.getServerUrl() + Constants.QUERY_POST_BY_PLACE_URL;
        RequestParams params = new RequestParams();
        params.put("city", mCity);
        params.put("search", mPlace);
        params.put("page", mPage);
        params.put("size", mSize);
        params.put("token", mToken);

        HezuHttpClient.getInstance().getSync(mRequestUUID, url, params, new ResponseHandler());
    }

    @Override
    protected void onCancel() {
        LogUtil.d("zzf", "QueryPostByPlaceJob onCancel");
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
                    LogUtil.d("zzf", "QueryPostByPlaceJob Json = " + resultJson.toString());
                    int code = resultJson.getInt("code");
                    resultJson.getString("msg");
                    if (code < 0) {
                        // Code -1 means the search found nothing. Subscribers get empty
                        // collections, which they can tell apart from a failure, since a failure
                        // carries a null list.
                        if (code == -1) { //提示没有数据
                            EventBus.getDefault().post(new QueryPostByPlaceEvent(new ArrayList<Post>(), new TreeMap<Long, List<PostImage>>(), mPage));
                        } else { //其他错误
                            EventBus.getDefault().post(new QueryPostByPlaceEvent(null, mPage));
                        }
                    } else {
                        handlePostListJson(resultJson);
                    }
                } else {
                    EventBus.getDefault().post(new QueryPostByPlaceEvent(null, mPage));
                }
            } catch (Exception e) {
                e.printStackTrace();
                EventBus.getDefault().post(new QueryPostByPlaceEvent(null, mPage));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            String responseString = "null";
            if (responseBody != null) {
                responseString = new String(responseBody);
            }
            LogUtil.d("zzf", "QueryPostByPlaceJob AsyncHttp onFailure statusCode = " + statusCode + " responseString = " + responseString + " error = " + LogUtil.exception2String(error));
            EventBus.getDefault().post(new QueryPostByPlaceEvent(null, mPage));
        }

        private void handlePostListJson(JSONObject resultJson) throws Exception {
            JSONArray dataArray = resultJson.getJSONArray("data");
            // The TreeMap orders images by temporary id, which follows the data array order within
            // a page.
            Map<Long, List<PostImage>> postImagesMap = new TreeMap<>();
            List<Post> postList = new ArrayList<>();
            for (int i = 0; i < dataArray.length(); i++) { //将所有列表数据取下
                JSONObject postJson = dataArray.getJSONObject(i);
                Post post = new Post();
                long articleId = mPage * 10 + i; //本地临时 id：页码 * 10 + 序号
                // For example, on page 2 the fourth post (i = 3) gets id 2 * 10 + 3 = 23, and that
                // id links the post to its images in the map.
                List<PostImage> postImageList = PostLogic.setAttrsValuesOfPost(articleId, post, postJson);
                postImagesMap.put(articleId, postImageList);
                postList.add(post);
            }
            // An empty data array still posts this event, with an empty list and an empty map.
            EventBus.getDefault().post(
                    new QueryPostByPlaceEvent(postList, postImagesMap, mPage)
            );
        }
    }
}
