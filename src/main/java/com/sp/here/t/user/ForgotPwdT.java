/*
 * Resets a forgotten password by phone number in two requests. The verification-code button checks
 * the number and asks for a code, handled as task index 0. Submit checks the number, code and new
 * password before calling HttpService.reSetPwd as task index 1. A successful code request fills
 * mobileValidRes and starts a countdown that keeps the resend button disabled, and the reset is
 * refused until mobileValidRes is set.
 */
package com.sp.here.t.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.sp.here.http.HttpResult;
import com.android.util.AppUtil;
import com.android.widgets.MyButton;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.R;
import com.sp.here.core.AppService;
import com.sp.here.core.HttpService;
import com.sp.here.t.BaseT;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class ForgotPwdT extends BaseT {

	@ViewInject(R.id.forgot_pwd_username_et)
	private EditText usernameEt;
	@ViewInject(R.id.forgot_pwd_pwd_et)
	private EditText passwordEt;
	@ViewInject(R.id.forgot_pwd_verfiycode_et)
	private EditText codeEt;

	@ViewInject(R.id.forgot_pwd_verfiycode_btn)
	private MyButton verfiyCodeBtn;
	/**
	 * Parsed payload of the last successful code request; here it serves only as a non-null sign
	 * that a code was sent.
	 */
	private JSONObject mobileValidRes;
	private Timer timer;
	private final int WAIT_SECOND = 50;
	/**
	 * Seconds left before the resend button is enabled again; it is reset to WAIT_SECOND on each
	 * successful code request.
	 */
	private int currentWaitSecond = WAIT_SECOND;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "忘记密码");
	}

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.forgot_password);
		initNaviHeadView();
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			// Stopping the timer keeps the task from posting button updates after the screen is
			// gone.
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	@Override
	@OnClick({ R.id.forgot_pwd_verfiycode_btn, R.id.forgot_pwd_submit_btn })
	public void onClick(View v) {
		super.onClick(v);
		if (R.id.forgot_pwd_verfiycode_btn == v.getId()) {
			if (StringUtils.isBlank(usernameEt.getText().toString())) {
				toast("请输入手机号");
				return;
			}
			if (!AppService.isMobile(usernameEt.getText().toString())) {
				toast("请输入正确的手机号");
				return;
			}
			doTask();
		} else if (R.id.forgot_pwd_submit_btn == v.getId()) {
			if (StringUtils.isBlank(usernameEt.getText().toString())) {
				toast("请输入手机号");
				return;
			}
			if (!AppService.isMobile(usernameEt.getText().toString())) {
				toast("请输入正确的手机号");
				return;
			}
			if (StringUtils.isBlank(codeEt.getText().toString())) {
				toast("请输入验证码");
				return;
			}
			if (StringUtils.isBlank(passwordEt.getText().toString())) {
				toast("请输入您的密码");
				return;
			}
			String pwdValid = AppService.passwordValid(etTxt(passwordEt));
			if (pwdValid != null) {
				toast(pwdValid);
				return;
			} else {

				// Without a successful code request the reset is refused locally, even if a code
				// was typed.
				if (mobileValidRes != null) {
					hideKb();
					doTask(1);

				} else {
					toast("请输入正确的验证码");
				}
			}

		}
	}

	@Override
	public HttpResult doTask(int doTaskIndex, Object... param) throws Exception {
		if (0 == doTaskIndex) {
			return HttpService.getVerifyCode(etTxt(usernameEt), false);
		} else if (1 == doTaskIndex) {
			return HttpService.reSetPwd(etTxt(usernameEt), etTxt(passwordEt), etTxt(codeEt));
		}
		return super.doTask(doTaskIndex, param);
	}

	@Override
	public void taskDone(int doTaskIndex, HttpResult result) {
		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
		} else {
			if (result.isSuccess()) {
				if (0 == doTaskIndex) {
					currentWaitSecond = WAIT_SECOND;
					// A TimerTask can be scheduled only once, so the timer and its task start a
					// single time; later code requests only reset the counter, which the running
					// task picks up on its next tick.
					if (timer == null) {
						timer = new Timer();
						timer.schedule(task, 1000, 1000);
					}
					mobileValidRes = AppUtil.toJsonObject((String) result.payload);
				} else if (1 == doTaskIndex) {
					toast("密码重置成功");
					goBack();
				}

			} else {
				toast(result.returnMsg);
			}
			super.taskDone(doTaskIndex, result);
		}
	}

	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			// Timer ticks run on a background thread, so the button changes are posted to the UI
			// thread.
			runOnUiThread(new Runnable() { // UI thread
						@Override
						public void run() {
							if (currentWaitSecond > 0) {
								currentWaitSecond--;
								verfiyCodeBtn.setText(String.format("(%d秒)可重发", currentWaitSecond));
								verfiyCodeBtn.setEnabled(false);
							}
							// Starting from 50, the first tick after one second shows 49 and
							// disables the button. The fiftieth tick reaches 0, and this branch
							// restores the label and enables the button, repeating on later ticks.
							if (currentWaitSecond == 0) {
								verfiyCodeBtn.setText(String.format("获取验证码"));
								verfiyCodeBtn.setEnabled(true);
							}
						}
					});
		}
	};
}
