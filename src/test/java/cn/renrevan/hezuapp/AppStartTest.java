/*
 * Robolectric test of the home screen's bottom tabs. It clicks each tab in turn and waits for the
 * matching fragment to become visible. Finally it checks that returning to the first tab hid the
 * Me fragment.
 */
package cn.renrevan.hezuapp;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.renrevan.hezuapp.ui.activity.HomeActivity;
import cn.renrevan.hezuapp.ui.fragment.DiscoveryFragment;
import cn.renrevan.hezuapp.ui.fragment.HomePageFragment;
import cn.renrevan.hezuapp.ui.fragment.OneSelfFragment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before
    public void setUp() throws Exception {
        TestApp.prepare();
    }

    @Test
    public void bottomTabsOpenTheirFragments() {
        HomeActivity home = TestApp.home();
        home.findViewById(R.id.discovery_tab).performClick();
        // The fragment switch is not immediate, so waitUntil runs the main looper until the
        // fragment shows or 15 s pass.
        TestApp.waitUntil(() -> visible(home, DiscoveryFragment.class));
        home.findViewById(R.id.oneself_tab).performClick();
        TestApp.waitUntil(() -> visible(home, OneSelfFragment.class));
        home.findViewById(R.id.home_page_tab).performClick();
        TestApp.waitUntil(() -> visible(home, HomePageFragment.class));
        assertEquals(false, visible(home, OneSelfFragment.class));
    }

    private static boolean visible(HomeActivity home, Class<?> type) {
        // Fragments are found by tag, and the tag is taken to be the fragment class's simple name.
        Fragment f = home.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
        return f != null && f.isVisible();
    }
}
