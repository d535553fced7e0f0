// Stand-in for the AMap 3D map SDK's CameraUpdate (the map SDK is not served): the position the camera is to move to.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
