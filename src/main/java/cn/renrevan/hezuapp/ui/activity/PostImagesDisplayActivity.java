/*
 * Full-screen pager for a list of image URLs, either a post's images or a single portrait.
 * initView takes the "image_urls" list from the intent. When that extra is missing, it builds a
 * one-item list from "portrait_url" instead. The list feeds a CustomUrlPagerAdapter on the
 * GalleryViewPager, and the pager jumps to "image_index" when one is given. Tapping an image and
 * pressing back both close the screen with the same animation pair.
 */
package cn.renrevan.hezuapp.ui.activity;

import android.view.KeyEvent;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.ui.adapter.CustomUrlPagerAdapter;
import cn.renrevan.touchgallerylib.GalleryWidget.GalleryViewPager;

import java.util.ArrayList;

/**
 * PostImagesDisplayActivity
 *  帖子图片显示页面
 */
public class PostImagesDisplayActivity extends HezuBaseActivity {

    // 多媒体查看控件
    private GalleryViewPager mViewPager;

    // 图片资源
    private ArrayList<String> mImageUrls = new ArrayList<String>();

    // 适配器
    private CustomUrlPagerAdapter mPagerAdapter;

    @Override
    protected void bindView() {
        mViewPager = (GalleryViewPager)findViewById(R.id.viewer);
    }

    @Override
    protected void initView() {
        // 获得图片资源
        mImageUrls = this.getIntent().getStringArrayListExtra("image_urls");
        // Fallback when no list was passed: the single page is whatever the "portrait_url" extra
        // holds.
        if (mImageUrls == null) {
            mImageUrls = new ArrayList<String>();
            String portraitNormalPath = this.getIntent().getStringExtra("portrait_url");
            mImageUrls.add(portraitNormalPath);
        }

        // 适配器初始化
        mPagerAdapter = new CustomUrlPagerAdapter(this, mImageUrls);
        // Keeps up to 3 pages on each side of the current page alive.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mPagerAdapter);
        mPagerAdapter.setItemOnClickListener(new CustomUrlPagerAdapter.CustomOnItemOnClickListener() {
            @Override
            public void onClick(int position) {
                PostImagesDisplayActivity.this.finish();
                PostImagesDisplayActivity.this.overridePendingTransition(R.anim.images_disp_in, R.anim.images_disp_out);
            }
        });

        // 当前选中项
        int index = this.getIntent().getIntExtra("image_index", -1);
        // -1 is the default when no index was passed, which leaves the pager on page 0. Passing
        // false jumps straight to the page without a scroll animation.
        if (index != -1) {
            mViewPager.setCurrentItem(index, false);
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_postimagesdisplay);
    }

    @Override
    protected boolean shouldMonitorNetworkState() {
        return false;
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return false;
    }

    @Override
    protected boolean sholudMonitorSoftkeyboard() {
        return false;
    }

    // 重写返回事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is consumed here so the exit uses the same transition as tapping an image. Every
        // other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            this.overridePendingTransition(R.anim.images_disp_in, R.anim.images_disp_out);
            result = true;
        }
        else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }
}
