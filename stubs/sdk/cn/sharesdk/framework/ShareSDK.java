// Stand-in for ShareSDK (ShareSDK): knows the platforms Wechat, WechatMoments and SinaWeibo, and
// holds the last share for readers such as tests.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareSDK {
    private static final List<String> NAMES = Arrays.asList("Wechat", "WechatMoments", "SinaWeibo");
    private static final Map<String, Platform> sPlatforms = new HashMap<String, Platform>();
    private static volatile String sLastSharePlatform;
    private static volatile Platform.ShareParams sLastShareParams;

    /**
     * Does nothing in this stub; the real initSDK sets up ShareSDK before any platform is used.
     */
    public static void initSDK(Context context) {
    }

    /** The named platform, or null for a name the stand-in does not know. */
    public static synchronized Platform getPlatform(String name) {
        if (!NAMES.contains(name)) {
            return null;
        }
        if (!sPlatforms.containsKey(name)) {
            sPlatforms.put(name, new Platform(name));
        }
        return sPlatforms.get(name);
    }

    public static String getLastSharePlatform() {
        return sLastSharePlatform;
    }

    public static Platform.ShareParams getLastShareParams() {
        return sLastShareParams;
    }

    static void recordShare(String platform, Platform.ShareParams params) {
        sLastSharePlatform = platform;
        sLastShareParams = params;
    }
}
