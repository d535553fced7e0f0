package com.android.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.util.ToastUtil;
import com.sp.here.R;

import org.apache.commons.lang.StringUtils;

/**
 * 带标题的输入对话框，确定后把输入内容回调给调用方
 */
public class DialogInput extends Dialog implements View.OnClickListener
{
	private InputCallBackListener listener;
	private Activity INSTANCE;
	private String title;
	private String hint;
	private int inputType;
	private int flag;
	private String defaultValue;
	private EditText inputEt;

	/**
	 * @param inputType -1 为默认输入类型
	 */
	public DialogInput(Activity context, InputCallBackListener listener, String title, String hint, int inputType,
			int flag, String defaultValue)
	{
		super(context, R.style.dialog);
		this.INSTANCE = context;
		this.listener = listener;
		this.title = title;
		this.hint = hint;
		this.inputType = inputType;
		this.flag = flag;
		this.defaultValue = defaultValue;
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0f;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_input);
		((TextView) findViewById(R.id.dialog_title_txt)).setText(title);
		findViewById(R.id.cancel_txt).setOnClickListener(this);
		findViewById(R.id.ok_txt).setOnClickListener(this);
		inputEt = (EditText) findViewById(R.id.input_et);
		inputEt.setHint(hint);
		if (inputType != -1)
		{
			inputEt.setInputType(inputType);
		}
		if (defaultValue != null)
		{
			inputEt.setText(defaultValue);
			inputEt.setSelection(defaultValue.length());
		}
	}

	public interface InputCallBackListener
	{
		void refreshInput(int flag, String value);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.cancel_txt)
		{
			this.dismiss();
		} else if (v.getId() == R.id.ok_txt)
		{
			String value = inputEt.getText().toString().trim();
			if (StringUtils.isEmpty(value))
			{
				ToastUtil.centerToast(INSTANCE, hint);
				return;
			}
			if (listener != null)
			{
				listener.refreshInput(flag, value);
			}
			this.dismiss();
		}
	}
}
