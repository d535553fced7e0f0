/*
 * Resets the account password with an SMS verification code, in one of two modes chosen by the
 * intent extra "setting". In "login" mode the user types the mobile number, and a TextWatcher
 * readies the code button at 11 characters; otherwise the stored mobile from App is shown and the
 * button starts enabled. Clicks validate input and start background tasks: doTask maps types 0 and
 * 2 to code requests and type 1 to the reset request. taskDone reports results and, when a code
 * request fails, resets the TimeButton so it can be pressed again. The TimeButton is tied to the
 * activity lifecycle through its onCreate and onDestroy calls.
 */
package com.sp.here.t.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.widget.ClearEditText;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.core.AppService;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.t.BaseT;
import com.sp.here.util.TimeButton;
import com.umeng.analytics.MobclickAgent;

import org.apache.commons.lang.StringUtils;

/**
 * @Description 当用户忘记密码时，通过输入验证码获取新密码
 */
public class FindPwdT extends BaseT {
	private final String TAG = "重置密码页面";
	@ViewInject(R.id.find_pwd_username_et)
	private ClearEditText usernameEt;
	@ViewInject(R.id.find_pwd_verfiycode_et)
	private ClearEditText codeEt;
	@ViewInject(R.id.find_pwd_verfiycode_btn)
	private TimeButton verfiyCodeBtn;
	@ViewInject(R.id.find_pwd_pwd_et)
	private ClearEditText passwordEt;
	@ViewInject(R.id.reset_password_cb)
	private CheckBox resetPasswordCb;
	@ViewInject(R.id.find_pwd_username_txt)
	private TextView usernameTxt;

