/*
 * Shows a full-width popup holding a password view that displays an amount. Finishing input passes
 * the password to the MoneyCallBackListener and closes the popup. The cancel text and the
 * keyboard's back area only close it.
 */
package com.sp.here.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.sp.here.R;

/**
 * 建立一个输入密码的弹出框
 */
public class PopEnterPassword extends PopupWindow {
	private Activity mContext;
	private View mMenuView;
	private MoneyCallBackListener moneyCallBackListener;
	private PasswordMoneyView pwdView;

	public PopEnterPassword(Activity context, double money, MoneyCallBackListener moneyCallBackListener) {

		super(context);
		this.moneyCallBackListener = moneyCallBackListener;
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mMenuView = inflater.inflate(R.layout.pop_enter_password, null);
		pwdView = mMenuView.findViewById(R.id.pwd_view);
		// The listener runs before dismiss, so the caller receives the password while the popup is
		// still showing.
		pwdView.setOnFinishInput(new OnPasswordInputFinish() {
			@Override
			public void inputFinish(String password) {
				PopEnterPassword.this.moneyCallBackListener.moenyCallBack(password);
				dismiss();
			}
		});
		pwdView.getTextViewCancel().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		pwdView.getVirtualKeyboardView().getLayoutBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		pwdView.setTextViewMoney(money);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.pop_add_ainm);
		ColorDrawable dw = new ColorDrawable(0x66000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

	}

	/**
	 * Implemented by the caller to receive the password; it is not called when the popup is closed
	 * by cancel or back.
	 */
	public interface MoneyCallBackListener {
		public void moenyCallBack(String pwd);
	}
}
