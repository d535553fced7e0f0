/*
 * Shows the user's settings: phone number, the app version compared with the server's, and two
 * on/off switches for messages and voice whose state is kept in shared preferences as msgFlag and
 * yuyingFlag. Each switch is a pair of images with one shown at a time; tapping the shown one
 * swaps them and saves the new state, and the message switch also stops or resumes JPush. Log out
 * (1), version check (2) and account cancellation (3) go through doTask and are finished in
 * taskDone. The version check also makes pushHandler JPushHandler's static handler, and onDestroy
 * clears that reference again.
 */
package com.sp.here.t.user;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.core.JPushHandler;
import com.sp.here.http.HttpResult;
import com.sp.here.t.BaseT;
import com.sp.here.util.CustomDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户设置页面
 */
public class SettingT extends BaseT {

	/** 系统设置(用户消息，语音提示，注销，已开启，开启) */
	@ViewInject(R.id.user_setting_msg_dakai_img)
	private ImageView msgDakaiImg;
	@ViewInject(R.id.user_setting_msg_guanbi_img)
	private ImageView msgGuanbiImg;
	@ViewInject(R.id.user_setting_msg_fLayout)
	private FrameLayout msgLayout;

	@ViewInject(R.id.user_setting_msg_guanbi_img)
	private ImageView yuyinGuanbiImg;
	@ViewInject(R.id.user_setting_yuyin_dakai_img)
	private ImageView yuyinDakaiImg;
	@ViewInject(R.id.user_setting_yuyin_fLayout)
	private FrameLayout yuYingLayout;

	/** 消息开启的标志 */
	private boolean msgFlag = true;

	/** 语音开启标志 */
	private boolean yuyingFlag = true;

	/** 显示版本的TextView */
	@ViewInject(R.id.user_versions_txt)
	private TextView versionsTxt;

