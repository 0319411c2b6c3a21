/*
 * Fetches a RongCloud chat token from the app server with the user's session token, then connects
 * the RongIM SDK with it. On a successful connection it caches the chat token, registers a
 * user-info provider backed by the local user table, and installs a message listener that fetches
 * and stores the profiles of unknown senders through getUserInfo and handleJson. Every outcome
 * ends in a ConnectRongCloudEvent carrying the observers list, and every failure path clears the
 * cached chat token. The connect result arrives asynchronously, so onRun can return before the
 * event is posted.
 */
package cn.renrevan.hezuapp.jobs;

import cn.renrevan.hezuapp.database.User;
import cn.renrevan.hezuapp.events.ConnectRongCloudEvent;
import cn.renrevan.hezuapp.json.JSONObject;
import cn.renrevan.hezuapp.logic.UserDBUtil;
import cn.renrevan.hezuapp.ui.activity.HomeActivity;
import cn.renrevan.hezuapp.ui.activity.LoginActivity;
import cn.renrevan.hezuapp.ui.activity.MyFriendsActivity;
import cn.renrevan.hezuapp.ui.activity.PostDetailActivity;
import cn.renrevan.hezuapp.ui.activity.RegisterActivity;
import cn.renrevan.hezuapp.utilities.Constants;
import cn.renrevan.hezuapp.utilities.DateUtil;
import cn.renrevan.hezuapp.utilities.LogUtil;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.List;

/**
 * 连接融云服务器，使用融云的唯一ID来做索引
 */
public class ConnectRongCloudJob extends BaseNetworkJob {

    /**
     * 创建该Job的界面
     */
    public static final String ObserverTag_HomeActivity = HomeActivity.class.getSimpleName();
    /**
     * Observer names are the simple class names of the creating screens, so listeners can check
     * whether an event's observers list includes them.
     */
    public static final String ObserverTag_LoginActivity = LoginActivity.class.getSimpleName();
    public static final String ObserverTag_MyFriendsActivity = MyFriendsActivity.class.getSimpleName();
    public static final String ObserverTag_PostDetailActivity = PostDetailActivity.class.getSimpleName();
    public static final String ObserverTag_RegisterActivity = RegisterActivity.class.getSimpleName();

    private String mToken;

    /**
     * 连接成功失败的回调，用来告诉观察者该如何处理
     */
    private List<String> observers;

