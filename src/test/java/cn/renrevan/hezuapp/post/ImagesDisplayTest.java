/*
 * Checks the full-screen image viewer opened from the feed: a post's thumbnail opens all of that
 * post's images at the tapped one and a tap closes it, while the poster's portrait opens alone and
 * Back closes it. Both tests publish a tagged post, show it first on the Latest tab, and reach its
 * row view through PostDetailTest.row. shownImage waits until the page that lines up with the
 * pager's scroll position has loaded and shown its image.
 */
package cn.renrevan.hezuapp.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.TestApp;
import cn.renrevan.hezuapp.ui.activity.HomeActivity;
import cn.renrevan.hezuapp.ui.activity.PostImagesDisplayActivity;
import cn.renrevan.hezuapp.ui.widget.CustomUrlTouchImageView;
import cn.renrevan.pulltorefreshlib.PullToRefreshListView;

@RunWith(RobolectricTestRunner.class)
public class ImagesDisplayTest {
    @Before
    public void setUp() throws Exception {
        TestApp.prepare();
    }

    @Test
    public void thumbnailOpensThePostsImagesFullScreenAtItAndATapCloses() throws Exception {
        String place = "J25-" + System.nanoTime();
        // The last argument gives the post three images.
        TestApp.publish(TestApp.newToken(), "上海", place, 31.2, 121.4, 3);
        HomeActivity home = TestApp.home();
        showLatest(home, place);

        // post_img2 is the second thumbnail, so the viewer must open on index 1 of the three
        // pages.
        PostDetailTest.row(home, 0).findViewById(R.id.post_img2).performClick();
        PostImagesDisplayActivity viewer = TestApp.next(home);
        ViewPager pager = viewer.findViewById(R.id.viewer);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        View image = shownImage(pager);
        // A plain tap on the shown image must close the viewer.
        image.performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void portraitOpensFullScreenAndBackCloses() throws Exception {
        String place = "J26-" + System.nanoTime(), token = TestApp.newToken();
        // The uploaded portrait's "ori" value is kept as the URL the viewer must be given.
        String portrait = TestApp.upload("user/avatarup", token).getString("ori");
        TestApp.publish(token, "上海", place, 31.2, 121.4, 0);
        HomeActivity home = TestApp.home();
        showLatest(home, place);

        PostDetailTest.row(home, 0).findViewById(R.id.portrait_img).performClick();
        PostImagesDisplayActivity viewer = TestApp.next(home);
        assertEquals(portrait, viewer.getIntent().getStringExtra("portrait_url"));
        ViewPager pager = viewer.findViewById(R.id.viewer);
        // A portrait is shown as a single page.
        assertEquals(1, pager.getAdapter().getCount());
        shownImage(pager);
        // Delivers a Back key press straight to the activity; it must finish.
        viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(viewer.isFinishing());
    }

    private static void showLatest(HomeActivity home, String place) {
        PullToRefreshListView feed = home.findViewById(R.id.rent_info_list_view);
        home.findViewById(R.id.uptodate_rd_btn).performClick();
        // Also waits for row 0's view to exist, since row views appear only once the list has laid
        // out its children.
        TestApp.waitUntil(() -> HomeFeedTest.places(feed).indexOf(place) == 0 && PostDetailTest.row(home, 0) != null);
    }

    /** Waits until the current page has loaded its image from the server and shows it; returns the image. */
    private static View shownImage(ViewPager pager) {
        TestApp.waitUntil(() -> current(pager) != null && current(pager).getImageView().getVisibility() == View.VISIBLE);
        assertTrue(current(pager).getImageView().getDrawable() != null);
        return current(pager).getImageView();
    }

    /**
     * Every child is cast to CustomUrlTouchImageView, so the pager must hold only those pages;
     * null is returned until one lines up.
     */
    private static CustomUrlTouchImageView current(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            CustomUrlTouchImageView page = (CustomUrlTouchImageView) pager.getChildAt(i);
            // The current page is the child whose left edge equals the scroll offset: with
            // 480-pixel pages and scrollX 480, it is the page whose left edge is at 480.
            if (page.getLeft() - pager.getScrollX() == 0) {
                return page;
            }
        }
        return null;
    }
}
