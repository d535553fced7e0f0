/*
 * Lets the shipper confirm receipt of one order. The order row comes in through the intent, flag 0
 * fetches the sign details for its TaskID and fills the screen, and flag 1 sends the sign
 * confirmation after a confirm dialog. On success it sets result 200 and goes back, and HZOrderLT
 * answers that under request code 303 by reloading its list.
 */
package com.sp.here.t.hz;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.here.http.HttpResult;
import com.android.util.AppUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.t.BaseT;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 物流订单的签收
 * 
 */
public class HZOrderSignT extends BaseT {

	@ViewInject(R.id.sign_order_img)
	private ImageView mImageView;

	@ViewInject(R.id.sign_remark_txt)
	private TextView remarkTxt;

	/**
	 * The row passed in by the caller. Only its TaskID is read, by both queries.
	 */
	private JSONObject data;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "货主签收");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shipper_order_sgin);
		initNaviHeadView();

		data = AppUtil.toJsonObject(getIntentString("data"));

		// Starts the initial load, which taskDone handles as flag 0.
		doTask();
	}

	private void initOrderInfo(final JSONObject data) {
		Map<Integer, String> args = new HashMap<Integer, String>();

		JSONObject task = data.optJSONObject("TaskDetail");
		// A missing TaskDetail falls back to an empty object, so every field below shows as an
		// empty string.
		if (task == null) {
			task = new JSONObject();
		}

		display(mImageView, task.optString("SignMaterialPic"));

		mImageView.setOnClickListener(this);
		// The tag keeps the picture URL so that onClick can open it in the viewer.
		mImageView.setTag(task.optString("SignMaterialPic"));

		args.put(R.id.sign_start_address_txt, formatShowAddress(task, "SProvince", "SCity", "SCaton", "SAddress"));
		args.put(R.id.sign_end_address_txt, formatShowAddress(task, "DProvince", "DCity", "DCaton", "DAddress"));

		args.put(R.id.sign_cargo_type_txt, task.optString("GoodsName"));

		// The truck type id is looked up in the truckVType dictionary to get the name shown.
		String carMode = getValueByKey4Array(datas4AppDict("truckVType"), task.optString("PreTruckTypeIdID"));
		args.put(R.id.sign_car_type_txt, carMode);

		args.put(R.id.sign_expect_fee_txt, task.optString("RealCost"));

		remarkTxt.setText(task.optString("Remark"));

		addTextViewByIdAndStr(args);
	}

	@Override
	@OnClick({ R.id.sign_order_img, R.id.sign_order_submit_btn })
	public void onClick(View v) {
		super.onClick(v);
		String url = null;
		switch (v.getId()) {
		case R.id.sign_order_img:// 查看图片
			url = (String) v.getTag();
			// A blank URL, meaning no sign picture, is ignored.
			if (StringUtils.isNotBlank(url)) {
				lookImg(0, url);
			}
			break;

		case R.id.sign_order_submit_btn:// 签收

			// The confirmation is sent as flag 1 only after the user accepts the dialog.
			alertWithCancel("确定签收吗？", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					doTask(1);
				}
			});

			break;
		}
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		return flag == 0 ? HttpService.getTaskSignInfo(data.optString("TaskID")) : 1 == flag ? HttpService.taskSignConfirm(data.optString("TaskID")) : super.doTask(flag, params);
	}

	@Override
	public void taskDone(int flag, HttpResult result) {

		if (flag == 0 || flag == 1) {
			if (result == null) {
				toast(DEFAULT_HTTP_ERROR);
				// A null result returns before super.taskDone, so the base handler is skipped in
				// that case.
				return;
			} else if (result.isSuccess()) {
				if (flag == 0) {
					JSONObject data = AppUtil.toJsonObject((String) result.payload);
					initOrderInfo(data);
				} else {
					toast("签收成功");
					// 200 is the result code that HZOrderLT checks before reloading.
					setResult(200);
					goBack();
				}
			} else {
				toast(result.returnMsg);
			}
		}

		super.taskDone(flag, result);
	}
}
