// Stand-in for the Baidu map SDK's ReverseGeoCodeResult (the map SDK is not served).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
}
