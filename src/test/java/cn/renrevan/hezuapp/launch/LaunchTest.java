/*
 * Launches the app through TestApp.home and checks the state it leaves: the home page fragment
 * shown, the default city label, the image cache directory, and the push, image loader, chat and
 * job manager singletons. The second test sets a located city other than the stored one and
 * follows the offer dialog through to the stored current city.
 */
package cn.renrevan.hezuapp.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.android.tpush.XGPushConfig;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.TestApp;
import cn.renrevan.hezuapp.application.HezuApplication;
import cn.renrevan.hezuapp.database.City;
import cn.renrevan.hezuapp.ui.activity.DialogActivity;
import cn.renrevan.hezuapp.ui.activity.HomeActivity;
import cn.renrevan.hezuapp.ui.fragment.HomePageFragment;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;
import io.rong.imkit.RongIM;

/** J1 (the launch reaches home with the feed, and what the splash sets up; its stored-push branch runs in PushTest) and J4. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() throws Exception {
        TestApp.prepare();
    }

    @Test
    public void launchSetsUpTheAppAndShowsTheDefaultCity() {
        HomeActivity home = TestApp.home();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(HomePageFragment.class.getSimpleName()).isVisible());
        // 上海 is shown when no other city has been stored or located.
        assertEquals("上海", ((TextView) home.findViewById(R.id.city_btn)).getText().toString());
        assertTrue(new File(SharedPreferencesUtil.getImagesCacheDirPath()).isDirectory());
        assertNotNull(XGPushConfig.getToken(RuntimeEnvironment.getApplication()));
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(RongIM.getInstance());
        assertNotNull(HezuApplication.getJobManager());
    }

    @Test
    public void locatedCityOtherThanTheStoredOneIsOfferedAndSwitchedTo() {
        // Set before TestApp.home so the location is already in place when the home screen asks
        // for one.
        LocationClient.setFix("杭州市", "西湖区", 30.27, 120.15);
        HomeActivity home = TestApp.home();
        // Location results are delivered on the main looper, so it is idled before the dialog is
        // looked for.
        shadowOf(Looper.getMainLooper()).idle();
        DialogActivity dialog = TestApp.next(home);
        assertTrue(((TextView) dialog.findViewById(R.id.hint_txt)).getText().toString().contains("杭州"));

        dialog.findViewById(R.id.confirm_btn).performClick();
        City city = SharedPreferencesUtil.getCurrentCity();
        // The stored name drops the trailing 市 of the located 杭州市.
        assertEquals("杭州", city.getName());
        // The latitude is the located 30.27, carried into the stored city.
        assertEquals(30.27, city.getLat(), 1e-9);
        assertTrue(dialog.isFinishing());
    }
}