	/**
	 * Only the exact value "login" selects the typed-number mode; any other value, including none,
	 * uses the stored mobile.
	 */
	private String setting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password);
		setting = getIntentString("setting");
		// 注册Button和Activity生命周期
		verfiyCodeBtn.onCreate(savedInstanceState);
		// The default label and the countdown length of 60 * 1000 are set here, and TextChange
		// reapplies the same settings when it re-arms the button.
		verfiyCodeBtn.setTextAfter("").setTextBefore("获取验证")
				.setLenght(60 * 1000);
		if (verfiyCodeBtn.getText().length() < 11) {
			verfiyCodeBtn.setBtnAfter(false);
		}
		if ("login".equals(setting)) {
			usernameEt.setVisibility(View.VISIBLE);
			usernameTxt.setVisibility(View.GONE);
			usernameEt.addTextChangedListener(new TextChange());
		} else {
			usernameEt.setVisibility(View.GONE);
			usernameTxt.setVisibility(View.VISIBLE);
			usernameTxt.setText(App.getUserMobile());
			verfiyCodeBtn.setEnabled(true);
			verfiyCodeBtn.setBtnAfter(true);
		}
		resetPasswordCb
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							passwordEt
									.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						} else {
							passwordEt
									.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						}
						// Changing the input type can move the cursor, so it is put back at the
						// end of the current text.
						passwordEt.setSelection(passwordEt.getText().toString()
								.length());
					}
				});
	}

	@OnClick({ R.id.back_img, R.id.find_pwd_verfiycode_btn,
			R.id.find_pwd_submit_btn })
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.back_img) {
			goBack();
		} else if (v.getId() == R.id.find_pwd_verfiycode_btn) {
			if ("login".equals(setting)) {
				// Invalid numbers only show a toast and clear the button flag; no request is sent.
				if (StringUtils.isBlank(usernameEt.getText().toString())) {
					toast("请输入手机号");
					verfiyCodeBtn.setBtnFlag(false);
				} else if (!AppService.isMobile(usernameEt.getText().toString())) {
					toast("请输入正确的手机号");
					verfiyCodeBtn.setBtnFlag(false);
				} else {
					// For a valid number the request is sent whether or not isNetOk() is true; the
					// network check only decides the button flag.
					if (isNetOk()) {
						if (!verfiyCodeBtn.getBtnFlag()) {
							verfiyCodeBtn.setBtnFlag(true);
						}
					} else {
						verfiyCodeBtn.setBtnFlag(false);
					}
					doTask();
				}
			} else {
				if (isNetOk()) {
					if (!verfiyCodeBtn.getBtnFlag()) {
						verfiyCodeBtn.setBtnFlag(true);
					}
				} else {
					verfiyCodeBtn.setBtnFlag(false);
				}
				doTask(2);
			}
		} else if (v.getId() == R.id.find_pwd_submit_btn) {
			if ("login".equals(setting)) {
				if (StringUtils.isBlank(usernameEt.getText().toString())) {
					toast("请输入手机号");
				} else if (!AppService.isMobile(usernameEt.getText().toString())) {
					toast("请输入正确的手机号");
				} else if (StringUtils.isBlank(codeEt.getText().toString())) {
					toast("请输入验证码");
				} else if (StringUtils
						.isBlank(passwordEt.getText().toString())) {
					toast("请输入您的密码");
				} else if (etTxt(passwordEt).replaceAll(" ", "").length() < 6
						|| etTxt(passwordEt).replaceAll(" ", "").length() > 12) {
					toast("请输入6-12位登录密码");
				} else {
					hideKb();
					doTask(1);
				}
			} else {
				if (StringUtils.isBlank(codeEt.getText().toString())) {
					toast("请输入验证码");
				} else if (StringUtils
						.isBlank(passwordEt.getText().toString())) {
					toast("请输入您的密码");
				} else if (etTxt(passwordEt).replaceAll(" ", "").length() < 6
						|| etTxt(passwordEt).replaceAll(" ", "").length() > 12) {
					toast("请输入6-12位登录密码");
				} else {
					hideKb();
					doTask(1);
				}
			}

		}
	}

	@Override
	public HttpResult doTask(int type, Object... args) throws Exception {
		if (type == 0) {
			// Type 0 asks for a code for the typed number, and type 2 does the same for the stored
			// mobile, both with the "ZHMM" argument.
			return HttpService
					.getVerificationCode(etTxt(usernameEt), "ZHMM");
		} else if (1 == type) {
			if ("login".equals(setting)) {
				// The new password is lowercased before sending, so inputs that differ only in
				// letter case reset to the same password.
				return HttpService.getBackPassword(clearEtTxt(usernameEt),
						clearEtTxt(codeEt), clearEtTxt(passwordEt)
								.toLowerCase());
			} else {
				return HttpService.getBackPassword(tvTxt(usernameTxt),
						clearEtTxt(codeEt), clearEtTxt(passwordEt)
								.toLowerCase());
			}
		} else if (2 == type) {
			return HttpService
					.getVerificationCode(tvTxt(usernameTxt), "ZHMM");
		}
		return super.doTask(type, args);
	}

	@Override
	public void taskDone(int type, HttpResult result) {
		// A null result means no response: code requests get their button reset, a generic error
		// is shown, and the early return skips super.taskDone.
		if (result == null) {
			if (type == 0 || type == 2) {
				verfiyCodeBtn.setIsFlag(false);
				verfiyCodeBtn.clearTimer();
				verfiyCodeBtn.setTextBefore("获取验证").setEnabled(true);
			}
			toast(DEFAULT_HTTP_ERROR);
			return;
		} else if (result.isSuccess()) {
			if (type == 0 || 2 == type) {
				toast("验证码已发送");
			} else if (1 == type) {
				toast("密码重置成功");
				goBack();
			}
		} else {
			// A rejected code request also resets the button's flag, timer and label so the user
			// can ask again; the server message is shown for every rejected type.
			if (type == 0 || 2 == type) {
				verfiyCodeBtn.setIsFlag(false);
				verfiyCodeBtn.clearTimer();
				verfiyCodeBtn.setTextBefore("获取验证").setEnabled(true);
			}
			toast(result.returnMsg);
		}
		super.taskDone(type, result);
	}

	/**
	 * 判断是否输入11位手机号
	 */
	private class TextChange implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			// Exactly 11 characters count as complete; 10 or 12 characters leave the button not
			// ready.
			boolean Sign2 = usernameEt.getText().length() == 11;
			// While getBtnClick() is true, the enabled state follows the length; otherwise the
			// button stays disabled and only setBtnAfter follows the length.
			if (verfiyCodeBtn.getBtnClick()) {
				if (Sign2) {
					verfiyCodeBtn.setEnabled(true);
					verfiyCodeBtn.setBtnAfter(true);
				} else {
					verfiyCodeBtn.setEnabled(false);
					verfiyCodeBtn.setBtnAfter(false);
				}
			} else {
				verfiyCodeBtn.setEnabled(false);
				if (Sign2) {
					verfiyCodeBtn.setBtnAfter(true);
				} else {
					verfiyCodeBtn.setBtnAfter(false);
				}
			}

			// After taskDone clears the flag on a failed code request, the next edit re-arms the
			// button with its default text and length and allows clicks again.
			if (!verfiyCodeBtn.getIsFlag()) {
				verfiyCodeBtn.setIsFlag(true);
				verfiyCodeBtn.setTextAfter("").setTextBefore("获取验证")
						.setLenght(60 * 1000);
				verfiyCodeBtn.setBtnClick(true);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The button's own teardown runs before the activity's.
		verfiyCodeBtn.onDestroy();
		super.onDestroy();
	}
}
