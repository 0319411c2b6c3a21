/*
 * Carries a success flag and the server id of a published post, set once.
 */
package cn.renrevan.hezuapp.events;

public class PublishPostEvent {
    private boolean isSuccess;
    private long postServerId;

    public PublishPostEvent(boolean isSuccess, long postServerId) {
        this.isSuccess = isSuccess;
        this.postServerId = postServerId;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public long getPostServerId() {
        return postServerId;
    }
}
