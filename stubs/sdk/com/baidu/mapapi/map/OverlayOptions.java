// Stand-in for the Baidu Map SDK (OverlayOptions): builds an Overlay for BaiduMap.addOverlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay newOverlay();
}
