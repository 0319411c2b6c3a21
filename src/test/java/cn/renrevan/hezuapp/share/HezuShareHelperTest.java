/*
 * Checks that HezuShareHelper.multiPlatformShare maps each share grid position to its ShareSDK
 * platform and passes title, text, link and image through unchanged. Each position is shared in
 * turn, and its platform and parameters are read back from ShareSDK right after the main looper
 * runs. A listener records which platforms completed, and that list must match the positions in
 * order.
 */
package cn.renrevan.hezuapp.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HezuShareHelperTest {

    @Test
    public void gridPositionsPickTheirPlatformsAndTheShareCarriesTitleTextUrlAndImage() {
        // The helper is initialised with the application before any share is made.
        HezuShareHelper.init(RuntimeEnvironment.getApplication());
        final List<String> completed = new ArrayList<>();
        // Only completions are recorded. An error or cancel leaves a name missing, which the final
        // list comparison then catches.
        PlatformActionListener listener = new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                completed.add(platform.getName());
            }

            @Override
            public void onError(Platform platform, int action, Throwable t) {
            }

            @Override
            public void onCancel(Platform platform, int action) {
            }
        };
        // Share grid order, Constants.PLATFORM_ICON_IDS: logo_wechat, logo_wechatmoments, logo_sinaweibo
        String[] platforms = {"Wechat", "WechatMoments", "SinaWeibo"};
        // Each position gets distinct values, e.g. position 1 shares "title1", "text1", aid=1 and
        // img1.jpg, so a mix-up between platforms would show.
        for (int position = 0; position < platforms.length; position++) {
            String url = "http://server.example/index/article?aid=" + position + "&plat=android";
            HezuShareHelper.multiPlatformShare(position, "title" + position, url, "text" + position,
                    "/sdcard/hezu/img" + position + ".jpg", listener);
            // Running the main looper lets the share and its completion callback finish before the
            // checks and the next position.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(platforms[position], ShareSDK.getLastSharePlatform());
            Platform.ShareParams params = ShareSDK.getLastShareParams();
            assertEquals("title" + position, params.getTitle());
            assertEquals("text" + position, params.getText());
            assertEquals(url, params.getUrl());
            assertEquals("/sdcard/hezu/img" + position + ".jpg", params.getImagePath());
        }
        // Completions must arrive once per platform and in grid order.
        assertEquals(Arrays.asList(platforms), completed);
    }
}
