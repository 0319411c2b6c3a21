// Stand-in for the Baidu Map SDK (MapStatus): the map centre.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
    /**
     * Only the centre is kept; the real MapStatus also has zoom, rotation and overlook.
     */
    public final LatLng target;

    MapStatus(LatLng target) {
        this.target = target;
    }
}
