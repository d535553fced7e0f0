// Stand-in for the AMap 3D map SDK's CameraUpdateFactory (the map SDK is not served): makes the camera moves AMap takes.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng);
    }
}
