/*
 * Walks the city picker opened from the home screen's city button. It checks the list's three
 * groups (the located city, a set of four, and cities that have posts), filters by typed pinyin,
 * taps the suggestion, and confirms the home feed then shows a post published in the chosen city.
 */
package cn.renrevan.hezuapp.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.baidu.location.LocationClient;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.TestApp;
import cn.renrevan.hezuapp.database.City;
import cn.renrevan.hezuapp.ui.activity.HomeActivity;
import cn.renrevan.hezuapp.ui.fragment.CitySwitchFragment;
import cn.renrevan.pulltorefreshlib.PullToRefreshListView;

@RunWith(RobolectricTestRunner.class)
public class CitySwitchTest {
    @Before
    public void setUp() throws Exception {
        TestApp.prepare();
    }

    @Test
    public void listsServerAndLocatedCitiesPinyinPicksOneAndHomeRefreshesItsPosts() throws Exception {
        String place = "J18-" + System.nanoTime();
        // A post in 杭州 under a unique place gives the refreshed feed something only that city has.
        TestApp.publish(TestApp.newToken(), "杭州", place, 30.27, 120.15, 0);
        HomeActivity home = TestApp.home();
        // Set after the launch, so 成都 is what the picker's own location request finds.
        LocationClient.setFix("成都市", "武侯区", 30.57, 104.06);

        home.findViewById(R.id.city_btn).performClick();
        TestApp.waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag(CitySwitchFragment.class.getSimpleName()) != null);
        CitySwitchFragment switcher = (CitySwitchFragment) home.getSupportFragmentManager()
                .findFragmentByTag(CitySwitchFragment.class.getSimpleName());
        ListAdapter groups = ((ListView) switcher.getView().findViewById(R.id.city_list)).getAdapter();
        // Group 0 is the located city without its trailing 市; the wait covers the location
        // arriving after the list first shows.
        TestApp.waitUntil(() -> groups.getCount() == 3 && names(groups, 0).equals(List.of("成都")));
        // Group 1 must be these four, in this order.
        assertEquals(List.of("北京", "上海", "广州", "深圳"), names(groups, 1));
        // Group 2 must include 杭州 now that a post exists there.
        assertTrue(names(groups, 2).contains("杭州"));

        AutoCompleteTextView box = switcher.getView().findViewById(R.id.query_edit_txt);
        box.requestFocus();
        // The pinyin prefix hangz must filter the suggestions down to 杭州 alone.
        box.setText("hangz");
        TestApp.waitUntil(() -> box.getAdapter().getCount() == 1);
        box.showDropDown(); // the host does not open the filtered dropdown by itself
        assertEquals("杭州", box.getAdapter().getItem(0));
        // The dropdown's list is reached by reflection, so its row can be clicked as a user would.
        tapSuggestion(box, 0);
        TestApp.waitUntil(() -> home.findViewById(R.id.rent_info_list_view).isShown());

        assertEquals("杭州", ((Button) home.findViewById(R.id.city_btn)).getText().toString());
        PullToRefreshListView feed = home.findViewById(R.id.rent_info_list_view);
        TestApp.pull(feed, true);
        TestApp.waitUntil(() -> HomeFeedTest.places(feed).contains(place));
    }

    private static void tapSuggestion(AutoCompleteTextView box, int position) throws Exception {
        // mPopup is AutoCompleteTextView's private field holding the dropdown.
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ListView list = ((ListPopupWindow) popup.get(box)).getListView();
        // Rows are laid out after showDropDown, so this waits for the row at position to exist.
        TestApp.waitUntil(() -> list.getChildCount() > position);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    @SuppressWarnings("unchecked")
    private static List<String> names(ListAdapter groups, int group) {
        List<String> names = new ArrayList<>();
        // Each group item is a whole List of City, not a single city.
        for (City c : (List<City>) groups.getItem(group)) {
            names.add(c.getName());
        }
        return names;
    }
}
