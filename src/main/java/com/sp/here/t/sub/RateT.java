/*
 * A screen that rates the other party of a task. The user picks one of three levels and must enter
 * a remark before it is sent through HttpService. The task JSON arrives as the "data" extra.
 * isUserDriver() picks the navigation title, the hint, the endpoint and the id sent. On success it
 * sets result code 200 and goes back; for non-drivers it also returns the task id.
 */
package com.sp.here.t.sub;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sp.here.http.HttpResult;
import com.android.util.AppUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.t.BaseT;

import org.json.JSONObject;

public class RateT extends BaseT {
	@ViewInject(R.id.rate_hight_txt)
	private TextView hightTxt;
	@ViewInject(R.id.rate_middle_txt)
	private TextView middleTxt;
	@ViewInject(R.id.rate_low_txt)
	private TextView lowTxt;

	@ViewInject(R.id.rate_remark_et)
	private EditText remarkEt;

	/**
	 * Parsed task data; its CustomerConID, UserID and TaskID keys are read when submitting.
	 */
	private JSONObject data;

	/**
	 * Selected level, 0 to 2, used directly as an index into the label array in doTask; it starts
	 * at 0.
	 */
	private int rateIndex;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();

		addTextViewByIdAndStr(R.id.navi_title_txt,
				isUserDriver() ? "评价货主" : "评价司机");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rate);

		initNaviHeadView();

		data = AppUtil.toJsonObject(getIntentString("data"));

		addTextViewByIdAndStr(
				R.id.rate_hint_txt,
				String.format("为了今后为您提供更好的服务\n请对本次%s服务进行打分",
						isUserDriver() ? "货主" : "司机"));
	}

	@Override
	@OnClick({ R.id.rate_hight_txt, R.id.rate_middle_txt, R.id.rate_low_txt,
			R.id.rate_submit_btn })
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.rate_hight_txt:
			// Clicking the option that is already selected skips redrawing.
			if (rateIndex != 0) {
				rateIndex = 0;
				rateChange();
			}
			break;
		case R.id.rate_middle_txt:
			if (rateIndex != 1) {
				rateIndex = 1;
				rateChange();
			}
			break;
		case R.id.rate_low_txt:
			if (rateIndex != 2) {
				rateIndex = 2;
				rateChange();
			}
			break;
		case R.id.rate_submit_btn:
			// A blank or whitespace-only remark blocks submission with a toast.
			if (etIsNull(remarkEt)) {
				toast("请输入评价内容");
			} else {
				hideKb();
				doTask();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Clears all three marks before filling the selected one, so only one shows as full.
	 */
	private void rateChange() {
		hightTxt.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.check_circle_empty, 0, 0, 0);
		middleTxt.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.check_circle_empty, 0, 0, 0);
		lowTxt.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.check_circle_empty, 0, 0, 0);

		switch (rateIndex) {
		case 0:
			hightTxt.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.check_circle_full, 0, 0, 0);
			break;
		case 1:
			middleTxt.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.check_circle_full, 0, 0, 0);
			break;
		case 2:
			lowTxt.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.check_circle_full, 0, 0, 0);
			break;
		}
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		// Labels ordered to match rateIndex; for example, rateIndex 1 sends the second label.
		String[] rates = { "好评", "中评", "差评" };
		// Drivers rate through rate() with CustomerConID; others rate through rateDriver() with
		// UserID; both send TaskID.
		return isUserDriver() ? HttpService.rate(data.optString("CustomerConID"), data.optString("TaskID"),
				rates[rateIndex], etTxt(remarkEt)) : HttpService.rateDriver(
						data.optString("UserID"), data.optString("TaskID"),
				rates[rateIndex], etTxt(remarkEt)) ;
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);

		// A null result is treated as a failed request and shows the default error.
		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
		} else if (result.isSuccess()) {
			toast("评价成功");
			if (isUserDriver()) {
				// The result is set before goBack so the calling screen receives code 200.
				setResult(200);
			} else {
				setResult(200, new Intent().putExtra("taskId",
						data.optString("TaskID")));
			}
			goBack();
		} else {
			toast(result.returnMsg);
		}
	}

}
