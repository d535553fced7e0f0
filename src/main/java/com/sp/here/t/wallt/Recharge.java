/*
 * Runs a top-up screen where the user either taps one of five preset amount chips or types an
 * amount, picks Alipay or WeChat Pay, and submits. onClick keeps at most one chip marked through
 * the view tags "0" and "1", and it shares control of the submit button with the TextChange
 * watcher. On submit, money is resolved and doTask is called with 0 for Alipay or 1 for WeChat.
 * taskDone receives the server result. For Alipay it runs PayTask on a worker thread and posts the
 * outcome to mHandler, which shows a dialog; for WeChat it builds a PayReq for the WeChat app, and
 * onRestart later closes the screen when AppCc.weChatPayFlag is 1.
 */
package com.sp.here.t.wallt;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alipay.sdk.app.PayTask;
import com.android.AppCc;
import com.android.util.AppUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.t.BaseT;
import com.sp.here.t.alipay.PayResult;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class Recharge extends BaseT {
	/**
	 * Manual amount field; at submit any non-blank text here takes priority over a selected chip.
	 */
	@ViewInject(R.id.recharge_input_moeny_et)
	private EditText						inputMoneyEt;

	/**
	 * Submit reads this view's tag as a String and parses it with Integer.parseInt to get the
	 * amount for the first chip; the other four amount TextViews are read the same way.
	 */
	@ViewInject(R.id.recharge_one_hundred_tv)
	private TextView						oneHundredTv;

	@ViewInject(R.id.recharge_two_hundred_tv)
	private TextView						twoHundredTv;

	@ViewInject(R.id.recharge_three_hundred_tv)
	private TextView						threeHundredTv;

	@ViewInject(R.id.recharge_four_hundred_tv)
	private TextView						fourHundredTv;

	@ViewInject(R.id.recharge_five_hundred_tv)
	private TextView						fiveHundredTv;

	// 所有的充值金额
	@ViewInject(R.id.recharge_one_hundred_layout)
	private LinearLayout					oneHundredLayout;
	@ViewInject(R.id.recharge_two_hundred_layout)
	private LinearLayout					twoHundredLayout;
	@ViewInject(R.id.recharge_three_hundred_layout)
	private LinearLayout					threeHundredLayout;
	@ViewInject(R.id.recharge_four_hundred_layout)
	private LinearLayout					fourHundredLayout;
	@ViewInject(R.id.recharge_five_hundred_layout)
	private LinearLayout					fiveHundredLayout;

	/**
	 * Enabled and disabled from two places: the chip and field branches of onClick, and
	 * TextChange.afterTextChanged.
	 */
	@ViewInject(R.id.recharge_submit_btn)
	private Button							submitBtn;

	// 支付方式标识：1 支付宝，2 微信
	private int								payTag			= 1;

	@ViewInject(R.id.recharge_alipay_img)
	private ImageView						alipayImg;

	@ViewInject(R.id.recharge_wechat_pay_img)
	private ImageView						wechatPayImg;

	/**
	 * Written only when submit is pressed and reset to 0 when the field is emptied; otherwise it
	 * keeps its last value.
	 */
	private int								money			= 0;														// 充值的金额

	/**
	 * 微信支付
	 */
	private IWXAPI							api;

	/**
	 * 支付宝支付
	 */
	private static final int				SDK_PAY_FLAG	= 1;

	/**
	 * Created on the activity's thread, so handleMessage runs there and may build dialogs; the
	 * Alipay worker thread started in taskDone delivers its result map here under SDK_PAY_FLAG.
	 */
	@SuppressLint("HandlerLeak")
	private Handler							mHandler		= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				final
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();

				final AlertDialog.Builder builder = new AlertDialog.Builder(Recharge.this);
				builder.setTitle("温馨提示");
				// Only a resultStatus of "9000" counts as success; any other value, including
				// null, shows the failure dialog and keeps the screen open for another try.
				if (TextUtils.equals(resultStatus, "9000")) {
					builder.setMessage("支付成功");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							back("name", "Recharge");
						}
					});
				} else {
					builder.setMessage("支付失败");
					builder.setPositiveButton("确定", null);
				}
				// With cancel disabled the dialog closes only through its button, so on success
				// that button is the one path that leaves the screen.
				builder.setCancelable(false);
				builder.show();
			}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge);
		// 微信支付
		api = WXAPIFactory.createWXAPI(this, null);
		// The API object is created and registered here, before any click can reach
		// getWXAppSupportAPI or sendReq.
		api.registerApp("YOUR_WECHAT_APP_ID");

		// 设置默认的tag值
		oneHundredLayout.setTag("0");
		// Every chip must carry a non-null tag before the first click, because the click branches
		// call getTag().equals on all of them; "0" means not selected.
		twoHundredLayout.setTag("0");
		threeHundredLayout.setTag("0");
		fourHundredLayout.setTag("0");
		fiveHundredLayout.setTag("0");
		// 监听文本变化
		inputMoneyEt.addTextChangedListener(new TextChange());

		registerHomeListener();
	}

	@Override
	@OnClick({ R.id.back_img, R.id.recharge_one_hundred_layout, R.id.recharge_two_hundred_layout, R.id.recharge_three_hundred_layout, R.id.recharge_four_hundred_layout,
			R.id.recharge_five_hundred_layout, R.id.recharge_submit_btn, R.id.recharge_input_moeny_et, R.id.recharge_alipay_layout, R.id.recharge_wechat_pay_layout })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_img:
			back("name", "Recharge");// 返回
			break;
		case R.id.recharge_alipay_layout:// 阿里支付
			// Images are swapped only when the method actually changes, so repeated taps on the
			// current method do nothing.
			if (payTag != 1) {
				payTag = 1;
				alipayImg.setImageResource(R.drawable.ic_alipay_yes);
				wechatPayImg.setImageResource(R.drawable.ic_alipay_no);
			}
			break;
		case R.id.recharge_wechat_pay_layout:// 微信支付
			if (payTag != 2) {
				payTag = 2;
				alipayImg.setImageResource(R.drawable.ic_alipay_no);
				wechatPayImg.setImageResource(R.drawable.ic_alipay_yes);
			}
			break;
		// Tapping the field disables submit if it is still empty and deselects whichever chip is
		// marked. The else-if chain clears only the first marked chip it finds, which is enough
		// because at most one chip is ever tagged "1".
		case R.id.recharge_input_moeny_et:

			if (inputMoneyEt.getText().length() == 0 && submitBtn.isEnabled()) {
				submitBtn.setBackgroundResource(R.color.line_bg);
				submitBtn.setEnabled(false);
			}

			if (!oneHundredLayout.getTag().equals("0")) {
				oneHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
				oneHundredLayout.setTag("0");
			} else if (!twoHundredLayout.getTag().equals("0")) {
				twoHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
				twoHundredLayout.setTag("0");
			} else if (!threeHundredLayout.getTag().equals("0")) {
				threeHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
				threeHundredLayout.setTag("0");
			} else if (!fourHundredLayout.getTag().equals("0")) {
				fourHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
				fourHundredLayout.setTag("0");
			} else if (!fiveHundredLayout.getTag().equals("0")) {
				fiveHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
				fiveHundredLayout.setTag("0");
			}
			break;
		case R.id.recharge_one_hundred_layout:
			// setText("") fires TextChange.afterTextChanged, which sets money to 0 and disables
			// submit; the enable calls below run after it, so this order is what leaves the button
			// enabled.
			if (StringUtils.isNotBlank(inputMoneyEt.getText().toString())) {
				inputMoneyEt.setText("");
			}
			submitBtn.setBackgroundResource(R.drawable.btn_verification_code_bg);
			submitBtn.setEnabled(true);
			oneHundredLayout.setBackgroundResource(R.color.recharge_layout_click);
			oneHundredLayout.setTag("1");
			// Deselects the previously marked chip in one pass. For example, if 300 was selected
			// and 100 is tapped, the chain reaches the three-hundred branch and resets its
			// background and tag.
			if (!twoHundredLayout.getTag().equals("0")) {
				twoHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
				twoHundredLayout.setTag("0");
			} else if (!threeHundredLayout.getTag().equals("0")) {
				threeHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
				threeHundredLayout.setTag("0");
			} else if (!fourHundredLayout.getTag().equals("0")) {
				fourHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
				fourHundredLayout.setTag("0");
			} else if (!fiveHundredLayout.getTag().equals("0")) {
				fiveHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
				fiveHundredLayout.setTag("0");
			}
			break;
		case R.id.recharge_two_hundred_layout:
			if (StringUtils.isNotBlank(inputMoneyEt.getText().toString())) {
				inputMoneyEt.setText("");
			}
			submitBtn.setBackgroundResource(R.drawable.btn_verification_code_bg);
			submitBtn.setEnabled(true);
			twoHundredLayout.setBackgroundResource(R.color.recharge_layout_click);
			twoHundredLayout.setTag("1");
			if (!oneHundredLayout.getTag().equals("0")) {
				oneHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
				oneHundredLayout.setTag("0");
			} else if (!threeHundredLayout.getTag().equals("0")) {
				threeHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
				threeHundredLayout.setTag("0");
			} else if (!fourHundredLayout.getTag().equals("0")) {
				fourHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
				fourHundredLayout.setTag("0");
			} else if (!fiveHundredLayout.getTag().equals("0")) {
				fiveHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
				fiveHundredLayout.setTag("0");
			}
			break;
		case R.id.recharge_three_hundred_layout:
			if (StringUtils.isNotBlank(inputMoneyEt.getText().toString())) {
				inputMoneyEt.setText("");
			}
			submitBtn.setBackgroundResource(R.drawable.btn_verification_code_bg);
			submitBtn.setEnabled(true);
			threeHundredLayout.setBackgroundResource(R.color.recharge_layout_click);
			threeHundredLayout.setTag("1");
			if (!twoHundredLayout.getTag().equals("0")) {
				twoHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
				twoHundredLayout.setTag("0");
			} else if (!oneHundredLayout.getTag().equals("0")) {
				oneHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
				oneHundredLayout.setTag("0");
			} else if (!fourHundredLayout.getTag().equals("0")) {
				fourHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
				fourHundredLayout.setTag("0");
			} else if (!fiveHundredLayout.getTag().equals("0")) {
				fiveHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
				fiveHundredLayout.setTag("0");
			}
			break;
		case R.id.recharge_four_hundred_layout:
			if (StringUtils.isNotBlank(inputMoneyEt.getText().toString())) {
				inputMoneyEt.setText("");
			}
			submitBtn.setBackgroundResource(R.drawable.btn_verification_code_bg);
			submitBtn.setEnabled(true);
			fourHundredLayout.setBackgroundResource(R.color.recharge_layout_click);
			fourHundredLayout.setTag("1");
			if (!twoHundredLayout.getTag().equals("0")) {
				twoHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
				twoHundredLayout.setTag("0");
			} else if (!threeHundredLayout.getTag().equals("0")) {
				threeHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
				threeHundredLayout.setTag("0");
			} else if (!oneHundredLayout.getTag().equals("0")) {
				oneHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
				oneHundredLayout.setTag("0");
			} else if (!fiveHundredLayout.getTag().equals("0")) {
				fiveHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
				fiveHundredLayout.setTag("0");
			}
			break;
		case R.id.recharge_five_hundred_layout:
			if (StringUtils.isNotBlank(inputMoneyEt.getText().toString())) {
				inputMoneyEt.setText("");
			}
			submitBtn.setBackgroundResource(R.drawable.btn_verification_code_bg);
			submitBtn.setEnabled(true);
			fiveHundredLayout.setBackgroundResource(R.color.recharge_layout_click);
			fiveHundredLayout.setTag("1");
			if (!twoHundredLayout.getTag().equals("0")) {
				twoHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
				twoHundredLayout.setTag("0");
			} else if (!threeHundredLayout.getTag().equals("0")) {
				threeHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
				threeHundredLayout.setTag("0");
			} else if (!oneHundredLayout.getTag().equals("0")) {
				oneHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
				oneHundredLayout.setTag("0");
			} else if (!fourHundredLayout.getTag().equals("0")) {
				fourHundredLayout.setBackgroundResource(R.drawable.recharge_layout_bg);
				fourHundredLayout.setTag("0");
			}
			break;
		case R.id.recharge_submit_btn:
			// Typed text wins over chips, so a field holding "50" gives money 50 even if a chip is
			// still marked. When the field is blank, the tag of the marked chip's TextView is
			// parsed; a tag of "200" gives money 200.
			if (StringUtils.isNotBlank(inputMoneyEt.getText().toString())) {
				money = Integer.parseInt(inputMoneyEt.getText().toString());
			} else {
				if (oneHundredLayout.getTag().equals("1")) {
					money = Integer.parseInt((String) oneHundredTv.getTag());
				} else if (twoHundredLayout.getTag().equals("1")) {
					money = Integer.parseInt((String) twoHundredTv.getTag());
				} else if (threeHundredLayout.getTag().equals("1")) {
					money = Integer.parseInt((String) threeHundredTv.getTag());
				} else if (fourHundredLayout.getTag().equals("1")) {
					money = Integer.parseInt((String) fourHundredTv.getTag());
				} else if (fiveHundredLayout.getTag().equals("1")) {
					money = Integer.parseInt((String) fiveHundredTv.getTag());
				}
			}
			if (payTag == 1) {// 支付宝支付
				doTask(0);
			} else {// 微信支付
				// 微信客户端需支持支付 API
				boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
				if (isPaySupported) {
					doTask(1);
				} else {
					toast("当前微信版本过低,不能进行支付操作");
				}
			}
			break;
		}
	}

	/**
	 * Only afterTextChanged does anything; it keeps the submit button in step with whether the
	 * field holds any text.
	 */
	private class TextChange implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Non-empty text enables submit. Empty text resets money to 0 and disables it. The
			// isEnabled checks skip redundant background changes.
			if (s.toString().length() > 0) {
				if (!submitBtn.isEnabled()) {
					submitBtn.setBackgroundResource(R.drawable.btn_verification_code_bg);
					submitBtn.setEnabled(true);
				}
			} else {
				money = 0;
				if (submitBtn.isEnabled()) {
					submitBtn.setBackgroundResource(R.color.line_bg);
					submitBtn.setEnabled(false);
				}
			}
		}
	}

	private void registerHomeListener() {

	}

	/**
	 * 微信回调
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// The flag is cleared before back so that a later restart of this screen does not close it
		// again; this class only reads and clears the flag.
		if (AppCc.weChatPayFlag == 1) {
			AppCc.weChatPayFlag = 0;
			back("name", "Recharge");
		}
	}

	@Override
	public HttpResult doTask(int taskType, Object... params) throws Exception {
		// Type 0 asks HttpService to create a payment transaction for the current money; every
		// other type, including 1, is handed to BaseT.doTask.
		if (taskType == 0) {// 支付宝下单
			return HttpService.createPayTransaction(money);
		}
		return super.doTask(taskType, params);
	}

	@Override
	public void taskDone(int taskType, HttpResult result) {
		super.taskDone(taskType, result);
		// A null result means the request produced nothing, so a generic error toast is shown and
		// the payload casts below are never reached.
		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
			return;
		}
		if (result.isSuccess()) {
			if (taskType == 0) {// 支付宝
				// For Alipay the payload is the order string, passed unchanged to payV2.
				final String orderInfo = (String) result.payload;
				Runnable payRunnable = new Runnable() {
					@Override
					public void run() {
						// payV2 runs on this separate thread, not the main one; its result map
						// returns to the main thread only through the message sent to mHandler.
						PayTask alipay = new PayTask(Recharge.this);
						Map<String, String> result = alipay.payV2(orderInfo, true);
						Log.i("msp", result.toString());
						Message msg = new Message();
						msg.what = SDK_PAY_FLAG;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				};
				Thread payThread = new Thread(payRunnable);
				payThread.start();
			} else if (1 == taskType) {// 微信
				JSONObject json = AppUtil.toJsonObject((String) result.payload);
				// Payment proceeds when the payload parses as JSON and result_code is not "FAIL".
				// The else branch separates an explicit FAIL (retry toast) from a payload that did
				// not parse (server error toast).
				if (null != json && !json.optString("result_code").equals("FAIL")) {
					PayReq req = new PayReq();
					req.appId = json.optString("appid");
					req.partnerId = json.optString("mch_id");
					req.prepayId = json.optString("prepay_id");
					req.nonceStr = json.optString("nonce_str");
					req.timeStamp = json.optString("timestamp");
					// Built from the same prepay_id as prepayId; a prepay_id of "abc" gives
					// "prepay_id=abc".
					req.packageValue = String.format("prepay_id=%s", json.optString("prepay_id"));
					req.sign = json.optString("sign");
					// sendReq only hands the request to WeChat and returns no payment outcome
					// here; the screen reacts to the outcome later, in onRestart.
					api.sendReq(req);
				} else {
					if (null != json && json.optString("result_code").equals("FAIL")) {
						toast("微信充值异常,请重新再试");
					} else {
						toast("服务器请求错误");
					}
				}
			}
		} else {
			// For a non-success result the server's own returnMsg is shown and no payment is
			// started.
			toast(result.returnMsg);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the Back key, back is called first, and the event then still goes to the superclass
		// handler.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			back("name", "Recharge");// 返回
		}
		return super.onKeyDown(keyCode, event);
	}

}
