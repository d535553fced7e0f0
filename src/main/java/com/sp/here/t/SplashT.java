/*
 * Launch screen that holds startup behind a privacy consent dialog, then starts the SDKs, fires
 * dictionary downloads and routes to the main tabs or the login screen after a short delay. On
 * first launch (preference SP_JURISDICTION_AGREEMENT still true) nothing starts until the user
 * agrees; later launches go straight to jumpPages. jumpPages posts message 1 or 2 to mHandler 1.5
 * s later, and meanwhile queues the HTTP tasks whose requests doTask builds and whose results
 * taskDone stores in App statics and shared preferences. The uri and notifyData fields are filled
 * in jumpPages and read when the delayed message fires, so they must be set before that message is
 * handled.
 */
package com.sp.here.t;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import com.android.AppCc;
import com.android.util.AppUtil;
import com.iflytek.cloud.SpeechUtility;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.t.user.AgreementT;
import com.sp.here.t.user.Jurisdiction;
import com.sp.here.t.user.LoginT;
import com.sp.here.util.JurisdictionDialog;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;

/**
 * 开机启动界面
 *
 */
public class SplashT extends BaseT {

	/**
	 * Deep-link data of the launching intent; set in jumpPages and read by message 2 for its id
	 * query parameter.
	 */
	private Uri uri;
	/**
	 * Push payload from the notifyData extra; null or empty sends the user to the order hall tab
	 * instead of the push target.
	 */
	private String notifyData = null;
	/**
	 * Runtime permissions that judgePermission checks; only those not yet granted are requested.
	 */
	private String[] permissions = new String[]{
			Manifest.permission.CALL_PHONE,
			Manifest.permission.CAMERA,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.READ_CONTACTS,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.REQUEST_INSTALL_PACKAGES};
	/**
	 * Reused list of still-denied permissions, cleared at the start of each judgePermission pass.
	 */
	private List<String> mPermissionList = new ArrayList<>();
	/**
	 * Request code for the overlay settings screen, matched in onActivityResult.
	 */
	private final int OVERLAY_PERMISSION_REQ_CODE = 1;
	boolean mShowRequestPermission = true;

