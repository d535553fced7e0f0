package com.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView 基类，子类决定何时拦截触摸事件
 */
public class NoScrollView extends ScrollView
{
	public NoScrollView(Context context)
	{
		super(context);
	}

	public NoScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
