/*
 * Checks that the location set on LocationClient reaches every HezuLocationHelper listener exactly
 * once, on the main looper, even though each listener removes itself inside its own callback.
 */
package cn.renrevan.hezuapp.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HezuLocationHelperTest {

    @After
    public void forgetFix() {
        // The set location is shared across tests, so it is cleared after each one to keep it from
        // leaking into others.
        LocationClient.clearFix();
    }

    @Test
    public void locatedCityReachesEveryListenerOnceEvenWhenListenersRemoveThemselves() {
        // Initialised with the application before any listener is added.
        HezuLocationHelper.init(RuntimeEnvironment.getApplication());
        LocationClient.setFix("深圳市", "南山区", 22.54, 113.93);
        final List<String> got = new ArrayList<>();
        for (final String key : new String[]{"HomeActivity", "publish_post"}) {
            // As every caller does: remove itself inside its callback
            HezuLocationHelper.addBDLocationListener(key, new HezuLocationHelper.HezuLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    assertTrue(HezuLocationHelper.isLocationSuccess(location));
                    got.add(key + ":" + location.getCity() + location.getDistrict());
                    HezuLocationHelper.removeBDLocationListener(key);
                }
            });
        }
        HezuLocationHelper.requestLocation();
        // A second request before idling must still give one delivery per listener, not two.
        HezuLocationHelper.requestLocation();
        assertTrue(got.isEmpty()); // delivered on the main looper, not inside requestLocation
        shadowOf(Looper.getMainLooper()).idle();

        // Order follows registration, and each entry carries city then district.
        assertEquals(Arrays.asList("HomeActivity:深圳市南山区", "publish_post:深圳市南山区"), got);
    }
}
