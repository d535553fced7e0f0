// Stand-in for the Baidu map SDK's Overlay (the map SDK is not served): something added to a BaiduMap.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
