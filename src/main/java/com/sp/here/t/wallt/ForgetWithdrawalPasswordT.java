/*
 * Lists the user's bound bank accounts from getAccountBoundList as the first step of recovering
 * the payment password. Tapping a row opens FindPayPassWord with request code 100, passing the
 * account's last four digits. Any result that screen returns makes this screen go back as well,
 * with a "page_name" extra.
 */
package com.sp.here.t.wallt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.util.AppUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.t.BaseT;
import com.umeng.analytics.MobclickAgent;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @类概要: 忘记支付密码
 */
public class ForgetWithdrawalPasswordT extends BaseT {

	private final String TAG = "忘记支付密码页面";

	@ViewInject(R.id.forget_withdrawal_password_pull_to_refresh_listview)
	private ListView mListView;
	private ForgetWithdrawalPasswordAdapter fWPAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_withdrawal_password_list);

		// Removing the divider leaves row spacing entirely to the item layout.
		mListView.setDivider(null);

		fWPAdapter = new ForgetWithdrawalPasswordAdapter(this);
		mListView.setAdapter(fWPAdapter);

		doTask(0);

	}

	@OnClick({ R.id.back_img })
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_img:
			goBack();
			break;

		default:
			break;
		}
	}

	@Override
	public HttpResult doTask(int taskId, Object... ps) throws Exception {
		switch (taskId) {
		case 0:
			// 绑定列表
			return HttpService.getAccountBoundList();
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
			switch (taskId) {
			case 0:
				// The payload is expected to be a JSON array string, which replaces the adapter's
				// rows.
				JSONArray data = AppUtil.toJsonArray((String) result.payload);
				fWPAdapter.fillNewData(data);
				break;
			}
		} else {
			toast(result.returnMsg);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (null == data) {
			return;
		}

		// Request code 100 is the FindPayPassWord screen opened from a row, so a returned result
		// closes this screen too.
		if (requestCode == 100) {
			back("page_name", "ForgetWithdrawalPasswordT");
		}
	}

	/**
	 * Each row shows a bank name and the account's tail digits, and it opens FindPayPassWord when
	 * tapped.
	 */
	private class ForgetWithdrawalPasswordAdapter extends JsonArrayAdapter {

		public ForgetWithdrawalPasswordAdapter(Activity context) {
			super(context);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = mInflater.inflate(R.layout.forget_withdrawal_password_item, null);
			}
			LinearLayout itemLayout = ViewHolder.get(convertView, R.id.forget_withdrawal_password_item_layout);
			TextView bankNameTv = ViewHolder.get(convertView, R.id.forget_withdrawal_password_bank_name_tv);
			final JSONObject each = (JSONObject) getItem(position);

			// 截取银行卡号后四位
			String newAccountNo;
			// When AccountNo is blank, only the bank name is shown.
			if (StringUtils.isNotBlank(each.optString("AccountNo"))) {

				String accountNo = each.optString("AccountNo");
				// Only the last four characters are kept, so "6222021234" is shown as
				// "BankName(1234)". Numbers of four characters or fewer are shown whole.
				if (accountNo.length() > 4) {
					newAccountNo = accountNo.substring(accountNo.length() - 4, accountNo.length());
					bankNameTv.setText(String.format("%s(%s)", each.optString("BankName"), newAccountNo));
				} else {
					bankNameTv.setText(String.format("%s(%s)", each.optString("BankName"), accountNo));
				}

			} else {
				bankNameTv.setText(each.optString("BankName"));
			}
			itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					String newAccountNo;
					// The tail is recomputed on click. A missing AccountNo gives "", which
					// FindPayPassWord treats as no hint.
					String accountNo = each.optString("AccountNo");
					if (accountNo.length() > 4) {
						newAccountNo = accountNo.substring(accountNo.length() - 4, accountNo.length());
					} else {
						newAccountNo = accountNo;
					}

					// Request code 100 ties this call to the check in onActivityResult.
					open(FindPayPassWord.class, 100, "AccountNo", newAccountNo);
				}
			});

			return convertView;
		}

	}

	// 统计手机友盟统计onPage开始
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this);
	}

	// 统计手机友盟统计onPage结束
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

}
