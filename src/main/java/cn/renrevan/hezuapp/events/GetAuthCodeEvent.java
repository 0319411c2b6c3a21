/*
 * Carries a single success flag for an auth code request, set once.
 */
package cn.renrevan.hezuapp.events;

public class GetAuthCodeEvent {
    private boolean mSuccess;

    public GetAuthCodeEvent(boolean success) {
        mSuccess = success;
    }

    public boolean isSuccess() {
        return mSuccess;
    }
}
