// Stand-in for the Baidu Location SDK (LocationClientOption): only the address flag changes what
// the stand-in reports.
package com.baidu.location;

public class LocationClientOption {
    boolean mIsNeedAddress;

    /**
     * Ignored here, as is setCoorType; the real option applies both to the fixes it reports.
     */
    public void setOpenGps(boolean open) {
    }

    public void setCoorType(String coorType) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        mIsNeedAddress = isNeedAddress;
    }
}
