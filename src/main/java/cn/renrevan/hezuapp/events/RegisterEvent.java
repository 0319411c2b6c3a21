/*
 * Holds the id and error text from one constructor used for every outcome, so receivers tell the
 * outcomes apart by these values.
 */
package cn.renrevan.hezuapp.events;

/**
 * 注册事件处理结果
 * mErrorMsg表示错误原因
 */
public class RegisterEvent {
    private long mLocalId;
    private String mErrorMsg;

    // 注册成功/失败
    public RegisterEvent(long id, String errorMsg) {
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
