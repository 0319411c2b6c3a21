/*
 * Carries a single success flag for a file upload, set once.
 */
package cn.renrevan.hezuapp.events;

public class UploadFileEvent {
    private boolean mSuccess;

    public UploadFileEvent(boolean success) {
        this.mSuccess = success;
    }

    public boolean isSuccess() {
        return mSuccess;
    }
}
