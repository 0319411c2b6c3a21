/*
 * Fetches one page of rent strategy articles with a form POST and reports the result as a
 * GetRentStrategyEvent on the default EventBus. The base job gets the request from generateRequest
 * and passes the response to one of three callbacks. Each callback posts an event tagged with the
 * requested page. A null list marks a server error, a cancel or a failed response.
 */
package cn.renrevan.hezuapp.jobs;

import cn.renrevan.hezuapp.database.Strategy;
import cn.renrevan.hezuapp.events.GetRentStrategyEvent;
import cn.renrevan.hezuapp.json.JSONArray;
import cn.renrevan.hezuapp.json.JSONObject;
import cn.renrevan.hezuapp.utilities.Constants;
import cn.renrevan.hezuapp.utilities.DateUtil;
import cn.renrevan.hezuapp.utilities.LogUtil;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取租房攻略
 */
public class GetRentStrategyJob extends BaseNetworkJob {

    /**
     * Sent as the form field page and echoed in every event, so a receiver can match the event to
     * its request.
     */
    private int page;

    private int pageSize;

    public GetRentStrategyJob(int page, int pageSize, String requestUUID) {
        super(Priority.HIGH, requestUUID);
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    protected Request generateRequest() {
        String serverUrl = SharedPreferencesUtil.getServerUrl();
        // The server base URL is read when the request is built, not when the job is constructed.
        String url = serverUrl + Constants.GET_RENT_STRATEGY_URL;
        // Both numbers become strings by concatenation with an empty string. The size field
        // carries pageSize.
        RequestBody body = new FormEncodingBuilder()
                .add("page", "" + page)
                .add("size", "" + pageSize)
                .build();
        return new Request.Builder().url(url).post(body).build();
    }

    @Override
    protected void onResponseSuccess(Response response) throws Throwable {
        JSONObject json = new JSONObject(response.body().string());
        LogUtil.d("zzf", "GetRentStrategyJob Json = " + json.toString());
        int code = json.getInt("code");
        String msg = json.getString("msg");

        // A negative code is a server-side error. The message is forwarded with a null list so the
        // receiver can still show it.
        if (code < 0) {
            EventBus.getDefault().post(new GetRentStrategyEvent(msg, null, page));
        } else {
            // data: [{},{}]
            JSONArray dataArrayJson=json.getJSONArray("data");
            List<Strategy> strategyList=new ArrayList<Strategy>();
            int arrayLength=dataArrayJson.length();
            for(int i=0;i<arrayLength;i++){
                // Each array element becomes one Strategy, in server order. An empty data array
                // gives an empty but non-null list, which differs from the null list on the error
                // paths.
                Strategy strategyTemp=new Strategy();
                JSONObject strategyJsonTemp=dataArrayJson.getJSONObject(i);
                strategyTemp.setTitle(strategyJsonTemp.getString("title"));
                strategyTemp.setDescription(strategyJsonTemp.getString("description"));
                strategyTemp.setAuthor(strategyJsonTemp.getString("author"));
                strategyTemp.setCover(strategyJsonTemp.getString("cover"));
                // posttime: string("yyyy-MM-dd HH:mm:ss")
                strategyTemp.setPosttime(DateUtil.string2Date(strategyJsonTemp.getString("posttime"), "yyyy-MM-dd HH:mm:ss"));
                strategyTemp.setServer_id(strategyJsonTemp.getString("id"));
                strategyList.add(strategyTemp);
            }
            EventBus.getDefault().post(new GetRentStrategyEvent(msg, strategyList, page));
        }

    }

    @Override
    protected void onResponseCancel() {
        // Cancellation and HTTP failure post the same event, with a null message and a null list.
        // A receiver cannot tell these two cases apart.
        EventBus.getDefault().post(new GetRentStrategyEvent(null, null, page));
    }

    @Override
    protected void onResponseFailure(Response response) throws Throwable {
        EventBus.getDefault().post(new GetRentStrategyEvent(null, null, page));
    }

}
