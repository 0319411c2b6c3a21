// Stand-in for the Baidu Map SDK (BitmapDescriptor): a marker icon, kept as a resource id or a view.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {
    final int resId;
    View view;

    BitmapDescriptor(int resId, View view) {
        this.resId = resId;
        this.view = view;
    }

    /**
     * Only drops the view here; the real recycle frees the descriptor's bitmap.
     */
    public void recycle() {
        view = null;
    }
}
