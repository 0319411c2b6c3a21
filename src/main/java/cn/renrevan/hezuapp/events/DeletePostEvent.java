/*
 * Carries a success flag and, optionally, the server id of a post.
 */
package cn.renrevan.hezuapp.events;

public class DeletePostEvent {
    private boolean mIsSuccess;
    private long mServerPostId;

    /**
     * Flag-only form: getServerPostId then returns 0.
     */
    public DeletePostEvent(boolean success) {
        mIsSuccess = success;
    }

    public DeletePostEvent(boolean success, long postServerId) {
        mIsSuccess = success;
        mServerPostId = postServerId;
    }

    public boolean isSuccess() {
        return mIsSuccess;
    }

    public long getServerPostId() {
        return mServerPostId;
    }
}
