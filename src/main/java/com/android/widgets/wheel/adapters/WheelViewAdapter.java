package com.android.widgets.wheel.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮数据适配器
 */
public interface WheelViewAdapter
{
	int getItemsCount();

	/**
	 * 第index项的视图
	 */
	View getItem(int index, View convertView, ViewGroup parent);
}
