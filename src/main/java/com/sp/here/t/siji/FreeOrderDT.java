/*
 * Shows a driver the details of one cargo order and lets them quote on it, cancel or redo a quote,
 * or grab a fixed-price order. The order JSON comes either from the server, using the first
 * non-blank intent identifier, or as JSON passed in the intent. initOrderId or initOrderInfo then
 * writes it into text views through one map from view id to text. The bottom button checks the
 * user's audit, truck and bond status, refreshing the profile first when needed, before it opens
 * the quote dialog, opens the quote options popup or grabs the order. Each numbered task is built
 * in doTask and handled in taskDone. refreshStatus records whether anything changed, so that
 * leaving the screen can notify the JS side.
 */
package com.sp.here.t.siji;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.util.AppUtil;
import com.android.util.DateUtil;
import com.android.widgets.DialogBaoJiaoInput;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.adapter.AddressCountAdapter;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.optionspopupwindow.QuotePopWindow;
import com.sp.here.optionspopupwindow.SharePopWindow;
import com.sp.here.t.BaseT;
import com.sp.here.t.rn.CommModule;
import com.sp.here.util.Utility;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description: 司机-货源详情页面
 */
public class FreeOrderDT extends BaseT implements DialogBaoJiaoInput.InputCallBackListener,
		QuotePopWindow.QuoteCallBackListener {

	/**
	 * Created only when the order has more than one address; it is filled from the
	 * "addressCountList" array in data.
	 */
	private AddressCountAdapter addressCountAdapter;
	@ViewInject(R.id.order_free_address_cout_listview)
	private ListView addressCountListView;
	/**
	 * The first four are alternative order identifiers read from the intent. orderId is set only
	 * in refreshInput and is what task 0 sends.
	 */
	private String contentUrl, msgOrderId, isOrderId, webPageId, orderId;
	/**
	 * Amount entered in the quote dialog. Tasks 0 and 8 send it, and the success text truncates it
	 * to an integer, so 99.9 shows as 99.
	 */
	private Float preCost;
	/**
	 * Set by quoteStatus(0), so later dialog submissions on this screen go out as re-quotes
	 * (task 8) until a cancelled quote clears it.
	 */
	private boolean againStatus = false; //是否为重新报价
	@ViewInject(R.id.order_shipper_status_layout)
	private RelativeLayout statusLayout;
	@ViewInject(R.id.order_shipper_quote_txt)
	private TextView quoteTxt;
	@ViewInject(R.id.order_yao_baojia_txt)
	private TextView baoJiaTxt;
	/**
	 * Becomes true after a successful quote, re-quote, cancel or grab. While true, back navigation
	 * emits a refresh event instead of calling plain goBack.
	 */
	private boolean refreshStatus = false;
	/**
	 * The order being shown. It stays null until a load succeeds, which is why the click handlers
	 * and initOrderInfo check it.
	 */
	private JSONObject data;
	/**
	 * Page name passed to the analytics page start and end calls in onResume and onPause.
	 */
	private final String TAG = "货源详情页面";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_free1);
		contentUrl = getIntentString("contentUrl");
		msgOrderId = getIntentString("msgOrderId");
		webPageId = getIntentString("webPageId");
		isOrderId = getIntent().getStringExtra("isOrderId");
		// Identifiers are tried in a fixed priority: contentUrl, then msgOrderId, then isOrderId,
		// then webPageId. Each maps to one of tasks 1 to 4.
		if (StringUtils.isNotBlank(contentUrl)) {
			doTask(1);
		} else if (StringUtils.isNotBlank(msgOrderId)) {
			doTask(2);
		} else if (StringUtils.isNotBlank(isOrderId)) {
			doTask(3);
		} else if (StringUtils.isNotBlank(webPageId)) {
			doTask(4);
		} else if (StringUtils.isNotBlank(getIntentString("QuoteT"))) {
			// No server identifier was given, so the order JSON travels in the intent, under
			// "QuoteT" or otherwise "OrderLT". initOrderInfo returns at once if data is null.
			data = AppUtil.toJsonObject(getIntentString("QuoteT"));
			initOrderInfo();
		} else {
			data = AppUtil.toJsonObject(getIntentString("OrderLT"));
			initOrderInfo();
		}
	}

	/**
	 * 
	 * @Title: initOrderId
	 * @Description: 显示从服务端加载的货源详情
	 */
	private void initOrderId() {
		Map<Integer, String> valueMap = new HashMap<Integer, String>();
		// The status banner is reset to the not-quoted state no matter what the order contains.
		// initOrderInfo instead derives the banner from ownership data.
		notQuote();
		if (StringUtils.isNotBlank(data.optString("PrePickUpTime"))) {
			valueMap.put(R.id.order_create_time_txt, DateUtil.formatShowDate(data.optString("PrePickUpTime")));
		}
		// Multi-address orders show the list layout and rely on task 12 having stored
		// "addressCountList" in data. Otherwise the two-line loading and delivery layout is used.
		if (data.optInt("AddressCount") > 1) {
			showViewById(R.id.order_free_address_cout_layout);
			hideViewId(R.id.order_free_address_two_layout, true);
			addressCountAdapter = new AddressCountAdapter(this);
			addressCountListView.setAdapter(addressCountAdapter);
			addressCountAdapter.fillNewData(data.optJSONArray("addressCountList"));
		} else {
			showViewById(R.id.order_free_address_two_layout);
			hideViewId(R.id.order_free_address_cout_layout, true);
			// The first helper call only decides whether the address is empty, which shows "未知".
			// The second builds the text that is actually displayed.
			if (StringUtils.isEmpty(formatShowAddress(data, "SProvince", "SCity",
					"SCaton", "SAddress"))) {
				valueMap.put(R.id.order_zhuang_cargo_address_txt, "未知");
			} else {
				valueMap.put(R.id.order_zhuang_cargo_address_txt,
						formatShowAddress1(data, "SProvince", "SCity", "SCaton",
								"SAddress", true));
			}
			if (StringUtils.isEmpty(formatShowAddress(data, "DProvince", "DCity",
					"DCaton", "DAddress"))) {
				valueMap.put(R.id.order_song_cargo_address_txt, "未知");
			} else {
				valueMap.put(R.id.order_song_cargo_address_txt, formatShowAddress1(data,
						"DProvince", "DCity", "DCaton", "DAddress", true));
			}
		}
		// PriceType 1 marks a fixed-price order. For it, TotalMoney is shown and the bottom button
		// becomes a grab button further down.
		if (data.optInt("PriceType") == 1) {
			showViewById(R.id.order_free_price_tv);
			valueMap.put(R.id.order_free_price_tv, String.format("一口价：%s元", data.optString("TotalMoney")));
		} else {
			hideViewId(R.id.order_free_price_tv, true);
		}
		
		// optInt yields 0 for a missing or non-numeric value, so such cases show as unknown.
		// "12.6" is read as 12 and displays as "预估里程:12公里".
		if (data.optInt("Dist")== 0 || StringUtils.isBlank(data.optString("Dist"))) {
			valueMap.put(R.id.order_distance_txt, "预估里程: 未知");
		} else {
			valueMap.put(R.id.order_distance_txt, String.format("预估里程:%s公里", data.optInt("Dist")));
		}

		String name = "";
		// Translates the PreTruckType code into a display name through the app's TruckType
		// dictionary. The first matching Code wins, and name stays empty when nothing matches.
		JSONArray array1 = datas4AppDict("TruckType");
		for (int i = 0; array1 != null && i < array1.length(); i++) {
			JSONObject object1 = array1.optJSONObject(i);
			if (data.optString("PreTruckType").equals(object1.optString("Code"))) {
				name = object1.optString("Name");
				break;
			}
		}
		// Spaces are removed before testing. A blank, "0" or "0.0" count shows only the goods
		// type.
		String preNum = data.optString("PreNum").replaceAll(" ", "");
		if (StringUtils.isBlank(preNum) || "0".equals(preNum)|| "0.0".equals(preNum)) {
			valueMap.put(R.id.order_type_weight_txt,
					data.optString("GoodsType"));
		} else {
			 // The digits after the decimal point, or the whole string when there is no point, are
			 // checked for zeros. "3.0" prints as the integer 3. "2.5" and "12" print unchanged.
			if (StringUtils.containsOnly(preNum.substring(preNum.indexOf(".")+1), "0")) {
				// The weight suffix is dropped when the unit is already 吨 or Weight is not
				// positive. A missing Weight gives NaN from optDouble, which also fails "> 0". For
				// example, PreNum "3.0", Unit "件" and Weight "1.5" give "3件(1.5吨)".
				if (data.optString("Unit").equals("吨")|| !(data.optDouble("Weight") > 0)) {
					// optInt turns the whole-number string "3.0" into 3, so no trailing ".0" is
					// printed.
					valueMap.put(R.id.order_type_weight_txt, String
							.format("%s%s",data.optInt("PreNum"), data.optString("Unit")));
				} else {
					valueMap.put(R.id.order_type_weight_txt, String
							.format("%s%s(%s吨)", 
									data.optInt("PreNum"),
									data.optString("Unit"), 
									data.optString("Weight")));
				}
			} else {
				if (data.optString("Unit").equals("吨")|| !(data.optDouble("Weight") > 0)) {
					valueMap.put(R.id.order_type_weight_txt,String
							.format("%s%s",data.optString("PreNum"), data.optString("Unit")));
				} else {
					valueMap.put(R.id.order_type_weight_txt, String
							.format("%s%s(%s吨)",
									data.optString("PreNum"),
									data.optString("Unit"), 
									data.optString("Weight")));
				}
			}
		}
		valueMap.put(R.id.order_type_txt, data.optString("GoodsType"));
		if (StringUtils.isBlank(data.optString("GoodsName"))) {
			valueMap.put(R.id.order_detail_txt, "无");
		} else {
			valueMap.put(R.id.order_detail_txt, data.optString("GoodsName"));
		}

		// The "不限车长" length is printed as is, and numeric lengths get a "米" suffix. A blank
		// PreTruckType prints "不限车型" in place of the type name. For example, name "X" and length
		// "9.6" give "X 9.6米".
		if (StringUtils.isNotBlank(data.optString("PreTruckLength")) && !"0".equals(data.optString("PreTruckLength"))) {
			if ("不限车长".equals(data.optString("PreTruckLength"))) {
				if (StringUtils.isBlank(data.optString("PreTruckType"))) {
					valueMap.put(R.id.order_car_type_txt, String.format("不限车型 %s",data.optString("PreTruckLength")));
				} else {
					valueMap.put(R.id.order_car_type_txt, String.format("%s %s",name,data.optString("PreTruckLength")));
				}
			} else {
				if (StringUtils.isBlank(data.optString("PreTruckType"))) {
					valueMap.put(R.id.order_car_type_txt, String
							.format("不限车型 %s米",
									data.optString("PreTruckLength")));
				} else {
					valueMap.put(R.id.order_car_type_txt, String
							.format("%s %s米", name,data.optString("PreTruckLength")));
				}
			}
		} else if(StringUtils.isBlank(data.optString("PreTruckLength")) || "0".equals(data.optString("PreTruckLength"))){
			if (StringUtils.isBlank(data.optString("PreTruckType"))) {
				valueMap.put(R.id.order_car_type_txt, "不限车型");
			} else {
				valueMap.put(R.id.order_car_type_txt, name);
			}
		}
		if (StringUtils.isBlank(data.optString("Remark"))) {
			valueMap.put(R.id.order_car_remark_txt, "无");
		} else {
			valueMap.put(R.id.order_car_remark_txt, data.optString("Remark"));
		}
		valueMap.put(R.id.order_time_txt,
				DateUtil.formatShowDate(data.optString("CreateTime")));
		// Fixed-price orders relabel the button. onClick compares this label with "立即报价" to choose
		// between the input dialog and the quote options popup.
		if (data.optInt("PriceType")==1) {
			baoJiaTxt.setText("立即抢单");
		}
		// All collected texts are written in one pass. The address list is then sized to its rows
		// after its adapter has been filled.
		addTextViewByIdAndStr(valueMap);
		Utility.setListViewHeightBasedOnChildren(addressCountListView);
	}

	/**
	 * 
	 * @Title: initOrderInfo
	 * @Description: 通过其他页面进入的货源详情
	 * @return void 返回类型
	 */
	private void initOrderInfo() {
		if (data == null) {
			return;
		}
		Map<Integer, String> valueMap = new HashMap<Integer, String>();
		// ExtInfos is a JSON string holding an array of Name/Value pairs. A later entry with the
		// same Name overwrites an earlier one.
		JSONArray array = AppUtil.toJsonArray(data.optString("ExtInfos"));
		int isOwned = -1;
		String baojia = "";
		String baojiaNum = "";
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject object = array.optJSONObject(i);
			if("IsOwned".equals(object.optString("Name"))){
				isOwned = object.optInt("Value");
			}else if("baojia".equals(object.optString("Name"))){
				baojia = object.optString("Value");
			}else if("baojiaNum".equals(object.optString("Name"))){
				baojiaNum = object.optString("Value");
			}
		}
		String create = DateUtil.formatShowDate(data.optString("PrePickUpTime"));
		// Without an IsOwned entry, the state comes from VendorBaseInfo.UserID. "0" means no
		// driver has taken the order, so a non-zero baojia means a quote is waiting. Any other id
		// is either another driver or the current user.
		if (isOwned == -1) {
			String UserID = AppUtil.toJsonObject(data.optString("VendorBaseInfo"))
					.optString("UserID");
			if (UserID.equals("0")) {
				if (!"0".equals(baojia) && StringUtils.isNotBlank(baojia)) {
					waitTrading();
					// A quote with no dot is shown as is. If the first "0" comes after the dot,
					// the decimals are cut, so "12.0" shows 12. Otherwise one decimal is kept, so
					// "150.55" shows 150.5.
					if (baojia.indexOf(".") < 0) {
						quoteTxt.setText(String.format("您的报价为%s元/%s,请耐心等待货主确认",
								baojia, data.optString("Unit")));
					} else if (baojia.indexOf(".") < baojia.indexOf("0")) {
						quoteTxt.setText(String.format(
								"您的报价为%s元/%s,请耐心等待货主确认", baojia.substring(0,
										baojia.indexOf(".")), data.optString("Unit")));
					} else {
						quoteTxt.setText(String.format("您的报价为%s元/%s,请耐心等待货主确认",
								baojia.substring(0, baojia.indexOf(".") + 2), data.optString("Unit")));
					}
				} else {
					notQuote();
				}
			} else if (!UserID.equals("0")
					&& !App.getUserId_2().equals(UserID)) {
				alreadyByGrab();
			} else if (App.getUserId_2().equals(UserID)) {
				alreadyGrab();
			}
		} else if (isOwned == 0) {
			waitTrading();
			quoteTxt.setText("您已报价，请耐心等待货主确认");
		} else if (isOwned == 1) {
			alreadyGrab();
		} else if (isOwned == 2) {
			alreadyByGrab();
		}
		if (StringUtils.isNotBlank(data.optString("PrePickUpTime"))) {
			valueMap.put(R.id.order_create_time_txt, create);
		}
		if (data.optInt("AddressCount") > 1) {
			showViewById(R.id.order_free_address_cout_layout);
			hideViewId(R.id.order_free_address_two_layout, true);
			addressCountAdapter = new AddressCountAdapter(this);
			addressCountListView.setAdapter(addressCountAdapter);
			addressCountAdapter.fillNewData(data
					.optJSONArray("addressCountList"));
		} else {
			showViewById(R.id.order_free_address_two_layout);
			hideViewId(R.id.order_free_address_cout_layout, true);
			if (StringUtils.isEmpty(formatShowAddress(data, "SProvince", "SCity",
					"SCaton", "SAddress"))) {
				valueMap.put(R.id.order_zhuang_cargo_address_txt, "未知");
			} else {
				valueMap.put(R.id.order_zhuang_cargo_address_txt,
						formatShowAddress1(data, "SProvince", "SCity", "SCaton",
								"SAddress", true));
			}
			if (StringUtils.isEmpty(formatShowAddress(data, "DProvince", "DCity",
					"DCaton", "DAddress"))) {
				valueMap.put(R.id.order_song_cargo_address_txt, "未知");
			} else {
				valueMap.put(R.id.order_song_cargo_address_txt, formatShowAddress1(data,
						"DProvince", "DCity", "DCaton", "DAddress", true));
			}
		}
		if(data.optInt("PriceType")==1){
			showViewById(R.id.order_free_price_tv);
			valueMap.put(R.id.order_free_price_tv, String.format("一口价：%s元", data.optString("TotalMoney")));
		}else{
			hideViewId(R.id.order_free_price_tv, true);
		}
		if (data.optInt("Dist")== 0 || StringUtils.isBlank(data.optString("Dist"))) {
			valueMap.put(R.id.order_distance_txt, "预估里程: 未知");
		} else {
			valueMap.put(R.id.order_distance_txt, String.format("预估里程:%s公里", data.optInt("Dist")));
		}

		String name = "";
		JSONArray array1 = datas4AppDict("TruckType");
		for (int i = 0; array1 != null && i < array1.length(); i++) {
			JSONObject object1 = array1.optJSONObject(i);
			if (data.optString("PreTruckType").equals(object1.optString("Code"))) {
				name = object1.optString("Name");
				break;
			}
		}
		String preNum = data.optString("PreNum").replaceAll(" ", "");
		if (StringUtils.isBlank(preNum) || "0".equals(preNum) || "0.0".equals(preNum)) {
			valueMap.put(R.id.order_type_weight_txt,data.optString("GoodsType"));
		} else {
			if (StringUtils.containsOnly(preNum.substring(preNum.indexOf(".")+1), "0")) {
				if (data.optString("Unit").equals("吨")|| !(data.optDouble("Weight") > 0)) {
					valueMap.put(R.id.order_type_weight_txt, String
							.format("%s%s",data.optInt("PreNum"),data.optString("Unit")));
				} else {
					valueMap.put(R.id.order_type_weight_txt, String.format(
							"%s%s(%s吨)", 
							data.optInt("PreNum"), 
							data.optString("Unit"), 
							data.optString("Weight")));
				}
			} else {
				if (data.optString("Unit").equals("吨")|| !(data.optDouble("Weight") > 0)) {
					valueMap.put(R.id.order_type_weight_txt, String.format("%s%s",
							data.optString("PreNum"), data.optString("Unit")));
				} else {
					valueMap.put(R.id.order_type_weight_txt, String.format(
							"%s%s(%s吨)", 
							data.optString("PreNum"), 
							data.optString("Unit"), 
							data.optString("Weight")));
				}
			}
		}
		valueMap.put(R.id.order_type_txt, data.optString("GoodsType"));
		if (StringUtils.isBlank(data.optString("GoodsName"))) {
			valueMap.put(R.id.order_detail_txt, "无");
		} else {
			valueMap.put(R.id.order_detail_txt, data.optString("GoodsName"));
		}
		// User type 4 hides the car type row entirely. Every other type gets the same truck text
		// rules as initOrderId.
		if(App.getUserType() == 4){
			hideViewId(R.id.order_car_type, true);
		} else if (StringUtils.isNotBlank(data.optString("PreTruckLength"))
				&& !"0".equals(data.optString("PreTruckLength"))) {
			if ("不限车长".equals(data.optString("PreTruckLength"))) {
				if (StringUtils.isBlank(data.optString("PreTruckType"))) {
					valueMap.put(R.id.order_car_type_txt, String.format("不限车型 %s",
									data.optString("PreTruckLength")));
				} else {
					valueMap.put(R.id.order_car_type_txt, String.format("%s %s",
									name, data.optString("PreTruckLength")));
				}

			} else {
				if (StringUtils.isBlank(data.optString("PreTruckType"))) {
					valueMap.put(R.id.order_car_type_txt, String.format(
									"不限车型 %s米", data.optString("PreTruckLength")));
				} else {
					valueMap.put(R.id.order_car_type_txt, String.format(
									"%s %s米", name, data.optString("PreTruckLength")));
				}
			}
		} else if (StringUtils.isBlank(data.optString("PreTruckLength"))
				|| "0".equals(data.optString("PreTruckLength"))) {
			if (StringUtils.isBlank(data.optString("PreTruckType"))) {
				valueMap.put(R.id.order_car_type_txt, "不限车型");
			} else {
				valueMap.put(R.id.order_car_type_txt, name);
			}
		}
		if (StringUtils.isBlank(data.optString("Remark"))) {
			valueMap.put(R.id.order_car_remark_txt, "无");
		} else {
			valueMap.put(R.id.order_car_remark_txt, data.optString("Remark"));
		}
		valueMap.put(R.id.order_time_txt,
				DateUtil.formatShowDate(data.optString("CreateTime")));
		if (data.optInt("PriceType")==1) {
			baoJiaTxt.setText("立即抢单");
		}
		addTextViewByIdAndStr(valueMap);
		Utility.setListViewHeightBasedOnChildren(addressCountListView);
	}

	/**
	 * 
	 * @Title: notQuote
	 * @Description: 司机还没有报价
	 * @return void 返回类型
	 */
	private void notQuote() {
		// Hides the status banner and swaps which divider line is visible.
		hideViewId(R.id.order_shipper_status_layout, true);
		showViewById(R.id.order_free_line2);
		hideViewId(R.id.order_free_line1, true);
	}

	/**
	 * 
	 * @Title: waitTrading
	 * @Description: 司机已报价，等待确认
	 * @return void 返回类型
	 */
	private void waitTrading() {
		// Leaves the status layout's visibility alone, which is why taskDone shows it first for
		// task 0. The "取消报价" label makes the next button click open the quote options popup.
		statusLayout.setBackgroundColor(0xffe6f9f6);
		baoJiaTxt.setText("取消报价");
		quoteTxt.setTextColor(0xff1eb4b4);
	}

	/**
	 * 
	 * @Title: alreadyGrab
	 * @Description: 自己已抢到该货源
	 * @return void 返回类型
	 */
	private void alreadyGrab() {
		// Hiding the bottom layout removes the quote and grab button, so no further action is
		// possible on this order.
		statusLayout.setBackgroundColor(0xfffcefef);
		quoteTxt.setTextColor(0xffe15f61);
		quoteTxt.setText("您已抢到该货源，快去订单列表查看吧！");
		hideViewId(R.id.order_free_bottom_layout, true);
	}

	/**
	 * 
	 * @Title: alreadyByGrab
	 * @Description: 已经被其他司机抢走
	 * @return void 返回类型
	 */
	private void alreadyByGrab() {
		// Uses the same banner as alreadyGrab with grey colors and also hides the action button.
		statusLayout.setBackgroundColor(0xffE5E5E5);
		quoteTxt.setTextColor(0xff666666);
		quoteTxt.setText("该货源已被别人抢走，请试试其他货源吧！");
		hideViewId(R.id.order_free_bottom_layout, true);
	}

	@Override
	@OnClick({ R.id.back_img, R.id.order_bao_deal_layout, R.id.share_img,R.id.order_detail_contact_salesman_layout })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_img:
			// After a change, the screen closes with a name extra. If the React Native context
			// exists, it also emits "formFreeOrderDT" so the JS list can refresh.
			if(refreshStatus){
				back("name","FreeOrderDT");
				if (CommModule.mContext != null) {
					CommModule.mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
							.emit("formFreeOrderDT", "refreshing");
				}
			}else{
				goBack();
			}
			
			break;
		case R.id.share_img:
			// Sharing needs loaded order data and otherwise does nothing.
			if (data != null && StringUtils.isNotBlank(data.toString())) {
				new SharePopWindow(this, data).showAtLocation(v,
						Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.order_bao_deal_layout:
			if (data == null) {
				return;
			}
			// The action requires an audit status of "1" and at least one truck. Quote orders
			// (PriceType 0) then open the dialog or the popup based on the button label.
			// Fixed-price orders are grabbed through task 11 only when BondStatus is 1; otherwise
			// task 10 refetches the profile and its handler shows the bond alert.
			JSONObject userInfo = App.getUserInfo();
			String auditStatus = userInfo.optString("AuditStatus");// 认证状态
			JSONArray trucks = userInfo.optJSONArray("Trucks");// 车辆列表
			if (StringUtils.equals(auditStatus, "1")) {
				if(trucks.length() > 0){
					if(data.optInt("PriceType")==0){
						if("立即报价".equals(tvTxt(baoJiaTxt))){
							new DialogBaoJiaoInput(this,this, "请输入金额", -1, 0, "",data.optInt("PreNum"),data.optString("Unit")).show();
						}else{
							new QuotePopWindow(this, this).showAtLocation(v,Gravity.BOTTOM, 0, 0);
						}
					}else{
						int BondStatus = userInfo.optInt("BondStatus");//保证金状态
						if(BondStatus == 1){
							doTask(11);
						} else{
							doTask(10);
						return;
						}
					}
				}else{
					alertNoCar();
					return;
				}
			}else {
				// A user who is not audited also triggers a profile refetch. taskDone then
				// rechecks the fresh status and shows the registration alert.
				doTask(10);
			}
			break;
		case R.id.order_detail_contact_salesman_layout:
			// Task 13 records the click on the server, and its success handler dials PickConTel.
			if(data == null){
				toast("暂无业务员电话");
				return;
			}
			doTask(13);
			break;
		}
	}
	
	/**
	 * Returns the type followed by the current milliseconds, or only the milliseconds when type is
	 * null.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System
				.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	@Override
	public HttpResult doTask(int taskId, Object... parms) throws Exception {
		// Each id builds one request. Tasks 7 and 10 send the same profile request but are handled
		// differently. Task 0 uses the orderId field, while tasks 8, 9, 11 and 12 take OrderID
		// from data. Unknown ids go to the superclass.
		if (0 == taskId) {
			// 司机报价
			return HttpService.truckOrder(orderId, preCost);
		} else if (1 == taskId) {
			return HttpService.getDetail(contentUrl);
		} else if (2 == taskId) {
			return HttpService.getDetail(msgOrderId);
		} else if (3 == taskId) {
			return HttpService.getDetail(isOrderId);
		} else if (4 == taskId) {
			return HttpService.getDetail(webPageId);
		} else if (7 == taskId) {
			return HttpService.getFullInfo();
		} else if (8 == taskId) {
			return HttpService.reTruckOrder(data.optLong("OrderID"), preCost);
		} else if (9 == taskId) {
			return HttpService.cancelTruckOrder(data.optLong("OrderID"));
		} else if (10 == taskId) {
			return HttpService.getFullInfo();
		} else if (11 == taskId) {
			return HttpService.truckOrderPriceType(data.optString("OrderID"));
		} else if (12 == taskId) {
			return HttpService.getLogisticAddress(data.optString("OrderID"));
		} else if(13==taskId){
			return HttpService.insertClickRecord(data.optString("OrderID"));
		}
		return super.doTask(taskId, parms);
	}

	@Override
	public void taskDone(int taskId, HttpResult result) {
		super.taskDone(taskId, result);
		// A null result shows the default network error. A failed result shows the server's
		// returnMsg.
		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
			return;
		}
		if (result.isSuccess()) {
			if(0 == taskId){
				toast("报价成功");
				showViewById(R.id.order_shipper_status_layout);
				waitTrading();
				// The cast first unboxes the Float and then truncates it toward zero.
				quoteTxt.setText(String.format("您的报价为%s元/%s,请耐心等待货主确认",
								(int)(float)preCost,data.optString("Unit")));
				refreshStatus = true;
			}else if(1 == taskId){
				// For tasks 1 and 2, a multi-address order is drawn only after task 12 returns its
				// address list. Single-address orders are drawn at once.
				data = AppUtil.toJsonObject((String)result.payload);
				if(data.optInt("AddressCount")>1){
					doTask(12);
				}else{
					initOrderId();
				}
			}else if(2 == taskId){
				data = AppUtil.toJsonObject((String)result.payload);
				if(data.optInt("AddressCount")>1){
					doTask(12);
				}else{
					initOrderId();
				}
			}else if(3 == taskId){
				// Tasks 3 and 4 draw the order at once in both cases, and a multi-address order is
				// drawn again when task 12 completes.
				data = AppUtil.toJsonObject((String)result.payload);
				if(data.optInt("AddressCount")>1){
					doTask(12);
				}else{
					data = AppUtil.toJsonObject((String)result.payload);
				}
				initOrderId();
			}else if(4 == taskId){
				data = AppUtil.toJsonObject((String)result.payload);
				if(data.optInt("AddressCount")>1){
					doTask(12);
				}else{
					data = AppUtil.toJsonObject((String)result.payload);
				}
				initOrderId();
			} else if (7 == taskId) {
				// Stores the refreshed user profile and nothing else.
				App.setUserInfo((String) result.payload);
			} else if (8 == taskId) {
				toast("重新报价成功");
				baoJiaTxt.setText("取消报价");
				quoteTxt.setText(String.format("您的报价为%s元/%s,请耐心等待货主确认", 
						(int)(float)preCost, data.optString("Unit")));
				refreshStatus = true;
			} else if (9 == taskId) {
				toast("取消报价成功");
				// Clears the re-quote flag and restores the "立即报价" label, so the next click opens
				// the input dialog rather than the popup.
				againStatus = false;
				baoJiaTxt.setText("立即报价");
				notQuote();
				refreshStatus = true;
			} else if(10 == taskId){
				// Stores the fresh profile and repeats the same gate as onClick using it. A
				// failure now shows the bond, no-truck or registration alert instead of refetching
				// again.
				JSONObject userInfo = AppUtil.toJsonObject((String) result.payload);
				App.setUserInfo(userInfo.toString());
				String auditStatus1 = userInfo.optString("AuditStatus");// 认证状态
				JSONArray trucks1 = userInfo.optJSONArray("Trucks");// 车辆列表
				if (StringUtils.equals(auditStatus1, "1")) {
					if(trucks1.length() > 0){
						if(data.optInt("PriceType")==0){
							if("立即报价".equals(tvTxt(baoJiaTxt))){
								new DialogBaoJiaoInput(this,this, "请输入金额", -1, 0, "",data.optInt("PreNum"),data.optString("Unit")).show();
							}else{
								new QuotePopWindow(this, this).showAtLocation(findViewById(R.id.order_bao_deal_layout),Gravity.BOTTOM, 0, 0);
							}
						}else{
							int BondStatus = userInfo.optInt("BondStatus");//保证金状态
							if(BondStatus == 1){
								doTask(11);
							} else{
								alertBond(BondStatus);
							return;
							}
						}
					}else{
						alertNoCar();
						return;
					}
				} else {
					alerIsReg(0,auditStatus1);
					return;
				}
			}else if(11 == taskId){
				showViewById(R.id.order_shipper_status_layout);
				toast("抢单成功");
				alreadyGrab();
				refreshStatus = true;
			}else if(12 == taskId){
				// Puts the fetched address list into data under the key that initOrderId passes to
				// the adapter.
				JSONArray array  = AppUtil.toJsonArray((String)result.payload);
				try {
					data.put("addressCountList", array);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				initOrderId();
			}else if(13==taskId){
				callPhonePermissions(data.optString("PickConTel"), "", "拨打");
			}
		} else {
			toast(result.returnMsg);
		}
	}

	/**
	 * 输入报价金额后提交报价或重新报价
	 */
	@Override
	public void refreshInput(int type, Float value) {
		// While againStatus is set, the amount goes out as a re-quote. Otherwise the order id
		// comes from data's OrderID, or from contentUrl when the screen was opened with one.
		preCost = value.floatValue();
		if(againStatus){
			doTask(8);
		}else{
			if(StringUtils.isBlank(contentUrl)){
				orderId = data.optString("OrderID");
			}else{
				orderId = contentUrl;
			}
			doTask(0);
		}
	}

	/**
	 * 
	 * @param status 0:重新报价;其他:取消报价;
	 * @see com.sp.here.optionspopupwindow.QuotePopWindow.QuoteCallBackListener#quoteStatus(int)
	 */
	@Override
	public void quoteStatus(int status) {
		if(status == 0){
			// The dialog only reports back later through refreshInput, so setting the flag after
			// show() still marks that submission as a re-quote.
			new DialogBaoJiaoInput(this, this, "请输入金额", -1, 0, "", data.optInt("PreNum"), data.optString("Unit")).show();
			againStatus = true;
		}else{
			doTask(9);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press of a key repeat is handled. It follows the same rule as the
		// back image, and the event is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if(refreshStatus){
				back("name","FreeOrderDT");
				if (CommModule.mContext != null) {
					CommModule.mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
							.emit("formFreeOrderDT", "refreshing");
				}
			}else{
				goBack();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are reported with the same TAG, so the analytics records time spent
		// on this screen.
		MobclickAgent.onPageStart(TAG); 
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
}
