/*
 * Lets the signed-in user change their password. The submit click checks both fields on the
 * device, then doTask sends the old and new passwords through HttpService.modifyPwd. taskDone
 * reports the outcome and goes back on success.
 */
package com.sp.here.t.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.sp.here.http.HttpResult;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.R;
import com.sp.here.core.AppService;
import com.sp.here.core.HttpService;
import com.sp.here.t.BaseT;

import org.apache.commons.lang.StringUtils;

public class ChangePwdT extends BaseT {

	@ViewInject(R.id.pwd_old_et)
	private EditText passwordOldEt;
	@ViewInject(R.id.pwd_new_et)
	private EditText passwordNewEt;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "修改密码");
	}

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.change_password);
		initNaviHeadView();
	}

	@Override
	@OnClick({ R.id.pwd_change_submit_btn })
	public void onClick(View v) {
		super.onClick(v);
		if(R.id.pwd_change_submit_btn == v.getId()){
			if (etIsNull(passwordOldEt)) {
				toast("请输入您的旧密码");
				return;
			}
			// The old password is checked against the value saved under
			// SP_LAST_LOGIN_USER_PASSWORD before any request, so a mismatch never reaches the
			// server.
			if (!StringUtils.equals(etTxt(passwordOldEt), getSp("SP_LAST_LOGIN_USER_PASSWORD", ""))) {
				toast("旧密码错误");
				return;
			}
			if (etIsNull(passwordNewEt)) {
				toast("请输入您的新密码");
				return;
			}
			// passwordValid returns null for an acceptable password and otherwise the message to
			// show.
			String pwdValid = AppService.passwordValid(etTxt(passwordNewEt));
			if (pwdValid != null) {
				toast(pwdValid);
				return;
			}
			hideKb();
			doTask();
		}

	}

	@Override
	public HttpResult doTask(int doTaskIndex, Object... param) throws Exception {
		return HttpService.modifyPwd(etTxt(passwordOldEt), etTxt(passwordNewEt));
	}

	@Override
	public void taskDone(int doTaskIndex, HttpResult result) {
		// A null result gets the generic error toast and skips super.taskDone; a success toasts
		// and leaves the screen, and a failure shows the server's returnMsg.
		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
		} else {
			if (result.isSuccess()) {
				toast("密码修改成功");
				goBack();
			} else {
				toast(result.returnMsg);
			}
			super.taskDone(doTaskIndex, result);
		}
	}
	
}
