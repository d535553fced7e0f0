// Stand-in for the Baidu map SDK's GeoCoder (the map SDK is not served): geocoding is the vendor cloud's work, so a
// lookup answers the address asked at the position of the city asked, from the table of city positions beside this
// file (city-positions.properties), and "not found" for a city the table doesn't know; on the main thread, as the SDK
// does.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

public class GeoCoder {

    private static Properties positions;

    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Releases the listener; a result still on its way is dropped. */
    public void destroy() {
        listener = null;
    }

    /** The city's name -> "lat,lng". */
    private static synchronized Properties positions() {
        if (positions == null) {
            positions = new Properties();
            try (Reader in = new InputStreamReader(GeoCoder.class.getResourceAsStream("city-positions.properties"), "UTF-8")) {
                positions.load(in);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return positions;
    }

    /** Returns true (the request was sent); the listener then gets the result. */
    public boolean geocode(GeoCodeOption option) {
        final GeoCodeResult result = new GeoCodeResult();
        String position = positions().getProperty(option.city);
        if (position == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            String[] latLng = position.split(",");
            result.address = option.address;
            result.location = new LatLng(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }
}
