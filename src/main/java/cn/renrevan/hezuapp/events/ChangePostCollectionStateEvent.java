/*
 * Reports the result of changing a post's collected state: a success flag, a message, the
 * resulting collected flag and the server post id, all fixed at construction.
 */
package cn.renrevan.hezuapp.events;

public class ChangePostCollectionStateEvent {
    private boolean mSuccess;
    private String mMsg;
    private boolean mIsCollected;
    private long mServerPostId;

    public ChangePostCollectionStateEvent(boolean success, String msg, boolean isCollected, long serverPostId) {
        this.mSuccess = success;
        this.mMsg = msg;
        this.mIsCollected = isCollected;
        this.mServerPostId = serverPostId;
    }

    /**
     * Failure-style form: the message stays null, isIsCollected returns false and the post id is
     * 0.
     */
    public ChangePostCollectionStateEvent(boolean success) {
        this.mSuccess = success;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public boolean isIsCollected() {
        return mIsCollected;
    }

    public String getMsg() {
        return mMsg;
    }

    public long getServerPostId() {
        return mServerPostId;
    }
}
