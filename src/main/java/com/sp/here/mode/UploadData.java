package com.sp.here.mode;

/**
 * 位置上传数据: one trace point. It is serialised with Gson inside ContentType.traceInfos for
 * Trace/Add, so the field names are the JSON keys: longitude, latitude, address, time
 * ("yyyy-MM-dd HH:mm:ss").
 */
public class UploadData {
	private double longitude;
	private double latitude;
	private String address;
	private String time;

	public UploadData(double longitude, double latitude, String address, String time) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.address = address;
		this.time = time;
	}

}
