/*
 * Tests the search screen against posts published straight to the server. Each test tags its
 * places with System.nanoTime so posts left by earlier runs never match its query. open() reaches
 * the search fragment through home's search button, after which a test types the tag and presses
 * query. The suggestions() and places() helpers read the autocomplete adapter and the result list
 * adapter as plain strings. The tests cover place suggestions with counts, newest-first results
 * limited to the current city, image slots in a recycled row, and a load-more that is retried
 * after a failure.
 */
package cn.renrevan.hezuapp.post;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.TestApp;
import cn.renrevan.hezuapp.database.Post;
import cn.renrevan.hezuapp.logic.PostLogic;
import cn.renrevan.hezuapp.ui.activity.HomeActivity;
import cn.renrevan.hezuapp.ui.fragment.SearchRentFragment;
import cn.renrevan.pulltorefreshlib.PullToRefreshListView;

@RunWith(RobolectricTestRunner.class)
public class SearchRentTest {
    @Before
    public void setUp() throws Exception {
        TestApp.prepare();
    }

    @Test
    public void typingSuggestsPlacesAndQueryListsTheirPosts() throws Exception {
        // Every test gets a new token, so its posts belong to a fresh poster.
        String tag = "J19-" + System.nanoTime(), token = TestApp.newToken();
        // Three Shanghai posts, two of them at the same place, plus one Beijing post at the garden
        // place. The expected results show the Beijing post is left out of both suggestions and
        // results.
        TestApp.publish(token, "上海", tag + "广场", 31.2, 121.4, 0);
        TestApp.publish(token, "上海", tag + "广场", 31.2, 121.4, 0);
        TestApp.publish(token, "上海", tag + "花园", 31.2, 121.4, 0);
        TestApp.publish(token, "北京", tag + "花园", 39.9, 116.4, 0);
        View search = open(TestApp.home());

        AutoCompleteTextView box = search.findViewById(R.id.auto_complete_loc_txt);
        box.setText(tag);
        // Suggestions group posts by place with a count, so four posts yield two entries: 广场 with
        // 2 and 花园 with 1.
        TestApp.waitUntil(() -> box.getAdapter() != null && box.getAdapter().getCount() == 2);
        assertEquals(List.of(tag + "广场:2", tag + "花园:1"), suggestions(box));
        TestApp.typePastTheSuggestionsAndBack(box, tag);

        search.findViewById(R.id.query_btn).performClick();
        PullToRefreshListView results = search.findViewById(R.id.post_list_view);
        TestApp.waitUntil(() -> places(results).size() == 3);
        // Results come newest first: the posts were published 广场, 广场, 花园, and the list shows them
        // in reverse.
        assertEquals(List.of(tag + "花园", tag + "广场", tag + "广场"), places(results));
    }

    @Test
    public void aRecycledRowShowsAndOpensThePhotosOfAPostWithFour() throws Exception {
        String tag = "J19-" + System.nanoTime(), token = TestApp.newToken();
        // The post with four photos is published first, so it lands in row 1 and the one-photo
        // post in row 0.
        TestApp.publish(token, "上海", tag + "公寓", 31.2, 121.4, 4);
        TestApp.publish(token, "上海", tag + "公寓", 31.2, 121.4, 1);
        HomeActivity home = TestApp.home();
        View search = open(home);
        ((AutoCompleteTextView) search.findViewById(R.id.auto_complete_loc_txt)).setText(tag);
        search.findViewById(R.id.query_btn).performClick();
        PullToRefreshListView results = search.findViewById(R.id.post_list_view);
        TestApp.waitUntil(() -> places(results).size() == 2);

        ListAdapter a = ((HeaderViewListAdapter) results.getRefreshableView().getAdapter()).getWrappedAdapter();
        // Row 0 is built new, then the same view is reused for row 1. This checks that a row first
        // filled for a one-photo post shows the fourth-photo slot post_img3 once it holds the
        // four-photo post.
        View row = a.getView(0, null, results.getRefreshableView());
        a.getView(1, row, results.getRefreshableView());
        assertEquals(View.VISIBLE, row.findViewById(R.id.post_img3).getVisibility());
        row.findViewById(R.id.post_img3).performClick();
        Intent shown = shadowOf(home).getNextStartedActivity();
        assertEquals(4, shown.getStringArrayListExtra(PostLogic.EXTRA_KEY_IMAGES_URLS).size());
        // post_img3 is the third image slot, so the viewer opens at zero-based index 2 among the
        // four URLs.
        assertEquals(2, shown.getIntExtra(PostLogic.EXTRA_KEY_IMAGE_INDEX, -1));
    }

    @Test
    public void aFailedLoadMoreIsAskedForAgainByTheNextPull() throws Exception {
        String tag = "J19-" + System.nanoTime(), token = TestApp.newToken();
        // Eleven posts, one more than the ten the first page is expected to hold, leaving only 弄0,
        // the oldest, for the next page.
        for (int i = 0; i < 11; i++) {
            TestApp.publish(token, "上海", tag + "弄" + i, 31.2, 121.4, 0);
        }
        HomeActivity home = TestApp.home();
        View search = open(home);
        ((AutoCompleteTextView) search.findViewById(R.id.auto_complete_loc_txt)).setText(tag);
        search.findViewById(R.id.query_btn).performClick();
        PullToRefreshListView results = search.findViewById(R.id.post_list_view);
        TestApp.waitUntil(() -> places(results).size() == 10);

        TestApp.failRequests(true);
        // While requests fail, the pull with false is a load-more. It must end in the load-fail
        // toast and leave the list at ten rows.
        TestApp.pull(results, false);
        TestApp.waitUntil(() -> home.getString(R.string.load_fail).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        TestApp.failRequests(false);
        TestApp.pull(results, false);
        TestApp.waitUntil(() -> !results.isRefreshing());
        // After the retry, exactly one row is appended after the first ten. That shows the failed
        // page was asked for again, not skipped or repeated.
        assertEquals(List.of(tag + "弄0"), places(results).subList(10, places(results).size()));
    }

    /**
     * The fragment is looked up by its simple class name as tag, and the test waits for it because
     * it is added after the click.
     */
    static View open(HomeActivity home) {
        home.findViewById(R.id.search_btn).performClick();
        TestApp.waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag(SearchRentFragment.class.getSimpleName()) != null);
        Fragment f = home.getSupportFragmentManager().findFragmentByTag(SearchRentFragment.class.getSimpleName());
        return f.getView();
    }

    @SuppressWarnings("unchecked")
    private static List<String> suggestions(AutoCompleteTextView box) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < box.getAdapter().getCount(); i++) {
            Pair<String, String> p = (Pair<String, String>) box.getAdapter().getItem(i);
            list.add(p.first + ":" + p.second);
        }
        return list;
    }

    /**
     * The result list wraps its adapter in a HeaderViewListAdapter, so it is unwrapped before
     * reading each Post's work place in row order.
     */
    static List<String> places(PullToRefreshListView view) {
        ListAdapter a = ((HeaderViewListAdapter) view.getRefreshableView().getAdapter()).getWrappedAdapter();
        List<String> places = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            places.add(((Post) a.getItem(i)).getWork_place());
        }
        return places;
    }
}
