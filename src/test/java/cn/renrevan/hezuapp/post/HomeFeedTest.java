/*
 * Exercises the home feed's Latest, Hot and Nearby tabs against the server: paging, pull-down
 * refresh, ordering by distance, failed location fixes, failed page loads, and a reply that
 * arrives for a tab no longer shown. Each test adds a nanoTime suffix to its tags so posts left
 * over from earlier runs on the same server never match. The feed is read through posts and
 * places, which unwrap the list's header adapter and list each row's Post and work place, and the
 * tests compare those lists by index. The location is set with LocationClient.setFix and clearFix,
 * and loads are made to fail with TestApp.failRequests.
 */
package cn.renrevan.hezuapp.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.time.LocalDate;
import java.time.Period;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.baidu.location.LocationClient;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.TestApp;
import cn.renrevan.hezuapp.application.HezuApplication;
import cn.renrevan.hezuapp.database.City;
import cn.renrevan.hezuapp.database.Post;
import cn.renrevan.hezuapp.events.HomePageGetPostListEvent;
import cn.renrevan.hezuapp.ui.activity.HomeActivity;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;
import cn.renrevan.pulltorefreshlib.PullToRefreshListView;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {
    @Before
    public void setUp() throws Exception {
        TestApp.prepare();
    }

    @Test
    public void latestAndHotPullDownRefreshesPullUpLoadsTheNextPageOfTheCurrentCity() throws Exception {
        String token = TestApp.newToken(), tag = "J16-" + System.nanoTime() + "-";
        // Eleven posts is one more than a page of ten, so the first page is full and the second
        // page holds exactly one post.
        for (int i = 0; i < 11; i++) {
            TestApp.publish(token, "上海", tag + i, 31.2, 121.4, 0);
        }
        TestApp.publish(token, "北京", tag + "bj", 39.9, 116.4, 0);
        HomeActivity home = TestApp.home();
        PullToRefreshListView feed = home.findViewById(R.id.rent_info_list_view);

        home.findViewById(R.id.uptodate_rd_btn).performClick();
        // Newest first: tag10, published last, must reach index 0, so the first page holds tag10
        // down to tag1 and tag0 is left for page 2.
        TestApp.waitUntil(() -> places(feed).indexOf(tag + "10") == 0);
        assertEquals(10, places(feed).size());
        assertEquals(tag + "1", places(feed).get(9));

        // A pull with false is the pull-up load of the next page; it appends tag0, the oldest
        // post, at index 10.
        TestApp.pull(feed, false);
        TestApp.waitUntil(() -> places(feed).size() > 10);
        assertEquals(tag + "0", places(feed).get(10));

        // A pull-down refresh must replace the list with page one again: the newer post comes
        // first and the list is back to ten rows, not twelve.
        TestApp.publish(token, "上海", tag + "new", 31.2, 121.4, 0);
        TestApp.pull(feed, true);
        TestApp.waitUntil(() -> places(feed).indexOf(tag + "new") == 0);
        assertEquals(10, places(feed).size());

        // publish returns the post id; the test relies on fifty detail requests for it putting the
        // post first on the Hot tab.
        long hot = TestApp.publish(token, "上海", tag + "hot", 31.2, 121.4, 0);
        for (int i = 0; i < 50; i++) {
            TestApp.post("article/detail", "aid=" + hot);
        }
        home.findViewById(R.id.hot_rd_btn).performClick();
        TestApp.waitUntil(() -> places(feed).indexOf(tag + "hot") == 0);
        // The Beijing post never shows: every row on the Hot tab must be in Shanghai, the current
        // city.
        for (Post p : posts(feed)) {
            assertEquals("上海", p.getCity());
        }
    }

    @Test
    public void surroundingListsLocatedPostsByDistanceAndAFailedFixShowsItsHint() throws Exception {
        String token = TestApp.newToken(), tag = "J17-" + System.nanoTime() + "-";
        // The near post is 0.0001 degrees from the fix on each axis, while the far one is about
        // 0.08 and 0.11 degrees away, so near must come first.
        TestApp.publish(token, "上海", tag + "far", 31.20, 121.60, 0);
        TestApp.publish(token, "上海", tag + "near", 31.1234, 121.7123, 0);
        LocationClient.setFix("上海市", "浦东新区", 31.1233, 121.7122);
        HomeActivity home = TestApp.home();
        PullToRefreshListView feed = home.findViewById(R.id.rent_info_list_view);

        home.findViewById(R.id.surrounding_rd_btn).performClick();
        // Waiting for the far post makes sure the whole located list has arrived before the order
        // is checked.
        TestApp.waitUntil(() -> places(feed).contains(tag + "far"));
        assertEquals(tag + "near", places(feed).get(0));

        // With the fix cleared, switching to Hot and back forces a fresh Nearby load that has no
        // location.
        LocationClient.clearFix();
        home.findViewById(R.id.hot_rd_btn).performClick();
        // Letting Hot's refresh finish first keeps its reply from landing after the Nearby attempt
        // and filling the list.
        TestApp.waitUntil(() -> !feed.isRefreshing());
        home.findViewById(R.id.surrounding_rd_btn).performClick();
        TestApp.waitUntil(() -> home.getString(R.string.location_city_fail_hint).equals(ShadowToast.getTextOfLatestToast()));
        // A failed fix must leave the list empty and the refresh indicator off, not spinning.
        assertEquals(0, posts(feed).size());
        assertTrue(!feed.isRefreshing());
    }

    @Test
    public void aPostWhoseAuthorHasNoKnownAgeIsListedWithTheOthers() throws Exception {
        // A city with a unique name centred where the posts are, so its feed holds only the two
        // posts published below.
        City city = new City(null, "城" + System.nanoTime(), 31.2, 121.4, 0);
        SharedPreferencesUtil.setCurrentCity(city);
        String dated = TestApp.newToken(), undated = TestApp.newToken();
        TestApp.post("user/update", "token=" + dated + "&item=birthday&value=1995-01-01");
        TestApp.publish(dated, city.getName(), "dated", 31.2, 121.4, 0);
        TestApp.publish(undated, city.getName(), "undated", 31.2, 121.4, 0);
        HomeActivity home = TestApp.home();
        PullToRefreshListView feed = home.findViewById(R.id.rent_info_list_view);

        TestApp.waitUntil(() -> places(feed).size() == 2);
        // Expected age in whole years since the birthday set above, counted to today so the test
        // stays right as years pass.
        int age = Period.between(LocalDate.of(1995, 1, 1), LocalDate.now()).getYears();
        for (Post p : posts(feed)) {
            // The post whose author never set a birthday must still be listed, with age 0.
            assertEquals(p.getWork_place().equals("dated") ? age : 0, p.getUser_age());
        }
    }

    @Test
    public void aFailedLoadMoreIsAskedForAgainByTheNextPull() throws Exception {
        String tag = "J16f-" + System.nanoTime() + "-";
        HomeActivity home = latestWithElevenPosts(tag);
        PullToRefreshListView feed = home.findViewById(R.id.rent_info_list_view);

        // With requests failing, the pull-up for page 2 must end in the load_fail toast.
        TestApp.failRequests(true);
        TestApp.pull(feed, false);
        TestApp.waitUntil(() -> home.getString(R.string.load_fail).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        TestApp.failRequests(false);
        // The next pull-up must ask for page 2 again: tag0 appears at index 10 instead of that
        // page being skipped.
        TestApp.pull(feed, false);
        TestApp.waitUntil(() -> !feed.isRefreshing());
        assertEquals(tag + "0", places(feed).get(10));
    }

    @Test
    public void aLoadMoreReplyForTheTabLeftStaysOffTheNewTab() throws Exception {
        String tag = "J16s-" + System.nanoTime() + "-";
        HomeActivity home = latestWithElevenPosts(tag);
        PullToRefreshListView feed = home.findViewById(R.id.rent_info_list_view);

        // the page-2 request waits behind a slow request of the same queue
        CountDownLatch running = new CountDownLatch(1), release = new CountDownLatch(1);
        // Jobs in the same group run one at a time, so this job, which blocks until released,
        // holds back the feed's page-2 request queued in the same group.
        HezuApplication.getJobManager().addJobInBackground(new Job(new Params(1).groupBy("get_post_list")) {
            @Override public void onAdded() {}
            @Override public void onRun() throws Throwable { running.countDown(); release.await(); }
            @Override protected void onCancel() {}
            @Override protected boolean shouldReRunOnThrowable(Throwable t) { return false; }
        });
        // Waiting until the blocker runs ensures the pull's request is queued behind it, not ahead
        // of it.
        running.await();
        TestApp.pull(feed, false);
        // Advances the main looper by a second so the pull's pending main-thread work runs before
        // the tab changes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.findViewById(R.id.surrounding_rd_btn).performClick(); // no fix: the nearby tab stays empty
        TestApp.waitUntil(() -> home.getString(R.string.location_city_fail_hint).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The subscriber is registered just before the blocker is released, so a count above zero
        // means the held reply has been delivered on the main thread.
        Replies replies = new Replies();
        EventBus.getDefault().register(replies);
        release.countDown();
        TestApp.waitUntil(() -> replies.count > 0);
        EventBus.getDefault().unregister(replies);
        // Even after the Latest tab's page-2 reply arrived, the Nearby tab now shown must stay
        // empty.
        assertEquals(0, posts(feed).size());
    }

    /** EventBus calls subscribers by reflection, so the subscriber's class must be public. */
    public static class Replies {
        /**
         * Written by EventBus on the main thread and read by the waitUntil lambda, hence volatile.
         */
        volatile int count;

        public void onEventMainThread(HomePageGetPostListEvent event) {
            count++;
        }
    }

    @Test
    public void nearbyPullsAskAboutTheLocatedPlace() throws Exception {
        // Post tagi lies 0.01 degrees further from the fix on each axis per step, so tag0 is
        // nearest and tag10 is eleventh nearest.
        String token = TestApp.newToken(), city = "J17n" + System.nanoTime(), tag = city + "-";
        for (int i = 0; i < 11; i++) {
            TestApp.publish(token, city, tag + i, 31.5 - 0.01 * i, 121.5 - 0.01 * i, 0);
        }
        // The chosen city's centre is 0.5 degrees off the fix, so rows ordered from the fix differ
        // from rows ordered from the city centre.
        SharedPreferencesUtil.setCurrentCity(new City(null, city, 31.0, 121.0, 0));
        HomeActivity home = TestApp.home(); // with no fix at the start, the chosen city keeps its own centre
        // The fix is set only after the home screen opens; the Nearby loads that follow must use
        // it.
        LocationClient.setFix(city + "市", "区", 31.5, 121.5);
        PullToRefreshListView feed = home.findViewById(R.id.rent_info_list_view);
        home.findViewById(R.id.surrounding_rd_btn).performClick();
        TestApp.waitUntil(() -> places(feed).size() == 10);
        assertEquals(tag + "0", places(feed).get(0));

        TestApp.pull(feed, false);
        TestApp.waitUntil(() -> !feed.isRefreshing());
        // The pull-up brings the eleventh nearest post, tag10, at index 10, so page 2 was also
        // asked about the fix.
        assertEquals(tag + "10", places(feed).get(10));
        TestApp.pull(feed, true);
        TestApp.waitUntil(() -> !feed.isRefreshing());
        // A pull-down refresh also orders from the fix, keeping tag0 first.
        assertEquals(tag + "0", places(feed).get(0));
    }

    @Test
    public void aFixArrivingAfterTheHomeScreenIsGoneIsDropped() {
        // No assertion: the test passes when a fix delivered after the screen is destroyed is
        // dropped without throwing.
        LocationClient.setFix("上海市", "浦东新区", 31.1233, 121.7122);
        HomeActivity home = TestApp.home();
        home.findViewById(R.id.surrounding_rd_btn).performClick();
        home.finish();
        // finish only marks the activity under Robolectric, so onDestroy is called directly to
        // make the screen truly gone before the looper delivers the fix.
        new Instrumentation().callActivityOnDestroy(home);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Publishes eleven posts in 上海, tagged tag0 to tag10, and shows the Latest tab's first page of them. */
    private static HomeActivity latestWithElevenPosts(String tag) throws Exception {
        // A fresh token per call, so these posts belong to a new author.
        String token = TestApp.newToken();
        for (int i = 0; i < 11; i++) {
            TestApp.publish(token, "上海", tag + i, 31.2, 121.4, 0);
        }
        HomeActivity home = TestApp.home();
        PullToRefreshListView feed = home.findViewById(R.id.rent_info_list_view);
        home.findViewById(R.id.uptodate_rd_btn).performClick();
        // Returns only after page one is shown with tag10 first, so callers start from ten rows,
        // tag10 down to tag1.
        TestApp.waitUntil(() -> places(feed).indexOf(tag + "10") == 0);
        return home;
    }

    static List<Post> posts(PullToRefreshListView view) {
        ListView list = view.getRefreshableView();
        // The pull-to-refresh list wraps its adapter with a header; the wrapped adapter holds only
        // the data rows, so index 0 is the first post.
        android.widget.ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<Post> posts = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            posts.add((Post) a.getItem(i));
        }
        return posts;
    }

    /**
     * Work place is the field each test stores its tag in, so matching on it picks out this run's
     * posts.
     */
    static List<String> places(PullToRefreshListView view) {
        List<String> places = new ArrayList<>();
        for (Post p : posts(view)) {
            places.add(p.getWork_place());
        }
        return places;
    }
}
