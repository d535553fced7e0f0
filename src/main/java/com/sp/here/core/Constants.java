package com.sp.here.core;

/**
 * 常量
 */
public class Constants {

	/**
	 * 地址选择的首字母索引 (AddressPickerT shows them 4 per row).
	 */
	public static final String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

}
