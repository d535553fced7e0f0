package com.sp.here.mode;

/**
 * 联系人: a name and phone picked from the phone book.
 */
public class Linkman {
	private String name;
	private String phone;

	public Linkman() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
