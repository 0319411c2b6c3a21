/*
 * Carries a single success flag for a token update, set once.
 */
package cn.renrevan.hezuapp.events;

public class UpdateTokenEvent {
    private boolean mSuccess;

    public UpdateTokenEvent(boolean success) {
        this.mSuccess = success;
    }

    public boolean isSuccess() {
        return mSuccess;
    }
}
