// Stand-in for the Baidu location SDK's LocationClientOption (the location SDK is not served): keeps the settings it is
// given. A device's fix never comes here; a test plays the device by handing a position to the registered listener.
package com.baidu.location;

public class LocationClientOption {

    private String coorType;
    private int scanSpan;
    private boolean needAddress;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
