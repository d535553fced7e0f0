/*
 * Displays the signed-in driver's profile read from App.getUserInfo(). Labels are filled from a
 * map of view ids to text, the truck type is resolved through the truckVType dictionary, and four
 * document photos are loaded and can be tapped for a full view. When the profile is not approved,
 * an edit button opens SijiAuthT, and a successful return rebuilds the display.
 */
package com.sp.here.t.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.t.BaseT;
import com.sp.here.t.siji.SijiAuthT;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoT extends BaseT {

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "我的资料");
		// optInt gives 0 when AuditStatus is missing, so the edit button also appears for a
		// profile without a status.
		if (App.getUserInfo().optInt("AuditStatus") != 1) {
			showViewById(R.id.navi_right_layout);
			addTextViewByIdAndStr(R.id.navi_right_txt, "修改");
		}
	}

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.user_info);
		initNaviHeadView();
		userInfoSetup();
	}

	/**
	 * Reads the profile again on every call, so after editing it shows whatever App.getUserInfo()
	 * returns at that moment.
	 */
	private void userInfoSetup() {
		JSONObject user = App.getUserInfo();
		Map<Integer, String> args = new HashMap<Integer, String>();
		args.put(R.id.user_type_txt, "司机");
		args.put(R.id.user_name_txt, user.optString("Name"));
		// For a TruckLength of "9.6" this gives "9.6米"; a missing value yields just "米".
		args.put(R.id.user_car_long_txt, String.format("%s米", user.optString("TruckLength")));
		String truckTypeDesc = "";
		JSONArray datas = datas4AppDict("truckVType");
		// The first dictionary entry whose Key equals TruckTypeID supplies the label; with no
		// match or no dictionary the field stays empty.
		for (int i = 0; datas != null && i < datas.length(); i++) {
			JSONObject each = datas.optJSONObject(i);
			if (user.optInt("TruckTypeID") == each.optInt("Key")) {
				truckTypeDesc = each.optString("Value");
				break;
			}
		}
		args.put(R.id.user_car_mode_txt, truckTypeDesc);
		args.put(R.id.user_haoping_txt, user.optString("HighScoreCount"));
		args.put(R.id.user_order_count_txt, user.optString("OwnedTaskCount"));
		addTextViewByIdAndStr(args);
		ImageView img0 = (ImageView) findViewById(R.id.user_idcard_img);
		ImageView img1 = (ImageView) findViewById(R.id.user_driver_card_img);
		ImageView img2 = (ImageView) findViewById(R.id.user_driver_img);
		ImageView img3 = (ImageView) findViewById(R.id.user_car_img);
		display(img0, user.optString("IdCardUrl"));
		display(img1, user.optString("DriverLicenceUrl"));
		display(img2, user.optString("VehicleLicenceUrl"));
		display(img3, user.optString("CarPicUrl"));
		img0.setOnClickListener(this);
		img1.setOnClickListener(this);
		img2.setOnClickListener(this);
		img3.setOnClickListener(this);
		// Each image keeps its URL as its tag, so onClick can open it without knowing which image
		// was tapped.
		img0.setTag(user.optString("IdCardUrl"));
		img1.setTag(user.optString("DriverLicenceUrl"));
		img2.setTag(user.optString("VehicleLicenceUrl"));
		img3.setTag(user.optString("CarPicUrl"));
	}

	@Override
	public void onNaviRightClick(View v) {
		super.onNaviRightClick(v);
		open(SijiAuthT.class, 300, "flag", 1);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		String url = (String) v.getTag();
		if(StringUtils.isNotBlank(url)){
			lookImg(0, url);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a return from the edit request (300) with result code 200 refreshes the labels and
		// images.
		if(resultCode == 200 && requestCode == 300){
			userInfoSetup();
		}
	}

}
