/*
 * Holds the id and error text from one constructor used for every outcome, so receivers tell the
 * outcomes apart by these values.
 */
package cn.renrevan.hezuapp.events;

/**
 * 登录事件处理结果
 * mErrorMsg表示错误原因
 */
public class LoginEvent {
    private long mLocalId;
    private String mErrorMsg;

    // 登陆成功/失败
    public LoginEvent(long id, String errorMsg) {
        mLocalId = id;
        mErrorMsg = errorMsg;
    }

    public long getId() {
        return mLocalId;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }
}
