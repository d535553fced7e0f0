package com.sp.here.mode;

import java.io.Serializable;

/**
 * 已验证的手机号和注册身份, handed from VerificationPhoneT to SettingPasswordT.
 */
public class VerificationPhone implements Serializable {
	private String phone;
	private int identity;

	public VerificationPhone(String phone, int identity) {
		this.phone = phone;
		this.identity = identity;
	}

	public String getPhone() {
		return phone;
	}

	public int getIdentity() {
		return identity;
	}

}
