/*
 * Lets a driver bid on an order passed as JSON in the intent's "data" extra. The quote is typed in
 * a DialogInput, the arrival time is chosen in a DateTimePicker, and a remark is typed. Only the
 * arrival time is required, since the quote falls back to the order's PreCost. Sending calls
 * takeTask, and taskDone closes the screen with result 200 on success.
 */
package com.sp.here.t.siji;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sp.here.http.HttpResult;
import com.android.util.AppUtil;
import com.android.widgets.DateTimePicker;
import com.android.widgets.DialogInput;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.t.BaseT;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 司机端抢单
 */
public class TryGetOrderT extends BaseT implements DialogInput.InputCallBackListener,
		DateTimePicker.DateTimePickerChangedListener
{

	@ViewInject(R.id.order_qiang_price_txt)
	private TextView priceTxt;
	@ViewInject(R.id.order_qiang_arrive_time_txt)
	private TextView arriveTimeTxt;
	@ViewInject(R.id.order_qiang_remark_et)
	private EditText remarkEt;

	private JSONObject data;
	/**
	 * Null until refreshInput stores a typed quote.
	 */
	private String price;

	@Override
	protected void initNaviHeadView()
	{
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "抢单信息");
	}

	@Override
	protected void onCreate(Bundle b)
	{
		super.onCreate(b);
		setContentView(R.layout.order_try_get);
		initNaviHeadView();
		data = AppUtil.toJsonObject(getIntentString("data"));
	}

	@Override
	@OnClick({ R.id.order_qiang_baojia_layout, R.id.order_qiang_arrive_time_layout, R.id.order_qiang_ok_btn })
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.order_qiang_baojia_layout:
		{
			DialogInput inputDialog = new DialogInput(this, this, "抢单报价", "请输入您的报价", -1, 0, getPrice());
			inputDialog.show();
		}
			break;
		case R.id.order_qiang_arrive_time_layout:
		{
			DateTimePicker timePicker = new DateTimePicker(this, this, tvTxt(arriveTimeTxt));
			View parent = findViewById(R.id.root_view);
			timePicker.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
			break;
		case R.id.order_qiang_ok_btn:
			// There is no check on the price, so an untouched quote sends PreCost.
			if (StringUtils.isBlank(tvTxt(arriveTimeTxt)))
			{
				toast("请选择您预计到达时间");
			}
			else
			{
				hideKb();
				doTask();
			}
			break;
		default:
			break;
		}
	}

	private String getPrice()
	{
		// The typed quote, PreCost until one is typed, is the dialog's starting value and the price sent.
		return StringUtils.isBlank(price) ? data.optString("PreCost") : price;
	}

	@Override
	public void refreshInput(int flag, String result)
	{
		// Keeps the quote to send and shows it with a yuan sign, so "300" shows as "￥300".
		price = result;
		priceTxt.setText(String.format("￥%s", result));
	}

	@Override
	public void dateTimePickerChanged(String date)
	{
		// This text is later sent with ":00" appended.
		arriveTimeTxt.setText(date);
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception
	{
		// Set for every call; taskDone clears it only when a result arrives.
		taskRunning = true;
		// The flag is ignored, so every task of this screen is the bid. The picker text gets ":00"
		// added, so a value ending "12:30" is sent as "12:30:00".
		return HttpService.takeTask(data.optInt("TaskID"), String.format("%s:00", tvTxt(arriveTimeTxt)), getPrice(),
				etTxt(remarkEt));
	}

	@Override
	public void taskDone(int flag, HttpResult result)
	{
		super.taskDone(flag, result);
		if (result == null)
		{
			toast(DEFAULT_HTTP_ERROR);
		}
		else
		{
			if (result.isSuccess())
			{
				toast("提交成功");
				setResult(200);
				goBack();
			}
			else if (result.returnCode == 104)
			{
				alert(result.returnMsg);
			}
			else
			{
				toast(result.returnMsg);
			}
			// Cleared after handling; on a null result it stays true.
			taskRunning = false;
			alertPushMsg();
		}
	}
}
