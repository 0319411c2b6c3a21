/*
 * Fetches another user's profile by server id, saves it in the local user table, and posts a
 * GetOthersInfoEvent carrying the saved User. A negative code, cancellation or failure posts null
 * instead. The form carries only the uid, with no token. handleJson builds a fresh User from the
 * reply's data object. onResponseSuccess then either inserts that User or, when a row with the
 * same server id exists, copies the local id and the local-only fields into it and updates the
 * row.
 */
package cn.renrevan.hezuapp.jobs;

import cn.renrevan.hezuapp.database.User;
import cn.renrevan.hezuapp.events.GetOthersInfoEvent;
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

//请求指定用户信息
public class GetOthersInfoJob extends BaseNetworkJob{

    private long mServerUserId;

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    public GetOthersInfoJob(String requestUUID, long serverUserId){
        super(Priority.HIGH, requestUUID);
        mServerUserId = serverUserId;
    }

    @Override
    protected Request generateRequest() {
        String url = SharedPreferencesUtil.getServerUrl()+Constants.GET_OTHERS_INFO_URL;

        // Only the target's server id is sent.
        RequestBody requestBody = new FormEncodingBuilder()
                .add("uid",""+mServerUserId)
                .build();

        return new Request.Builder().url(url)
                .post(requestBody)
                .build();
    }

    @Override
    protected void onResponseSuccess(Response response) throws Throwable {
        JSONObject resultJson = new JSONObject(response.body().string());
        LogUtil.d("zzf", "GetOthersInfoJob Json = " + resultJson.toString());

        int retCode = resultJson.getInt("code");
        String retMsg = resultJson.getString("msg");

        // Any negative code is a failure and posts a null user, and nothing is written to the
        // table.
        if(retCode < 0){
            EventBus.getDefault().post(new GetOthersInfoEvent(null));
        }else {
            //handle success
            User user = handleJson(resultJson);

            // The freshly parsed user gets the local id of any existing row, so updateUser targets
            // that row instead of adding a duplicate. The reply has no account, token, login time
            // or phone, so those stay as the row has them (the row may be the logged-in user's).
            User localUser = UserDBUtil.queryUserByServerUserId(user.getServer_user_id());
                if(localUser!=null){
                    user.setId(localUser.getId());
                    user.setAccount(localUser.getAccount());
                    user.setToken(localUser.getToken());
                    user.setLast_auth_time(localUser.getLast_auth_time());
                    user.setPhone(localUser.getPhone());
                    UserDBUtil.updateUser(user);
                }else {
                    UserDBUtil.addUser(user);
                }

            // The event carries the User that was just added or updated. On the update path it has
            // the existing row's local id.
            EventBus.getDefault().post(new GetOthersInfoEvent(user));
        }
    }

    @Override
    protected void onResponseCancel() {
        EventBus.getDefault().post(new GetOthersInfoEvent(null));
    }

    @Override
    protected void onResponseFailure(Response response) throws Throwable {
        EventBus.getDefault().post(new GetOthersInfoEvent(null));
    }

    /**
     * Reads the data object into a new User. The local id is not set here. Numeric fields pass
     * through Integer.valueOf or Long.valueOf, and non-numeric text there throws out of
     * onResponseSuccess before anything is saved or posted.
     */
    private User handleJson(JSONObject resultJson) throws Exception{
        User user = new User();

        JSONObject dataJson = resultJson.getJSONObject("data");

        String server_user_id_str = dataJson.getString("uid");
        String name_str = dataJson.getString("name");
        String sex_str = dataJson.getString("sex");
        String sign_str = dataJson.getString("sign");
        String birthday_str = dataJson.getString("birthday");
        String job_str = dataJson.getString("job");
        String school_str = dataJson.getString("school");
        String avatar_str = dataJson.getString("avatar");
        String background_pic = dataJson.getString("spacebg");
        String regtime_str = dataJson.getString("regtime");
        // Two keys supply the download URLs: avatar_path becomes the normal portrait and
        // avatar_path_sm the thumbnail.
        String portrait_normal = dataJson.getString("avatar_path");
        String portrait_thumb = dataJson.getString("avatar_path_sm");
        String user_age = dataJson.getString("age");

        user.setName(name_str);
        user.setSex(Integer.valueOf(sex_str));
        user.setSign(sign_str);

        // A birthday equal to the INVALID_DATE sentinel is stored as null; anything else is parsed
        // with the yyyy-MM-dd pattern.
        if(!birthday_str.equals(Constants.INVALID_DATE)){
            user.setBirthday(DateUtil.string2Date(birthday_str, "yyyy-MM-dd"));
        }else {
            user.setBirthday(null);
        }

        user.setJob(job_str);
        user.setSchool(school_str);

        user.setBg_pic_download_url(background_pic);
        user.setPortrait_normal_download_url(portrait_normal);
        user.setPortrait_thumb_download_url(portrait_thumb);

        // onResponseSuccess relies on this server id to find an existing row.
        user.setServer_user_id(Long.valueOf(server_user_id_str));

            // "-" stands for an unknown age and becomes null; otherwise "31" becomes 31.
            if(user_age.equalsIgnoreCase("-")){
                user.setAge(null);
            }else {
                user.setAge(Integer.valueOf(user_age));
            }

        return user;
    }
}
