/*
 * Static sharing helper. init must run before sharing. multiPlatformShare turns a grid position
 * into a ShareSDK platform name, fills share params and sets the caller's listener on that
 * platform. Success, failure or cancel then reach the caller through that listener.
 */
package cn.renrevan.hezuapp.share;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * 分享：shares to one platform through ShareSDK. Platforms are numbered as the share grid shows
 * them (Constants.PLATFORM_ICON_IDS): 0 WeChat friend, 1 WeChat Moments, 2 Sina Weibo.
 */
public class HezuShareHelper {
    /**
     * The order here is the platform numbering, so it must stay aligned with the share grid's icon
     * order.
     */
    private static final String[] PLATFORM_NAMES = new String[]{"Wechat", "WechatMoments", "SinaWeibo"};

    private HezuShareHelper() {
    }

    public static void init(Context context) {
        ShareSDK.initSDK(context);
    }

    /**
     * The outcome reaches the listener. An unknown platform number is reported as an error at once.
     * An empty or null image path shares no image.
     */
    public static void multiPlatformShare(int platform, String title, String url, String text,
                                          String imagePath, PlatformActionListener listener) {
        if (platform < 0 || platform >= PLATFORM_NAMES.length) {
            // The Platform argument is null on this path, so listeners must handle a null
            // platform. For example, platform 3 ends here without touching ShareSDK.
            listener.onError(null, Platform.ACTION_SHARE, new IllegalArgumentException("Unknown platform " + platform));
            return;
        }
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(title);
        params.setText(text);
        params.setUrl(url);
        if (!TextUtils.isEmpty(imagePath)) {
            params.setImagePath(imagePath);
        }
        Platform target = ShareSDK.getPlatform(PLATFORM_NAMES[platform]);
        target.setPlatformActionListener(listener);
        target.share(params);
    }

    public static String actionToString(int action) {
        if (action == Platform.ACTION_SHARE) {
            return "ACTION_SHARE";
        }
        // Other actions print with their number, so action 9 gives "ACTION_9".
        return "ACTION_" + action;
    }
}
