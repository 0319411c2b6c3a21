/*
 * Connects to the RongCloud IM service with a token. On success it registers two hooks that rely
 * on the local user table. The user-info provider answers only from local rows. The message
 * listener fetches an unknown sender's profile from the Hezu server and upserts it, so later
 * lookups by the provider can find it. On a connect error whose code is 2004, the saved token is
 * cleared.
 */
package cn.renrevan.hezuapp.logic;

import cn.renrevan.hezuapp.database.User;
import cn.renrevan.hezuapp.json.JSONObject;
import cn.renrevan.hezuapp.network.HezuOkHttpClient;
import cn.renrevan.hezuapp.utilities.Constants;
import cn.renrevan.hezuapp.utilities.DateUtil;
import cn.renrevan.hezuapp.utilities.LogUtil;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class ConnectRongCloudLogic {
    private ConnectRongCloudLogic(){}

    /**
     * 连接Rong云服务器
     * @param token
     * @throws Exception
     */
    public static void connectRongCloudServer(String token)throws Exception{
        // connect returns at once; onSuccess or onError runs later, and the two hooks are only
        // installed after a successful connection.
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String s) {
                LogUtil.d("zzf","ConnectRongCloudJob Connect successfully.");

                //设置用户信息提供者
                RongIM.setGetUserInfoProvider(new RongIM.GetUserInfoProvider() {
                    @Override
                    public RongIMClient.UserInfo getUserInfo(String user_id) {
                        LogUtil.d("zzf", "setGetUserInfoProvider getUserInfo user_id = "+ user_id + " thread:" + Thread.currentThread().getName());
                        //通过user_id获取用户信息
                        RongIMClient.UserInfo userInfo = null;
                        // The IM user id is the Hezu server user id in text form; Long.valueOf
                        // throws NumberFormatException if it is not numeric.
                        User local_user = UserDBUtil.queryUserByServerUserId(Long.valueOf(user_id));
                        if(local_user != null){
                            LogUtil.d("zzf","setGetUserInfoProvider getUserInfo name = "+ local_user.getName() + " getPortrait_thumb_download_url = "+ local_user.getPortrait_thumb_download_url());
                            userInfo = new RongIMClient.UserInfo(user_id,local_user.getName(),local_user.getPortrait_thumb_download_url());
                        }

                        // Null when the user is not stored locally; the listener below is what
                        // fills the table for new senders.
                        return userInfo;
                    }
                },false);

                //打开接收监听器,当有消息过来的时候，判断本地有没有该用户用户信息，没有的话就从服务器获取
                RongIM.getInstance().setReceiveMessageListener(new RongIM.OnReceiveMessageListener() {
                    @Override
                    public void onReceived(RongIMClient.Message message, int left) {
                        LogUtil.d("zzf","onReceived");
                        // Only unknown senders cause a fetch; known users are not refreshed here.
                        long userServerId = Long.valueOf(message.getSenderUserId());
                        LogUtil.d("zzf","onReceived userServerId = "+ userServerId + " thread:" + Thread.currentThread().getName());
                        User user = UserDBUtil.queryUserByServerUserId(userServerId);
                        if(user == null) {//如果没有这个用户的信息,就从Hezu服务器获取用户信息
                            try {
                                // Runs a blocking network call on the thread that delivers the
                                // message; failures are only printed, and the message itself is
                                // unaffected.
                                ConnectRongCloudLogic.getUserInfo(userServerId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(RongIMClient.ConnectCallback.ErrorCode errorCode) {
                //连接失败 错误码: RongIMClient.ConnectCallback.ErrorCode 可以参考文档
                LogUtil.d("zzf","ConnectRongCloudJob Connect failed. errorCode = "+errorCode);
                if(errorCode.getValue() == 2004){//token无效
                    // Clears the saved token, matching the existing comment's "invalid token"
                    // case.
                    SharedPreferencesUtil.setRongCloudToken(null);
                }
            }
        });
    }

    /**
     * 从Hezu服务器获取其他用户信息
     * @param serverUserId
     * @throws Exception
     */
    private static void getUserInfo(long serverUserId)throws Exception{
        // Server address comes from preferences, so the request follows whatever server is
        // configured there.
        String url = SharedPreferencesUtil.getServerUrl()+Constants.GET_OTHERS_INFO_URL;
        RequestBody body = new FormEncodingBuilder()
                .add("uid",serverUserId+"")
                .build();
        Request request = new Request.Builder().url(url).post(body).build();

        // Clones the shared client and calls execute, which blocks until the response arrives.
        Response response = HezuOkHttpClient.getInstance().getOkHttpClient().clone().newCall(request).execute();
        if(response.isSuccessful()){
            // body().string() reads and closes the body, so only the failure branch needs an
            // explicit close.
            JSONObject json = new JSONObject(response.body().string());
            LogUtil.d("zzf", "ConnectRongCloudJob-GetOthersInfoJob Json = " + json.toString());
            int code = json.getInt("code");
            // The message value is read but not used.
            json.getString("msg");

            // A negative code means the server rejected the request, and nothing is saved.
            if(code >= 0){
                User user = handleJson(json);
                //从本地数据库查询user，根据server_user_id
                User local_user = UserDBUtil.queryUserByServerUserId(user.getServer_user_id());
                if(local_user != null){
                    // Copying the local row id makes update overwrite that row instead of leaving
                    // a second record with the same server_user_id.
                    user.setId(local_user.getId());
                    UserDBUtil.updateUser(user);
                }else {
                    UserDBUtil.addUser(user);
                }
            }

        } else {
            response.body().close();
        }

    }

    /**
     * 将从HeZu服务器获取的个人info的json数据转化为user对象
     * @param json
     * @return
     * @throws Exception
     */
    private static User handleJson(JSONObject json) throws Exception{
        // Every field below is read with getString, including the avatar and regtime fields whose
        // values are discarded.
        User user = new User();

        JSONObject data = json.getJSONObject("data");
        String server_user_id = data.getString("uid");
        String name = data.getString("name");
        String sex = data.getString("sex");
        String sign = data.getString("sign");
        String birthday = data.getString("birthday");
        String job = data.getString("job");
        String school = data.getString("school");
        data.getString("avatar");
        String space_bg_url = data.getString("spacebg");
        data.getString("regtime");
        String avatar_path = data.getString("avatar_path");
        String avatar_path_sm = data.getString("avatar_path_sm");
        String age = data.getString("age");

        user.setName(name);
        // Sex arrives as text and must be an integer string, or Integer.valueOf throws.
        user.setSex(Integer.valueOf(sex));
        user.setSign(sign);
        if(!birthday.equals(Constants.INVALID_DATE)) {//生日为0000-00-00,说明没有设置生日
            user.setBirthday(DateUtil.string2Date(birthday, "yyyy-MM-dd"));
        }else {
            user.setBirthday(null);
        }
        user.setJob(job);
        user.setSchool(school);
        user.setBg_pic_download_url(space_bg_url);
        user.setPortrait_normal_download_url(avatar_path);
        user.setPortrait_thumb_download_url(avatar_path_sm);
        user.setServer_user_id(Long.valueOf(server_user_id));
        // An age of "-" means no age, stored as null; any other value must parse as an integer.
        if(age.equalsIgnoreCase("-")){
            user.setAge(null);
        }else {
            user.setAge(Integer.valueOf(age));
        }

        return user;
    }
}
