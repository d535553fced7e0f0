package com.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class MyButton extends Button
{
	public MyButton(Context context)
	{
		super(context);
	}

	public MyButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MyButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
}
