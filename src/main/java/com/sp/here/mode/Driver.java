/*
 * Links an order id to a list of Pai entries.
 */
package com.sp.here.mode;

import java.util.List;

public class Driver {
	private String orderId;
	private List<Pai> truckInfos;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * The accessor names getpList and setpList differ from the field name truckInfos, which they
	 * read and write.
	 */
	public List<Pai> getpList() {
		return truckInfos;
	}

	public void setpList(List<Pai> truckInfos) {
		this.truckInfos = truckInfos;
	}

	public Driver() {
		super();
	}

	public Driver(String orderId, List<Pai> truckInfos) {
		this.orderId = orderId;
		this.truckInfos = truckInfos;
	}

}
