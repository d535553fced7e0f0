// Stand-in for the AMap location SDK's AMapLocationListener: receives the client's fixes. A device's fix never comes here;
// a test plays the device by handing a position to the listener the client holds.
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