	/**
	 * Delayed router: message 1 is a normal launch, message 2 a deep link, both sent by jumpPages
	 * after 1500 ms.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				App.INSTANCE.tryDoHttpTaskByFlag(202);

				if(isLogin()){
					// With no saved frequent city, task 11 fetches the user's line list, and
					// taskDone saves its payload through App.setOftenCity.
					if(StringUtils.isBlank(App.getOftenCity())) {
						executeWeb(11, null);
					}
					if (AppUtil.isNull(notifyData)) {
						/* 消息通知数据为空时进行
						 * 页面跳转
						 */
						AppCc.page = "OrderHall";
						open(TabMainActivity.class, true);
					} else {
						/*
						 * 跳转到目标活动页面
						 */

						open(TabMainActivity.class, "notifyData", notifyData, true);
					}
				}else {
					// Not logged in: the login screen opens, and any push data is not passed on to
					// it.
					alphaOpen(LoginT.class, true);
				}
			}else if(msg.what == 2){
				if(isLogin()){
					// For a link whose query is ?id=123, 123 becomes AppCc.webOrderId and the
					// order hall tab opens; a link without id stores null.
					String str = uri.getQueryParameter("id");

					AppCc.page = "OrderHall";
					AppCc.webOrderId = str;

					open(TabMainActivity.class, true);
				}else {
					// As with message 1, the link data is not carried to the login screen.
					alphaOpen(LoginT.class, true);
				}

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Status bar is made transparent on API 21+, where setStatusBarColor exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.transparent));
		}

		// 首次进入显示隐私协议和个人身份信息弹框,用户同意进行下一步操作否则不进行操作
		if (getSp("SP_JURISDICTION_AGREEMENT", true)) {
			final JurisdictionDialog.Builder builder = new JurisdictionDialog.Builder(SplashT.this);
			builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// 如果同意，则获取到个人信息
					JCollectionAuth.setAuth(SplashT.this, true);
					// 开始初始化等操作
					jumpPages();
					// The flag is cleared only after agreeing, so leaving while the dialog is open
					// shows it again on the next launch.
					setSp("SP_JURISDICTION_AGREEMENT",false);
				}
			});

			builder.setNegativeButton("不同意并退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Declining ends the process, so no SDK is started without consent.
					dialog.dismiss();
					// 如果不同意则退出APP
					System.exit(0);
				}
			});
			builder.setJurisdictionListener(new JurisdictionDialog.Builder.OnJurisdictionListener() {
				@Override
				public void onJurisdiction() {
					// 跳转到隐私权限内容页面
					open(Jurisdiction.class);
				}

				@Override
				public void onAgreement() {
					// 跳转到隐私协议内容页面
					open(AgreementT.class);
				}
			});
			JurisdictionDialog jurisdictionDialog = builder.createPrivacyRights();
			jurisdictionDialog.show();
		} else {
			// On later launches push follows the saved setting, as after a login, and jumpPages then calls initJpush.
			if (getSp("msgFlag", false)) {
				JPushInterface.resumePush(getApplicationContext());
			} else {
				JPushInterface.stopPush(getApplicationContext());
			}
			jumpPages();
		}

	}


	/***
	 * appLoading页面初始化操作
	 */
	private void initOperation() {
		uri = getIntent().getData();
		judgePermission();
		initNetworkCargo();
	}


	/***
	 * 页面跳转
	 */
	private void jumpPages() {

		// Any data Uri on the intent means a deep link (message 2); otherwise the notifyData extra
		// is read for message 1. The 1500 ms delay keeps the splash visible while the requests
		// below run.
		if((uri = getIntent().getData()) != null){
			mHandler.sendEmptyMessageDelayed(2, 1500);
		}else {
			notifyData = getIntentString("notifyData");
			mHandler.sendEmptyMessageDelayed(1, 1500);
		}

		//获取APP字典表数据
		tryDoHttpTaskByFlag(201);
		// Flags 201 and 203 to 208 each fetch one dictionary group through doTask; taskDone caches
		// each result.
		tryDoHttpTaskByFlag(203);
		tryDoHttpTaskByFlag(204);
		tryDoHttpTaskByFlag(205);
		tryDoHttpTaskByFlag(206);
		tryDoHttpTaskByFlag(207);
		tryDoHttpTaskByFlag(208);

		// 初始化货云网
		initNetworkCargo();

		// 设置APP常亮状态
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		//语音识别初始化
		SpeechUtility.createUtility(SplashT.INSTANCE, "appid=" + getString(R.string.app_id));

		// 友盟服务初始化
		initUmeng();

		// 极光推送服务
		initJpush();

	}



	/**
	 * 友盟服务初始化
	 */
	private void initUmeng() {
		UMConfigure.init(this,UMConfigure.DEVICE_TYPE_PHONE, "");

	}

	/**
	 * 极光推送服务注册
	 */
	private void initJpush() {

		// 初始化极光推送服务
		JPushInterface.setDebugMode(false);
		JPushInterface.init(SplashT.INSTANCE);
	}


	/**
	 * 延时进入页面
	 */
	private void delayEntryPage(){
		// On API 23+ the overlay permission comes first: without it this package's system settings
		// screen opens and onActivityResult continues startup; with it, or below API 23, jumpPages
		// runs at once.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			// 判断当前是否具有Draw Over Other Apps权限
			if(!Settings.canDrawOverlays(SplashT.INSTANCE)){
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:"+getPackageName()));
				startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
			}else{
				jumpPages();
			}
		}
		else{
			jumpPages();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both branches call jumpPages, so any return from the overlay screen on API 23+ continues
		// startup whether or not the permission was given.
		if(requestCode == OVERLAY_PERMISSION_REQ_CODE){
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
				jumpPages();
			}
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
				jumpPages();
			}
		}
	}

	/**
	 * 权限判断
	 */
	private void judgePermission() {
		mPermissionList.clear();//清空没有通过的权限
		for (int i = 0; i < permissions.length; i++) {
			//逐个判断你求的权限是否已经通过
			if(ContextCompat.checkSelfPermission(this,permissions[i])!=PackageManager.PERMISSION_GRANTED){
				//未授予的权限添加到mPermissionList中
				mPermissionList.add(permissions[i]);
			}
		}
		// 列表为空
		if(mPermissionList.isEmpty()){
			delayEntryPage();
		}else {
			// 请求权限方法
			String[] requestPermission = mPermissionList.toArray(new String[mPermissionList.size()]);
			// Request code 6 ties this request to onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this,requestPermission, 6);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode == 6){
			for (int i = 0; i < grantResults.length; i++) {
				if(grantResults[i]!= PackageManager.PERMISSION_GRANTED){
					// A denied permission the system would still explain triggers a full new
					// check; when none is in that state, startup continues through delayEntryPage
					// even with denials left.
					if(ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])){
						// 重新请求权限
						judgePermission();
						return;
					}
					mShowRequestPermission = false;
				}
			}
			delayEntryPage();
		}

	}

	@Override
	public HttpResult doTask(int what, Object... params) throws Exception {
		// Builds the request for a task flag; taskDone handles the same numbers and unknown flags
		// go to the base class. Each dictionary request lists comma-terminated type codes, e.g.
		// 201 asks for three: TruckType, truckVType and creditLevel.
		if (11 == what) {
			return HttpService.getUserLineList();
		} else if (201 == what) {
			return HttpService.getAppDictType("TruckType,truckVType,creditLevel,");
		} else if(203 == what){
			return  HttpService.getAppDictType("ShipType,");
		} else if(204 == what) {
			return  HttpService.getAppDictType("Route,");
		} else if (205 == what) {
			return HttpService.getAppDictType("FCSB,");
		} else if (206 == what) {
			return HttpService.getAppDictType("EmissionStand,");
		} else if (207 == what) {
			return HttpService.getAppDictType("TruckLength,");
		} else if (208 == what) {
			return HttpService.getAppDictType("AxleNumber,");
		}
		return super.doTask(what, params);
	}


	@Override
	public void taskDone(int tag, HttpResult ret) {
		// A null result counts as a network failure and shows the default error toast.
		if (ret == null) {
			toast(DEFAULT_HTTP_ERROR);
			return;
		}
		if (ret.isSuccess()) {
			if (11 == tag) {
				App.setOftenCity(ret.payload.toString());
			} else if (201 == tag) {
				// The payload is a JSON array string; a null or empty array leaves the previous
				// App.gAppDict and its saved copy untouched. Every later branch follows the same
				// pattern with its own App field and preference key, e.g. 204 fills App.gRoute and
				// SP_APP_DICT_ROUTE.
				final JSONArray array = AppUtil.toJsonArray((String) ret.payload);
				if (array != null && array.length() > 0) {
					App.gAppDict = array;
					setSp("SP_APP_DICT", App.gAppDict.toString());
				}
			} else if(203 == tag){
				final JSONArray array = AppUtil.toJsonArray((String) ret.payload);
				if (array != null && array.length() > 0) {
					App.gShipType = array;
					setSp("SP_APP_DICT_SHIP_TYPE", App.gShipType.toString());
				}
			} else if(204 == tag){
				final JSONArray array = AppUtil.toJsonArray((String) ret.payload);
				if (array != null && array.length() > 0) {
					App.gRoute = array;
					setSp("SP_APP_DICT_ROUTE", App.gRoute.toString());
				}
			} else if(205 == tag) {
				final JSONArray array = AppUtil.toJsonArray((String) ret.payload);
				if (array != null && array.length() > 0) {
					App.gFcsb = array;
					setSp("SP_APP_DICT_FCSB", App.gFcsb.toString());
				}
			} else if (206 == tag) {
				final JSONArray array = AppUtil.toJsonArray((String) ret.payload);
				if (array != null && array.length() > 0) {
					App.gEmissionStand = array;
					setSp("SP_APP_DICT_EMISSIONSTAND", App.gEmissionStand.toString());
				}
			} else if (207 == tag) {
				final JSONArray array = AppUtil.toJsonArray((String) ret.payload);
				if (array != null && array.length() > 0) {
					App.gTruckLength = array;
					setSp("SP_APP_DICT_TRUCKLENGTH", App.gTruckLength.toString());
				}
			} else if (208 == tag) {
				final JSONArray array = AppUtil.toJsonArray((String) ret.payload);
				if (array != null && array.length() > 0) {
					App.gAxleNumber = array;
					setSp("SP_APP_DICT_AXLENUMBER", App.gAxleNumber.toString());
				}
			}
		} else {
			// A failed request shows the server's message.
			toast(ret.returnMsg);
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Pending messages 1 and 2 are dropped so they cannot open another screen after this
		// activity is gone.
		mHandler.removeMessages(1);
		mHandler.removeMessages(2);
		// Turns off wake-up for the push core when this screen is destroyed.
		JCoreInterface.setWakeEnable(this,false);
		// The saved push setting is applied here only while the consent flag is still set, that is
		// when the user has not agreed yet.
		if (getSp("SP_JURISDICTION_AGREEMENT", true)) {
			if (getSp("msgFlag", false)) {
				JPushInterface.resumePush(getApplicationContext());
			} else {
				JPushInterface.stopPush(getApplicationContext());
			}
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键直接退出
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back calls exit() instead of the default back handling.
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 货云网操作
	 */
	private void initNetworkCargo() {
	}

}
