/*
 * Shows the shipper's profile from the cached App.getUserInfo object, plus the last login mobile
 * from shared preferences, with three document images that open a viewer when tapped. Users whose
 * AuditStatus is not 1 get an edit button that opens HZAuthT. When it returns 200, the screen is
 * filled again from the user info.
 */
package com.sp.here.t.hz;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.t.BaseT;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 货主的用户中心
 * 
 */
public class HZUserInfoT extends BaseT {

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "我的资料");

		JSONObject user = App.getUserInfo();
		// The edit entry appears only while AuditStatus is not 1. A verified profile stays
		// read-only.
		if (user.optInt("AuditStatus") != 1) {// 已经认证的就不能修改了
			showViewById(R.id.navi_right_layout);
			addTextViewByIdAndStr(R.id.navi_right_txt, "修改");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shipper_user_info);
		initNaviHeadView();
		userInfoSetup();
	}

	private void userInfoSetup() {

		JSONObject user = App.getUserInfo();

		Map<Integer, String> args = new HashMap<Integer, String>();
		args.put(R.id.user_type_txt, "货主");

		args.put(R.id.user_name_txt, user.optString("Name"));
		// The mobile number is read from shared preferences rather than the user object, with an
		// empty string as the default.
		args.put(R.id.user_mobile_txt, getSp("SP_LAST_LOGIN_USER_MOBILE", ""));
		args.put(R.id.user_company_name_txt, user.optString("CompanyName"));
		args.put(R.id.user_company_address_txt, user.optString("CompanyAddr"));

		args.put(R.id.user_haoping_txt, user.optString("HighScoreCount"));
		args.put(R.id.user_order_count_txt, user.optString("OwnedTaskCount"));

		addTextViewByIdAndStr(args);

		// 设置图片
		ImageView img0 = (ImageView) findViewById(R.id.user_idcard_img);
		ImageView img1 = (ImageView) findViewById(R.id.user_company_photo_img);
		ImageView img2 = (ImageView) findViewById(R.id.user_licence_img);

		display(img0, user.optString("IdCardUrl"));
		display(img1, user.optString("CompanyPicUrl"));
		display(img2, user.optString("RegLicenceUrl"));

		// All three images share the activity's onClick, which tells them apart only by the URL in
		// their tag.
		img0.setOnClickListener(this);
		img1.setOnClickListener(this);
		img2.setOnClickListener(this);

		img0.setTag(user.optString("IdCardUrl"));
		img1.setTag(user.optString("CompanyPicUrl"));
		img2.setTag(user.optString("RegLicenceUrl"));

	}

	@Override
	public void onNaviRightClick(View v) {
		// Opens HZAuthT with flag 1 under request code 300, which onActivityResult handles below.
		super.onNaviRightClick(v);
		// 去完善货主资料
		open(HZAuthT.class, 300, "flag", 1);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Each view sent here is expected to carry a String tag. A blank URL opens nothing.
		String url = (String) v.getTag();
		if (StringUtils.isNotBlank(url)) {
			lookImg(0, url);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (resultCode == 200) {
			if (requestCode == 300) {// 修改认证信息的完成
				// Calls App.getUserInfo again, so any changes saved by the auth screen are shown.
				userInfoSetup();
			}
		}
	}

}
