/*
 * A layout that loads an image from a URL into a zoomable TouchImageView and shows a horizontal
 * progress bar until loading ends. init stacks the hidden image view and the bar and prepares
 * cached display options. setUrl hands the URL to the shared ImageLoader together with two inner
 * listeners. Those listeners move the bar's percentage and, on success or failure, reveal the
 * image view and hide the bar.
 */
package cn.renrevan.hezuapp.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.renrevan.hezuapp.R;
import cn.renrevan.touchgallerylib.TouchView.TouchImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 * 多用于自定义TouchGallery的class
 *
 */
public class CustomUrlTouchImageView extends RelativeLayout {
    protected Context mContext;

    protected TouchImageView mImageView;

    //进度条
    protected ProgressBar mProgressBar;

    private DisplayImageOptions mDisplayImageOptions;

    /**
     * One listener pair is reused for every setUrl call. Both listeners act on this view's fields
     * and ignore the view argument passed to their callbacks.
     */
    private CustomImageLoadingListener mLoadingListener = new CustomImageLoadingListener();
    private CustomImageLoadingProgressListener mLoadingProgressListener = new CustomImageLoadingProgressListener();

    public CustomUrlTouchImageView(Context ctx) {
        super(ctx);

        mContext = ctx;

        init();
    }

    public CustomUrlTouchImageView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);

        mContext = ctx;

        init();
    }

    /**
     * 获取当前显示的ImageView
     */
    public TouchImageView getImageView() {
        return mImageView;
    }

    /**
     * 创建预创建的View
     */
    protected void init() {
        //网络加载的图片View
        mImageView = new TouchImageView(mContext);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mImageView.setLayoutParams(params);
        addView(mImageView);
        // Hidden until a load ends, so only the progress bar is visible meanwhile, even though the
        // loading placeholder is set on this view.
        mImageView.setVisibility(View.GONE);

        //初始化progressBar对象，后续用来显示图片的加载进度
        mProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
        LayoutParams progressParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The margins are raw pixels, 30 on each side, not dp.
        progressParams.setMargins(30, 0, 30, 0);
        mProgressBar.setLayoutParams(progressParams);
        mProgressBar.setIndeterminate(false);
        // Range 0 to 100, matching the percentage computed in onProgressUpdate.
        mProgressBar.setMax(100);
        addView(mProgressBar);

        // Images are cached in memory and on disk, and empty_photo is set on the image view while
        // a load runs.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.empty_photo)
                .build();
    }

    /**
     * 设置Url地址
     */
    public void setUrl(String imageUrl) {

        // Visibility is not reset here. It changes only in the loading callbacks.
        ImageLoader.getInstance().displayImage(imageUrl, mImageView, mDisplayImageOptions, mLoadingListener, mLoadingProgressListener);
    }

    /**
     * 设置scaleType
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        mImageView.setScaleType(scaleType);
    }

    private class CustomImageLoadingProgressListener implements ImageLoadingProgressListener {
        @Override
        public void onProgressUpdate(String imageUri, View view, int current, int total) {
            // The fraction of current out of total becomes a value from 0 to 100. For example, 512
            // of 2048 gives 0.25 and progress 25.
            float progressValue = current * 1.0f / total;
            mProgressBar.setProgress((int) (progressValue * 100));
        }
    }

    private class CustomImageLoadingListener implements ImageLoadingListener {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // On failure the placeholder is shown unscaled and centered in place of a loaded
            // image, and the bar is removed.
            mImageView.setScaleType(ImageView.ScaleType.CENTER);
            mImageView.setImageResource(R.drawable.empty_photo);
            mImageView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(GONE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            //TODO 这里可能需要判断一下是否需要scaleType设置为FITCENTER
            mImageView.setScaleType(ImageView.ScaleType.MATRIX);
            mImageView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    }
}
