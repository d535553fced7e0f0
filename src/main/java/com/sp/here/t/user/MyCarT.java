/*
 * Shows the user's trucks in a pull-to-refresh list and lets them open a truck's detail or swap
 * its accompanying driver for a phone contact. Every server call goes through one numeric task id:
 * doTask(int, Object...) builds the request for that id, and taskDone handles the result under the
 * same id. The fields id and linkman carry the tapped truck and the picked contact from click and
 * activity result into tasks 1 and 2, so each must be set before its task runs. Loading the list
 * (task 0) also collects registered drivers' mobiles into mobileTels for task 4. Leaving with a
 * loaded but empty list first requests the full user info (task 3).
 */
package com.sp.here.t.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.android.AppT;
import com.android.util.AndroidUtil;
import com.android.util.AppUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ToastUtil;
import com.android.util.ViewHolder;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.mode.Linkman;
import com.sp.here.t.BaseT;
import com.sp.here.t.siji.CarLocationT;
import com.sp.here.t.siji.SiJiCarAddT;
import com.sp.here.t.siji.SiJiCarDetailT;
import com.sp.here.util.CommonRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 我的车辆页面
 */
public class MyCarT extends BaseT {
	@ViewInject(R.id.user_my_car_listview)
	private ListView mListView;
	@ViewInject(R.id.user_my_car_refreshlayout)
	private CommonRefreshLayout refreshLayout;
	/**
	 * carArr holds the last loaded truck list. It stays null until the first successful load,
	 * which lets the back handlers tell "never loaded" apart from "loaded and empty".
	 */
	private CarAdapter cAdapter;
	private JSONArray carArr, dataTruckType;
	/**
	 * ID of the truck whose row or edit icon was tapped last; tasks 1 and 2 read it.
	 */
	private  String id;
	/**
	 * Contact picked from the address book; task 2 sends its name and phone.
	 */
	private Linkman linkman;
	/**
	 * Comma-separated mobiles of registered drivers, rebuilt on each task 0 result and sent by
	 * task 4.
	 */
	private StringBuffer mobileTels;
	private final String TAG = "我的车辆页面";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_my_car_list);
		// The TruckType dictionary is read once here; getView maps each truck's code to a display
		// name with it.
		dataTruckType = datas4AppDict("TruckType");

		// Only pull-down refresh is used, and each refresh replaces the whole list.
		refreshLayout.setEnableLoadmore(false);
		refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
			@Override
			public void onRefresh(TwinklingRefreshLayout refreshLayout) {
				if (AndroidUtil.netOk(MyCarT.this))
					executeWeb(0, null);
				else {
					// Offline, the spinner must be stopped here because no task will finish it.
					refreshLayout.finishRefreshing();
					ToastUtil.centerToast(MyCarT.this, AppT.NET_WORK_UNABLE);
				}
			}
		});

		mListView.setDivider(null);
		cAdapter = new CarAdapter(INSTANCE);
		mListView.setAdapter(cAdapter);
		
		doTask();
	}

	@Override
	public HttpResult doTask(int taskId, Object... data) throws Exception {
		if (0 == taskId)
			return HttpService.getTruckList();
		else if (1 == taskId)
			return HttpService.getTruck(id);
		else if (2 == taskId)
			return HttpService.changeDriver(id, linkman.getName(), linkman.getPhone());
		else if (3 == taskId)
			return HttpService.getFullInfo();
		else if (4 == taskId)
			return HttpService.getDriverTraces(mobileTels.toString());
		else
			return super.doTask(taskId, data);
	}

	@Override
	public void taskDone(int taskId, HttpResult result) {
		super.taskDone(taskId, result);
		// A null result means the request itself failed, so the refresh spinner is stopped as well
		// as showing the error.
		if (result == null) {
			if (refreshLayout != null) refreshLayout.finishRefreshing();
			toast(DEFAULT_HTTP_ERROR);
		} else if (result.isSuccess()) {
			if (taskId == 0) {
				carArr = AppUtil.toJsonArray((String) result.payload);
				
				// j records whether a number has been written yet, so commas go only between
				// entries. Example: trucks with Registered true, false, true and mobiles a, b, c
				// give "a,c".
				int i, j;
				mobileTels = new StringBuffer();
				for (i = 0, j = 0; i<carArr.length(); i++) {
					JSONObject obj = carArr.optJSONObject(i);
					if (obj.optBoolean("Registered")) {
						if (j == 0) {
							mobileTels.append(obj.optString("DriverMobile"));
							j = 1;
						} else {
							mobileTels.append(",").append(obj.optString("DriverMobile"));
						}
					}
				}
				
				cAdapter.fillNewData(carArr);
				showListContent(mListView, cAdapter.getCount() > 0);
				if (refreshLayout != null) refreshLayout.finishRefreshing();
			} else if (1 == taskId) {
				// Request code 300 makes onActivityResult reload the list when the detail screen
				// returns.
				open(SiJiCarDetailT.class, 300, "carDetail", AppUtil.toJsonObject((String)result.payload));
			} else if (2 == taskId) {
				toast("修改随车司机成功");
				// Scrolls back to the top before the reload so the changed row is visible.
				if (mListView.getFirstVisiblePosition() != 0)
					mListView.setSelection(0);
				doTask(0);
			} else if (3 == taskId) {
				App.setUserInfo(result.payload.toString());
			} else if (4 == taskId) {
				open(CarLocationT.class, "MyCarT", result.payload.toString());
			}
		} else {
			if (refreshLayout != null) refreshLayout.finishRefreshing();
			toast(result.returnMsg);
		}
	}

	
	@OnClick({R.id.back_img, R.id.user_save_car_txt})
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_img:
			// Task 3 runs only when a list was loaded and is empty; a null carArr means nothing
			// was loaded, so it is skipped.
			if (carArr != null && carArr.length() <= 0) {
				executeWeb(3, null);
			}
			goBack();
			break;
		case R.id.user_save_car_txt:
			// Request code 302 makes onActivityResult reload the list after adding a truck.
			open(SiJiCarAddT.class, 302, "back", "MyCarT");
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any screen that returns without an intent, including a cancelled contact pick, just
		// reloads the list.
		if (data == null) {
			executeWeb(0, null);
			return;
		}
		switch (requestCode) {
		case 10:
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				Cursor c = this.getContentResolver().query(uri, null, null, null, null);
				// The picked contact's row must be current before getContactPhone reads its
				// columns.
				c.moveToFirst();
				linkman = getContactPhone(c);
				c.close();
				// Checks run in order: both name and phone missing, then no phone, then no name,
				// then a phone that is not 11 characters. The length is measured after
				// getContactPhone removed spaces and a +86 or 86 prefix.
				if ((linkman.getName() == null && linkman.getPhone() == null) || ("".equals(linkman.getName()) && "".equals(linkman.getPhone()))) {
						toast("联系人和电话号码有误");
				} else if (linkman.getPhone() == null || "".equals(linkman.getPhone())) {
					toast("手机号码未添加");
				} else {
					if (linkman.getName() == null || "".equals(linkman.getName())) {
						toast("联系人未添加");
						return;
					}
					if (linkman.getPhone().length() != 11) {
						toast("请添加11位数的手机号码");
						return;
					}
					// Task 2 uses the truck id stored by the edit-icon click together with this
					// contact.
					doTask(2);		
				}
			}
			break;
		case 300:
			executeWeb(0, null);
			break;
		case 302:
			executeWeb(0, null);
			break;
		}
	}
	
	/**
	 * Request code 10 matches the contact branch in onActivityResult.
	 */
	private void callPhoneContacts() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setData(ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, 10);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		// Request code 12 is handled here; all other codes go to the base class.
		switch (requestCode) {
		case 12:
			// An empty result array, as from an interrupted request, does nothing.
			if (grantResults.length == 0) {
				break;
			}
			if (grantResults[0] == MyCarT.this.getPackageManager().PERMISSION_GRANTED) {
				callPhoneContacts();
			} else {
				// If the system would still show a rationale, an explanation dialog asks again;
				// otherwise the dialog directs the user to the app's permission settings.
				boolean isallow = ActivityCompat.shouldShowRequestPermissionRationale(MyCarT.this,Manifest.permission.READ_CONTACTS);
				if (isallow) {
					PermissionsDialog("为保证您正常使用通讯录，需要获取您的通讯录使用权限，请允许。", "确定", 0);
				} else {
					PermissionsDialog("未取得您的通讯录使用权限，通讯录将不能使用，请前往应用权限设置打开权限。", "去打开", 1);
				}
			}
			break;
			
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	/**
	 * Reads the contact's phone rows only when HAS_PHONE_NUMBER is above zero. Only rows of type 2
	 * (mobile) set phone and name, and each later mobile row overwrites an earlier one, so the
	 * last mobile wins. If there is no mobile row, linkman keeps its defaults.
	 */
	private Linkman getContactPhone(Cursor cursor) {
		Linkman linkman = new Linkman();
		int phoneColumn = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
		int phoneNum = cursor.getInt(phoneColumn);
		if (phoneNum > 0) {
			int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
			String contactId = cursor.getString(idColumn);
			Cursor phones = this.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = "
					+ contactId, null, null);
			if (phones.moveToFirst()) {
		       for (; !phones.isAfterLast(); phones.moveToNext()) {
		          int index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		          int typeindex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
		          int phone_type = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
		          String phoneNumber = phones.getString(typeindex);
		          // All spaces are removed before the prefix is cut. A 14-character "+86" number
		          // loses 3 characters and keeps 11; an "86" prefix loses 2.
		          phoneNumber = phoneNumber.replaceAll(" +", "");
		          String name = phones.getString(index);
		          name = name.replaceAll(" +", "");
		          switch (phone_type) {
		          case 2:
		             // 手机
		              if (phoneNumber.startsWith("+86")) {
						linkman.setPhone(phoneNumber.substring(3));
					}else if (phoneNumber.startsWith("86")) {
						linkman.setPhone(phoneNumber.substring(2));
					}else {
						linkman.setPhone(phoneNumber);
					}
		              linkman.setName(name);
		             break;
		          default:
		             break;
		          }
		          
		       }
		    }
		    if (!phones.isClosed()) {
		       phones.close();
		    }
		}
		return linkman;
	}

	
	
	
	
	/**
	 * Builds one row per truck and handles that row's clicks itself, reading the truck ID from the
	 * tapped view's tag.
	 */
	private class CarAdapter extends JsonArrayAdapter implements View.OnClickListener {
		public CarAdapter(Activity a) {
			super(a);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = mInflater.inflate(R.layout.user_my_car_cell, null);
			}
			TextView mycar_name_and_tel_txt = ViewHolder.get(view, R.id.mycar_name_and_tel_txt);
			TextView mycar_car_number_txt = ViewHolder.get(view, R.id.mycar_car_number_txt);
			TextView mycar_car_type_txt = ViewHolder.get(view, R.id.mycar_car_type_txt);
			TextView mycar_car_length_txt = ViewHolder.get(view, R.id.mycar_car_length_txt);
			TextView mycar_weight_txt = ViewHolder.get(view, R.id.mycar_weight_txt);
			ImageView mycar_edit_content = ViewHolder.get(view, R.id.mycar_edit_content);
			ImageView user_my_car_status_img = ViewHolder.get(view, R.id.user_my_car_status_img);
			LinearLayout user_my_car_layout = ViewHolder.get(view, R.id.user_my_car_layout);
			RelativeLayout user_my_car_Rlayout = ViewHolder.get(view, R.id.user_my_car_Rlayout);
			JSONObject item = (JSONObject) getItem(position);
			boolean isReg = item.optBoolean("Registered");
			int mStatus = item.optInt("AuditStatus");
			// AuditStatus values 1, 2 and 3 each choose a status image; any other value sets none.
			if (1 == mStatus) {
				user_my_car_status_img.setBackgroundResource(R.drawable.yishenhe);
			} else if (2 == mStatus) {
				user_my_car_status_img.setBackgroundResource(R.drawable.weitongguo);
			} else if (3 == mStatus) {
				user_my_car_status_img.setBackgroundResource(R.drawable.daishenhe);
			}
			// Unregistered drivers are shown in red with the added label "未注册" (unregistered).
			if (isReg) {
				mycar_name_and_tel_txt.setTextColor(0xFF333333);
				mycar_name_and_tel_txt.setText(String.format("跟车: %s %s", item.optString("DriverName"), item.optString("DriverMobile")));
			} else {
				mycar_name_and_tel_txt.setTextColor(0xFFFF2800);
				mycar_name_and_tel_txt.setText(String.format("跟车: %s %s %s", item.optString("DriverName"), item.optString("DriverMobile"), "未注册"));
			}
			mycar_car_number_txt.setText(item.optString("TruckNumber"));
			String truckTypeName = "";
			JSONObject obj;
			// Linear search for the dictionary entry whose Code equals the truck's TruckType. The
			// name stays empty when nothing matches or the dictionary is null.
			if (dataTruckType != null) {
				for (int i = 0; i < dataTruckType.length(); i++) {
					obj = dataTruckType.optJSONObject(i);
					if (item.optString("TruckType").equals(obj.optString("Code"))) {
						truckTypeName = obj.optString("Name");
						break;
					}
				}
			}
			mycar_car_type_txt.setText(truckTypeName);
			mycar_car_length_txt.setText(String.format("%s%s", item.optString("Length"), "米(车长)"));
			mycar_weight_txt.setText(String.format("%s%s", item.optString("Ton"), "吨(载重)"));
			mycar_edit_content.setTag(item.optString("ID"));
			mycar_edit_content.setOnClickListener(this);
			user_my_car_layout.setTag(item.optString("ID"));
			user_my_car_layout.setOnClickListener(this);
			return view;
		}

		@Override
		public void onClick(View v) {
			// The edit icon stores the truck id and then asks for contacts permission, which leads
			// to the contact picker. A row tap stores the id and loads that truck's detail.
			if (v.getId() == R.id.mycar_edit_content) {
				id = (String) v.getTag();
				telephoneBookPermissions();
			} else if (v.getId() == R.id.user_my_car_layout) {
				id = (String) v.getTag();
				doTask(1);
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does the same as the back image: it requests user info when the loaded list
		// is empty, then returns with name "MyCarT". It consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (carArr != null && carArr.length() <= 0) {
				executeWeb(3, null);
			}
			back("name", "MyCarT");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		// Page analytics start and end pair with onPause under the same TAG.
		super.onResume();
		MobclickAgent.onPageStart(TAG); //统计页面
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); //统计页面
		MobclickAgent.onPause(this);
	}
}
