/*
 * Lets the user recover the payment password by entering the bank card number and an SMS code,
 * plus the real name for user type 1, while the phone number comes from App. The verification
 * button runs task 0 to send the code, and the finish button validates the fields and runs task 1
 * (getBackThePassword). On success it opens SetWithdrawalPasswordT with request code 100, and any
 * result from that screen sends this one back with a "page_name" extra.
 */
package com.sp.here.t.wallt;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.android.widget.ClearEditText;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.mode.MyWallet;
import com.sp.here.t.BaseT;
import com.sp.here.util.TimeButton;
import com.umeng.analytics.MobclickAgent;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * @类概要: 找回支付密码
 */
public class FindPayPassWord extends BaseT {

	private final String TAG = "找回支付密码页面";
	@ViewInject(R.id.find_pay_password_name_et)
	private ClearEditText nameEt;
	@ViewInject(R.id.find_pay_password_name_tv)
	private TextView nameTv;
	@ViewInject(R.id.find_pay_password_bank_card_number_et)
	private ClearEditText bankCardNumberEt;// 银行卡号
	@ViewInject(R.id.find_pay_password_phone_number_tv)
	private TextView phoneNumberTv;// 手机号
	@ViewInject(R.id.find_pay_password_verfiycode_et)
	private ClearEditText verfiyCodeEt;// 验证码
	@ViewInject(R.id.find_pay_password_verfiycode_btn)
	private TimeButton verfiyCodeBtn;// 验证码Btn

	/**
	 * User info from App, read only for the "Name" field shown to user type 0.
	 */
	private JSONObject data;
	/**
	 * Card digits passed in under "AccountNo" by ForgetWithdrawalPasswordT; they only shape the
	 * card field's hint.
	 */
	private String accountNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pay_password);

		// 获取intent 传值 银行尾号
		accountNo = getIntentString("AccountNo");

		// An empty or missing value leaves the card field without a hint.
		if (null != accountNo && !"".equals(accountNo)) {
			editTextHintSize(String.format("请补全卡号为%s的银行卡号", accountNo + ""), bankCardNumberEt);
		}

		editTextHintSize("请输入短信验证码", verfiyCodeEt);

		verfiyCodeBtn.onCreate(savedInstanceState);
		verfiyCodeBtn.setTextAfter("").setTextBefore("获取验证").setLenght(60 * 1000);
		if (verfiyCodeBtn.getText().length() < 11) {
			verfiyCodeBtn.setBtnAfter(false);
		}
		verfiyCodeBtn.setBtnAfter(true);

		data = App.getUserInfo();

		// Type 0 shows the stored name as fixed text. Any other type swaps in the editable name
		// field instead.
		if (App.getUserType() == 0) {
			nameTv.setText(data.optString("Name"));
		} else {
			editTextHintSize("请输入您的真实姓名", nameEt);
			showViewById(R.id.find_pay_password_name_et);
			hideViewId(R.id.find_pay_password_name_tv, true);
		}

		phoneNumberTv.setText(App.getUserMobile());

	}

	/**
	 * 输入提示文字字体大小
	 * 
	 * @param content
	 * @param extView
	 */
	private void editTextHintSize(String content, ClearEditText extView) {

		// The 18-dip size span covers the whole hint string, so the hint keeps that size whatever
		// text size the field uses.
		SpannableString ss = new SpannableString(content);
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(18, true);
		ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 设置hint
		extView.setHint(new SpannedString(ss));

	}

	@OnClick({ R.id.back_img, R.id.find_pay_password_finish_btn, R.id.find_pay_password_verfiycode_btn })
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_img:
			goBack();
			break;
		case R.id.find_pay_password_verfiycode_btn:
			// 获取验证码倒计时
			if (isNetOk()) {
				if (!verfiyCodeBtn.getBtnFlag()) {
					verfiyCodeBtn.setBtnFlag(true);
				}
			} else {
				verfiyCodeBtn.setBtnFlag(false);
			}
			doTask(0);
			break;
		case R.id.find_pay_password_finish_btn:

			// 判断用户类型 个人用户为0， 企业用户为1
			if (App.getUserType() == 1) {
				// A name is required only for user type 1, because type 0 sends the name shown in
				// nameTv.
				if (StringUtils.isBlank(etTxt(nameEt))) {
					toast("请输入您的姓名");
					return;
				}
			}

			// Only blankness is checked here; the card number and code are sent without any format
			// check.
			if (StringUtils.isBlank(bankCardNumberEt.getText().toString())) {
				toast("请输入银行卡号");
				return;
			}
			if (StringUtils.isBlank(verfiyCodeEt.getText().toString())) {
				toast("请输入短信验证码");
				return;
			}
			doTask(1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (null == data) {
			return;
		}

		// Request code 100 is the SetWithdrawalPasswordT screen opened after a successful
		// recovery. Any non-null result from it closes this screen too.
		if (requestCode == 100) {
			back("page_name", "FindPayPassWord");
		}
	}

	@Override
	public HttpResult doTask(int taskId, Object... ps) throws Exception {

		switch (taskId) {
		case 0:
			// 短信验证码
			return HttpService.getVerificationCode(tvTxt(phoneNumberTv), "TXMM");
		case 1:
			// 忘记支付密码
			if (App.getUserType() == 0) {
				// 个人
				return HttpService.getBackThePassword(etTxt(bankCardNumberEt), tvTxt(nameTv), tvTxt(phoneNumberTv), etTxt(verfiyCodeEt));
			} else {
				// 企业
				return HttpService.getBackThePassword(etTxt(bankCardNumberEt), etTxt(nameEt), tvTxt(phoneNumberTv), etTxt(verfiyCodeEt));
			}

		}

		return super.doTask(taskId, ps);
	}

	@Override
	public void taskDone(int taskId, HttpResult result) {
		super.taskDone(taskId, result);
		// If the code request fails outright, the countdown is cleared and the button restored so
		// the user can ask again.
		if (null == result) {
			if (taskId == 0) {
				verfiyCodeBtn.setIsFlag(false);
				verfiyCodeBtn.clearTimer();
				verfiyCodeBtn.setTextBefore("获取验证").setEnabled(true);
			}
			toast(DEFAULT_HTTP_ERROR);
			return;
		}
		if (result.isSuccess()) {
			switch (taskId) {
			case 0:
				toast("验证码已发送");
				break;

			case 1:

				if (1 == taskId) {
					toast("找回密码成功,请重新设置支付密码密码", 2500);
					// The result of this screen comes back through onActivityResult with request
					// code 100.
					open(SetWithdrawalPasswordT.class, 100, "setPasswordTag", new MyWallet(1));
				}

				break;
			}
		} else {
			switch (taskId) {
			case 0:
				// A rejected code request resets the countdown in the same way as a failed one.
				verfiyCodeBtn.setIsFlag(false);
				verfiyCodeBtn.clearTimer();
				verfiyCodeBtn.setTextBefore("获取验证").setEnabled(true);

				toast(result.returnMsg);
				break;
			default:
				toast(result.returnMsg);
				break;
			}
		}

	}

	@Override
	protected void onDestroy() {
		// The button's own teardown runs before the activity's.
		verfiyCodeBtn.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

}
