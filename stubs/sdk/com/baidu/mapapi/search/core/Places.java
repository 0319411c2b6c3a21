// Stand-in for the Baidu Map search SDK's place data: the places registered at run time, which
// PoiSearch, SuggestionSearch and GeoCoder answer from. A place's address is its city followed by
// its name; a search matches places of the same city whose address contains the keyword.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Places {
    private static final List<PoiInfo> sPlaces = new CopyOnWriteArrayList<PoiInfo>();

    public static void register(String name, String city, double lat, double lng) {
        PoiInfo info = new PoiInfo();
        info.name = name;
        info.city = city;
        info.address = city + name;
        info.location = new LatLng(lat, lng);
        sPlaces.add(info);
    }

    /** Places in the city whose address contains the trimmed keyword, in registration order. */
    public static List<PoiInfo> find(String city, String keyword) {
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        String kw = keyword.trim();
        for (PoiInfo info : sPlaces) {
            if (kw.length() > 0 && info.city.equals(city) && info.address.contains(kw)) {
                found.add(info);
            }
        }
        return found;
    }

    /** The registered place nearest to the point, or null when none is registered. */
    public static PoiInfo nearest(LatLng point) {
        PoiInfo best = null;
        double bestDist = Double.MAX_VALUE;
        double cos = Math.cos(Math.toRadians(point.latitude));
        for (PoiInfo info : sPlaces) {
            double dLat = info.location.latitude - point.latitude;
            double dLng = (info.location.longitude - point.longitude) * cos;
            double dist = dLat * dLat + dLng * dLng;
            if (dist < bestDist) {
                bestDist = dist;
                best = info;
            }
        }
        return best;
    }
}
