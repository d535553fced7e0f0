// Stand-in for the Baidu location SDK's LocationClient (the location SDK is not served). Location is a device: a
// device's fix never comes here, so this client reports nothing by itself; a test plays the device by handing a
// position to the listener registered with the client.
package com.baidu.location;

import android.content.Context;

public class LocationClient {

    private BDLocationListener listener;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        this.listener = listener;
    }

    /** No device here: the client waits for a position that only a test hands to its listener. */
    public void start() {
    }
}
