/*
 * Tests collecting posts from the detail screen and in the my-collection list against the server.
 * setUp launches home, signs in a fresh user whose token is used for direct server calls, and
 * creates a second user who writes the posts. Tests mark posts through article/like or the UI,
 * then read them back through article/listmylike or the list's wrapped adapter.
 */
package cn.renrevan.hezuapp.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.TestApp;
import cn.renrevan.hezuapp.database.Post;
import cn.renrevan.hezuapp.logic.PostLogic;
import cn.renrevan.hezuapp.logic.UserDBUtil;
import cn.renrevan.hezuapp.ui.activity.HomeActivity;
import cn.renrevan.hezuapp.ui.activity.MyCollectionActivity;
import cn.renrevan.hezuapp.ui.activity.PostDetailActivity;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;
import cn.renrevan.pulltorefreshlib.PullToRefreshListView;

/** J22: collect and uncollect from the detail's more menu; J29: my collection, load more, remove. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
    private HomeActivity home;
    /**
     * Credentials returned by TestApp.newUser; element 0 is passed as the token when this user
     * posts.
     */
    private String[] bob;
    /**
     * Read from the stored record of the last signed-in user, so direct server calls act as the
     * user the UI shows.
     */
    private String myToken;

    @Before
    public void setUp() throws Exception {
        TestApp.prepare();
        home = TestApp.home();
        TestApp.loginNewUser();
        myToken = UserDBUtil.queryUserById(SharedPreferencesUtil.getLastLoginUserId()).getToken();
        bob = TestApp.newUser("Bob");
    }

    @Test
    public void detailMoreMenuAddsAndRemovesTheCollection() throws Exception {
        long aid = TestApp.newPost(bob[0], "Jingan", "");
        PostDetailActivity detail = TestApp.openPost(aid);
        // Waits for the post body, post_ll, to show before the menu is used.
        TestApp.waitUntil(() -> detail.findViewById(R.id.post_ll).getVisibility() == View.VISIBLE);

        // Row 1 of the more menu toggles: it reads add_collection at first and remove_collection
        // once the post is collected.
        assertEquals(detail.getString(R.string.add_collection), chooseInMoreMenu(detail, 1));
        TestApp.waitUntil(() -> "收藏成功".equals(toast()));
        assertTrue(myCollection().contains("\"aid\":\"" + aid + "\""));

        assertEquals(detail.getString(R.string.remove_collection), chooseInMoreMenu(detail, 1));
        TestApp.waitUntil(() -> "已取消收藏".equals(toast()));
        // After removal the collection reply starts with code -1 instead of listing the post.
        assertTrue(myCollection().startsWith("{\"code\":-1"));
    }

    @Test
    public void myCollectionListsLoadsMoreAndRemovesAnItem() throws Exception {
        for (int i = 0; i < 11; i++) {
            // Eleven posts collected through the server make a full page of ten plus one.
            TestApp.post("article/like", "token=" + myToken + "&aid=" + TestApp.newPost(bob[0], "Xuhui" + i, ""));
        }
        MyCollectionActivity mine = openMyCollection();
        PullToRefreshListView list = mine.findViewById(R.id.post_list_view);
        TestApp.waitUntil(() -> rows(list) == 10);
        // Newest first: the last one collected, Xuhui10, heads the list.
        assertEquals("Xuhui10", place(list, 0));

        // setRefreshing(true) here loads the next page, which brings in the eleventh and oldest,
        // Xuhui0.
        list.setRefreshing(true);
        TestApp.waitUntil(() -> rows(list) == 11);
        assertEquals("Xuhui0", place(list, 10));

        // Builds row 0's view from the adapter and clicks its delete text, which removes Xuhui10;
        // the list must reload to ten with Xuhui9 first.
        posts(list).getView(0, null, list.getRefreshableView()).findViewById(R.id.delete_txt).performClick();
        TestApp.waitUntil(() -> rows(list) == 10 && "Xuhui9".equals(place(list, 0)));
        assertEquals("已取消收藏", toast());
    }

    @Test
    public void aRecycledRowShowsAndOpensThePhotosOfAPostWithFour() throws Exception {
        TestApp.post("article/like", "token=" + myToken + "&aid=" + TestApp.publish(bob[0], "上海", "Putuo", 31.2, 121.4, 4));
        TestApp.post("article/like", "token=" + myToken + "&aid=" + TestApp.publish(bob[0], "上海", "Minhang", 31.2, 121.4, 1));
        MyCollectionActivity mine = openMyCollection();
        PullToRefreshListView list = mine.findViewById(R.id.post_list_view);
        TestApp.waitUntil(() -> rows(list) == 2);

        View row = posts(list).getView(0, null, list.getRefreshableView());
        // Reuses the view made for row 0, the newer one-photo post, for row 1, the four-photo
        // post; image views hidden for the first post must show again.
        posts(list).getView(1, row, list.getRefreshableView());
        assertEquals(View.VISIBLE, row.findViewById(R.id.post_img3).getVisibility());
        row.findViewById(R.id.post_img3).performClick();
        Intent shown = shadowOf(mine).getNextStartedActivity();
        // Clicking the third image starts the viewer with all four URLs and index 2.
        assertEquals(4, shown.getStringArrayListExtra(PostLogic.EXTRA_KEY_IMAGES_URLS).size());
        assertEquals(2, shown.getIntExtra(PostLogic.EXTRA_KEY_IMAGE_INDEX, -1));
    }

    @Test
    public void aLaterPageThatFailedToLoadComesWithTheNextPull() throws Exception {
        for (int i = 0; i < 11; i++) {
            TestApp.post("article/like", "token=" + myToken + "&aid=" + TestApp.newPost(bob[0], "Xuhui" + i, ""));
        }
        MyCollectionActivity mine = openMyCollection();
        PullToRefreshListView list = mine.findViewById(R.id.post_list_view);
        TestApp.waitUntil(() -> rows(list) == 10);

        // While requests fail, the next-page load fails, shows load_fail and leaves the ten rows.
        TestApp.failRequests(true);
        list.setRefreshing(true);
        TestApp.waitUntil(() -> !list.isRefreshing());
        assertEquals(mine.getString(R.string.load_fail), toast());
        TestApp.failRequests(false);
        // With requests working again, the next pull must ask for page two once more rather than
        // skip it.
        list.setRefreshing(true);
        TestApp.waitUntil(() -> !list.isRefreshing());
        assertEquals(11, rows(list));
        assertEquals("Xuhui0", place(list, 10));
    }

    /** Opens 我的收藏 from the Me tab's menu. */
    private MyCollectionActivity openMyCollection() {
        home.findViewById(R.id.oneself_tab).performClick();
        // The menu exists only once the Me tab's fragment is shown; row 3 of it is the collection
        // entry.
        TestApp.waitUntil(() -> home.findViewById(R.id.menu_list) != null);
        ((ListView) home.findViewById(R.id.menu_list)).performItemClick(null, 3, 3);
        return TestApp.next(home);
    }

    /** Opens the detail's more menu and taps a row; returns the row's label. */
    private static String chooseInMoreMenu(Activity detail, int row) {
        detail.findViewById(R.id.more_btn).performClick();
        // The more menu is a popup window, so its list is found through the latest popup rather
        // than the activity's own views.
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.list_view);
        // The label is read by building the row's view from the adapter.
        String label = ((TextView) menu.getAdapter().getView(row, null, menu).findViewById(R.id.item_txt)).getText().toString();
        menu.performItemClick(null, row, row);
        return label;
    }

    /** The list's own adapter, inside the one that adds the pull header. */
    private static ListAdapter posts(PullToRefreshListView list) {
        // The pull list wraps its adapter in a HeaderViewListAdapter, so counts and items taken
        // here leave out the header.
        return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    private static int rows(PullToRefreshListView list) {
        return posts(list).getCount();
    }

    private static String place(PullToRefreshListView list, int row) {
        return ((Post) posts(list).getItem(row)).getWork_place();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    private String myCollection() throws Exception {
        return TestApp.post("article/listmylike", "token=" + myToken + "&page=1");
    }
}
