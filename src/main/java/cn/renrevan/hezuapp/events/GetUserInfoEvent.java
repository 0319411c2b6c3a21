/*
 * Carries a single local id, returned by getId.
 */
package cn.renrevan.hezuapp.events;

public class GetUserInfoEvent {
    private long mLocalId;

    public GetUserInfoEvent(long mLocalId) {
        this.mLocalId = mLocalId;
    }

    public long getId() {
        return mLocalId;
    }
}
