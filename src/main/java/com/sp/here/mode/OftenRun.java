package com.sp.here.mode;

import java.io.Serializable;

/**
 * 常跑线路: one origin/destination pair (province and city names) with its server id.
 */
public class OftenRun implements Serializable {
	private String id;
	private String sProvince;
	private String sCity;
	private String eProvince;
	private String eCity;

	public OftenRun() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getsProvince() {
		return sProvince;
	}

	public void setsProvince(String sProvince) {
		this.sProvince = sProvince;
	}

	public String getsCity() {
		return sCity;
	}

	public void setsCity(String sCity) {
		this.sCity = sCity;
	}

	public String geteProvince() {
		return eProvince;
	}

	public void seteProvince(String eProvince) {
		this.eProvince = eProvince;
	}

	public String geteCity() {
		return eCity;
	}

	public void seteCity(String eCity) {
		this.eCity = eCity;
	}

}
