/*
 * Exercises the home screen's bottom tabs through their views: the Me tab's menu clearing the
 * image cache, the discovery tab's menu starting three screens, and tab switching after the
 * activity is recreated. A tab's menu is built only after its tab is clicked, so each test waits
 * for the menu view to exist before touching it.
 */
package cn.renrevan.hezuapp.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.TestApp;
import cn.renrevan.hezuapp.ui.activity.HomeActivity;
import cn.renrevan.hezuapp.ui.activity.NearbyPeopleActivity;
import cn.renrevan.hezuapp.ui.activity.RentMapActivity;
import cn.renrevan.hezuapp.ui.activity.RentStrategyActivity;
import cn.renrevan.hezuapp.ui.fragment.HomePageFragment;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;

/** J42 (clear the cache from the Me tab) and J43 (bottom tabs; the tab switching itself is in AppStartTest). */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    @Before
    public void setUp() throws Exception {
        TestApp.prepare();
    }

    @Test
    public void meTabMenuClearsTheCache() throws Exception {
        HomeActivity home = TestApp.home();
        // The cache test runs with a fresh user signed in.
        TestApp.loginNewUser();
        File cached = new File(SharedPreferencesUtil.getImagesCacheDirPath(), "cached-image");
        // An empty file placed in the images cache directory; clearing the cache must delete it.
        cached.createNewFile();

        home.findViewById(R.id.oneself_tab).performClick();
        TestApp.waitUntil(() -> home.findViewById(R.id.menu_list) != null);
        // Clicks by visible text, so the test does not depend on the row's position.
        shadowOf((ListView) home.findViewById(R.id.menu_list)).clickFirstItemContainingText("清除缓存");
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
    }

    @Test
    public void discoveryTabMenuOpensNearbyMapAndStrategy() {
        HomeActivity home = TestApp.home();
        home.findViewById(R.id.discovery_tab).performClick();
        TestApp.waitUntil(() -> home.findViewById(R.id.menu_list_view) != null);
        ListView menu = (ListView) home.findViewById(R.id.menu_list_view);
        // rows and screens run in parallel: row i must start screens[i].
        String[] rows = {"附近的人", "租房地图", "租房攻略"};
        Class<?>[] screens = {NearbyPeopleActivity.class, RentMapActivity.class, RentStrategyActivity.class};
        for (int i = 0; i < screens.length; i++) {
            shadowOf(menu).clickFirstItemContainingText(rows[i]);
            // getNextStartedActivity takes each started intent off the queue, so each pass sees
            // only the one its own click started.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void afterTheHomeScreenIsRecreatedATabShowsItsOwnFragmentAlone() {
        TestApp.home();
        // Built through an ActivityController so the test can call recreate on this instance.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controller.get().findViewById(R.id.discovery_tab).performClick();
        // Idling the main looper lets the discovery tab's fragment transaction commit before the
        // activity is recreated.
        shadowOf(Looper.getMainLooper()).idle();
        // After recreate the restored fragments are back in the container, so the tab click below
        // must hide the other one rather than add another copy.
        controller.recreate();
        HomeActivity home = controller.get();
        home.findViewById(R.id.home_page_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup container = home.findViewById(R.id.home_fragment_container);
        List<View> shown = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
                shown.add(container.getChildAt(i));
            }
        }
        // Exactly two children, the restored discovery view and the home page view, proves no
        // duplicate was added.
        assertEquals(2, container.getChildCount());
        Fragment page = home.getSupportFragmentManager().findFragmentByTag(HomePageFragment.class.getSimpleName());
        // Only the home page fragment's view may be visible.
        assertEquals(List.of(page.getView()), shown);
    }
}
