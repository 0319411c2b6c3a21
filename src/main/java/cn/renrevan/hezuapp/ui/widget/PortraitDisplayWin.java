/*
 * A full-screen popup that shows a portrait loaded from a URL on a black background and closes
 * when tapped. The constructor only builds the window; a caller must show it.
 */
package cn.renrevan.hezuapp.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.renrevan.hezuapp.application.HezuApplication;

import com.nostra13.universalimageloader.core.ImageLoader;

public class PortraitDisplayWin extends PopupWindow {

    //全屏显示头像，点击后关闭
    public PortraitDisplayWin(Context ctx, String imgDownloadUrl) {
        ImageView img = new ImageView(ctx);
        // The image loads through the shared ImageLoader with the application's default options,
        // so the black background shows until the picture arrives.
        ImageLoader.getInstance().displayImage(imgDownloadUrl, img, HezuApplication.getDefaultDisplayImageOptions());
        img.setBackgroundColor(Color.BLACK);
        setContentView(img);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing check makes a tap after the window has closed do nothing.
                if (isShowing()) {
                    dismiss();
                }
            }
        });
    }
}
