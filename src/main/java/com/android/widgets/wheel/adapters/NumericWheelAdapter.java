package com.android.widgets.wheel.adapters;

import android.content.Context;

/**
 * 数字滚轮适配器，显示 minValue 到 maxValue
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter
{
	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(Context context, int minValue, int maxValue)
	{
		this(context, minValue, maxValue, null);
	}

	/**
	 * @param format 如 "%02d"
	 */
	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format)
	{
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public CharSequence getItemText(int index)
	{
		if (index >= 0 && index < getItemsCount())
		{
			int value = minValue + index;
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		return null;
	}

	@Override
	public int getItemsCount()
	{
		return maxValue - minValue + 1;
	}
}
