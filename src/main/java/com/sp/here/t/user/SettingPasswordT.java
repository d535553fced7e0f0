/*
 * Final step of phone registration: the user enters and confirms a password, which is checked
 * locally before three requests run in order. Register (0), then login with the same phone and
 * password (1), then a full-profile fetch (2); each one starts from the previous one's success in
 * taskDone. Login stores the token, user info and push alias, and the profile step opens driver
 * authentication. The VerificationPhone passed in the intent supplies the phone and identity for
 * every step, so the page relies on that extra being present.
 */
package com.sp.here.t.user;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.jpush.android.api.JPushInterface;

import com.android.util.AppUtil;
import com.android.widget.ClearEditText;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.mode.VerificationPhone;
import com.sp.here.t.BaseT;
import com.sp.here.t.siji.SiJiAuthNewT;
import com.umeng.analytics.MobclickAgent;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置登录密码和确认密码界面
 */
public class SettingPasswordT extends BaseT {

	/** 输入的登录密码 */
	@ViewInject(R.id.set_pwd_input_et)
	private ClearEditText pwdInputEt;

	/** 输入的确认密码 */
	@ViewInject(R.id.set_pwd_confirm_et)
	private ClearEditText pwdConfirmEt;

	/** 是否可见 */
	@ViewInject(R.id.login_password_cb)
	private CheckBox loginPasswordCb;

	/**
	 * Shows or hides the confirm field the same way loginPasswordCb does for the password field.
	 */
	@ViewInject(R.id.affirm_password_cb)
	private CheckBox affirmPasswordCb;

	/** 用户具体信息 */
	private VerificationPhone vp;

	/** 是否是注册标志 默认不是 */
	private boolean registerFlag = false;

	/** 日志TAG */
	private final String TAG = "设置密码页面";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_password);

		// 传递的参数
		vp = (VerificationPhone) getIntent().getSerializableExtra("VerificationPhone");
		// Checked means hidden, so the field gets the password variation; unchecked shows plain
		// visible text. Changing the input type can move the cursor, so it is put back at the end
		// of the text.
		loginPasswordCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					pwdInputEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					pwdInputEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
				pwdInputEt.setSelection(pwdInputEt.getText().toString().length());
			}
		});

		affirmPasswordCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					pwdConfirmEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					pwdConfirmEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
				pwdConfirmEt.setSelection(pwdConfirmEt.getText().toString().length());
			}
		});
	}

	@Override
	@OnClick({ R.id.back_img, R.id.set_pwd_btn })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 返回
		case R.id.back_img:
			goBack();
			break;
		// 设置登录密码
		case R.id.set_pwd_btn:
			if (StringUtils.isBlank(etTxt(pwdInputEt))) {
				toast("登录密码不能为空");
				return;
			}

			// The minimum counts characters after spaces are removed, while the maximum counts the
			// raw text. For example "ab cd ef g" is 10 raw and 7 without spaces, so it passes, but
			// "a b c d e" is only 5 without spaces and is rejected.
			if (etTxt(pwdInputEt).replaceAll(" ", "").length() < 6 || etTxt(pwdInputEt).length() > 12) {
				toast("请输入6-12位登录密码");
				return;
			}

			if (StringUtils.isBlank(etTxt(pwdConfirmEt))) {
				toast("确认密码不能为空");
				return;
			}

			// Here the length counts spaces, and the equality check below compares the raw texts
			// with their spaces.
			if (etTxt(pwdConfirmEt).length() < 6 || etTxt(pwdConfirmEt).length() > 12) {
				toast("请输入6-12位确认密码");
				return;
			}

			if (!StringUtils.equals(etTxt(pwdInputEt), etTxt(pwdConfirmEt))) {
				toast("登录密码与确认密码不一致");
				return;
			}
			// registerFlag becomes true only after a successful register. If register succeeded
			// but login failed, tapping again goes straight to login instead of registering the
			// phone a second time.
			if (registerFlag) {
				doTask(1);
			} else {
				doTask(0);
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// vp is read by both doTask and taskDone in the request chain; it is dropped here once the
		// page is destroyed.
		vp = null;
	}

	@Override
	public HttpResult doTask(int what, Object... args) throws Exception {
		switch (what) {
		// 注册
		case 0:
			// Phone and identity come from the VerificationPhone extra; the password is sent with
			// its spaces removed.
			return HttpService.register(vp.getPhone(), etTxt(pwdInputEt).replaceAll(" ", ""), vp.getIdentity());
			//登陆
		case 1:
			// The login password is lowercased, as LoginT sends it, and has its spaces removed, as
			// the registered one.
			return HttpService.login(vp.getPhone(), etTxt(pwdInputEt).replaceAll(" ", "").toLowerCase());
			//获取个人信息
		case 2:
			return HttpService.getFullInfo();
		}
		return super.doTask(what, args);
	}

	@Override
	public void taskDone(int what, HttpResult result) {
		// A null result stops the chain at whichever step it came from and returns before
		// super.taskDone.
		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
			return;
		}
		if (result.isSuccess()) {
			switch (what){
				//注册
				case 0:
					toast("注册成功");
					// Set before login starts, so a failed login makes the button retry login
					// rather than register.
					registerFlag = true;
					doTask(1);
					break;
					//登陆
				case 1:
					// The login payload is a JSON string read for UserType, Token and UserID;
					// optInt and optString give 0 or empty text for a missing key instead of
					// throwing.
					JSONObject object = AppUtil.toJsonObject((String) result.payload);
					// Bank-card and password-check state left from an earlier session is reset
					// before the new user's info is stored.
					App.setCheckTheBankCard("");
					App.setCheckTheBankCardContent("");
					App.setCheckThePassWord(0);
					App.setUserInfo((String) result.payload);
					App.setUserType(object.optInt("UserType"));
					setSp("SP_LAST_LOGIN_USER_TOKEN", object.optString("Token"));
					setSp("SP_LAST_LOGIN_USER_MOBILE", vp.getPhone());
					App.setJpushAlias(object.optString("UserID"));
					JPushInterface.stopPush(getApplicationContext());
					App.setUserId(object.optString("UserID"));
					MobclickAgent.onProfileSignIn(vp.getPhone());
					App.setOftenCity("");
					// 获取个人信息
					doTask(2);
					break;
					//设置完跳转
				case 2:
					// AuditStatus -1 is added only to this parsed copy, which goes to the next
					// page; App stores the payload string as it was received.
					JSONObject jsonobject = AppUtil.toJsonObject((String) result.payload);
					try {
						jsonobject.put("AuditStatus",-1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					App.setUserInfo(result.payload.toString());
					// The full info, marked AuditStatus -1 (nothing submitted yet), is passed to driver authentication.
					open(SiJiAuthNewT.class, "tag", jsonobject.toString(), true);
					break;
			}
		} else {
			toast(result.returnMsg);
		}

		// Runs after this page's own handling, for both success and error results.
		super.taskDone(what, result);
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
