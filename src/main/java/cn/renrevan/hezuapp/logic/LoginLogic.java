/*
 * Sends two asynchronous POST requests to the stored server URL and reports each result through a
 * listener interface. One request refreshes a token and the other logs in again as the last stored
 * user. shouldUpdateToken reads only local state, the stored user id and that user's row, and
 * decides from the row's last auth time whether a refresh is due. Both response handlers parse the
 * same JSON shape (code, msg, data.token). They treat a negative code, a parse error, a non-200
 * status or a request failure as failure. Listeners may be null, and every callback call checks
 * for that.
 */
package cn.renrevan.hezuapp.logic;

import android.content.Context;

import cn.renrevan.hezuapp.database.User;
import cn.renrevan.hezuapp.json.JSONObject;
import cn.renrevan.hezuapp.network.HezuHttpClient;
import cn.renrevan.hezuapp.utilities.Constants;
import cn.renrevan.hezuapp.utilities.DateUtil;
import cn.renrevan.hezuapp.utilities.HardwareUtil;
import cn.renrevan.hezuapp.utilities.LogUtil;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class LoginLogic {
    private LoginLogic() {

    }

    /**
     * Posts prev_token as "token" to the server URL plus UPDATE_TOKEN_URL. onUpdateFailure gets
     * true as its first argument only when the server answered with a negative code, and then the
     * second argument is that code. Every other failure path passes false and -1.
     */
    public static void updateToken(final String prev_token, final onUpdateTokenListener updateTokenListener) {
        RequestParams params = new RequestParams();
        params.put("token", prev_token);

        HezuHttpClient.getInstance().postAsync("", SharedPreferencesUtil.getServerUrl()+ Constants.UPDATE_TOKEN_URL, params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {// 返回json类型
                if(statusCode == HttpStatus.SC_OK){

                    try {
                        JSONObject resultObj = new JSONObject(new String(responseBody));
                        int code = resultObj.getInt("code");
                        String msg = resultObj.getString("msg");
                        // data.token is read before code is checked. So a reply such as
                        // {"code":-2,"msg":"x"} with no data object throws here and ends in
                        // onUpdateFailure(false, -1), not (true, -2).
                        JSONObject dataObj = resultObj.getJSONObject("data");
                        String token = dataObj.getString("token");

                        // Returning here keeps onUpdateSuccess from also running for a refused
                        // request.
                        if (code < 0) {
                            if (updateTokenListener != null) updateTokenListener.onUpdateFailure(true, code);
                            return;
                        }

                        if (updateTokenListener != null) updateTokenListener.onUpdateSuccess(token);

                    } catch (Exception e) {
                        // The try also covers onUpdateSuccess itself, so a listener that throws
                        // from its success callback is then also sent onUpdateFailure(false, -1).
                        e.printStackTrace();
                        if (updateTokenListener != null) updateTokenListener.onUpdateFailure(false, -1);
                    }

                }
                else {
                    // A success callback with a status other than 200 (for example 204) counts as
                    // a plain failure.
                    try {
                        if (updateTokenListener != null) updateTokenListener.onUpdateFailure(false, -1);

                    } catch (Exception e) {
                        e.printStackTrace();
                        if (updateTokenListener != null) updateTokenListener.onUpdateFailure(false, -1);
                    }
                }
            }

            // 当请求失败时这个方法会执行
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // loopj calls this for transport errors and non-2xx responses; the status and body
                // are not passed on.
                if (updateTokenListener != null) updateTokenListener.onUpdateFailure(false, -1);
            }
        });
    }
    /**
     * Does nothing, and never calls the listener, when no user id is stored (-1) or no user row
     * exists for it. Otherwise it sends the stored account with an empty pwd, plus the device
     * model, uuid and OS version, to user/login.
     */
    public static void autoLogin(final Context ct,final onAutoLoginListener autoLoginListener) {
        long lastLoginUserId = SharedPreferencesUtil.getLastLoginUserId();
        if(lastLoginUserId!= SharedPreferencesUtil.INVALID_USER_ID){
            User user = UserDBUtil.queryUserById(lastLoginUserId);
            if(user==null) return;

            // 根据系统来决定参数

            RequestParams params = new RequestParams();
            // MachineInfo, built from the given context, supplies the device model, uuid and OS
            // version sent below.
            HardwareUtil.MachineInfo machineInfo = new HardwareUtil.MachineInfo(ct);
            params.put("phone", user.getAccount());
            params.put("pwd", "");
            params.put("device", machineInfo.deviceModel);
            params.put("device_no", machineInfo.uuid);
            params.put("version", machineInfo.OSVersion);

            HezuHttpClient.getInstance().postAsync("", SharedPreferencesUtil.getServerUrl() + Constants.LOGIN_URL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {// 返回json类型
                    if (statusCode == HttpStatus.SC_OK) {

                        try {
                            JSONObject resultObj = new JSONObject(new String(responseBody));
                            int code = resultObj.getInt("code");
                            String msg = resultObj.getString("msg");
                            JSONObject dataObj = resultObj.getJSONObject("data");
                            // As in updateToken, a reply with no data.token throws before code is
                            // checked and reaches the catch.
                            String token = dataObj.getString("token");

                            if (code < 0) {
                                // onAutoLoginFailure takes no arguments, so the caller cannot tell
                                // a refused login from a network or parse failure.
                                if (autoLoginListener != null) autoLoginListener.onAutoLoginFailure();
                                return;
                            }

                            if (autoLoginListener != null) autoLoginListener.onAutoLoginSuccess(token);

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Also reached when onAutoLoginSuccess itself throws, so both
                            // callbacks can fire for one response.
                            if (autoLoginListener != null) autoLoginListener.onAutoLoginFailure();
                        }

                    } else {
                        try {
                            if (autoLoginListener != null) autoLoginListener.onAutoLoginFailure();

                        } catch (Exception e) {
                            e.printStackTrace();
                            if (autoLoginListener != null) autoLoginListener.onAutoLoginFailure();
                        }
                    }
                }

                // 当请求失败时这个方法会执行
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (autoLoginListener != null) autoLoginListener.onAutoLoginFailure();
                }
            });
        }

    }

    /**
     * Returns true only when a stored id above INVALID_USER_ID has a user row and either logging
     * its last auth time throws or more time than TOKEN_VALID_TIME has passed since it. Otherwise
     * it returns false.
     */
    public static boolean shouldUpdateToken(){
        long lastLoginUserId = SharedPreferencesUtil.getLastLoginUserId();

        LogUtil.d("zzf", "shouldUpdateToken id = " + lastLoginUserId);

        if(lastLoginUserId > SharedPreferencesUtil.INVALID_USER_ID){
            User user = UserDBUtil.queryUserById(lastLoginUserId);
            if(user==null) return false;
            Date lastAuthTime = user.getLast_auth_time();
            try {
                LogUtil.d("zzf", "shouldUpdateToken lastAuthTime = " + DateUtil.date2String(lastAuthTime, "yyyy-MM-dd HH:mm:ss"));
            } catch (Exception e) {
                e.printStackTrace();

                // A last auth time that cannot be formatted for the log is treated as needing a
                // refresh.
                return true;
            }


            if(lastAuthTime!=null){
                Date currentTime = new Date();

                // 超过一天需要更新 token
                if(currentTime.getTime()-lastAuthTime.getTime()> Constants.TOKEN_VALID_TIME){
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * onAutoLoginSuccess receives the token from data.token.
     */
    public interface onAutoLoginListener{
        public void onAutoLoginSuccess(String token);
        public void onAutoLoginFailure();
    }

    public interface onUpdateTokenListener{
        public void onUpdateSuccess(String token);
        /**
         * isServerStatusFailure is true with the server's negative code, or false with -1 for
         * every other failure.
         */
        public void onUpdateFailure(boolean isServerStatusFailure, int statusCode);
    }
}
