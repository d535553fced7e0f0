package com.sp.here.mode;

/**
 * 车型等字典项: the display name and the code sent to the server.
 */
public class TruckTypeBean {
	private String name;
	private String code;

	public TruckTypeBean(String name, String code) {
		this.name = name;
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

}
