/*
 * Changes one field of the logged-in user's profile optimistically. The local database copy takes
 * the new value as soon as the job is added, and a POST carries the change to the server. A
 * negative server code, a cancel or a failure sets the stored field back to the previous value and
 * posts another EditUserInfoEvent, so screens reread the user. When the new and previous values
 * are equal, neither the local write nor the request happens.
 */
package cn.renrevan.hezuapp.jobs;

import cn.renrevan.hezuapp.database.User;
import cn.renrevan.hezuapp.events.EditUserInfoEvent;
import cn.renrevan.hezuapp.json.JSONObject;
import cn.renrevan.hezuapp.logic.UserDBUtil;
import cn.renrevan.hezuapp.utilities.Constants;
import cn.renrevan.hezuapp.utilities.DateUtil;
import cn.renrevan.hezuapp.utilities.LogUtil;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;
import cn.renrevan.hezuapp.utilities.StringUtil;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.util.Date;

/**
 * 修改用户资料信息
 */
public class EditUserInfoJob extends BaseNetworkJob {
    private String mToken;
    private String mNewValue;
    private String mPreValue;
    // 0:昵称 1:签名 2:性别 3:生日 4:学校 5:工作
    private int mEditAttr;

    /**
     * attr selects the field using the codes listed above mEditAttr. The same code picks both the
     * form's item name and the local setter, so the two switches must stay in step.
     */
    public EditUserInfoJob(String token, String requestUUID, String newValue, String preValue, int attr) {
        super(Priority.MID, requestUUID);
        this.mToken = token;
        this.mNewValue = newValue;
        this.mPreValue = preValue;
        this.mEditAttr = attr;
    }

    @Override
    public void onAdded() {
        super.onAdded();
        if (!StringUtil.equals(mNewValue, mPreValue))
            updateUserInfo(mNewValue);
        // Posted even when nothing changed, so listeners always get an event per added job. A
        // change that is written back later posts one more.
        EventBus.getDefault().post(new EditUserInfoEvent());
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // A job that throws is not run again by the queue.
        return false;
    }

    @Override
    protected Request generateRequest() {
        String url = SharedPreferencesUtil.getServerUrl() + Constants.EDIT_USER_INFO_URL;
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        // Example: attr 1 sends item=sign, then the token and the new signature as value. An attr
        // outside 0 to 5 adds no item field at all.
        switch (mEditAttr) {
            case 0:
                formEncodingBuilder.add("item", "name");
                break;
            case 1:
                formEncodingBuilder.add("item", "sign");
                break;
            case 2:
                formEncodingBuilder.add("item", "sex");
                break;
            case 3:
                formEncodingBuilder.add("item", "birthday");
                break;
            case 4:
                formEncodingBuilder.add("item", "school");
                break;
            case 5:
                formEncodingBuilder.add("item", "job");
                break;
        }
        formEncodingBuilder.add("token", mToken).add("value", mNewValue);
        RequestBody requestBody = formEncodingBuilder.build();
        return new Request.Builder().url(url).post(requestBody).build();
    }

    @Override
    public void onRun() throws Throwable {
        // Skips the base class's run when nothing changed, which matches onAdded: it also wrote
        // nothing locally in that case.
        if (!StringUtil.equals(mNewValue, mPreValue))
            super.onRun();
    }

    @Override
    protected void onResponseSuccess(Response response) throws Throwable {
        JSONObject jsonObject = new JSONObject(response.body().string());
        LogUtil.d("hezu", "EditUserInfoJob Json = " + jsonObject.toString());
        int code = jsonObject.getInt("code");
        jsonObject.getString("msg");
        // A negative code means the server refused the change. The local copy goes back to the
        // previous value, and listeners are told so they show it again.
        if (code < 0) {
            updateUserInfo(mPreValue);
            EventBus.getDefault().post(new EditUserInfoEvent());
        }
    }

    @Override
    protected void onResponseCancel() {
        //回退
        updateUserInfo(mPreValue);
        EventBus.getDefault().post(new EditUserInfoEvent());
    }

    @Override
    protected void onResponseFailure(Response response) throws Throwable {
        //回退
        updateUserInfo(mPreValue);
        EventBus.getDefault().post(new EditUserInfoEvent());
    }

    /**
     * Reads the user by the last logged-in id, sets the one field chosen by mEditAttr to value and
     * writes the whole row back. The same method serves both the optimistic write and the
     * rollback. An attr outside 0 to 5 writes the row back unchanged.
     */
    private void updateUserInfo(String value) {
        long id = SharedPreferencesUtil.getLastLoginUserId();
        User user = UserDBUtil.queryUserById(id);
        switch (mEditAttr) {
            case 0:
                user.setName(value);
                break;
            case 1:
                user.setSign(value);
                break;
            case 2:
                // Sex is stored as an integer, so value must be a decimal string. Integer.valueOf
                // throws NumberFormatException otherwise, including for null.
                user.setSex(Integer.valueOf(value));
                break;
            case 3:
                // A null birthday clears both birthday and age. Otherwise the yyyy-MM-dd string is
                // parsed and the age is derived from it. If either step throws, the error is only
                // printed, the old birthday and age stay, and the row is still written.
                if (value == null) {
                    user.setBirthday(null);
                    user.setAge(null);
                } else {
                    try {
                        Date bir = DateUtil.string2Date(value, "yyyy-MM-dd");
                        user.setBirthday(bir);
                        user.setAge(DateUtil.caculateAge(bir));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 4:
                user.setSchool(value);
                break;
            case 5:
                user.setJob(value);
                break;
        }
        UserDBUtil.updateUser(user);
    }
}
