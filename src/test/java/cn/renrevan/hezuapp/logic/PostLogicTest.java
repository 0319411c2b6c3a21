/*
 * Checks how feed and search pages move from the server into the local post store and onto the
 * lists. The first test queues HomePageGetPostListJob itself and receives its
 * HomePageGetPostListEvent through EventBus on the main thread; the others drive the home screen's
 * pull lists and read the toasts. Cities and places carry a System.nanoTime suffix so each run
 * sees only the posts it publishes.
 */
package cn.renrevan.hezuapp.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.TestApp;
import cn.renrevan.hezuapp.application.HezuApplication;
import cn.renrevan.hezuapp.database.City;
import cn.renrevan.hezuapp.database.Post;
import cn.renrevan.hezuapp.events.HomePageGetPostListEvent;
import cn.renrevan.hezuapp.jobs.HomePageGetPostListJob;
import cn.renrevan.hezuapp.ui.activity.HomeActivity;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;
import cn.renrevan.pulltorefreshlib.PullToRefreshListView;
import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class PostLogicTest {
    /**
     * Set by onEventMainThread; load clears it before each job and waits until it is set again.
     */
    private HomePageGetPostListEvent last;

    @Before
    public void setUp() throws Exception {
        TestApp.prepare();
    }

    /**
     * EventBus finds this handler by its name once the test registers itself.
     */
    public void onEventMainThread(HomePageGetPostListEvent event) {
        last = event;
    }

    @Test
    public void feedPagesAreStoredByTypePageAndCityAndPageOneReplacesTheTypeAndCity() throws Exception {
        String city = "城" + System.nanoTime(), other = city + "乙", token = TestApp.newToken();
        // Eleven posts make one full page of ten plus a second page of one.
        for (int i = 0; i < 11; i++) {
            TestApp.publish(token, city, "p" + i, 31.2, 121.4, 0);
        }
        TestApp.publish(token, other, "q", 31.2, 121.4, 0);
        HomeActivity home = TestApp.home();
        // The feed's own first load ends before this test's loads begin.
        TestApp.waitUntil(() -> !((PullToRefreshListView) home.findViewById(R.id.rent_info_list_view)).isRefreshing());
        // Registered only after the feed's own load ends, so last can only come from this test's
        // jobs.
        EventBus.getDefault().register(this);

        assertTrue(!load(city, 1, 1).isEmpty());
        assertEquals(10, PostDBUtil.queryPostByTypeAndCity(1, city).size());
        load(city, 1, 2);
        assertEquals(1, PostDBUtil.queryPostByTypeAndPageAndCity(1, 2, city).size());
        // Page two holds the oldest post, p0, so pages run newest first.
        assertEquals("p0", PostDBUtil.queryPostByTypeAndPageAndCity(1, 2, city).get(0).getWork_place());
        // Page three is empty yet must still report success, and the store keeps all eleven rows.
        assertTrue(load(city, 1, 3).isEmpty());
        assertEquals(11, PostDBUtil.queryPostByTypeAndCity(1, city).size());
        // Loading another city, then type 0, must leave this city's type 1 rows alone.
        load(other, 1, 1);
        load(city, 0, 1);
        // Reloading page one replaces every stored type 1 row for this city, so the page-two row
        // goes: ten remain, all marked page 1.
        load(city, 1, 1);
        assertEquals(10, PostDBUtil.queryPostByTypeAndCity(1, city).size());
        assertEquals(10, PostDBUtil.queryPostByTypeAndCity(0, city).size());
        assertEquals(1, PostDBUtil.queryPostByTypeAndCity(1, other).size());
        for (Post p : PostDBUtil.queryPostByTypeAndCity(1, city)) {
            assertEquals(1, p.getPage());
        }
    }

    @Test
    public void emptyFeedPagesKeepTheListAndAnEmptyLaterPageIsAskedAgain() throws Exception {
        // A new city with no posts; once stored as current, the home feed loads it at start.
        City empty = new City(null, "城" + System.nanoTime(), 31.2, 121.4, 0);
        SharedPreferencesUtil.setCurrentCity(empty);
        HomeActivity home = TestApp.home();
        // An empty first page shows the refresh_fail toast.
        TestApp.waitUntil(() -> home.getString(R.string.refresh_fail).equals(ShadowToast.getTextOfLatestToast()));
        PullToRefreshListView feed = home.findViewById(R.id.rent_info_list_view);
        // The adapter counts the pull header as a row, so one is taken off; here no posts are
        // shown.
        assertEquals(0, feed.getRefreshableView().getAdapter().getCount() - 1);

        String token = TestApp.newToken();
        TestApp.publish(token, empty.getName(), "first", 31.2, 121.4, 0);
        // Here true refreshes and picks up the first post, and false below asks for a further
        // page.
        TestApp.pull(feed, true);
        TestApp.waitUntil(() -> feed.getRefreshableView().getAdapter().getCount() - 1 == 1);
        TestApp.pull(feed, false);
        // No second page exists yet, so the list keeps its one row and shows no_more_data.
        TestApp.waitUntil(() -> home.getString(R.string.no_more_data).equals(ShadowToast.getTextOfLatestToast()));
        for (int i = 0; i < 10; i++) {
            TestApp.publish(token, empty.getName(), "later" + i, 31.2, 121.4, 0);
        }
        // Ten more posts make a second page; the earlier empty reply must not have ended paging,
        // so this pull adds a row and the count reaches two.
        TestApp.pull(feed, false);
        TestApp.waitUntil(() -> feed.getRefreshableView().getAdapter().getCount() - 1 == 2);
    }

    @Test
    public void searchAsksForAPlaceAndTellsNoResultAndNoMore() throws Exception {
        // A unique place name, so the search below matches exactly one post.
        String place = "S" + System.nanoTime();
        TestApp.publish(TestApp.newToken(), "上海", place, 31.2, 121.4, 0);
        HomeActivity home = TestApp.home();
        home.findViewById(R.id.search_btn).performClick();
        TestApp.waitUntil(() -> home.findViewById(R.id.query_btn) != null);
        View query = home.findViewById(R.id.query_btn);
        AutoCompleteTextView box = home.findViewById(R.id.auto_complete_loc_txt);

        query.performClick();
        assertEquals(home.getString(R.string.please_input_location), ShadowToast.getTextOfLatestToast());
        box.setText(place + "无");
        query.performClick();
        TestApp.waitUntil(() -> home.getString(R.string.no_query_result).equals(ShadowToast.getTextOfLatestToast()));
        box.setText(place);
        query.performClick();
        PullToRefreshListView results = home.findViewById(R.id.post_list_view);
        TestApp.waitUntil(() -> results.getRefreshableView().getAdapter().getCount() - 1 == 1);
        // With a single result there is no second page, so the list stays at one row.
        TestApp.pull(results, false);
        TestApp.waitUntil(() -> home.getString(R.string.no_more_data).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, results.getRefreshableView().getAdapter().getCount() - 1);
    }

    /** Runs the home feed's job for one page, as the feed queues it, and returns its event. */
    private HomePageGetPostListEvent load(String city, int type, int page) {
        // Cleared first so the wait sees this job's event, not an earlier one.
        last = null;
        // The page size of 10 matches the ten-row pages checked above.
        HezuApplication.getJobManager().addJobInBackground(
                new HomePageGetPostListJob("", UUID.randomUUID().toString(), city, type, page, 10, 121.4, 31.2));
        TestApp.waitUntil(() -> last != null);
        assertTrue(last.isSuccess());
        return last;
    }
}
