// Stand-in for the Baidu map SDK's OverlayOptions (the map SDK is not served): what BaiduMap.addOverlay adds.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay createOverlay();
}
