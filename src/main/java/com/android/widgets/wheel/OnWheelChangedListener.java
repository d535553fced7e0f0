package com.android.widgets.wheel;

/**
 * 滚轮当前项变化监听（滚动过程中也会触发）
 */
public interface OnWheelChangedListener
{
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
