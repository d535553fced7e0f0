/*
 * Callback that receives the entered password once input is complete.
 */
package com.sp.here.keyboard;

public interface OnPasswordInputFinish {
	/**
	 * 输入完成的回调
	 */
	void inputFinish(String password);
}
