/*
 * Tests the own-posts screen opened from the Me tab: it lists the logged-in user's posts newest
 * first, deletes one from its row, and asks again for a later page that failed to load. Setup
 * opens the home screen and then logs in a fresh user; each test reads that user's token from the
 * local user database and creates posts on the server directly before opening the screen. The
 * screen is reached by clicking position 2 of the Me tab's menu list, and rows are read from the
 * adapter wrapped under the list's header.
 */
package cn.renrevan.hezuapp.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.TestApp;
import cn.renrevan.hezuapp.database.Post;
import cn.renrevan.hezuapp.logic.UserDBUtil;
import cn.renrevan.hezuapp.ui.activity.HomeActivity;
import cn.renrevan.hezuapp.ui.activity.SomeonePublishedActivity;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;
import cn.renrevan.pulltorefreshlib.PullToRefreshListView;

/** J30: my published posts, from the Me tab: the list and deleting one. */
@RunWith(RobolectricTestRunner.class)
public class MyPostsTest {
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        TestApp.prepare();
        home = TestApp.home();
        TestApp.loginNewUser();
    }

    @Test
    public void myPublishedListsMyPostsAndDeletesOne() throws Exception {
        // Token of the user logged in by setup, found through the last login id in the local
        // database.
        String token = UserDBUtil.queryUserById(SharedPreferencesUtil.getLastLoginUserId()).getToken();
        TestApp.newPost(token, "Songjiang", "");
        TestApp.newPost(token, "Jiading", "");
        home.findViewById(R.id.oneself_tab).performClick();
        // The menu list exists only once the Me tab's content is shown, so the click below waits
        // for it.
        TestApp.waitUntil(() -> home.findViewById(R.id.menu_list) != null);
        ((ListView) home.findViewById(R.id.menu_list)).performItemClick(null, 2, 2);
        // Position 2 of that menu opens this screen; the title confirms it is the user's own
        // posts.
        SomeonePublishedActivity mine = TestApp.next(home);
        assertEquals(mine.getString(R.string.my_published), ((TextView) mine.findViewById(R.id.topbar_title_txt)).getText().toString());
        PullToRefreshListView list = mine.findViewById(R.id.post_list_view);
        ListAdapter rows = ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
        TestApp.waitUntil(() -> rows.getCount() == 2);
        // Newest first: Jiading was posted last.
        assertEquals("Jiading", ((Post) rows.getItem(0)).getWork_place());

        View first = rows.getView(0, null, list.getRefreshableView()).findViewById(R.id.delete_btn);
        // Rows of one's own posts show the delete button, unlike another user's posts.
        assertEquals(View.VISIBLE, first.getVisibility());
        first.performClick();
        TestApp.waitUntil(() -> rows.getCount() == 1);
        assertEquals("Songjiang", ((Post) rows.getItem(0)).getWork_place());
        // With one post left, page 1 covers everything, so Jiading's absence means the server
        // deleted it.
        assertTrue(!TestApp.post("article/listmypost", "token=" + token + "&page=1").contains("Jiading"));
    }

    @Test
    public void aLaterPageThatFailedToLoadComesWithTheNextPull() throws Exception {
        String token = UserDBUtil.queryUserById(SharedPreferencesUtil.getLastLoginUserId()).getToken();
        // Eleven posts: a full page of ten and one more for page 2.
        for (int i = 0; i < 11; i++) {
            TestApp.newPost(token, "Fengxian" + i, "");
        }
        home.findViewById(R.id.oneself_tab).performClick();
        TestApp.waitUntil(() -> home.findViewById(R.id.menu_list) != null);
        ((ListView) home.findViewById(R.id.menu_list)).performItemClick(null, 2, 2);
        SomeonePublishedActivity mine = TestApp.next(home);
        PullToRefreshListView list = mine.findViewById(R.id.post_list_view);
        ListAdapter rows = ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
        TestApp.waitUntil(() -> rows.getCount() == 10);

        TestApp.failRequests(true);
        // The test relies on this refresh asking for page 2; with requests failing it must end
        // with the load_fail toast.
        list.setRefreshing(true);
        TestApp.waitUntil(() -> !list.isRefreshing());
        assertEquals(mine.getString(R.string.load_fail), ShadowToast.getTextOfLatestToast());
        TestApp.failRequests(false);
        list.setRefreshing(true);
        TestApp.waitUntil(() -> !list.isRefreshing());
        // After the retry there are eleven rows with Fengxian0, the oldest, last, so the failed
        // page was asked again rather than skipped.
        assertEquals(11, rows.getCount());
        assertEquals("Fengxian0", ((Post) rows.getItem(10)).getWork_place());
    }
}
