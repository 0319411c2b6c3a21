// Stand-in for the Baidu Map SDK (Overlay): something drawn on the map.
package com.baidu.mapapi.map;

public abstract class Overlay {
    BaiduMap map;

    public void remove() {
        map.removeOverlay(this);
    }
}
