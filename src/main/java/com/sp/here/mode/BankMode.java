package com.sp.here.mode;

import java.io.Serializable;

/**
 * 开户支行: bank name, the city it is in and its bank code.
 */
public class BankMode implements Serializable {
	private String bankName;
	private String bankCity;
	private String bankCode;

	public BankMode() {
		super();
	}

	public BankMode(String bankName, String bankCity, String bankCode) {
		this.bankName = bankName;
		this.bankCity = bankCity;
		this.bankCode = bankCode;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankCity() {
		return bankCity;
	}

	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

}
