/*
 * Bundles a page number with the list of User rows loaded for it; the list reference is stored as
 * given.
 */
package cn.renrevan.hezuapp.events;

import cn.renrevan.hezuapp.database.User;

import java.util.List;

public class GetFriendsListEvent {
    private int page;
    private List<User> userList;

    public GetFriendsListEvent(int page, List<User> userList){
        this.page = page;

        this.userList = userList;
    }

    public int getPage(){return page;}

    public List<User> getUserList(){return userList;}

}