    /**
     * The observers list is kept by reference and handed unchanged to every ConnectRongCloudEvent
     * this job posts.
     */
    public ConnectRongCloudJob(String token, String requestUUID, List<String> observers) {
        super(Priority.MID, requestUUID);
        mToken = token;
        this.observers = observers;
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    @Override
    protected Request generateRequest() {
        final String requestUrl = SharedPreferencesUtil.getServerUrl() + Constants.GET_RONG_CLOUD_SERVER_TOKEN_URL;
        RequestBody body = new FormEncodingBuilder()
                .add("token", mToken)
                .build();
        return new Request.Builder()
                .url(requestUrl)
                .post(body)
                .build();
    }

    @Override
    protected void onResponseSuccess(Response response) throws Throwable {
        JSONObject json = new JSONObject(response.body().string());
        // 响应中含有聊天Token，不输出完整内容
        LogUtil.d("zzf", "ConnectRongCloudJob response received");

        int code = json.getInt("code");
        json.getString("msg");
        // A negative code means no chat token was issued, so the cached token is cleared before
        // the failure event.
        if (code < 0) {
            /* TODO Token获取失败 */
            SharedPreferencesUtil.setRongCloudToken(null);
            EventBus.getDefault().post(new ConnectRongCloudEvent(false, observers));
        } else {
            /* 连接融云服务器 */
            final String token = json.getJSONObject("data").getString("chattoken");
            // connect returns at once and the callback runs later, possibly after this job has
            // finished; the chat token is cached only once onSuccess confirms the connection.
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onSuccess(String s) {
                    LogUtil.d("zzf", "ConnectRongCloudJob Connect successfully.");
                    /* 如果连接成功，缓存融云Token */
                    SharedPreferencesUtil.setRongCloudToken(token);
                    /* 融云回调，第一次连接的时候可以设置融云SDK需要的用户信息 */
                    RongIM.setGetUserInfoProvider(new RongIM.GetUserInfoProvider() {
                        @Override
                        public RongIMClient.UserInfo getUserInfo(String s) {
                            LogUtil.d("zzf", "setGetUserInfoProvider getUserInfo user_id = " + s + " thread:" + Thread.currentThread().getName());
                            // The SDK's user ID string is parsed as the server user ID, so a
                            // non-numeric ID throws NumberFormatException here; a user missing
                            // from the local table yields null.
                            User local_user = UserDBUtil.queryUserByServerUserId(Long.valueOf(s));
                            RongIMClient.UserInfo user_info = null;
                            if (local_user != null) {
                                LogUtil.d("zzf", "setGetUserInfoProvider getUserInfo name = " + local_user.getName() + " getPortrait_thumb_download_url = " + local_user.getPortrait_thumb_download_url());
                                user_info = new RongIMClient.UserInfo(s, local_user.getName(), local_user.getPortrait_thumb_download_url());
                            }
                            return user_info;
                        }
                    }, false);
                    /* 接收到其他用户私信时的回调接口 */
                    RongIM.getInstance().setReceiveMessageListener(new RongIM.OnReceiveMessageListener() {

                        /**
                         *
                         * @param message 收到的消息实体。
                         * @param left 剩余未拉取消息数目。
                         */
                        @Override
                        public void onReceived(RongIMClient.Message message, int left) {
                            LogUtil.d("zzf", "onReceived");
                            // 如果没有本地昵称信息，就向本地服务器请求用户信息，到本地数据库保存一份
                            long user_server_id = Long.valueOf(message.getSenderUserId());
                            LogUtil.d("zzf", "onReceived userServerId = " + user_server_id + " thread:" + Thread.currentThread().getName());
                            // Senders already in the local table are left alone; only unknown ones
                            // trigger a fetch.
                            User local_user = UserDBUtil.queryUserByServerUserId(user_server_id);
                            if (local_user == null) {
                                // 如果没有对应用户信息，立即向服务器请求信息
                                try {
                                    // getUserInfo runs its HTTP request synchronously on the
                                    // thread that delivered the message, which the log line above
                                    // records.
                                    ConnectRongCloudJob.this.getUserInfo(user_server_id);
                                } catch (Exception e) {
                                    // A failed fetch is only printed, so the sender stays unknown
                                    // until a later message from them tries again.
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    /* 设置成功，发送广播，让依赖于Connect Rong IM Success的EventBus接收 */
                    EventBus.getDefault().post(new ConnectRongCloudEvent(true, observers));
                }

                @Override
                public void onError(RongIMClient.ConnectCallback.ErrorCode errorCode) {
                    LogUtil.d("zzf", "ConnectRongCloudJob Connect failed. errorCode = " + errorCode);
                    /* 如果连接失败，清空融云Token */
                    SharedPreferencesUtil.setRongCloudToken(null);
                    // Connection errors clear the cached token and post the failure event with the
                    // same observers list as success.
                    EventBus.getDefault().post(new ConnectRongCloudEvent(false, observers));
                }
            });
        }
    }

    @Override
    protected void onResponseCancel() {
        /* 如果连接失败，清空融云Token */
        SharedPreferencesUtil.setRongCloudToken(null);
        // Cancel is treated like a failed connection: the token is cleared and a failure event is
        // posted.
        EventBus.getDefault().post(new ConnectRongCloudEvent(false, observers));
    }

    @Override
    protected void onResponseFailure(Response response) throws Throwable {
        /* 如果连接失败，清空融云Token */
        SharedPreferencesUtil.setRongCloudToken(null);
        EventBus.getDefault().post(new ConnectRongCloudEvent(false, observers));
    }

    /**
     * 网络访问，获取用户信息，存入数据库
     */
    private void getUserInfo(long server_user_id) throws Exception {
        /* 网络获取用户信息 */
        final String requestUrl = SharedPreferencesUtil.getServerUrl() + Constants.GET_OTHERS_INFO_URL;
        // The profile lookup sends only the uid, without the session token.
        RequestBody body = new FormEncodingBuilder()
                .add("uid", server_user_id + "")
                .build();
        Request request = new Request.Builder()
                .url(requestUrl)
                .post(body)
                .build();
        // A fresh client clone is used here instead of execute, so this request is not stored in
        // call and cancel() cannot abort it.
        Response response = getOkHttpClient().newCall(request).execute();
        // Non-2xx responses are closed unread and otherwise ignored; on success string() consumes
        // the body.
        if (response.isSuccessful()) {
            JSONObject json = new JSONObject(response.body().string());
            LogUtil.d("zzf", "ConnectRongCloudJob-GetOthersInfoJob Json = " + json.toString());
            int code = json.getInt("code");
            json.getString("msg");
            // Only a non-negative code leads to a database write; a refusal leaves the table
            // unchanged.
            if (code >= 0) {
                User new_user = handleJson(json);
                // 查询本地是否有这个用户
                User local_user = UserDBUtil.queryUserByServerUserId(new_user.getServer_user_id());
                if (local_user != null) {
                    // Copying the local row's primary key turns the save into an update of that
                    // row, so repeated fetches for one server user keep a single record.
                    new_user.setId(local_user.getId());
                    UserDBUtil.updateUser(new_user);
                } else {
                    // Once inserted, the user-info provider above can find this user by server
                    // user ID.
                    UserDBUtil.addUser(new_user);
                }
            }
        } else {
            response.body().close();
        }
    }

    /**
     * Maps the data object of a profile response into a new, unsaved User with no primary key set.
     */
    private User handleJson(JSONObject json) throws Exception {
        User new_user = new User();
        JSONObject data = json.getJSONObject("data");
        String uid = data.getString("uid");
        String name = data.getString("name");
        String sex = data.getString("sex");
        String sign = data.getString("sign");
        String birthday = data.getString("birthday");
        String job = data.getString("job");
        String school = data.getString("school");
        data.getString("avatar");
        String spacebg = data.getString("spacebg");
        data.getString("regtime");
        String avatar_path = data.getString("avatar_path");
        String avatar_path_sm = data.getString("avatar_path_sm");
        String age = data.getString("age");
        new_user.setName(name);
        // sex, uid and age arrive as strings and are parsed with valueOf, so non-numeric text
        // throws and aborts the whole profile save.
        new_user.setSex(Integer.valueOf(sex));
        new_user.setSign(sign);
        // Constants.INVALID_DATE marks an unset birthday and maps to null; any other value is
        // parsed as yyyy-MM-dd, e.g. 1995-03-08.
        if (!birthday.equals(Constants.INVALID_DATE))
            new_user.setBirthday(DateUtil.string2Date(birthday, "yyyy-MM-dd"));
        else
            new_user.setBirthday(null);
        new_user.setJob(job);
        new_user.setSchool(school);
        new_user.setBg_pic_download_url(spacebg);
        new_user.setPortrait_normal_download_url(avatar_path);
        new_user.setPortrait_thumb_download_url(avatar_path_sm);
        // The server user ID is the key UserDBUtil uses to find this user again.
        new_user.setServer_user_id(Long.valueOf(uid));
        // A dash, compared without case, means the age is unknown and maps to null; otherwise,
        // e.g., "27" becomes 27.
        if (age.equalsIgnoreCase("-"))
            new_user.setAge(null);
        else
            new_user.setAge(Integer.valueOf(age));
        return new_user;
    }

}
