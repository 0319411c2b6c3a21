/*
 * Wraps a single User instance, stored and returned as given.
 */
package cn.renrevan.hezuapp.events;

import cn.renrevan.hezuapp.database.User;

public class GetOthersInfoEvent {
    private User mUser;

    public GetOthersInfoEvent(User user) {
        mUser = user;
    }

    public User getUser() {
        return mUser;
    }
}
