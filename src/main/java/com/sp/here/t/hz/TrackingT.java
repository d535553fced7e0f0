/*
 * Loads one order together with its truck, sign-off picture and status history, and shows them in
 * a pull-to-refresh scroll view; the title depends on the detailMode intent flag. A refresh runs
 * getMasterTask for the TaskID of order. On success, taskDone stores the response in data, and
 * initOrderInfo rebuilds every section from it. initOrderInfo replaces order with the response's
 * MasterTaskInfo, so later refreshes use the TaskID from the last response. Tapping the car
 * section opens the tracking map with the MasterTruckInfo JSON, and tapping the sign picture
 * passes its URL to lookImg.
 */
package com.sp.here.t.hz;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sp.here.http.HttpResult;
import com.android.util.AppUtil;
import com.android.util.ViewHolder;
import com.android.widgets.pullrefresh.PullToRefreshBase;
import com.android.widgets.pullrefresh.PullToRefreshScrollView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.t.BaseT;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 跟踪
 */
public class TrackingT extends BaseT{

	@ViewInject(R.id.order_tracking_pull_to_refresh_scrollview)
	private PullToRefreshScrollView mPullToRefreshScrollView;
	
	@ViewInject(R.id.order_status_info_layout)
	private LinearLayout trackinfoInfoLayout;
	
	@ViewInject(R.id.sign_order_img)
	private ImageView signImg;
	
