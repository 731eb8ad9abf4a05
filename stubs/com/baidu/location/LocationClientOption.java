// Stand-in for the Baidu location SDK's LocationClientOption. The stand-in's fixes come from a
// setting, already in bd09ll, so GPS and address choices change nothing.
package com.baidu.location;

public class LocationClientOption {
    private String coorType = "gcj02";

    public void setOpenGps(boolean openGps) {
    }

    public String getCoorType() {
        return coorType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedAddress(boolean needAddress) {
    }
}
