/*
 * Carries a single success flag for a report request, set once.
 */
package cn.renrevan.hezuapp.events;

public class ReportPostEvent {
    private boolean mSuccess;
    public ReportPostEvent(boolean success) {
        this.mSuccess = success;
    }

    public boolean isSuccess() {
        return mSuccess;
    }
}
