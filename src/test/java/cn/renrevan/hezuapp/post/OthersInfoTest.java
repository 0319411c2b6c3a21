/*
 * Tests opening a user's profile by tapping the poster's name on a post's detail screen, and that
 * profile's list of the user's posts. The first test follows Bob's post to his profile, checks his
 * name in the title and the menu, then opens his posts, which come newest first and have no delete
 * button. The second test opens the logged-in user's own profile and checks that the token stored
 * locally for that user is unchanged afterwards. Menu rows are read by building views from the
 * menu adapter.
 */
package cn.renrevan.hezuapp.post;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.TestApp;
import cn.renrevan.hezuapp.database.Post;
import cn.renrevan.hezuapp.database.User;
import cn.renrevan.hezuapp.logic.UserDBUtil;
import cn.renrevan.hezuapp.ui.activity.OthersInfoActivity;
import cn.renrevan.hezuapp.ui.activity.PostDetailActivity;
import cn.renrevan.hezuapp.ui.activity.SomeonePublishedActivity;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;
import cn.renrevan.pulltorefreshlib.PullToRefreshListView;

/** J31: another user's profile, opened from the poster's name (and one's own, which keeps the login); J32: that user's published posts. */
@RunWith(RobolectricTestRunner.class)
public class OthersInfoTest {

    @Before
    public void setUp() throws Exception {
        TestApp.prepare();
        TestApp.home();
    }

    @Test
    public void posterNameOpensTheProfileAndItsAllPostsRow() throws Exception {
        String[] bob = TestApp.newUser("Bob");
        TestApp.newPost(bob[0], "Yangpu", "");
        long aid = TestApp.newPost(bob[0], "Minhang", "");
        PostDetailActivity detail = TestApp.openPost(aid);
        // post_ll becomes visible once the post has loaded, so the name below is filled in.
        TestApp.waitUntil(() -> detail.findViewById(R.id.post_ll).getVisibility() == View.VISIBLE);

        detail.findViewById(R.id.name_txt).performClick();
        OthersInfoActivity profile = TestApp.next(detail);
        ListView menu = profile.findViewById(R.id.menu_list);
        TestApp.waitUntil(() -> menu.getAdapter() != null);
        // Bob's name must show both in the title and in menu row 3.
        assertEquals("Bob", ((TextView) profile.findViewById(R.id.topbar_title_txt)).getText().toString());
        assertEquals("Bob", value(menu, 3));

        // Menu position 11 opens the list of this user's posts.
        menu.performItemClick(null, 11, 11);
        SomeonePublishedActivity posts = TestApp.next(profile);
        // The title is the user's name followed by the posts suffix.
        assertEquals("Bob的发布", ((TextView) posts.findViewById(R.id.topbar_title_txt)).getText().toString());
        PullToRefreshListView list = posts.findViewById(R.id.post_list_view);
        ListAdapter rows = ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
        TestApp.waitUntil(() -> rows.getCount() == 2);
        assertEquals("Minhang", ((Post) rows.getItem(0)).getWork_place());
        // Minhang, posted last, comes first, and another user's post has no delete button.
        assertEquals(View.GONE, rows.getView(0, null, list.getRefreshableView()).findViewById(R.id.delete_btn).getVisibility());
    }

    @Test
    public void openingMyOwnProfileKeepsMyLogin() throws Exception {
        TestApp.loginNewUser();
        User me = UserDBUtil.queryUserById(SharedPreferencesUtil.getLastLoginUserId());
        long aid = TestApp.newPost(me.getToken(), "Putuo", "");
        PostDetailActivity detail = TestApp.openPost(aid);
        TestApp.waitUntil(() -> detail.findViewById(R.id.post_ll).getVisibility() == View.VISIBLE);

        detail.findViewById(R.id.name_txt).performClick();
        OthersInfoActivity profile = TestApp.next(detail);
        TestApp.waitUntil(() -> ((ListView) profile.findViewById(R.id.menu_list)).getAdapter() != null);
        // Loading one's own profile must not change the token stored for the logged-in user.
        assertEquals(me.getToken(), UserDBUtil.queryUserById(me.getId()).getToken());
    }

    private static String value(ListView menu, int row) {
        // Builds a fresh view for the row and returns its detail text.
        return ((TextView) menu.getAdapter().getView(row, null, menu).findViewById(R.id.item_detail_txt)).getText().toString();
    }
}
