/*
 * Location callback that stores each non-null fix in App and derives a city name from it. On every
 * other fix it also logs, calls LocationHandler and uploads the location to the server.
 */
package com.sp.here.core;

import com.android.util.ALog;
import com.android.util.DateUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.sp.here.App;

import org.apache.commons.lang.StringUtils;

public class BaiduMapLocationListener implements BDLocationListener {

	/**
	 * Counts the non-null fixes received, starting at 0, so the first, third and fifth fixes are
	 * the ones handled.
	 */
	int time = 0;
    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location != null) {
        	App.mLocation = location;
        	/*
        	 * 获取城市
        	 */
        	String city = location.getCity();
        	if (StringUtils.isNotBlank(city)) {
        		// Drops the 市 character, so a name ending in 市 is stored in App.gCity without it;
        		// a blank name leaves gCity unchanged.
        		city = city.replace("市", "");
        		App.gCity = city;
			}
        	// only every second location update is handled and uploaded
        	if (time % 2 == 0) {
        		ALog.d("location:lat" + App.getLocation().getLatitude()+" lng:" + App.getLocation().getLongitude()+" city:"+city);
        		ALog.d("time:" + time + "--onReceiveLocation:" + DateUtil.formatShowTime(System.currentTimeMillis()));
            	LocationHandler.handleMessage("");
            	App.getInstance().uploadLocation2Server();
			}
        	time++;
        }
    }

    public void onReceivePoi(BDLocation poiLocation) {
    }

}
