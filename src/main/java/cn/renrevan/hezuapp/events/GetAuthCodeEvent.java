package cn.renrevan.hezuapp.events;

public class GetAuthCodeEvent {
    /**
     * Named mState, but it holds the success flag that isSuccess returns.
     */
    private boolean mState;

    public GetAuthCodeEvent(boolean success) {
        mState = success;
    }

    public boolean isSuccess() {
        return mState;
    }
}
