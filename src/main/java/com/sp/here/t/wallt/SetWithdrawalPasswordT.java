package com.sp.here.t.wallt;

import android.os.Bundle;
import android.view.View;

import com.android.widget.ClearEditText;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.t.BaseT;

/**
 * 设置提现密码
 */
public class SetWithdrawalPasswordT extends BaseT {

	@ViewInject(R.id.set_withdrawal_password_et)
	private ClearEditText passwordEt;// 提现密码
	@ViewInject(R.id.set_withdrawal_password_again_et)
	private ClearEditText passwordAgainEt;// 确认密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_withdrawal_password);
	}

	@OnClick({ R.id.back_img, R.id.set_withdrawal_password_finish_btn })
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_img:
			goBack();
			break;
		case R.id.set_withdrawal_password_finish_btn:
			if (!etTxt(passwordEt).matches("\\d{6}")) {
				toast("请输入6位数字提现密码");
			} else if (!etTxt(passwordEt).equals(etTxt(passwordAgainEt))) {
				toast("两次输入的密码不一致");
			} else {
				doTask(0);
			}
			break;
		}
	}

	@Override
	public HttpResult doTask(int taskId, Object... ps) throws Exception {
		if (taskId == 0) {
			// 设置提现密码
			return HttpService.changeSetPassWord(etTxt(passwordEt));
		}
		return super.doTask(taskId, ps);
	}

	@Override
	public void taskDone(int taskId, HttpResult result) {
		super.taskDone(taskId, result);
		if (null == result) {
			toast(DEFAULT_HTTP_ERROR);
			return;
		}
		if (result.isSuccess()) {
			// 调用页面以返回数据不为空判断设置成功
			App.setCheckThePassWord(1);
			toast("提现密码设置成功");
			back("page_name", "SetWithdrawalPasswordT");
		} else {
			toast(result.returnMsg);
		}
	}
}
