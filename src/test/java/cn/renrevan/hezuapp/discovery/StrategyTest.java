/*
 * Tests the rent strategy list, item 2 of the discovery menu. Rows come from the server, a tapped
 * row opens H5ViewActivity on the article's page, and its share popup hands the title and URL to
 * ShareSDK. The second test subscribes a PagesAsked to EventBus after the first page has loaded,
 * then records the page each later reply carries. A failed pull-up followed by a good one thus
 * shows whether the page number moved on.
 */
package cn.renrevan.hezuapp.discovery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.TestApp;
import cn.renrevan.hezuapp.events.GetRentStrategyEvent;
import cn.renrevan.hezuapp.ui.activity.H5ViewActivity;
import cn.renrevan.hezuapp.ui.activity.HomeActivity;
import cn.renrevan.hezuapp.ui.activity.RentStrategyActivity;
import cn.renrevan.pulltorefreshlib.PullToRefreshListView;

import cn.sharesdk.framework.ShareSDK;
import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class StrategyTest {
    @Before
    public void setUp() throws Exception {
        TestApp.prepare();
    }

    @Test
    public void strategyArticleOpensFromTheListAndIsShared() throws Exception {
        HomeActivity home = TestApp.home();
        home.findViewById(R.id.discovery_tab).performClick();
        TestApp.waitUntil(() -> home.findViewById(R.id.menu_list_view) != null);
        shadowOf((ListView) home.findViewById(R.id.menu_list_view)).performItemClick(2);
        RentStrategyActivity strategies = TestApp.next(home);
        ListView list = ((PullToRefreshListView) strategies.findViewById(R.id.strategy_list_view)).getRefreshableView();
        TestApp.waitUntil(() -> list.getChildCount() > 1);
        // Child 1 holds the first strategy row.
        assertEquals("和室友相处的小技巧", ((TextView) list.getChildAt(1).findViewById(R.id.title_txt)).getText().toString());

        // Position 2 opens the article titled 签合同时注意这些条款, whose loaded URL carries id=2 and
        // plat=android.
        shadowOf(list).performItemClick(2);
        H5ViewActivity article = TestApp.next(strategies);
        assertEquals("签合同时注意这些条款", ((TextView) article.findViewById(R.id.topbar_title_txt)).getText().toString());
        assertEquals("http://app.example/index/news?id=2&plat=android",
                shadowOf((WebView) article.findViewById(R.id.web_view)).getLastLoadedUrl());

        article.findViewById(R.id.share_btn).performClick();
        PopupWindow window = shadowOf(article.getApplication()).getLatestPopupWindow();
        // Grid item 1 is WeChat Moments. The test waits until ShareSDK has recorded share
        // parameters, then checks that the platform, title and URL match the opened article.
        shadowOf((GridView) window.getContentView().findViewById(R.id.platform_grid)).performItemClick(1);
        TestApp.waitUntil(() -> ShareSDK.getLastShareParams() != null);
        assertEquals("WechatMoments", ShareSDK.getLastSharePlatform());
        assertEquals("签合同时注意这些条款", ShareSDK.getLastShareParams().getTitle());
        assertEquals("http://app.example/index/news?id=2&plat=android", ShareSDK.getLastShareParams().getUrl());
    }

    @Test
    public void aPullUpAfterAFailedOneAsksForTheSamePageAgain() throws Exception {
        HomeActivity home = TestApp.home();
        home.findViewById(R.id.discovery_tab).performClick();
        TestApp.waitUntil(() -> home.findViewById(R.id.menu_list_view) != null);
        shadowOf((ListView) home.findViewById(R.id.menu_list_view)).performItemClick(2);
        RentStrategyActivity strategies = TestApp.next(home);
        PullToRefreshListView pull = strategies.findViewById(R.id.strategy_list_view);
        TestApp.waitUntil(() -> pull.getRefreshableView().getChildCount() > 1);
        PagesAsked asked = new PagesAsked();
        // The subscriber is registered only after the first page is on screen, so the page-1 reply
        // is not recorded and pages holds just the two pull-ups.
        EventBus.getDefault().register(asked);

        TestApp.failRequests(true);
        TestApp.pull(pull, false);
        TestApp.waitUntil(() -> !pull.isRefreshing());
        TestApp.failRequests(false);
        TestApp.pull(pull, false);
        TestApp.waitUntil(() -> !pull.isRefreshing());
        EventBus.getDefault().unregister(asked);
        // Both the failed and the successful pull-up ask for page 2, so a failure must leave the
        // page counter where it was.
        assertEquals(List.of(2, 2), asked.pages);
    }

    /** Notes the page of each strategy reply; EventBus calls subscribers by reflection, so the class must be public. */
    public static class PagesAsked {
        /**
         * Holds pages in the order their replies arrive; EventBus writes it on the main thread,
         * and the test reads it only after unregistering.
         */
        final List<Integer> pages = new ArrayList<>();

        public void onEventMainThread(GetRentStrategyEvent event) {
            pages.add(event.getPage());
        }
    }
}
