/*
 * Tests the rent map, item 1 of the discovery menu. Posts are published at exact coordinates, and
 * markerAt finds their markers on the BaiduMap by latitude. The first test checks that only posts
 * near the map centre get markers, that a searched place re-centres the map and brings in its
 * posts, and that tapping a marker opens the post. The second checks that moving the map replaces
 * the markers and that empty or unknown searches show their toasts.
 */
package cn.renrevan.hezuapp.discovery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.TestApp;
import cn.renrevan.hezuapp.ui.activity.HomeActivity;
import cn.renrevan.hezuapp.ui.activity.RentMapActivity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;

@RunWith(RobolectricTestRunner.class)
public class RentMapTest {
    @Before
    public void setUp() throws Exception {
        TestApp.prepare();
    }

    @Test
    public void mapShowsPostsAroundItsCentreAndFollowsASearchedPlace() throws Exception {
        HomeActivity home = TestApp.home();
        String token = TestApp.newToken();
        TestApp.publish(token, "上海", "四川北路", 31.2631, 121.4880, 0);
        long far = TestApp.publish(token, "上海", "佘山脚下", 31.0961, 121.1941, 0);
        // Places.register makes a search for "佘山" find this place at 31.0960, 121.1940, a hair
        // from the far post. The search must then move the centre there exactly, which is checked
        // to within 1e-9.
        Places.register("佘山国家森林公园", "上海", 31.0960, 121.1940);

        home.findViewById(R.id.discovery_tab).performClick();
        TestApp.waitUntil(() -> home.findViewById(R.id.menu_list_view) != null);
        shadowOf((ListView) home.findViewById(R.id.menu_list_view)).performItemClick(1);
        RentMapActivity map = TestApp.next(home);
        BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bdmapView)).getMap();
        TestApp.waitUntil(() -> markerAt(baiduMap, 31.2631) != null);
        // The 佘山 post, about 34 km from 四川北路, gets no marker while the map is centred near 四川北路.
        assertEquals(null, markerAt(baiduMap, 31.0961));

        AutoCompleteTextView box = map.findViewById(R.id.auto_complete_loc_txt);
        box.setText("佘山");
        TestApp.waitUntil(() -> markerAt(baiduMap, 31.0961) != null && box.isPopupShowing());
        assertEquals(31.0960, baiduMap.getMapStatus().target.latitude, 1e-9);

        baiduMap.performMarkerClick(markerAt(baiduMap, 31.0961));
        Intent detail = shadowOf(map).getNextStartedActivity();
        // Tapping the marker starts the post detail with server_article_id equal to the id that
        // publish returned.
        assertEquals(far, detail.getLongExtra("server_article_id", -1));
        TestApp.typePastTheSuggestionsAndBack(box, "佘山");
    }

    @Test
    public void movingReplacesTheMarkersAndSearchesReportWhatTheyLack() throws Exception {
        HomeActivity home = TestApp.home();
        String token = TestApp.newToken();
        TestApp.publish(token, "上海", "虹口足球场", 31.2712, 121.4801, 0);
        TestApp.publish(token, "上海", "宝山罗店", 31.4512, 121.3501, 0);

        home.findViewById(R.id.discovery_tab).performClick();
        TestApp.waitUntil(() -> home.findViewById(R.id.menu_list_view) != null);
        shadowOf((ListView) home.findViewById(R.id.menu_list_view)).performItemClick(1);
        RentMapActivity map = TestApp.next(home);
        BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bdmapView)).getMap();
        TestApp.waitUntil(() -> markerAt(baiduMap, 31.2712) != null);

        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(31.4510, 121.3500)));
        TestApp.waitUntil(() -> markerAt(baiduMap, 31.4512) != null);
        // Once the centre moves to 31.4510, 121.3500, the 罗店 post gets a marker and the 虹口 one,
        // about 24 km away, loses its own. A move therefore replaces the markers rather than
        // adding to them.
        assertEquals(null, markerAt(baiduMap, 31.2712));

        map.findViewById(R.id.query_btn).performClick();
        // An empty box shows "请输入地点" at once with no wait, while the unknown name's "没有查询结果" comes
        // back later and is polled for.
        assertEquals("请输入地点", ShadowToast.getTextOfLatestToast());
        ((AutoCompleteTextView) map.findViewById(R.id.auto_complete_loc_txt)).setText("无此地名");
        map.findViewById(R.id.query_btn).performClick();
        TestApp.waitUntil(() -> "没有查询结果".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Returns the first marker whose latitude equals lat exactly, or null when none does. Exact ==
     * works because the markers are placed at the very doubles given to publish.
     */
    private static Marker markerAt(BaiduMap map, double lat) {
        for (Marker m : map.getMarkers()) {
            if (m.getPosition().latitude == lat) {
                return m;
            }
        }
        return null;
    }
}