	/**
	 * Starts as the order from the intent and is replaced by each successful response's
	 * MasterTaskInfo.
	 */
	private JSONObject order;
	/**
	 * Last successful response; onClick reads MasterTruckInfo from it, so it is null until the
	 * first load finishes.
	 */
	private JSONObject data;
	
	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, getIntentBoolean("detailMode") ? "订单详情" : "订单跟踪");
	}
	
	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.order_tracking);
		initNaviHeadView();
		order = AppUtil.toJsonObject(getIntentString("data"));
		mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Without network no request is sent, so the spinner is stopped here.
				if(isNetOk())
					executeWeb(0, null);
				else
					mPullToRefreshScrollView.onRefreshComplete();
			}
		});
		
		// Only switches the scroll view into its refreshing state after 200 ms; no request is sent
		// from here directly.
		refreshData();
	}
	private void refreshData(){
		mPullToRefreshScrollView.postDelayed(new Runnable(){
			@Override
			public void run() {
				mPullToRefreshScrollView.setRefreshing(true);
			}
		}, 200);
	}
	
	//数据显示部分//
	private void initOrderInfo(){
		showViewById(R.id.order_tracking_info_layout);
		showViewById(R.id.order_tracking_status_layout);
		showViewById(R.id.order_tracking_car_layout);
		
		Map<Integer,String> args = new HashMap<>();
		// Depends on data already holding a response, so it may only run from taskDone's success
		// path.
		order = data.optJSONObject("MasterTaskInfo");
		args.put(R.id.order_no_txt, order.optString("TaskID"));//业务流水号
		args.put(R.id.order_goods_name_txt, order.optString("GoodsName"));//货物名称
		args.put(R.id.order_weight_txt, String.format("%s吨", order.optString("Ton")));//重量
		args.put(R.id.order_tiji_txt, order.optString("Volume"));//体积
		String carMode = getValueByKey4Array(datas4AppDict("truckVType"),order.optString("PreTruckTypeIdID"));
		args.put(R.id.order_car_type_txt, carMode);//预约车型
		// Server times separate date and time with a T; every T in the string is replaced with a
		// space before display.
		args.put(R.id.order_date_txt, order.optString("UpdateTime").replaceAll("T", " "));//下单时间
		args.put(R.id.order_take_time_txt, order.optString("PrePickUpTime").replaceAll("T", " "));//预约提货时间
		args.put(R.id.order_arr_time_txt, order.optString("PreArrTime").replaceAll("T", " "));//预约到货时间
		args.put(R.id.order_fee_txt, order.optString("PreCost"));//预计运费
		args.put(R.id.order_reciver_phone_txt, order.optString("RecipientMobile"));//收货人电话
		// Pickup and delivery addresses use S- and D-prefixed keys for province, city, district
		// and street.
		args.put(R.id.order_get_address_txt, formatShowAddress(order,"SProvince","SCity","SCaton","SAddress"));//提货地址
		args.put(R.id.order_send_address_txt, formatShowAddress(order,"DProvince","DCity","DCaton","DAddress"));//送货地址
		args.put(R.id.order_remark_txt, order.optString("Remark"));//备注
		
		JSONObject car = data.optJSONObject("MasterTruckInfo");
		// A missing truck becomes an empty object, so the lines below need no null checks.
		if(null == car) car = new JSONObject();
		// With no truck number the car section is hidden, but its text is still set, to an empty
		// string from optString.
		if(AppUtil.isNull(car) || StringUtils.isBlank(car.optString("TruckNumber"))){
			hideViewId(R.id.order_tracking_car_layout, true);
		}
		args.put(R.id.order_car_number_txt, car.optString("TruckNumber"));//车牌号
		
		addTextViewByIdAndStr(args);
		
		// The sign section is hidden first and shown only when a picture URL exists, so a refresh
		// also hides a picture from an earlier response.
		hideViewId(R.id.order_sign_img_layout, true);
		JSONObject signInfo = data.optJSONObject("SignInfo");
		if(null != signInfo && StringUtils.isNotBlank(signInfo.optString("SignMaterialPic"))){
			String url = signInfo.optString("SignMaterialPic");
			showViewById(R.id.order_sign_img_layout);
			display(signImg,url);
			signImg.setOnClickListener(this);
			// The URL in the tag is what onClick hands to lookImg.
			signImg.setTag(url);
		}
		
		initTrackingInfoLayout(data.optJSONArray("TaskStatusLogs"));
	}
	
	private void initTrackingInfoLayout(JSONArray trackingInfo){
		// Cleared on every refresh so that rows from earlier loads are not kept.
		trackinfoInfoLayout.removeAllViews();
		
		// A null array yields zero rows.
		int count = null==trackingInfo ? 0 : trackingInfo.length();
		ColorStateList dark = AppUtil.getColorStateList(R.color.dark_gray);
		ColorStateList orange = AppUtil.getColorStateList(R.color.orange);
		for(int i=0;i<count;i++){
			View convertView = inflateView(R.layout.order_tracking_cell);
			View line = ViewHolder.get(convertView, R.id.order_tracking_line);
			ImageView imageview = ViewHolder.get(convertView, R.id.order_tracking_img);
			TextView msgTxt = ViewHolder.get(convertView, R.id.order_tracking_info_txt);
			TextView timeTxt = ViewHolder.get(convertView, R.id.order_tracking_ts_txt);
			View bLine = ViewHolder.get(convertView, R.id.order_tracking_horizontal_line);
			
			// The first entry hides its top connector and uses orange text; later entries get the
			// round icon and gray text. The last entry hides its bottom line, and a single entry
			// gets both treatments.
			if(i==0){
				line.setVisibility(View.INVISIBLE);
			} else {
				imageview.setImageResource(R.drawable.round);
			}
			if(i==count-1){
				bLine.setVisibility(View.INVISIBLE);
			}
			
			msgTxt.setTextColor(i == 0 ? orange : dark);
			timeTxt.setTextColor(i == 0 ? orange : dark);
			
			JSONObject each = trackingInfo.optJSONObject(i);
			msgTxt.setText(each.optString("TaskStatus"));
			timeTxt.setText(each.optString("TaskStatusTime").replaceAll("T", " "));
			
			trackinfoInfoLayout.addView(convertView);
		}
	}
	
	@Override
	@OnClick(value={R.id.order_car_info_layout})
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == R.id.order_car_info_layout){
			// Passes MasterTruckInfo as a JSON string, which TrackingMapT parses from its "data"
			// extra.
			open(TrackingMapT.class, "data", data.optString("MasterTruckInfo"));
		} else if(v.getId() == R.id.sign_order_img){
			String imgUrl = (String) v.getTag();
			lookImg(0, imgUrl);
		}
	}
	
	@Override
	public HttpResult doTask(int flag,Object... parms) throws Exception {
		// The flag is ignored; every request fetches the order by its current TaskID.
		return HttpService.getMasterTask(order.optString("TaskID"));
	}
	@Override
	public void taskDone(int flag,HttpResult result) {
		super.taskDone(flag, result);
		mPullToRefreshScrollView.onRefreshComplete();
		if(null == result) {
			toast(DEFAULT_HTTP_ERROR);
		} else if (result.isSuccess()) {
			data = AppUtil.toJsonObject((String)result.payload);
			initOrderInfo();
		} else {
			toast(result.returnMsg);
		}
	}
	
}
