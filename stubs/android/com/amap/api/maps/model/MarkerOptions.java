// Stand-in for the AMap 3D map SDK's MarkerOptions (the map SDK is not served).
package com.amap.api.maps.model;

public class MarkerOptions {

    LatLng position;
    String title;
    String snippet;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** Where the icon hangs off the position; nothing is drawn here. */
    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    /** Dragging needs a drawn map. */
    public MarkerOptions draggable(boolean draggable) {
        return this;
    }
}
