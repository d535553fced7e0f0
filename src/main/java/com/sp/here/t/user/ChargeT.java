/*
 * Tops up the account wallet. Tapping the amount row opens a DialogInput, and its callback
 * refreshInput writes the entered value into amountTxt. The submit button sends that text to
 * HttpService.addWallet through doTask. After a successful charge, taskDone clears the amount, so
 * another submit fails the empty check until a new amount is entered.
 */
package com.sp.here.t.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sp.here.http.HttpResult;
import com.android.widgets.DialogInput;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.t.BaseT;

public class ChargeT extends BaseT implements DialogInput.InputCallBackListener {

	@ViewInject(R.id.charge_bank_name_txt)
	private TextView bankNameTxt;
	@ViewInject(R.id.charge_amount_txt)
	private TextView amountTxt;
	@ViewInject(R.id.charge_bank_number_et)
	private EditText bankNumberEt;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "帐号充值");
	}

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.charge);
		initNaviHeadView();
	}

	@Override
	@OnClick({ R.id.charge_amount_layout, R.id.charge_submit_btn })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.charge_amount_layout:
			DialogInput inputDialog = new DialogInput(this, this, "充值金额", "请输入充值金额", -1, 0,
					tvTxt(amountTxt));
			inputDialog.show();
			break;
		case R.id.charge_submit_btn:
			// Only emptiness is checked here; the amount text is sent exactly as the dialog
			// returned it.
			if (tvIsNull(amountTxt)) {
				toast("请输入充值金额");
				return;
			} else {
				hideKb();
				doTask();
			}
			break;
		}
	}

	@Override
	public void refreshInput(int taskIndex, String result) {
		amountTxt.setText(result);
	}

	@Override
	public HttpResult doTask(int doTaskIndex, Object... param) throws Exception {
		return HttpService.addWallet(tvTxt(amountTxt));
	}

	@Override
	public void taskDone(int doTaskIndex, HttpResult result) {
		// Unlike the other screens here, super.taskDone runs first and also on a null result.
		super.taskDone(doTaskIndex, result);
		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
		} else {
			if (result.isSuccess()) {
				amountTxt.setText("");
				toast("充值成功");
			} else {
				toast(result.returnMsg);
			}
		}
	}

}
