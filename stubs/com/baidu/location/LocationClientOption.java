// Stand-in for the Baidu Location SDK's options. The coordinate type is kept only: positions are reported
// as the device gives them, with no conversion.
package com.baidu.location;

public class LocationClientOption {
    boolean needAddress;
    boolean needPoiList;
    boolean openGps;
    String coorType = "gcj02";
    int scanSpan;

    public void setIsNeedAddress(boolean need) {
        needAddress = need;
    }

    public void setIsNeedLocationPoiList(boolean need) {
        needPoiList = need;
    }

    public void setOpenGps(boolean open) {
        openGps = open;
    }

    public void setCoorType(String type) {
        coorType = type;
    }

    public void setScanSpan(int ms) {
        scanSpan = ms;
    }
}
