// Stand-in for the Baidu Map SDK (BaiduMap): keeps overlays, the map status and the listeners.
// Thread-safe. setMapStatus tells the status listener (start, change, finish) on the main looper.
// getMarkers, performMarkerClick and performMarkerDrag are the stand-in's drivers for user gestures.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);

        void onMarkerDragStart(Marker marker);
    }

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    // The SDK's default centre
    private MapStatus mStatus = new MapStatus(new LatLng(39.915, 116.404));
    private OnMapStatusChangeListener mStatusListener;
    private OnMarkerClickListener mClickListener;
    private OnMarkerDragListener mDragListener;

    BaiduMap() {
    }

    public synchronized void setMapStatus(MapStatusUpdate update) {
        final MapStatus from = mStatus;
        final MapStatus to = new MapStatus(update.target);
        mStatus = to;
        final OnMapStatusChangeListener l = mStatusListener;
        if (l != null) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onMapStatusChangeStart(from);
                    l.onMapStatusChange(to);
                    l.onMapStatusChangeFinish(to);
                }
            });
        }
    }

    public synchronized MapStatus getMapStatus() {
        return mStatus;
    }

    public synchronized void clear() {
        mOverlays.clear();
    }

    public synchronized Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.map = this;
        mOverlays.add(overlay);
        return overlay;
    }

    synchronized void removeOverlay(Overlay overlay) {
        mOverlays.remove(overlay);
    }

    public synchronized void setOnMapStatusChangeListener(OnMapStatusChangeListener l) {
        mStatusListener = l;
    }

    public synchronized void setOnMarkerClickListener(OnMarkerClickListener l) {
        mClickListener = l;
    }

    public synchronized void setOnMarkerDragListener(OnMarkerDragListener l) {
        mDragListener = l;
    }

    /** Stand-in driver: the markers on the map, oldest first. */
    public synchronized List<Marker> getMarkers() {
        List<Marker> markers = new ArrayList<Marker>();
        for (Overlay o : mOverlays) {
            if (o instanceof Marker) {
                markers.add((Marker) o);
            }
        }
        return markers;
    }

    /** Stand-in driver: a tap on the marker; false when no listener took it. */
    public boolean performMarkerClick(Marker marker) {
        OnMarkerClickListener l;
        synchronized (this) {
            l = mClickListener;
        }
        return l != null && l.onMarkerClick(marker);
    }

    /** Stand-in driver: drags a draggable marker to the given point. */
    public void performMarkerDrag(Marker marker, LatLng to) {
        if (!marker.draggable) {
            return;
        }
        OnMarkerDragListener l;
        synchronized (this) {
            l = mDragListener;
        }
        if (l != null) {
            l.onMarkerDragStart(marker);
        }
        marker.position = to;
        if (l != null) {
            l.onMarkerDrag(marker);
            l.onMarkerDragEnd(marker);
        }
    }
}
