// Stand-in for ShareSDK (Platform): a share is kept as the last share (ShareSDK.getLastShare*) and
// completes on the listener, on the main looper.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_SHARE = 9;

    public static class ShareParams {
        private String mTitle;
        private String mText;
        private String mUrl;
        private String mImagePath;

        public void setTitle(String title) {
            mTitle = title;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setText(String text) {
            mText = text;
        }

        public String getText() {
            return mText;
        }

        public void setUrl(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }

        public void setImagePath(String imagePath) {
            mImagePath = imagePath;
        }

        public String getImagePath() {
            return mImagePath;
        }
    }

    private final String mName;
    private volatile PlatformActionListener mListener;

    Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /**
     * Records the params and, when a listener is set, always reports onComplete with an empty
     * result map; unlike ShareSDK, nothing is sent and onError or onCancel never come.
     */
    public void share(ShareParams params) {
        ShareSDK.recordShare(mName, params);
        final PlatformActionListener l = mListener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                }
            });
        }
    }
}
