/*
 * Collects a driver's verification profile: name, tonnage, truck length, truck type, plate and
 * four document photos. Fields start from the cached user info, and then saved instance state
 * overwrites the text fields. Truck type comes from the "truckVType" app dictionary through a
 * WheelViewPicker, and its key is kept in the text view's tag. uploadImgFlag records which photo
 * slot a pick is for, so the later setBitmap and setImageResponse callbacks land on the right
 * ImageView, whose tag holds the uploaded URL. Saving validates the form, sends it with
 * updateUserInfo and stores the returned profile as the new user info.
 */
package com.sp.here.t.siji;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.here.http.HttpResult;
import com.android.util.AppUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.t.BasePhotoT;
import com.sp.here.t.dialog.WheelViewPicker;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 司机认证
 */
public class SijiAuthT extends BasePhotoT implements WheelViewPicker.WheelChangedListener
{
	@ViewInject(R.id.siji_username_et)
	private EditText userNameEt;
	@ViewInject(R.id.siji_ton_et)
	private EditText tonEt;
	@ViewInject(R.id.siji_car_number_et)
	private EditText carNumberEt;
	@ViewInject(R.id.siji_car_long_et)
	private EditText carLongEt;
	@ViewInject(R.id.siji_car_mode_txt)
	private TextView carModeTxt;

	@ViewInject(R.id.siji_card_img)
	private ImageView userIdCardImg;
	@ViewInject(R.id.siji_driver_img)
	private ImageView driverImg;
	@ViewInject(R.id.siji_car_img)
	private ImageView carImg;
	@ViewInject(R.id.siji_driver_card_img)
	private ImageView driverCardImg;

	/**
	 * Truck type dictionary entries with Key and Value, handed to the picker.
	 */
	private JSONArray datas;

