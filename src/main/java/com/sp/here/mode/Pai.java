/*
 * Serializable record of a driver's name, mobile number and truck number, with a getter and setter
 * for each.
 */
package com.sp.here.mode;

import java.io.Serializable;

public class Pai implements Serializable {
	private String driverName;
	private String driverMobile;
	private String truckNumber;

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getDriverMobile() {
		return driverMobile;
	}

	public String getTruckNumber() {
		return truckNumber;
	}

	public void setTruckNumber(String truckNumber) {
		this.truckNumber = truckNumber;
	}

	public void setDriverMobile(String driverMobile) {
		this.driverMobile = driverMobile;
	}

	public Pai() {
		super();
	}

	/**
	 * Leaves truckNumber null; the three-argument constructor sets it as well.
	 */
	public Pai(String driverName, String driverMobile) {
		this.driverName = driverName;
		this.driverMobile = driverMobile;
	}
	public Pai(String driverName, String driverMobile,String truckNumber) {
		this.driverName = driverName;
		this.driverMobile = driverMobile;
		this.truckNumber = truckNumber;
	}

}
