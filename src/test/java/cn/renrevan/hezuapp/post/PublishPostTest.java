/*
 * Drives publishing a rental post through the real screens and then checks the result on the
 * server and in the home feed. It registers two places in the current city, fixes the phone's
 * location, opens the publish tab, picks a place by dragging the map marker, sets an end date,
 * then adds text and two camera photos before publishing. After that it reads the user's own post
 * list from the server and waits for the new post to head the feed. A second test builds the share
 * screen straight from an intent and checks what each share button hands to ShareSDK. setUp runs
 * before each test, so every test starts from a prepared app, the home screen and a newly
 * logged-in user; addPhoto fills one photo slot per call.
 */
package cn.renrevan.hezuapp.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.TestApp;
import cn.renrevan.hezuapp.database.Post;
import cn.renrevan.hezuapp.logic.UserDBUtil;
import cn.renrevan.hezuapp.ui.activity.HomeActivity;
import cn.renrevan.hezuapp.ui.activity.PublishPostActivity;
import cn.renrevan.hezuapp.ui.activity.SharePublishActivity;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;
import cn.renrevan.pulltorefreshlib.PullToRefreshListView;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;

/** J27: publish a rental post from the publish tab; J28: share the post just published. */
@RunWith(RobolectricTestRunner.class)
public class PublishPostTest {
    /**
     * Set fresh by setUp. The first test uses it to reach the publish tab and, after sharing, the
     * newest-posts feed.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        TestApp.prepare();
        home = TestApp.home();
        TestApp.loginNewUser();
    }

    @Test
    public void publishWithPlacePinDatesTextAndPhotosPutsThePostInTheFeed() throws Exception {
        // The places are registered under the current city's name. The publish screen writes back
        // the city name followed by the place name, which is why the later checks expect city +
        // "Lujiazui Tower".
        String city = SharedPreferencesUtil.getCurrentCity().getName();
        Places.register("Century Park", city, 31.2192, 121.5447);
        Places.register("Lujiazui Tower", city, 31.2397, 121.4998);
        // The location fix gives the post's own place. The server check later expects its city and
        // district joined as "上海浦东新区", with the city's last character gone.
        LocationClient.setFix("上海市", "浦东新区", 31.22, 121.54);
        home.findViewById(R.id.publish_tab).performClick();
        PublishPostActivity publish = TestApp.next(home);

        AutoCompleteTextView place = publish.findViewById(R.id.auto_complete_loc_txt);
        // "Century" is a prefix of only one registered name, so the map is expected to show
        // exactly one marker to drag.
        place.setText("Century");
        BaiduMap map = ((MapView) publish.findViewById(R.id.bdmapView)).getMap();
        TestApp.waitUntil(() -> map.getMarkers().size() == 1);
        // The drop point (31.2390, 121.5001) lies near Lujiazui Tower (31.2397, 121.4998).
        // Dropping there switches the text box to that place's name. The post keeps the drop
        // point's coordinates, not the registered ones, as the server check shows.
        map.performMarkerDrag(map.getMarkers().get(0), new LatLng(31.2390, 121.5001));
        TestApp.waitUntil(() -> (city + "Lujiazui Tower").equals(place.getText().toString()));

        // Clicking the end-date field opens a dialog; the latest dialog is taken to be that date
        // picker, and the date is set two months from today.
        publish.findViewById(R.id.to_date_txt).performClick();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MONTH, 2);
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datePicker))
                .updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        // %tF gives yyyy-MM-dd. The field must show that full form, while substring(5) drops the
        // four-digit year and its hyphen to match the MM-dd end_date the server returns.
        String endText = String.format("%tF", end);
        assertEquals(endText, ((TextView) publish.findViewById(R.id.to_date_txt)).getText().toString());

        ((EditText) publish.findViewById(R.id.detail_txt)).setText("Looking for a flatmate near the tower");
        addPhoto(publish);
        addPhoto(publish);
        publish.findViewById(R.id.publish_btn).performClick();
        // Publishing is expected to start the share screen and finish the publish screen. The wait
        // covers the time publishing takes before the next screen starts.
        TestApp.waitUntil(() -> shadowOf(publish).peekNextStartedActivity() != null);
        SharePublishActivity share = TestApp.next(publish);
        assertTrue(publish.isFinishing());

        // The token of the last logged-in user, read from the local user table, is needed to ask
        // the server for that user's first page of posts.
        String token = UserDBUtil.queryUserById(SharedPreferencesUtil.getLastLoginUserId()).getToken();
        String mine = TestApp.post("article/listmypost", "token=" + token + "&page=1");
        // The server returns the coordinates as strings, so 31.2390 from the drag appears as
        // "31.239". The whole response is the assertion message, so a failure shows what came
        // back.
        assertTrue(mine, mine.contains("\"place\":\"" + city + "Lujiazui Tower\",\"place_lat\":\"31.239\",\"place_lng\":\"121.5001\""));
        assertTrue(mine, mine.contains("\"post_place\":\"上海浦东新区\""));
        assertTrue(mine, mine.contains("\"end_date\":\"" + endText.substring(5) + "\""));
        // The new post's server id comes from the share screen's intent, with -1 when it is
        // absent. It is used to recognise the post at the top of the feed.
        long aid = share.getIntent().getLongExtra(SharePublishActivity.EXTRA_K_POST_SERVER_ID, -1);

        // Leaving the share screen and choosing the newest tab reloads the feed. The list view
        // wraps its adapter in a HeaderViewListAdapter, so the inner adapter is unwrapped to read
        // Post items.
        share.findViewById(R.id.return_btn).performClick();
        home.findViewById(R.id.uptodate_rd_btn).performClick();
        PullToRefreshListView feed = home.findViewById(R.id.rent_info_list_view);
        ListAdapter rows = ((HeaderViewListAdapter) feed.getRefreshableView().getAdapter()).getWrappedAdapter();
        // The image count is only checked once the first row is the new post; two addPhoto calls
        // mean two images.
        TestApp.waitUntil(() -> rows.getCount() > 0 && ((Post) rows.getItem(0)).getServer_article_id() == aid);
        assertEquals(2, ((Post) rows.getItem(0)).getImages().size());
    }

    /** J28, and issue 9 item 4: the WeChat-friends button shares to WeChat, not to Moments. */
    @Test
    public void shareButtonsShareThePostToWechatAndWeibo() throws Exception {
        // Builds the share screen with the extras the publish flow would pass: thumbnail path,
        // poster name, server id 42 and place. This lets the share buttons be tested without
        // publishing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharePublishActivity.class)
                .putExtra(SharePublishActivity.EXTRA_K_IMG_PATH, "/sdcard/hezu/cache/thumb")
                .putExtra(SharePublishActivity.EXTRA_K_NAME, "Amy")
                .putExtra(SharePublishActivity.EXTRA_K_POST_SERVER_ID, 42L)
                .putExtra(SharePublishActivity.EXTRA_K_WORK_PLACE, "Century Park");
        SharePublishActivity share = Robolectric.buildActivity(SharePublishActivity.class, intent).setup().get();

        share.findViewById(R.id.share_weixinfriend_btn).performClick();
        TestApp.waitUntil(() -> ShareSDK.getLastSharePlatform() != null);
        // The WeChat-friends button must report the "Wechat" platform. The text is built from the
        // name and place extras, the link carries aid=42 and plat=android, and the image path is
        // the thumbnail extra unchanged.
        assertEquals("Wechat", ShareSDK.getLastSharePlatform());
        Platform.ShareParams params = ShareSDK.getLastShareParams();
        assertEquals("Amy 在Century Park附近求合租，快来看看吧！", params.getText());
        assertEquals("http://server.example/index/article?aid=42&plat=android", params.getUrl());
        assertEquals("/sdcard/hezu/cache/thumb", params.getImagePath());

        share.findViewById(R.id.share_sinaweibo_btn).performClick();
        // Waiting for "SinaWeibo" to replace the last platform is the whole check for the Weibo
        // button.
        TestApp.waitUntil(() -> "SinaWeibo".equals(ShareSDK.getLastSharePlatform()));
    }

    /** Taps the first empty photo slot, picks the camera and answers with a photo the camera wrote. */
    private static void addPhoto(PublishPostActivity publish) throws Exception {
        // Picks the first slot whose item is null; after one photo, slot 0 is filled, so the
        // second call clicks slot 1.
        GridView grid = publish.findViewById(R.id.images_grid);
        int slot = 0;
        while (grid.getAdapter().getItem(slot) != null) {
            slot++;
        }
        grid.performItemClick(null, slot, slot);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view)).performItemClick(null, 0, 0);
        // The camera intent is taken so it can be answered. A 64x48 JPEG is written to the capture
        // cache path first, so a photo file exists there when the OK result arrives with no data.
        Intent camera = shadowOf(publish).getNextStartedActivity();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(SharedPreferencesUtil.getCaptureCacheUri().getPath()));
        shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, null);
        // slot changes inside the loop and so cannot be captured by the lambda; filled is an
        // effectively final copy.
        int filled = slot;
        TestApp.waitUntil(() -> grid.getAdapter().getItem(filled) != null);
    }
}
