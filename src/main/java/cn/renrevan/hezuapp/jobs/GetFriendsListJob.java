/*
 * Fetches one page of the user's friends by posting the page number and token, saves each returned
 * friend in the local user table, and posts a GetFriendsListEvent with the page number and the
 * saved users. generateRequest builds the form POST. onResponseSuccess reads the reply and handles
 * each friend in reply order: a friend not yet stored under that server id is inserted, and one
 * already stored is updated in place. A negative code, cancellation and failure all post the event
 * with a null list, so subscribers can tell failure (null) from an empty page (an empty list).
 */
package cn.renrevan.hezuapp.jobs;

import cn.renrevan.hezuapp.database.User;
import cn.renrevan.hezuapp.events.GetFriendsListEvent;
import cn.renrevan.hezuapp.json.JSONArray;
import cn.renrevan.hezuapp.json.JSONObject;
import cn.renrevan.hezuapp.logic.UserDBUtil;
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

public class GetFriendsListJob extends BaseNetworkJob {
    private String mToken;
    /**
     * Echoed back in every event, success or not, so a subscriber can match the reply to the page
     * it asked for.
     */
    private int mPage;

    public GetFriendsListJob(String token, int page, String reqUUID){
        super(Priority.MID, reqUUID);
        mToken = token;
        mPage = page;
    }

    @Override
    protected Request generateRequest() {
        // The server base URL is read from shared preferences each time the request is built, then
        // the fixed friends-list path is appended.
        String url = SharedPreferencesUtil.getServerUrl()+Constants.GET_FRIENDS_LIST_URL;

        RequestBody requestBody = new FormEncodingBuilder()
                .add("page",""+mPage)
                .add("token",mToken)
                .build();

        Request request = new Request.Builder().url(url)
                .post(requestBody)
                .build();

        LogUtil.d("zzf", "Page = " + mPage);
        return request;
    }

    @Override
    protected void onResponseSuccess(Response response) throws Throwable {

        JSONObject resultJson = new JSONObject(response.body().string());
        LogUtil.d("zzf", "GetFriendsListJob Json = "+ resultJson.toString());

        // A negative code is a failure and zero or above is a success; the message is read but
        // does not affect the event.
        int retCode = resultJson.getInt("code");
        String retMsg = resultJson.getString("msg");

        if(retCode < 0){
            EventBus.getDefault().post(new GetFriendsListEvent(mPage, null));
        }else {
            //handle success
            JSONArray dataJson = resultJson.getJSONArray("data");

            List<User> userList = new ArrayList<>();

            for(int i=0;i<dataJson.length();i++){
                JSONObject userJson = dataJson.getJSONObject(i);

                    // The uid arrives as text. A non-numeric value makes Long.valueOf throw, which
                    // leaves onResponseSuccess before any event is posted, and friends already
                    // saved stay saved.
                    long server_user_id = Long.valueOf(userJson.getString("uid"));
                    String userName = userJson.getString("name");
                    String userBirthday = userJson.getString("birthday");
                    String userAge = userJson.getString("age");
                    String userSex = userJson.getString("sex");
                    String userPortraitSmallUrl = userJson.getString("avatar_sm");

                // The lookup by server id decides between insert and update, so fetching the same
                // friend again does not add a second row.
                User user = UserDBUtil.queryUserByServerUserId(server_user_id);
                if(user==null){
                    user = new User();
                    user.setServer_user_id(server_user_id);
                    user.setName(userName);
                    user.setSex(Integer.valueOf(userSex));
                    user.setPortrait_thumb_download_url(userPortraitSmallUrl);
                    // A birthday equal to the INVALID_DATE sentinel is stored as null; any other
                    // value is parsed with the yyyy-MM-dd pattern.
                    if(!userBirthday.equals(Constants.INVALID_DATE)){
                        user.setBirthday(DateUtil.string2Date(userBirthday,"yyyy-MM-dd"));
                    }else {
                        user.setBirthday(null);
                    }
                    // "-" stands for an unknown age and becomes null; any other text is parsed, so
                    // "27" becomes 27.
                    if(userAge.equalsIgnoreCase("-")){
                        user.setAge(null);
                    }else {
                        user.setAge(Integer.valueOf(userAge));
                    }
                    UserDBUtil.addUser(user);
                }else {
                    // This branch sets the same fields as the insert branch, and a mapping change
                    // has to be made in both. Fields not set here, such as sign or job, keep their
                    // stored values.
                    user.setServer_user_id(server_user_id);
                    user.setName(userName);
                    user.setSex(Integer.valueOf(userSex));
                    user.setPortrait_thumb_download_url(userPortraitSmallUrl);
                    if(!userBirthday.equals(Constants.INVALID_DATE)){
                        user.setBirthday(DateUtil.string2Date(userBirthday,"yyyy-MM-dd"));
                    }else {
                        user.setBirthday(null);
                    }
                    if(userAge.equalsIgnoreCase("-")){
                        user.setAge(null);
                    }else {
                        user.setAge(Integer.valueOf(userAge));
                    }
                    UserDBUtil.updateUser(user);
                }
                // The list holds the same objects that were just added or updated. It stays in
                // reply order.
                userList.add(user);
            }

            // An empty data array yields an empty, non-null list.
            EventBus.getDefault().post(new GetFriendsListEvent(mPage, userList));
        }
    }

    @Override
    protected void onResponseCancel() {
        // Cancellation is reported the same way as a negative code: the page number with a null
        // list.
        EventBus.getDefault().post(new GetFriendsListEvent(mPage, null));
    }

    @Override
    protected void onResponseFailure(Response response) throws Throwable {
        EventBus.getDefault().post(new GetFriendsListEvent(mPage, null));
    }
}
