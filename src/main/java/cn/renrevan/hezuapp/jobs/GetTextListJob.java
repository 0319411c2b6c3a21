/*
 * Downloads one of four reference lists from the server, chosen by mTextType: schools, jobs,
 * autocomplete places for a city and search text, or cities. onRun picks the URL and the
 * parameters. The inner ResponseHandler switches on the same type to parse the reply. Schools,
 * jobs and cities are written to the local database through their DB utilities, while places go
 * only to listeners as (place, count) pairs. Results are reported as a GetTextListEvent whose flag
 * is true on success and false on any error.
 */
package cn.renrevan.hezuapp.jobs;

import android.util.Pair;

import cn.renrevan.hezuapp.database.City;
import cn.renrevan.hezuapp.database.School;
import cn.renrevan.hezuapp.events.GetTextListEvent;
import cn.renrevan.hezuapp.json.JSONArray;
import cn.renrevan.hezuapp.json.JSONException;
import cn.renrevan.hezuapp.json.JSONObject;
import cn.renrevan.hezuapp.logic.CityDBUtil;
import cn.renrevan.hezuapp.logic.JobDBUtil;
import cn.renrevan.hezuapp.logic.SchoolDBUtil;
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
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class GetTextListJob extends Job {

    /**
     * Type codes passed to the constructors. Both onRun and onSuccess switch on them, so a new
     * type must be handled in both places.
     */
    public static final int TEXT_TYPE_SCHOOL = 0;
    public static final int TEXT_TYPE_JOB = 1;
    public static final int TEXT_TYPE_PLACE = 2;
    public static final int TEXT_TYPE_CITY = 3;

    private String mRequestUUID;
    private int mTextType;
    /**
     * mCity and mSearchStr are set only by the four-argument constructor and are sent only for
     * TEXT_TYPE_PLACE.
     */
    private String mCity;
    private String mSearchStr;

    /**
     * Two-argument form, used for schools, jobs and cities. These requests send no parameters.
     */
    public GetTextListJob(String requestUUID, int textType) {
        // All text-list jobs share one queue group, so they run one after another rather than in
        // parallel.
        super(new Params(Priority.HIGH)
                .requireNetwork()
                .groupBy("get_text_list")
        );
        mRequestUUID = requestUUID;
        mTextType = textType;
    }

    public GetTextListJob(String requestUUID, int textType, String city, String searchStr) {
        super(new Params(Priority.HIGH)
                .requireNetwork()
                .groupBy("get_text_list")
        );
        mRequestUUID = requestUUID;
        mTextType = textType;
        mCity = city;
        mSearchStr = searchStr;
    }

    @Override
    public void onAdded() {

        LogUtil.d("zzf", "GetTextListJob onAdded");
    }

    @Override
    public void onRun() throws Throwable {

        LogUtil.d("zzf", "GetTextListJob onRun");

        String url = null;
        RequestParams params = new RequestParams();
        // Only the place lookup adds parameters. The other three requests go out with an empty
        // RequestParams.
        switch (mTextType) {
            case TEXT_TYPE_SCHOOL:
                // Get School List
                url = SharedPreferencesUtil.getServerUrl() + Constants.GET_SCHOOL_URL;
                break;
            case TEXT_TYPE_JOB:
                // Get Job List
                url = SharedPreferencesUtil.getServerUrl() + Constants.GET_JOB_URL;
                break;
            case TEXT_TYPE_PLACE:
                // Get Place List
                url = SharedPreferencesUtil.getServerUrl() + Constants.GET_AUTO_COMPLETE_PLACE_URL;
                params.put("city", mCity);
                params.put("search", mSearchStr);
                break;
            case TEXT_TYPE_CITY:
                url = SharedPreferencesUtil.getServerUrl() + Constants.GET_CITY_LIST_URL;
                break;
        }
        HezuHttpClient.getInstance().getSync(mRequestUUID, url, params, new ResponseHandler());
    }

    @Override
    protected void onCancel() {

        LogUtil.d("zzf", "GetTextListJob onCancel");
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
                    JSONObject json = new JSONObject(new String(responseBody));

                    LogUtil.d("zzf", "GetTextListJob Json = " + json.toString());

                    int code = json.getInt("code");

                    // For every type, a negative code reports failure before any database change
                    // is made.
                    if(code < 0){
                        EventBus.getDefault().post(new GetTextListEvent(false));
                    }else{
                        // The type fixed at construction decides both which URL was called and how
                        // its reply is parsed.
                        switch (mTextType){
                            case TEXT_TYPE_SCHOOL:
                                handleSchoolJson(json);
                                break;
                            case TEXT_TYPE_JOB:
                                handleJobJson(json);
                                break;
                            case TEXT_TYPE_PLACE:
                                handlePlaceJson(json);
                                break;
                            case TEXT_TYPE_CITY:
                                handleCityJson(json);
                                break;
                        }
                    }

                } else {
                    EventBus.getDefault().post(new GetTextListEvent(false));
                }
            } catch (Exception e) {
                e.printStackTrace();
                EventBus.getDefault().post(new GetTextListEvent(false));
            }

        }

        /**
         * Network or HTTP failures log the status, the body and the error, then report false. No
         * stored list is touched.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            String responseString = "null";
            if (responseBody != null) {
                responseString = new String(responseBody);
            }
            LogUtil.d("zzf", "GetTextListJob AsyncHttp onFailure statusCode = " + statusCode +
                    " responseString = " + responseString +
                    " error = " + LogUtil.exception2String(error));
            EventBus.getDefault().post(new GetTextListEvent(false));
        }

        private void handleSchoolJson(JSONObject json) throws JSONException{
            json.getString("msg");
            JSONObject dataJson = json.getJSONObject("data");

            School schoolTemp;
            String city, name;
            // The data object maps each city to an array of school names. For example,
            // {"A":["x","y"],"B":["z"]} gives three School rows: two for A and one for B.
            Iterator<String> cityIterator = dataJson.keys();
            JSONArray schoolsArr;
            List<School> schoolList = new ArrayList<>();
            while( cityIterator.hasNext() ) {
                city = cityIterator.next();
                schoolsArr = dataJson.getJSONArray(city);
                for(int i  = 0; i < schoolsArr.length(); i ++) {
                    name = schoolsArr.getString(i);
                    schoolTemp = new School(null, city, name);
                    schoolList.add(schoolTemp);
                }
            }
            // The table is cleared and refilled only when at least one school was parsed. An empty
            // reply keeps the existing rows and the old update time, and reports false.
            if(schoolList != null && !schoolList.isEmpty()){
                SchoolDBUtil.deleteAllSchool();
                SchoolDBUtil.addSchoolList(schoolList);
                // The time is stored after the insert, so it records the last refresh that
                // actually wrote rows.
                SharedPreferencesUtil.setLastUpdateSchoolTime(new Date());
                EventBus.getDefault().post(new GetTextListEvent(true));
            }else {
                EventBus.getDefault().post(new GetTextListEvent(false));
            }

        }

        private void handleJobJson(JSONObject json) throws JSONException {
            json.getString("msg");
            JSONObject dataJson = json.getJSONObject("data");

            // The database Job is written with its full name because this class itself extends the
            // job queue's Job.
            cn.renrevan.hezuapp.database.Job jobTemp;
            String classify, name;
            // Same layout as the school data, but keyed by job category. For example,
            // {"IT":["dev"]} gives one Job with classify IT and name dev.
            Iterator<String> jobIterator = dataJson.keys();
            JSONArray jobsArr;
            List<cn.renrevan.hezuapp.database.Job> jobList = new ArrayList<>();
            while(jobIterator.hasNext()) {
                classify = jobIterator.next();
                jobsArr = dataJson.getJSONArray(classify);
                for (int i = 0; i < jobsArr.length(); i++) {
                    name = jobsArr.getString(i);
                    jobTemp = new cn.renrevan.hezuapp.database.Job(null, classify, name);
                    jobList.add(jobTemp);
                    LogUtil.d("zzf", "classify = " + classify + " name = " + name);
                }
            }
            // As with schools, an empty job list leaves the stored jobs and the update time
            // unchanged and reports false.
            if(jobList != null && !jobList.isEmpty()){
                JobDBUtil.deleteAllJob();
                JobDBUtil.addJobList(jobList);
                SharedPreferencesUtil.setLastUpdateJobTime(new Date());
                EventBus.getDefault().post(new GetTextListEvent(true));
            }else {
                EventBus.getDefault().post(new GetTextListEvent(false));
            }


        }

        private void handlePlaceJson(JSONObject json) throws JSONException {
            json.getString("msg");
            // Place results are an array of objects rather than a keyed object. Nothing is stored
            // locally; the pairs go straight into the event.
            JSONArray dataArrayJson = json.getJSONArray("data");

            List<Pair<String, String>> textList = new ArrayList<>();
            Pair<String, String> pairTemp;
            for(int i = 0; i < dataArrayJson.length(); i ++){
                JSONObject placeJson = dataArrayJson.getJSONObject(i);
                // Both values stay strings. For example, {"place":"P","count":"5"} becomes
                // Pair("P","5").
                pairTemp = new Pair<>(placeJson.getString("place"), placeJson.getString("count"));
                textList.add(pairTemp);
            }
            EventBus.getDefault().post(new GetTextListEvent(true, textList));
        }

        private void handleCityJson(JSONObject json) throws JSONException {
            json.getString("msg");
            JSONObject dataJson = json.getJSONObject("data");

            // 核心城市
            JSONArray coreCityJSONArray = dataJson.getJSONArray("core");
            // Core and important cities go into one list, with core first, and each city is tagged
            // with its group constant.
            List<City> cityList = new ArrayList<>();
            for(int i = 0; i < coreCityJSONArray.length(); i ++){
                JSONObject cityJSONObject = coreCityJSONArray.getJSONObject(i);
                City cityTemp = new City();
                // 核心城市group = 1
                cityTemp.setGroup(CityDBUtil.CITY_GROUP_CORE);
                cityTemp.setName(cityJSONObject.getString("city"));
                // Coordinates arrive as strings and are parsed with Double.valueOf. A non-numeric
                // value throws NumberFormatException, which onSuccess catches and reports as
                // false.
                cityTemp.setLat(Double.valueOf(cityJSONObject.getString("lat")));
                cityTemp.setLng(Double.valueOf(cityJSONObject.getString("lng")));
                cityList.add(cityTemp);
            }

            // 重要城市
            JSONArray importantCityJSONArray = dataJson.getJSONArray("important");
            for(int i = 0; i < importantCityJSONArray.length(); i ++){
                JSONObject cityJSONObject = importantCityJSONArray.getJSONObject(i);
                City cityTemp = new City();
                // 重要城市group = 2
                cityTemp.setGroup(CityDBUtil.CITY_GROUP_IMPORTANT);
                cityTemp.setName(cityJSONObject.getString("city"));
                cityTemp.setLat(Double.valueOf(cityJSONObject.getString("lat")));
                cityTemp.setLng(Double.valueOf(cityJSONObject.getString("lng")));
                cityList.add(cityTemp);
            }

            // Unlike schools and jobs, this step runs even when both arrays are empty, and no
            // update time is stored.
            CityDBUtil.deleteOthersCities();
            CityDBUtil.addCityList(cityList);
            EventBus.getDefault().post(new GetTextListEvent(true));
        }
    }

}
