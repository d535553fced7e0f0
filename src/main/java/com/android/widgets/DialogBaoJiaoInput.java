package com.android.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.util.ToastUtil;
import com.sp.here.R;

import org.apache.commons.lang.StringUtils;

public class DialogBaoJiaoInput extends Dialog implements DialogInterface.OnKeyListener, View.OnClickListener
{
	private InputCallBackListener listener;
	private String title;
	private String fl;
	private String placeholder;
	private int inputType;
	private int flag;
	private Object defaultVal;
	private EditText inputEt;
	private Activity INSTANCE;
	private String unit;
	private int num;
	private TextView titleTxt;
	private ImageView singleImg, totalImg;
	private LinearLayout leftLayout, rightLayout;

	public DialogBaoJiaoInput(Context context)
	{
		super(context);
	}

	public DialogBaoJiaoInput(Context context, InputCallBackListener listener, String placeholder, int inputType, int flag,
			Object defaultVal, int num, String unit)
	{
		super(context, R.style.dialog);
		this.INSTANCE = (Activity) context;
		this.listener = listener;
		this.placeholder = placeholder;
		this.inputType = inputType;
		this.flag = flag;
		this.defaultVal = defaultVal;
		this.num = num;
		this.unit = unit;
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0f;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_baojia_input);
		TextView tv = (TextView) findViewById(R.id.show_price);
		tv.setText("元/" + unit);
		findViewById(R.id.cancel_txt).setOnClickListener(this);
		findViewById(R.id.ok_txt).setOnClickListener(this);

		singleImg = (ImageView) findViewById(R.id.single_img);
		totalImg = (ImageView) findViewById(R.id.total_img);
		singleImg.setOnClickListener(this);
		totalImg.setOnClickListener(this);
		leftLayout = (LinearLayout) findViewById(R.id.left_baojia);
		rightLayout = (LinearLayout) findViewById(R.id.right_baojia);
		leftLayout.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
		inputEt = (EditText) findViewById(R.id.input_et);
		inputEt.setHint(placeholder);
		if (inputType != -1)
		{
			inputEt.setInputType(inputType);
		}
		inputEt.setText(String.valueOf(defaultVal));
	}

	public interface InputCallBackListener
	{
		void refreshInput(int flag, Float fl);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.cancel_txt)
		{
			String str = inputEt.getText().toString();
			if (str.startsWith("."))
			{

			}
			this.dismiss();
		} else if (R.id.ok_txt == v.getId())
		{
			if (StringUtils.isEmpty(inputEt.getText().toString()))
			{
				ToastUtil.centerToast(INSTANCE, "请输入金额");
				return;
			} else if (inputEt.getText().toString().startsWith("."))
			{
				ToastUtil.centerToast(INSTANCE, "请输入正确的金额");
				return;
			}
			if (listener != null)
			{
				listener.refreshInput(flag, Float.valueOf(inputEt.getText().toString()));
			}
			this.dismiss();
		}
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