	@Override
	protected void initNaviHeadView()
	{
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "司机认证");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.siji_auth);
		initNaviHeadView();
		datas = datas4AppDict("truckVType");
		userInfoSetup();

		// Runs after userInfoSetup so state saved before recreation wins over the cached profile;
		// image URLs are not in the bundle and come from the profile only.
		if (savedInstanceState != null)
		{
			userNameEt.setText(savedInstanceState.getString("username"));
			tonEt.setText(savedInstanceState.getString("ton"));
			carLongEt.setText(savedInstanceState.getString("carLong"));
			carModeTxt.setText(savedInstanceState.getString("carMode"));
			carModeTxt.setTag(savedInstanceState.getString("carModeTag"));
			carNumberEt.setText(savedInstanceState.getString("carNumber"));
			// Restored so a photo result handled after recreation still targets the slot chosen
			// before it.
			uploadImgFlag = savedInstanceState.getInt("uploadImgFlag", 0);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("username", etTxt(userNameEt));
		outState.putString("ton", etTxt(tonEt));
		outState.putString("carLong", etTxt(carLongEt));
		outState.putString("carMode", tvTxt(carModeTxt));
		// A null tag is saved as an empty string.
		outState.putString("carModeTag", carModeTxt.getTag() != null ? carModeTxt.getTag().toString() : "");
		outState.putString("carNumber", etTxt(carNumberEt));
		outState.putInt("uploadImgFlag", uploadImgFlag);
	}

	/**
	 * 填值
	 */
	private void userInfoSetup()
	{
		JSONObject user = App.getUserInfo();
		if (user != null)
		{
			userNameEt.setText(user.optString("Name"));
			tonEt.setText(user.optString("Ton"));
			carNumberEt.setText(user.optString("TruckNumber"));
			carLongEt.setText(user.optString("TruckLength"));

			String truckTypeDesc = "";
			JSONArray datas = datas4AppDict("truckVType");
			for (int i = 0; datas != null && i < datas.length(); i++)
			{
				JSONObject each = datas.optJSONObject(i);
				// Compared as ints, so a TruckTypeID of 3 matches an entry whose Key is 3 and
				// shows its Value; with no match the text stays empty while the tag still keeps
				// the ID.
				if (user.optInt("TruckTypeID") == each.optInt("Key"))
				{
					truckTypeDesc = each.optString("Value");
					break;
				}
			}
			carModeTxt.setTag(user.optString("TruckTypeID"));
			carModeTxt.setText(truckTypeDesc);

			String idCardUrl = user.optString("IdCardUrl");
			String driverLicenceUrl = user.optString("DriverLicenceUrl");
			String vehicleLicenceUrl = user.optString("VehicleLicenceUrl");
			String carPicUrl = user.optString("CarPicUrl");

			display(userIdCardImg, idCardUrl);
			display(driverCardImg, driverLicenceUrl);
			// driverImg holds the vehicle licence URL and driverCardImg the driver licence URL,
			// matching upload flags 2 and 1.
			display(driverImg, vehicleLicenceUrl);
			display(carImg, carPicUrl);

			// Tags hold the URLs that doTask sends; an empty string here still fails the blank
			// check on save.
			userIdCardImg.setTag(idCardUrl);
			driverCardImg.setTag(driverLicenceUrl);
			driverImg.setTag(vehicleLicenceUrl);
			carImg.setTag(carPicUrl);
		}
	}

	@Override
	public void dataChanged(JSONObject data)
	{
		// Key goes to the tag because the tag, not the shown text, is what doTask sends.
		carModeTxt.setText(data.optString("Value"));
		carModeTxt.setTag(data.optString("Key"));
	}

	@Override
	@OnClick({ R.id.siji_car_mode_txt, R.id.siji_card_img_layout, R.id.siji_driver_card_img_layout,
			R.id.siji_driver_img_layout, R.id.siji_car_img_layout, R.id.siji_auth_save_btn })
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.siji_car_mode_txt:
		{
			WheelViewPicker dataPicker = new WheelViewPicker(INSTANCE, this, datas,
					carModeTxt.getTag() != null ? carModeTxt.getTag().toString() : "");
			View parent = findViewById(R.id.root_view);
			dataPicker.showAtLocation(parent, Gravity.BOTTOM | Gravity.CLIP_HORIZONTAL, 0, 0);
		}
			break;
		case R.id.siji_card_img_layout:
			uploadImg(0);
			break;
		case R.id.siji_driver_card_img_layout:
			uploadImg(1);
			break;
		case R.id.siji_driver_img_layout:
			uploadImg(2);
			break;
		case R.id.siji_car_img_layout:
			uploadImg(3);
			break;
		case R.id.siji_auth_save_btn:
			// Checks stop at the first empty field and toast it; photos are checked only after
			// every text field is filled.
			if (etIsNull(userNameEt))
			{
				toast("请输入姓名");
			}
			else if (etIsNull(tonEt))
			{
				toast("请输入吨位");
			}
			else if (etIsNull(carLongEt))
			{
				toast("请输入车长");
			}
			else if (tvIsNull(carModeTxt))
			{
				toast("请输入车型");
			}
			else if (etIsNull(carNumberEt))
			{
				toast("请输入车牌号");
			}
			else
			{
				if (StringUtils.isBlank((String) userIdCardImg.getTag())
						|| StringUtils.isBlank((String) driverCardImg.getTag())
						|| StringUtils.isBlank((String) driverImg.getTag())
						|| StringUtils.isBlank((String) carImg.getTag()))
				{
					toast("请选择各个证件照片");
				}
				else
				{
					hideKb();
					doTask();
				}
			}
			break;
		default:
			break;
		}
	}

	private int uploadImgFlag = 0;

	/**
	 * 上传图片
	 * @param flag 0身份证照片 1驾驶证照片 2行驶证照片 3车辆照片
	 */
	private void uploadImg(int flag)
	{
		// Must be set before pickPhoto, because the result callbacks read it to choose the
		// ImageView; a value outside 0 to 3 updates no view.
		uploadImgFlag = flag;
		pickPhoto(R.id.root_view);
	}

	@Override
	public void setImageResponse(String url)
	{
		super.setImageResponse(url);
		switch (uploadImgFlag)
		{
		case 0:
			userIdCardImg.setTag(url);
			break;
		case 1:
			driverCardImg.setTag(url);
			break;
		case 2:
			driverImg.setTag(url);
			break;
		case 3:
			carImg.setTag(url);
			break;
		default:
			break;
		}
	}

	@Override
	public void setBitmap(Bitmap bitmap)
	{
		super.setBitmap(bitmap);
		switch (uploadImgFlag)
		{
		case 0:
			userIdCardImg.setImageBitmap(bitmap);
			break;
		case 1:
			driverCardImg.setImageBitmap(bitmap);
			break;
		case 2:
			driverImg.setImageBitmap(bitmap);
			break;
		case 3:
			carImg.setImageBitmap(bitmap);
			break;
		default:
			break;
		}
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception
	{
		// Arguments follow updateUserInfo's parameter order, which differs from the screen order:
		// the car photo comes before the two licence photos. As all are strings, a swap would
		// still compile.
		return flag == 0 ? HttpService.updateUserInfo(getIntentInt("userType"), etTxt(userNameEt), etTxt(carLongEt),
				etTxt(tonEt), (String) carModeTxt.getTag(), etTxt(carNumberEt), (String) userIdCardImg.getTag(),
				(String) carImg.getTag(), (String) driverCardImg.getTag(), (String) driverImg.getTag()) : super
				.doTask(flag, params);
	}

	@Override
	public void taskDone(int flag, HttpResult result)
	{
		// On a null result neither the flag-0 handling nor super.taskDone runs.
		if (result == null)
		{
			toast(DEFAULT_HTTP_ERROR);
		}
		else
		{
			if (flag == 0)
			{
				if (result.isSuccess())
				{
					// The returned payload replaces the cached user info, so userInfoSetup reads
					// it next time.
					JSONObject payload = AppUtil.toJsonObject((String) result.payload);
					App.setUserInfo(payload.toString());
					// Intent flag 1 adds a success toast; either way the screen closes with result
					// 200.
					if (getIntentInt("flag") == 1)
					{
						toast("修改成功");
					}
					setResult(200);
					goBack();
				}
				else
				{
					toast(result.returnMsg);
				}
			}
			super.taskDone(flag, result);
		}
	}
}
