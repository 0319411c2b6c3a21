/*
 * Requests one page of posts near a location in a city, using a form POST with the city, page,
 * longitude, latitude and token. Each returned item becomes a Post plus its images and is reported
 * in a GetNearbyEvent. Parsing follows the collection job: PostLogic fills each Post, and its
 * images are keyed by page*10 + index. A negative code, cancellation or failure posts a null list
 * with the page number.
 */
package cn.renrevan.hezuapp.jobs;

import cn.renrevan.hezuapp.database.Post;
import cn.renrevan.hezuapp.database.PostImage;
import cn.renrevan.hezuapp.events.GetNearbyEvent;
import cn.renrevan.hezuapp.json.JSONArray;
import cn.renrevan.hezuapp.json.JSONObject;
import cn.renrevan.hezuapp.logic.PostLogic;
import cn.renrevan.hezuapp.utilities.Constants;
import cn.renrevan.hezuapp.utilities.LogUtil;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GetNearbyPeopleJob extends BaseNetworkJob {

    private String mToken;
    private int mPage;
    private double mLng;
    private double mLat;
    private String mCity;

    public GetNearbyPeopleJob(String token, String requestUUID, String city, int page, double lng, double lat){
        super(Priority.HIGH, requestUUID);
        mToken = token;
        mPage = page;
        mLng = lng;
        mLat = lat;
        mCity = city;
        LogUtil.d("zzf", getClass().getSimpleName() + " mPage = "+page+" lng = "+lng+" lat = "+lat+" city = "+ city);
    }

    @Override
    protected Request generateRequest() {

        String url = SharedPreferencesUtil.getServerUrl()+Constants.GET_NEARBY_PEOPLE_URL;

        RequestBody requestBody = new FormEncodingBuilder()
                .add("city", mCity)
                .add("page",""+ mPage)
                .add("lng",""+ mLng)
                .add("lat",""+ mLat)
                .add("token", mToken)
                .build();

        return new Request.Builder().url(url)
                .post(requestBody)
                .build();
    }

    @Override
    protected void onResponseSuccess(Response response) throws Throwable {
        JSONObject resultJson = new JSONObject(response.body().string());
        LogUtil.d("zzf", "GetNearbyPeopleJob Json = " + resultJson.toString());

        int retCode = resultJson.getInt("code");
        String retMsg = resultJson.getString("msg");

        // Unlike the collection job, every negative code, including -1, is treated as a failure.
        if (retCode < 0) {
           EventBus.getDefault().post(new GetNearbyEvent(null, mPage));
        } else {
            handlePostListJson(resultJson);
        }
    }

    @Override
    protected void onResponseCancel() {
        EventBus.getDefault().post(new GetNearbyEvent(null,mPage));
    }

    @Override
    protected void onResponseFailure(Response response) throws Throwable {
        EventBus.getDefault().post(new GetNearbyEvent(null,mPage));
    }

    private void handlePostListJson(JSONObject resultJson) throws Exception{
        JSONArray dataJson = resultJson.getJSONArray("data");
        Map<Long, List<PostImage>> postImageList = new TreeMap<>();
        List<Post> postList = new ArrayList<>();
        for(int i=0;i<dataJson.length();i++){
            JSONObject postItemJson = dataJson.getJSONObject(i);

            Post post = new Post();

            // Page 0 uses ids starting at 0, and page 1 starts at 10. For example, page 1, item 4
            // gives 14.
            long idInDB = mPage*10+i;

            List<PostImage> postImageTmpList = PostLogic.setAttrsValuesOfPost(idInDB, post, postItemJson);
            postImageList.put(idInDB, postImageTmpList);

            postList.add(post);
        }
        // An empty data array posts an empty list and an empty map, not null.
        EventBus.getDefault().post(new GetNearbyEvent(postList, postImageList, mPage));
    }
}
