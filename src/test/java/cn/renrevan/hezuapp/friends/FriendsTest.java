/*
 * Tests the My Friends list, item 1 of the oneself tab's menu. Friendships are made directly on
 * the server with friends/addfriend, and the list must then show them. One test checks a friend's
 * name and that the row's chat icon opens a chat titled with that name. The other adds 11 friends
 * and checks that a failed load of the second page is fetched by the next pull.
 */
package cn.renrevan.hezuapp.friends;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.text.TextUtils;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.TestApp;
import cn.renrevan.hezuapp.logic.UserDBUtil;
import cn.renrevan.hezuapp.ui.activity.HomeActivity;
import cn.renrevan.hezuapp.ui.activity.MyFriendsActivity;
import cn.renrevan.hezuapp.ui.activity.PrivateChatActivity;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;
import cn.renrevan.pulltorefreshlib.PullToRefreshListView;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    @Before
    public void setUp() throws Exception {
        TestApp.prepare();
    }

    @Test
    public void myFriendsListsTheServersFriendsAndStartsAChatWithOne() throws Exception {
        HomeActivity home = TestApp.home();
        TestApp.loginNewUser();
        String myToken = UserDBUtil.queryUserById(SharedPreferencesUtil.getLastLoginUserId()).getToken();
        JSONObject friend = TestApp.login(TestApp.newAccount("secret1"), "secret1");
        TestApp.post("user/update", "token=" + friend.getString("token") + "&item=name&value=小林");
        // The friendship is made straight on the server, so the list can only show 小林 by loading
        // it from there.
        TestApp.post("friends/addfriend", "token=" + myToken + "&fid=" + friend.getString("uid"));

        home.findViewById(R.id.oneself_tab).performClick();
        TestApp.waitUntil(() -> home.findViewById(R.id.menu_list) != null);
        shadowOf((ListView) home.findViewById(R.id.menu_list)).performItemClick(1);
        MyFriendsActivity friends = TestApp.next(home);
        ListView list = ((PullToRefreshListView) friends.findViewById(R.id.friends_list_view)).getRefreshableView();
        // Child 1 holds the first friend row.
        TestApp.waitUntil(() -> list.getChildCount() > 1);
        View row = list.getChildAt(1);
        assertEquals("小林", ((TextView) row.findViewById(R.id.name_txt)).getText().toString());

        row.findViewById(R.id.start_chat_iv).performClick();
        // The chat opens only after the chat-service token has been stored, hence the wait before
        // next.
        TestApp.waitUntil(() -> !TextUtils.isEmpty(SharedPreferencesUtil.getRongCloudToken()));
        PrivateChatActivity chat = TestApp.next(friends);
        assertEquals("与小林聊天", ((TextView) chat.findViewById(R.id.topbar_title_txt)).getText().toString());
    }

    @Test
    public void aLaterPageOfFriendsThatFailedToLoadComesWithTheNextPull() throws Exception {
        HomeActivity home = TestApp.home();
        TestApp.loginNewUser();
        String myToken = UserDBUtil.queryUserById(SharedPreferencesUtil.getLastLoginUserId()).getToken();
        // Each pass creates, logs in and befriends a fresh account: 11 friends, one more than a
        // first page of 10.
        for (int i = 0; i < 11; i++) {
            String uid = TestApp.login(TestApp.newAccount("secret1"), "secret1").getString("uid");
            TestApp.post("friends/addfriend", "token=" + myToken + "&fid=" + uid);
        }
        home.findViewById(R.id.oneself_tab).performClick();
        TestApp.waitUntil(() -> home.findViewById(R.id.menu_list) != null);
        shadowOf((ListView) home.findViewById(R.id.menu_list)).performItemClick(1);
        MyFriendsActivity friends = TestApp.next(home);
        PullToRefreshListView pull = friends.findViewById(R.id.friends_list_view);
        HeaderViewListAdapter rows = (HeaderViewListAdapter) pull.getRefreshableView().getAdapter();
        TestApp.waitUntil(() -> rows.getWrappedAdapter().getCount() == 10);

        TestApp.failRequests(true);
        // Here setRefreshing(true) starts the load instead of TestApp.pull. The count reaching 11
        // after the second call shows that it fetches the next page rather than reloading the
        // first.
        pull.setRefreshing(true);
        TestApp.waitUntil(() -> !pull.isRefreshing());
        // The failure toast is compared with the load_fail string resource rather than a literal,
        // so the check follows that resource's text.
        assertEquals(friends.getString(R.string.load_fail), ShadowToast.getTextOfLatestToast());
        TestApp.failRequests(false);
        pull.setRefreshing(true);
        TestApp.waitUntil(() -> !pull.isRefreshing());
        assertEquals(11, rows.getWrappedAdapter().getCount());
    }
}
