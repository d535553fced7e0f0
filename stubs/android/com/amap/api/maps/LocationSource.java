// Stand-in for the AMap 3D map SDK's LocationSource (the map SDK is not served): supplies the device location to the map.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
