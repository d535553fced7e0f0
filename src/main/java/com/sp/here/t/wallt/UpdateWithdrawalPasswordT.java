package com.sp.here.t.wallt;

import android.os.Bundle;
import android.view.View;

import com.android.widget.ClearEditText;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.mode.MyWallet;
import com.sp.here.t.BaseT;

/**
 * 修改提现密码（tag 1）；输入提现密码解绑银行卡（tag 2）
 */
public class UpdateWithdrawalPasswordT extends BaseT {

	@ViewInject(R.id.update_withdrawal_password_old_et)
	private ClearEditText passwordEt;// 提现密码（原密码）
	@ViewInject(R.id.update_withdrawal_password_new_et)
	private ClearEditText newPasswordEt;// 新密码
	@ViewInject(R.id.update_withdrawal_password_again_et)
	private ClearEditText newPasswordAgainEt;// 确认新密码

	private MyWallet myWallet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_withdrawal_password);
		myWallet = (MyWallet) getIntent().getSerializableExtra("WithdrawalPasswordManagementT_MyWallet");
		if (myWallet.getTag() == 2) {
			// 解绑银行卡只需输入提现密码
			addTextViewByIdAndStr(R.id.update_withdrawal_password_title_tv, "解绑银行卡");
			hideViewId(R.id.update_withdrawal_password_new_layout, true);
		}
	}

	@OnClick({ R.id.back_img, R.id.update_withdrawal_password_finish_btn })
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_img:
			goBack();
			break;
		case R.id.update_withdrawal_password_finish_btn:
			if (!etTxt(passwordEt).matches("\\d{6}")) {
				toast("请输入6位数字提现密码");
			} else if (myWallet.getTag() == 2) {
				// 先校验提现密码，再解绑
				doTask(1);
			} else if (!etTxt(newPasswordEt).matches("\\d{6}")) {
				toast("请输入6位数字新密码");
			} else if (!etTxt(newPasswordEt).equals(etTxt(newPasswordAgainEt))) {
				toast("两次输入的新密码不一致");
			} else {
				doTask(0);
			}
			break;
		}
	}

	@Override
	public HttpResult doTask(int taskId, Object... ps) throws Exception {
		switch (taskId) {
		case 0:
			// 修改提现密码
			return HttpService.changeThePassWord(etTxt(passwordEt), etTxt(newPasswordEt));
		case 1:
			// 校验提现密码
			return HttpService.checkThePassWord(etTxt(passwordEt));
		case 2:
			// 解绑银行卡
			return HttpService.removeBoundByCUPNo(myWallet.getAccountNo());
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
			if (taskId == 0) {
				toast("提现密码修改成功");
				back("page_name", "UpdateWithdrawalPasswordT");
			} else if (taskId == 1) {
				doTask(2);
			} else if (taskId == 2) {
				toast("银行卡解绑成功", 2500);
				back("page_name", "UpdateWithdrawalPasswordT");
			}
		} else if (taskId == 1 && result.returnCode == 120) {
			toast("您输入提现密码不正确,请重新输入");
		} else {
			toast(result.returnMsg);
		}
	}
}
