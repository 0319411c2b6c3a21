/*
 * Makes sure each chat conversation's sender has a profile in the local user table. onRun walks
 * the conversation list from the RongIM client. For any sender whose server id is not yet stored,
 * it fetches that user's profile with a blocking OkHttp POST, turns the JSON into a User and
 * inserts or updates it. A GetConversationListEvent is posted when the loop ends, and onCancel
 * posts the same event, so listeners are told in both cases.
 */
package cn.renrevan.hezuapp.jobs;

import cn.renrevan.hezuapp.database.User;
import cn.renrevan.hezuapp.events.GetConversationListEvent;
import cn.renrevan.hezuapp.json.JSONObject;
import cn.renrevan.hezuapp.logic.UserDBUtil;
import cn.renrevan.hezuapp.network.HezuOkHttpClient;
import cn.renrevan.hezuapp.utilities.Constants;
import cn.renrevan.hezuapp.utilities.DateUtil;
import cn.renrevan.hezuapp.utilities.LogUtil;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.List;

/**
 * 获取会话列表并更新缺少的好友信息
 */
public class GetConversationListJob extends Job {

    /**
     * The tag is added to the job's params, so callers can find or cancel the job through the
     * queue's tag lookups.
     */
    public GetConversationListJob(String tag) {
        super(new Params(Priority.MID)
                .requireNetwork()
                .addTags(tag));
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        List<RongIMClient.Conversation> conversationList = RongIM.getInstance().getConversationList();
        for (RongIMClient.Conversation conversation : conversationList) {
            conversation.getConversationTitle();
            String userId = conversation.getSenderUserId();
            String userName = conversation.getSenderUserName();
            LogUtil.d("hezu", "GetConversationListJob title = " + " id = " + userId + " name = " + userName);
            // Sender ids must be numeric strings. Long.valueOf throws on anything else, which ends
            // onRun before the event at the end of the loop is posted.
            User user = UserDBUtil.queryUserByServerUserId(Long.valueOf(userId));
            if (user != null) {
                continue;
            } else {    //不存在则查询用户信息
                getUserInfo(Long.valueOf(userId));
            }
        }
        EventBus.getDefault().post(new GetConversationListEvent());
    }

    @Override
    protected void onCancel() {
        EventBus.getDefault().post(new GetConversationListEvent());
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // When onRun throws, the queue does not run it again and cancels it instead, which is when
        // onCancel posts the event.
        return false;
    }

    /**
     * Some failures here stay quiet: a non-2xx response only closes the body, and a negative code
     * returns before anything is stored. Network and parse errors are thrown up to onRun.
     */
    private void getUserInfo(long serverUserId) throws Exception {
        String url = SharedPreferencesUtil.getServerUrl() + Constants.GET_OTHERS_INFO_URL;
        RequestBody requestBody = new FormEncodingBuilder()
                .add("uid", serverUserId + "")
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        // Works on a clone of the shared client, so settings changed on this copy leave the shared
        // one alone.
        OkHttpClient okHttpClient = HezuOkHttpClient.getInstance().getOkHttpClient().clone();
        Response response = okHttpClient.newCall(request).execute();
        if (response.isSuccessful()) {
            JSONObject jsonObject = new JSONObject(response.body().string());
            LogUtil.d("hezu", "GetConversationListJob-GetOthersInfoJob Json = " + jsonObject.toString());
            int code = jsonObject.getInt("code");
            jsonObject.getString("msg");
            if (code < 0) {
                return;
            }
            User user = handleJson(jsonObject);
            // Looked up again by server id. An existing row lends its local id so updateUser
            // overwrites it; otherwise a new row is added.
            User temp = UserDBUtil.queryUserByServerUserId(user.getServer_user_id());
            if (temp != null) {
                user.setId(temp.getId());
                UserDBUtil.updateUser(user);
            } else
                UserDBUtil.addUser(user);
        } else {
            response.body().close();
        }
    }

    private User handleJson(JSONObject jsonObject) throws Exception {
        User user = new User();
        JSONObject data = jsonObject.getJSONObject("data");
        String id = data.getString("uid");
        String name = data.getString("name");
        String sex = data.getString("sex");
        String sign = data.getString("sign");
        String birthday = data.getString("birthday");
        String job = data.getString("job");
        String school = data.getString("school");
        data.getString("avatar");
        String spacebg = data.getString("spacebg");
        data.getString("regtime");
        String avatarPath = data.getString("avatar_path");
        String avatarPathSm = data.getString("avatar_path_sm");
        String age = data.getString("age");

        user.setName(name);
        user.setSex(Integer.valueOf(sex));
        user.setSign(sign);
        // Constants.INVALID_DATE marks an unknown birthday and is stored as null. Any other value
        // is parsed as yyyy-MM-dd.
        if (!birthday.equals(Constants.INVALID_DATE))
            user.setBirthday(DateUtil.string2Date(birthday, "yyyy-MM-dd"));
        else
            user.setBirthday(null);
        user.setJob(job);
        user.setSchool(school);
        user.setBg_pic_download_url(spacebg);
        user.setPortrait_normal_download_url(avatarPath);
        user.setPortrait_thumb_download_url(avatarPathSm);
        user.setServer_user_id(Long.valueOf(id));
        // An age of "-" means unknown and becomes null; any other value must be a decimal number.
        if (age.equalsIgnoreCase("-"))
            user.setAge(null);
        else
            user.setAge(Integer.valueOf(age));
        return user;
    }
}
