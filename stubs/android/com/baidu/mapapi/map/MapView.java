// Stand-in for the Baidu map SDK's MapView (the map SDK is not served): an empty frame holding a BaiduMap; no tiles are
// drawn, only an info window built from a view.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    // The lifecycle calls drive the vendor's map renderer, which is absent.

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
