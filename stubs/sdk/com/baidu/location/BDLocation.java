// Stand-in for the Baidu Location SDK (BDLocation): one location fix.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeCacheLocation = 65;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    private final int mLocType;
    private final String mCity;
    private final String mDistrict;
    private final double mLatitude;
    private final double mLongitude;

    /**
     * Package-private here, unlike the Baidu SDK's BDLocation, which has a public constructor and
     * setters.
     */
    BDLocation(int locType, String city, String district, double latitude, double longitude) {
        mLocType = locType;
        mCity = city;
        mDistrict = district;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public int getLocType() {
        return mLocType;
    }

    public String getCity() {
        return mCity;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}
