/*
 * Pairs a success flag with a message string, both fixed at construction.
 */
package cn.renrevan.hezuapp.events;

/**
 * 忘记密码
 */
public class ResetPwdEvent {
    private boolean mIsSuccess;
    private String mMsg;

    public ResetPwdEvent(boolean isSuccess, String msg) {
        mIsSuccess = isSuccess;
        mMsg = msg;
    }

    public boolean isSuccess() {
        return mIsSuccess;
    }

    public String getMsg() {
        return mMsg;
    }
}
