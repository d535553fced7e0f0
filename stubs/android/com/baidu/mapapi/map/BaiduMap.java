// Stand-in for the Baidu map SDK's BaiduMap (the map SDK is not served): keeps the overlays added; a marker is drawn as
// its icon (in a row at the top: there are no tiles to place it on) and a tap on it goes to the marker-click listener;
// an info window's view is shown in the middle of the MapView.
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    private final MapView mapView;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private OnMarkerClickListener onMarkerClickListener;
    private View infoWindowView;
    private LinearLayout markerRow;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public Overlay addOverlay(OverlayOptions options) {
        final Overlay overlay = options.createOverlay();
        overlays.add(overlay);
        if (overlay instanceof Marker) {
            if (markerRow == null) {
                markerRow = new LinearLayout(mapView.getContext());
                mapView.addView(markerRow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
            }
            ImageView icon = new ImageView(mapView.getContext());
            BitmapDescriptor descriptor = ((MarkerOptions) options).icon;
            if (descriptor != null && descriptor.resourceId != 0) {
                icon.setImageResource(descriptor.resourceId);
            }
            icon.setContentDescription(((Marker) overlay).getTitle());
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMarkerClickListener != null) {
                        onMarkerClickListener.onMarkerClick((Marker) overlay);
                    }
                }
            });
            markerRow.addView(icon);
        }
        return overlay;
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        overlays.clear();
        if (markerRow != null) {
            markerRow.removeAllViews();
        }
        hideInfoWindow();
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        hideInfoWindow();
        infoWindowView = infoWindow.view;
        if (infoWindowView != null) {
            ViewGroup parent = (ViewGroup) infoWindowView.getParent();
            if (parent != null) {
                parent.removeView(infoWindowView);
            }
            mapView.addView(infoWindowView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    public void hideInfoWindow() {
        if (infoWindowView != null) {
            mapView.removeView(infoWindowView);
            infoWindowView = null;
        }
    }

    // Camera, buildings and the location layer belong to the absent renderer.

    public void setMapStatus(MapStatusUpdate update) {
    }

    public void animateMapStatus(MapStatusUpdate update) {
    }

    public void setBuildingsEnabled(boolean enabled) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    /** Gets the taps on the markers. */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