	/** 日志TAG */
	private final String TAG = "设置页面";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_setting);
		initShow();
	}

	/**
	 * 初始化页面
	 */

	private void initShow() {
		//添加手机号码
		addTextViewByIdAndStr(R.id.user_often_route_txt, App.getUserMobile());

		// 初始化版本号
		PackageManager pm = getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = pm.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String versionName = packInfo.versionName;

		// With a server Version of "1.10" and a local "1.9", compareVersion returns a positive
		// value, so the label turns teal and shows the update notice instead of the version.
		if (App.gVersion != null) {
			// 服务器端的版本大于当前版本
			if (compareVersion(App.gVersion.optString("Version"), versionName) > 0) {
				versionsTxt.setTextColor(0xFF1EB4B4);
				versionsTxt.setText("版本可更新");
			} else {
				if (versionName != null) {
					versionsTxt.setText("V" + versionName);
				}
			}
		} else {
			versionsTxt.setText("V" + versionName);
		}

		// 初始化消息开启和关闭
		msgFlag = getSp("msgFlag", false);
		// 初始化语言开启和关闭
		yuyingFlag = getSp("yuyingFlag", false);

		// Exactly one image of each pair is shown. Because of this, onClick can treat the id of
		// the tapped, visible image as the current state.
		if (msgFlag) {
			showViewById(R.id.user_setting_msg_dakai_img);
			hideViewId(R.id.user_setting_msg_guanbi_img, true);
		} else {
			showViewById(R.id.user_setting_msg_guanbi_img);
			hideViewId(R.id.user_setting_msg_dakai_img, true);
		}
		if (yuyingFlag) {
			showViewById(R.id.user_setting_yuyin_dakai_img);
			hideViewId(R.id.user_setting_yuyin_guanbi_img, true);
		} else {
			showViewById(R.id.user_setting_yuyin_guanbi_img);
			hideViewId(R.id.user_setting_yuyin_dakai_img, true);
		}

	}

	/**
	 * 按点分隔的各段比较版本号，数字段按数值比较
	 */
	private static int compareVersion(String a, String b) {
		// Splits on literal dots, and a missing part counts as "0", so "1.2" equals "1.2.0". The
		// first unequal part decides, and only the sign of the result matters.
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i] : "0";
			String q = i < y.length ? y[i] : "0";
			int c;
			try {
				// Parts are compared as integers after trimming, so "1.10" is greater than "1.9"
				// (10 against 9). If either part is not a number, the two raw parts are compared
				// as strings, so "2-beta" is greater than "2".
				c = Integer.compare(Integer.parseInt(p.trim()), Integer.parseInt(q.trim()));
			} catch (NumberFormatException e) {
				c = p.compareTo(q);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	@Override
	@OnClick({ R.id.back_img, R.id.user_agreement_layout, R.id.user_setting_logout_btn,
		R.id.user_setting_msg_dakai_img, R.id.user_setting_msg_guanbi_img, R.id.user_about_us_layout,
		R.id.user_setting_yuyin_dakai_img, R.id.user_setting_yuyin_guanbi_img, R.id.user_versions_layout,
		R.id.user_idea_feedback_layout, R.id.user_jurisdiction_layout, R.id.user_cancel_account_layout,
		R.id.user_setting_update_pwd_layout})
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.back_img:
			goBack();
			break;
		// 意见反馈
		case R.id.user_idea_feedback_layout:
			open(IdeaFeedbackT.class);
			break;
		// 修改密码
		case R.id.user_setting_update_pwd_layout:
			open(FindPwdT.class, 123, "setting", "setting");
			break;
		// 权限设置
		case R.id.user_jurisdiction_layout:
			open(Jurisdiction.class);
			break;
		// 用户协议
		case R.id.user_agreement_layout:
			open(AgreementT.class);
			break;
		//注销账号
		case R.id.user_cancel_account_layout:
			// Account cancellation asks for confirmation first; only the positive button sends
			// request 3.
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.cancellation_message));
			builder.setPositiveButton("确定注销", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					doTask(3);
				}
			});
			builder.setNegativeButton("我再想想", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			//设置字体颜色
			builder.setpositiveButtonTextColor(0xFF1EB4B4);
			builder.create().show();
			break;
		//关于我们
		case R.id.user_about_us_layout:
			open(AboutUsT.class);
			break;
		// 退出登录
		case R.id.user_setting_logout_btn:
			CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(this);
			dialogBuilder.setMessage("确定要注销当前帐号吗?");
			dialogBuilder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					doTask(1);
				}
			});
			dialogBuilder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialogBuilder.create().show();
			break;
		// 消息是否开启（开启）
		case R.id.user_setting_msg_dakai_img:
			// Tapping the shown "on" image turns messages off: the off image appears, false is
			// saved and JPush is stopped. The next case does the reverse and resumes push.
			showViewById(R.id.user_setting_msg_guanbi_img);
			hideViewId(R.id.user_setting_msg_dakai_img, true);
			setSp("msgFlag", false);
			JPushInterface.stopPush(getApplicationContext());
			break;
		// 消息是否开启（关闭）
		case R.id.user_setting_msg_guanbi_img:
			showViewById(R.id.user_setting_msg_dakai_img);
			hideViewId(R.id.user_setting_msg_guanbi_img, true);
			setSp("msgFlag", true);
			JPushInterface.resumePush(getApplicationContext());
			break;
		// 语音提示开启
		case R.id.user_setting_yuyin_dakai_img:
			// The voice switch only swaps its images and saves yuyingFlag; this page does nothing
			// else with it.
			showViewById(R.id.user_setting_yuyin_guanbi_img);
			hideViewId(R.id.user_setting_yuyin_dakai_img, true);
			setSp("yuyingFlag", false);
			break;
		// 语音提示关闭
		case R.id.user_setting_yuyin_guanbi_img:
			showViewById(R.id.user_setting_yuyin_dakai_img);
			hideViewId(R.id.user_setting_yuyin_guanbi_img, true);
			setSp("yuyingFlag", true);
			break;
		// 检查更新
		case R.id.user_versions_layout:
			doTask(2);
			// Makes this page's pushHandler the static handler, which onDestroy clears again if it
			// still points here.
			JPushHandler.handler = pushHandler;
			break;
		default:
		}
	}

	private Handler pushHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Acts only on code 26, the same code taskDone case 2 passes with the version payload
			// to JPushHandler.handleMessage. The bundle's "content" string goes to updateApp with
			// true.
			if (msg.what == 26) {
				Bundle data = msg.getData();
				final String content = data.getString("content");
				updateApp(content, true);
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static handler is cleared if it still points to this page after it closes: the page
		// below has usually resumed and set its own by now.
		if (JPushHandler.handler == pushHandler || JPushHandler.handler == super.pushHandler) {
			JPushHandler.handler = null;
		}
	}

	@Override
	public HttpResult doTask(int what, Object... args) throws Exception {
		switch (what) {
		// 退出登录
		case 1:
			return HttpService.loginOut();
		// 检查更新
		case 2:
			return HttpService.checkVersion();
		// 注销账号
		case 3:
			return HttpService.cancellation();
		}
		return super.doTask(what, args);
	}

	@Override
	public void taskDone(int what, HttpResult result) {
		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
			return;
		}
		if (result.isSuccess()) {
			switch (what) {
			// 退出登录
				case 1:
					// On a successful logout the profile is signed off and local state cleared,
					// and the login page opens before the other activities are closed.
					MobclickAgent.onProfileSignOff();
					App.logout();
					open(LoginT.class, true);
					closeAllActivity();
					break;
				case 2:
					// The version payload string is passed on without being parsed here.
					JPushHandler.handleMessage(26, (String) result.payload);
					break;
				// Cancelling the account logs out locally, opens login and then closes the
				// other activities.
				case 3:
					toast("已退出账号");
					App.logout();
					open(LoginT.class,true);
					closeAllActivity();
					break;
				default:
			}
		} else {
			// An authorization error from any of the three requests is treated as an ended
			// session: a local logout and the login page, without closing the other activities.
			if ("未授权的请求".equals(result.returnMsg) || "无效的授权".equals(result.returnMsg)) {
				App.logout();
				open(LoginT.class, true);
			} else {
				toast(result.returnMsg);
			}
		}

		super.taskDone(what, result);
	}

	@Override
	public void closeAllActivity() {
		super.closeAllActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page-view tracking uses TAG and is paired with onPageEnd in onPause.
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
