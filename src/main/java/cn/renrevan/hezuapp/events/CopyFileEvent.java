/*
 * Carries a single success flag for a file copy, set once.
 */
package cn.renrevan.hezuapp.events;

public class CopyFileEvent {
    private boolean mSuccess;

    public CopyFileEvent(boolean success) {
        this.mSuccess = success;
    }

    public boolean isSuccess() {
        return mSuccess;
    }
}
