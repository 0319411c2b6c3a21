/*
 * Image-loading listener that plays a 500 ms fade only on the first successful load of each URI in
 * the process. It remembers shown URIs in a static list.
 */
package cn.renrevan.hezuapp.logic;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Fades an image in the first time its URI is shown in this process; later displays show it at once.
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
    /**
     * Static, so the record is shared by every instance. It only grows, and contains scans the
     * whole list. The list is synchronized so concurrent loads can check and add to it.
     */
    private static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // A failed load with a null bitmap is not recorded, so a later successful load of the same
        // URI still fades in.
        if (loadedImage != null && !displayedImages.contains(imageUri)) {
            FadeInBitmapDisplayer.animate(view, 500);
            displayedImages.add(imageUri);
        }
    }
}
