/*
 * Drives the nearby-posts screen end to end under Robolectric. Each test publishes posts through
 * TestApp, may set a location fix on LocationClient, opens item 0 of the discovery menu and reads
 * the rows of the pull-to-refresh list. The first test checks the distance label against the fix.
 * The second checks the fallback when no fix is set and the end-of-list toast. The third checks
 * that a failed page-two load is fetched by the next pull-up. Posts from earlier tests stay on the
 * server, and the assertions allow for that.
 */
package cn.renrevan.hezuapp.discovery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.TestApp;
import cn.renrevan.hezuapp.ui.activity.HomeActivity;
import cn.renrevan.hezuapp.ui.activity.NearbyPeopleActivity;
import cn.renrevan.pulltorefreshlib.PullToRefreshListView;

import com.baidu.location.LocationClient;

@RunWith(RobolectricTestRunner.class)
public class NearbyTest {
    @Before
    public void setUp() throws Exception {
        TestApp.prepare();
    }

    @Test
    public void nearbyListsPostsAroundTheLocatedPosition() throws Exception {
        HomeActivity home = TestApp.home();
        String token = TestApp.newToken();
        TestApp.post("article/post", "token=" + token + "&city=杭州&place=西湖&place_lat=30.25&place_lng=120.15"
                + "&detail=湖边两室找室友&post_place=杭州西湖区&post_lat=30.26&post_lng=120.16&photos=");
        // The fix sits 0.0001° north and east of post_lat/post_lng, about 11.1 m by 9.6 m, so
        // √(11.1² + 9.6²) ≈ 14.7, shown as "15m". The place_lat/place_lng pair lies about 1.4 km
        // away, so the label follows the post_ coordinates.
        LocationClient.setFix("杭州市", "西湖区", 30.2601, 120.1601);

        home.findViewById(R.id.discovery_tab).performClick();
        TestApp.waitUntil(() -> home.findViewById(R.id.menu_list_view) != null);
        ListView menu = (ListView) home.findViewById(R.id.menu_list_view);
        // Item 0 of the discovery menu leads to NearbyPeopleActivity.
        shadowOf(menu).performItemClick(0);
        NearbyPeopleActivity nearby = TestApp.next(home);
        ListView list = ((PullToRefreshListView) nearby.findViewById(R.id.post_list_view)).getRefreshableView();
        // The tests read posts from child 1 onward, so waiting for more than one child waits for
        // the first post row.
        TestApp.waitUntil(() -> list.getChildCount() > 1);

        View row = list.getChildAt(1);
        assertEquals("湖边两室找室友", ((TextView) row.findViewById(R.id.detail_txt)).getText().toString());
        assertEquals("15m", ((TextView) row.findViewById(R.id.distance_txt)).getText().toString());
    }

    @Test
    public void withoutAFixNearbyUsesTheStoredCityAndReportsTheEndOfTheList() throws Exception {
        HomeActivity home = TestApp.home();
        String token = TestApp.newToken();
        TestApp.post("article/post", "token=" + token + "&city=上海&place=北外滩&place_lat=31.263&place_lng=121.488"
                + "&detail=北外滩一居室转租&post_place=上海&post_lat=31.262992&post_lng=121.487899&photos=");

        home.findViewById(R.id.discovery_tab).performClick();
        TestApp.waitUntil(() -> home.findViewById(R.id.menu_list_view) != null);
        shadowOf((ListView) home.findViewById(R.id.menu_list_view)).performItemClick(0);
        NearbyPeopleActivity nearby = TestApp.next(home);
        PullToRefreshListView pull = (PullToRefreshListView) nearby.findViewById(R.id.post_list_view);
        ListView list = pull.getRefreshableView();
        TestApp.waitUntil(() -> list.getChildCount() > 1);
        // Other tests' posts may stand at the centre too: the nearest row is at the stored city's centre.
        assertEquals("0m", ((TextView) list.getChildAt(1).findViewById(R.id.distance_txt)).getText().toString());

        // Other tests' posts may fill more pages: pull up until the end is reported.
        for (int i = 0; i < 20 && !"没有更多了".equals(ShadowToast.getTextOfLatestToast()); i++) {
            // Passing false to TestApp.pull asks for the next page. The loop stops once the end
            // toast shows or after 20 pulls, and each pass waits for the refresh to finish before
            // the toast is checked again.
            TestApp.pull(pull, false);
            TestApp.waitUntil(() -> !pull.isRefreshing());
        }
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        assertEquals(false, pull.isRefreshing());
    }

    @Test
    public void aLaterPageThatFailedToLoadComesWithTheNextPullUp() throws Exception {
        HomeActivity home = TestApp.home();
        String token = TestApp.newToken();
        for (int i = 0; i < 11; i++) {
            // Each of the eleven posts lies 0.001° (about 111 m) further north than the last, so
            // they span 0 to about 1.1 km from the fix. The list pages in tens, which leaves one
            // post for page two.
            TestApp.publish(token, "南京", "新街口" + i, 32.04 + i * 0.001, 118.78, 0);
        }
        LocationClient.setFix("南京市", "秦淮区", 32.04, 118.78);

        home.findViewById(R.id.discovery_tab).performClick();
        TestApp.waitUntil(() -> home.findViewById(R.id.menu_list_view) != null);
        shadowOf((ListView) home.findViewById(R.id.menu_list_view)).performItemClick(0);
        NearbyPeopleActivity nearby = TestApp.next(home);
        PullToRefreshListView pull = (PullToRefreshListView) nearby.findViewById(R.id.post_list_view);
        HeaderViewListAdapter rows = (HeaderViewListAdapter) pull.getRefreshableView().getAdapter();
        // getWrappedAdapter counts only data rows, without the list's header and footer views; 10
        // is a full first page.
        TestApp.waitUntil(() -> rows.getWrappedAdapter().getCount() == 10);

        // While failRequests is on, the pull-up fails, shows "加载失败" and leaves the count at 10.
        // The next good pull-up must bring the eleventh post, so the failed attempt must not have
        // moved the page on.
        TestApp.failRequests(true);
        TestApp.pull(pull, false);
        TestApp.waitUntil(() -> !pull.isRefreshing());
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        TestApp.failRequests(false);
        TestApp.pull(pull, false);
        TestApp.waitUntil(() -> !pull.isRefreshing());
        assertEquals(11, rows.getWrappedAdapter().getCount());
    }
}
