package com.sp.here.mode;

/**
 * 省市: a province name with one of its city names.
 */
public class ProCity {
	private String pro;
	private String city;

	public ProCity(String pro, String city) {
		this.pro = pro;
		this.city = city;
	}

	public String getPro() {
		return pro;
	}

	public String getCity() {
		return city;
	}

}
