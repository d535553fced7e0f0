package com.android.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.sp.here.R;

public class DialogProgress extends Dialog implements DialogInterface.OnKeyListener
{

	private String msg;

	public DialogProgress(Context context)
	{
		super(context);
	}

	public DialogProgress(Context context, int theme, String msg)
	{
		super(context, theme);
		this.msg = msg;
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0f;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_webtask_progress_overlay);
		findViewById(R.id.dialog_bg_layout).getBackground().setAlpha(100);
		if (msg != null)
		{
			TextView tv = (TextView) findViewById(R.id.loading_txt);
			tv.setText(msg);
		}

		setOnKeyListener(new DialogInterface.OnKeyListener()
		{

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// 屏蔽所有按键
				return true;
			}
		});
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_HOME)
		{
			return true;
		} else
		{
			return false;
		}
	}
}
