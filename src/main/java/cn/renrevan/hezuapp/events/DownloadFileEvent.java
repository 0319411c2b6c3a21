/*
 * Carries a single success flag for a file download, set once.
 */
package cn.renrevan.hezuapp.events;

public class DownloadFileEvent {
    private boolean mSuccess;

    public DownloadFileEvent(boolean success) {
        mSuccess = success;
    }

    public boolean isSuccess() {
        return mSuccess;
    }
}
