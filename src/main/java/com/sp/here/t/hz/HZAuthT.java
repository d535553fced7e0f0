/*
 * A shipper verification form collects name, company name, address and three document photos, and
 * submits them through HttpService.consignorUserInfoAdd. It is prefilled from App.getUserInfo.
 * Each photo's uploaded URL is kept in its ImageView tag, and uploadImgFlag records which slot (0
 * ID card, 1 company photo, 2 business licence) the pending pick targets, so setImageResponse and
 * setBitmap route results there. Text fields and the flag survive recreation. On success the
 * stored user info is replaced and result 200 is returned.
 */
package com.sp.here.t.hz;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.sp.here.http.HttpResult;
import com.android.util.AppUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.t.BasePhotoT;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class HZAuthT extends BasePhotoT {

	@ViewInject(R.id.hz_username_et)
	private EditText userNameEt;

	@ViewInject(R.id.hz_company_name_et)
	private EditText companyNameEt;

	@ViewInject(R.id.hz_address_et)
	private EditText addressEt;

	@ViewInject(R.id.hz_card_img)
	private ImageView userIdCardImg;

	@ViewInject(R.id.hz_men_photo_img)
	private ImageView companyImg;

	@ViewInject(R.id.hz_business_license_img)
	private ImageView bLicenseImg;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "货主认证");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shipper_auth);
		initNaviHeadView();
		userInfoSetup();
		// Restored values override the prefill. The flag is restored too, so a photo result that
		// arrives after recreation lands in the right slot.
		if (savedInstanceState != null) {
			userNameEt.setText(savedInstanceState.getString("username"));
			companyNameEt.setText(savedInstanceState.getString("companyName"));
			addressEt.setText(savedInstanceState.getString("address"));
			uploadImgFlag = savedInstanceState.getInt("uploadImgFlag");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("username", etTxt(userNameEt));
		outState.putString("companyName", etTxt(companyNameEt));
		outState.putString("address", etTxt(addressEt));
		outState.putInt("uploadImgFlag", uploadImgFlag);
	}

	private void userInfoSetup() {
		JSONObject userInfo = App.getUserInfo();
		if (userInfo != null) {
			userNameEt.setText(userInfo.optString("Name"));
			companyNameEt.setText(userInfo.optString("CompanyName"));
			addressEt.setText(userInfo.optString("CompanyAddr"));

			String idUrl = userInfo.optString("IdCardUrl");
			String cUrl = userInfo.optString("CompanyPicUrl");
			String bUrl = userInfo.optString("RegLicenceUrl");

			display(userIdCardImg, idUrl);
			display(companyImg, cUrl);
			display(bLicenseImg, bUrl);

			// Tags hold server URLs; URLs already on file satisfy the save check without a new
			// upload.
			userIdCardImg.setTag(idUrl);
			companyImg.setTag(cUrl);
			bLicenseImg.setTag(bUrl);
		}
	}

	@Override
	@OnClick({ R.id.hz_card_img_layout, R.id.hz_men_photo_img_layout,
			R.id.hz_business_license_img_layout, R.id.hz_auth_save_btn })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.hz_card_img_layout:
			uploadImg(0);
			break;
		case R.id.hz_men_photo_img_layout:
			uploadImg(1);
			break;
		case R.id.hz_business_license_img_layout:
			uploadImg(2);
			break;
		case R.id.hz_auth_save_btn:
			// Checks run in order, and only the first failure is shown.
			if (etIsNull(userNameEt)) {
				toast("请输入姓名");
			} else if (etIsNull(companyNameEt)) {
				toast("请输入公司名称");
			} else if (etIsNull(addressEt)) {
				toast("请输入地址");
			} else if (StringUtils.isBlank((String) userIdCardImg.getTag())
					|| StringUtils.isBlank((String) companyImg.getTag())
					|| StringUtils.isBlank((String) bLicenseImg.getTag())) {
				toast("请选择各个证件照片");
			} else {
				hideKb();
				doTask();
			}
			break;
		}
	}

	/**
	 * Slot chosen by the last photo click; it is read by both image callbacks.
	 */
	private int uploadImgFlag;

	private void uploadImg(int flag) {
		uploadImgFlag = flag;
		pickPhoto(R.id.root_view);
	}

	@Override
	public void setImageResponse(String url) {
		super.setImageResponse(url);
		switch (uploadImgFlag) {
		case 0:
			userIdCardImg.setTag(url);
			break;
		case 1:
			companyImg.setTag(url);
			break;
		case 2:
			bLicenseImg.setTag(url);
			break;
		}
	}

	@Override
	public void setBitmap(Bitmap bitmap) {
		super.setBitmap(bitmap);
		switch (uploadImgFlag) {
		case 0:
			userIdCardImg.setImageBitmap(bitmap);
			break;
		case 1:
			companyImg.setImageBitmap(bitmap);
			break;
		case 2:
			bLicenseImg.setImageBitmap(bitmap);
			break;
		}
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		// Flag 0 is the form submission; userType comes from the launching intent, and other flags
		// go to the base class.
		if (flag == 0) {
			return HttpService.consignorUserInfoAdd(getIntentInt("userType"),
					etTxt(userNameEt), etTxt(companyNameEt), etTxt(addressEt),
					(String) userIdCardImg.getTag(),
					(String) companyImg.getTag(),
					(String) bLicenseImg.getTag());
		}
		return super.doTask(flag, params);
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
		// A null result only shows an error and skips the base handling. Otherwise the base class
		// runs after the flag-0 handling. The extra success toast appears only when the intent's
		// "flag" is 1.
		if (result == null) {
			// ERROR
			toast(DEFAULT_HTTP_ERROR);
		} else {
			if (flag == 0) {
				if (result.isSuccess()) {
					// Save UserInfo
					JSONObject obj = AppUtil.toJsonObject((String) result.payload);
					App.setUserInfo(obj.toString());
					
					if(getIntentInt("flag") == 1){
						toast("修改成功");
					}
					
					setResult(200);
					goBack();
				} else {
					toast(result.returnMsg);
				}
			}
			super.taskDone(flag, result);
		}
	}
}
