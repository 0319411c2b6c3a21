/*
 * Checks the post detail screen reached by tapping a Latest row: the post's text and images show,
 * the first ten comments load, and pulling up loads the rest and then reports there is no more.
 * The helpers openLatestRow and row are also used by the image viewer tests to reach a post's row
 * on the home feed.
 */
package cn.renrevan.hezuapp.post;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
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
import cn.renrevan.hezuapp.ui.activity.PostDetailActivity;
import cn.renrevan.pulltorefreshlib.PullToRefreshListView;
import cn.renrevan.pulltorefreshlib.PullToRefreshScrollView;

@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {
    @Before
    public void setUp() throws Exception {
        TestApp.prepare();
    }

    @Test
    public void rowOpensDetailWithImagesAndCommentsAndPullLoadsMoreComments() throws Exception {
        String place = "J20-" + System.nanoTime(), commenter = TestApp.newToken();
        // Two images, so the second thumbnail shows and the third slot stays invisible.
        long aid = TestApp.publish(TestApp.newToken(), "上海", place, 31.2, 121.4, 2);
        // Twelve comments: a first page of ten and two more on the next page.
        for (int i = 0; i < 12; i++) {
            TestApp.post("comment/add", "aid=" + aid + "&token=" + commenter + "&cid=0&content=comment" + i);
        }
        PostDetailActivity detail = openLatestRow(TestApp.home(), place);

        TestApp.waitUntil(() -> detail.findViewById(R.id.post_ll).getVisibility() == View.VISIBLE);
        assertEquals(place, ((TextView) detail.findViewById(R.id.work_loc_txt)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.post_img2).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.post_img3).getVisibility());
        ListView comments = detail.findViewById(R.id.comment_list_view);
        TestApp.waitUntil(() -> comments.getAdapter().getCount() == 10);

        PullToRefreshScrollView scroll = detail.findViewById(R.id.post_detail_scroll_view);
        // Pulling the scroll view up loads the next comment page, bringing the count to 12.
        TestApp.pull(scroll, false);
        TestApp.waitUntil(() -> comments.getAdapter().getCount() == 12);
        // With all twelve loaded, another pull must show no_more_data and add nothing.
        TestApp.pull(scroll, false);
        assertEquals(detail.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
        assertEquals(12, comments.getAdapter().getCount());
    }

    /** Shows the Latest tab and taps the row of the post with this place; returns the screen it opens. */
    static <T extends Activity> T openLatestRow(HomeActivity home, String place) {
        PullToRefreshListView feed = home.findViewById(R.id.rent_info_list_view);
        home.findViewById(R.id.uptodate_rd_btn).performClick();
        // The first wait is for the data, the second for the row's view, which exists only once
        // the list has laid out its children.
        TestApp.waitUntil(() -> HomeFeedTest.places(feed).indexOf(place) == 0);
        TestApp.waitUntil(() -> row(home, 0) != null);
        row(home, 0).performClick();
        return TestApp.next(home);
    }

    /** The view of the feed's row at this adapter position (the list's header row comes first). */
    static View row(HomeActivity home, int position) {
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.rent_info_list_view)).getRefreshableView();
        // Child indexes count from the first visible row and the header takes one slot: with
        // nothing scrolled, position 0 is child 1. A row scrolled off screen gives null.
        return list.getChildAt(1 + position - list.getFirstVisiblePosition());
    }
}
