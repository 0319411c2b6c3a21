/*
 * Searches the server for rental posts near a point in a city and posts a RentMapQueryEvent that
 * carries either a list of results or null. generateRequest sends the city, keyword and
 * coordinates as a form POST. onResponseSuccess turns each element of the data array into a
 * QueryResult holding the article id, thumbnail URL and position. A null list marks a server
 * error, a failure or a cancellation, while an empty array yields an empty, non-null list.
 */
package cn.renrevan.hezuapp.jobs;

import cn.renrevan.hezuapp.events.RentMapQueryEvent;
import cn.renrevan.hezuapp.json.JSONArray;
import cn.renrevan.hezuapp.json.JSONObject;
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

/**
 * 地图寻找任务
 */
public class RentMapQueryJob extends BaseNetworkJob {
    private String city;
    private String keyWord;
    private double lng;
    private double lat;

    public RentMapQueryJob(String reqUUID, String city, String keyWord, double lat, double lng) {
        // HIGH priority; the constructor takes lat before lng, the reverse of the field order.
        super(Priority.HIGH, reqUUID);
        this.city = city;
        this.keyWord = keyWord;
        this.lng = lng;
        this.lat = lat;
    }

    @Override
    protected Request generateRequest() {
        String url = SharedPreferencesUtil.getServerUrl() + Constants.RENT_MAP_QUERY_URL;
        RequestBody body = new FormEncodingBuilder()
                .add("city", city)
                .add("search", keyWord)
                .add("lng", "" + lng)
                .add("lat", "" + lat)
                .build();
        LogUtil.d("zzf", "RentMapQueryJob city = " + city + " keyWord = " + keyWord + " lng = " + lng + " lat = " + lat);
        return new Request.Builder().url(url).post(body).build();
    }

    @Override
    protected void onResponseSuccess(Response response) throws Throwable {
        JSONObject json = new JSONObject(response.body().string());
        LogUtil.d("zzf", "RentMapQueryJob Json = " + json.toString());
        int code = json.getInt("code");
        // msg is read but not used; only code decides the outcome.
        json.getString("msg");
        if (code < 0) {//自定义错误代码
            EventBus.getDefault().post(new RentMapQueryEvent(null));
        } else {
            //返回查询结果
            JSONArray dataArray = json.getJSONArray("data");
            List<RentMapQueryEvent.QueryResult> list = new ArrayList<>();
            // The length is read once, before the loop starts.
            for (int i = 0, len = dataArray.length(); i < len; i++) {
                JSONObject object = dataArray.getJSONObject(i);
                // aid is read as an int and widened to long.
                long serverArticleId = object.getInt("aid");
                String thumbUrl = object.getString("avatar_sm");
                // Coordinates arrive as strings; a non-numeric value throws NumberFormatException,
                // which propagates out of this method before any event is posted here.
                double lat = Double.valueOf(object.getString("place_lat"));
                double lng = Double.valueOf(object.getString("place_lng"));
                RentMapQueryEvent.QueryResult result = new RentMapQueryEvent.QueryResult();
                result.serverArticleId = serverArticleId;
                result.portraitThumbDownloadUrl = thumbUrl;
                result.lat = lat;
                result.lng = lng;
                list.add(result);
            }
            // One event is posted after the whole array has been read, so listeners never see a
            // partial list.
            EventBus.getDefault().post(new RentMapQueryEvent(list));
        }
    }

    @Override
    protected void onResponseCancel() {
        EventBus.getDefault().post(new RentMapQueryEvent(null));
    }

    @Override
    protected void onResponseFailure(Response response) throws Throwable {
        EventBus.getDefault().post(new RentMapQueryEvent(null));
    }
}
