/*
 * Logs a user in with a phone number and an SMS code. onCreate fills in the number saved under
 * SP_LAST_LOGIN_USER_MOBILE and sets up the TimeButton. A TextWatcher then ties the button's
 * enabled and visual state to whether exactly 11 characters are entered. onClick checks the input
 * before starting requests, and doTask maps task ids 0 to 3 to HttpService calls that taskDone
 * handles by the same ids. A successful task 1 stores the token and number, sets App-wide user and
 * push state, and opens the main tab screen. It then starts tasks 2 and 3 to load full user info
 * and the frequent-city list.
 */
package com.sp.here.t.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.android.util.AppUtil;
import com.android.widget.ClearEditText;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.core.AppService;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.t.BaseT;
import com.sp.here.t.TabMainActivity;
import com.sp.here.util.TimeButton;
import com.umeng.analytics.MobclickAgent;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class VerificationCodeLoginT extends BaseT {
	/**
	 * Page name reported to MobclickAgent in onResume and onPause.
	 */
	private final String TAG = "验证码登录页面";
	@ViewInject(R.id.vcl_verfiycode_btn)
	private TimeButton verfiyCodeBtn;
	@ViewInject(R.id.vcl_verfiycode_et)
	private ClearEditText codeEt;
	@ViewInject(R.id.vcl_username_et)
	private ClearEditText usernameEt;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verification_code_login);
		// Passes the saved state to the TimeButton before it is configured; onDestroy makes the
		// matching onDestroy call on it.
		verfiyCodeBtn.onCreate(savedInstanceState);
		String sharedmobile=getSp("SP_LAST_LOGIN_USER_MOBILE", "");
		if(StringUtils.isNotBlank(sharedmobile)){
			usernameEt.setText(sharedmobile);
			usernameEt.setSelection(usernameEt.length());
			verfiyCodeBtn.setEnabled(true);
			verfiyCodeBtn.setBtnAfter(true);
		}
		
		verfiyCodeBtn.setTextAfter("")
		.setTextBefore("获取验证")
		.setLenght(60000);
		
		// Runs after the prefill, so a saved number shorter than 11 characters undoes the
		// setBtnAfter(true) above. An empty field, length 0, also lands here.
		if(usernameEt.getText().length()<11){
			verfiyCodeBtn.setBtnAfter(false);
		}
		//限制手机号码控件
		usernameEt.addTextChangedListener(new TextChange());
				
	
	}

	
	
	@OnClick({R.id.vcl_login_btn,R.id.vcl_verfiycode_btn,R.id.back_img})
	@Override
	public void onClick(View view) {
		super.onClick(view);
		if(view.getId()==R.id.back_img){
			goBack();
		}else if(view.getId()==R.id.vcl_verfiycode_btn){
				// Each failed check clears the TimeButton flag and returns before any request is
				// made.
				if(StringUtils.isBlank(usernameEt.getText().toString())){
					toast("请输入手机号");
					verfiyCodeBtn.setBtnFlag(false);
					return;
				}
				if(!AppService.isMobile(usernameEt.getText().toString())){
					toast("请输入正确的手机号");
					verfiyCodeBtn.setBtnFlag(false);
					return;
				}
				// The request below is started whether or not the network is up; only the button
				// flag differs.
				if (isNetOk()) {
					if(!verfiyCodeBtn.getBtnFlag()){
						verfiyCodeBtn.setBtnFlag(true);
					}
				}else {
					verfiyCodeBtn.setBtnFlag(false);
				}
			doTask();
		}else if(view.getId()==R.id.vcl_login_btn){
			if(StringUtils.isBlank(usernameEt.getText().toString())){
				toast("请输入手机号");
				return;
			}
			if(!AppService.isMobile(usernameEt.getText().toString())){
				toast("请输入正确的手机号");
				return;
			}
			// Only blankness is checked here, not the code's length.
			if(StringUtils.isBlank(codeEt.getText().toString())){
				toast("请输入4位短信验证码");
				return;
			}
			doTask(1);
		}
	}
	
	@Override
	public HttpResult doTask(int taskId, Object... params) throws Exception {
		// Task ids are shared with taskDone. Task 0 requests a code with the fixed type "ZC", 1
		// logs in with number and code, 2 fetches full user info and 3 fetches the user line list.
		// Any other id goes to BaseT.
		if(taskId==0){
			return HttpService.getVerificationLoginCode(etTxt(usernameEt),"ZC");
		}else if(taskId==1){
			return HttpService.loginCode(etTxt(usernameEt), etTxt(codeEt));
		}else if(2==taskId){
			return HttpService.getFullInfo();
		}else if(3 == taskId){
			return HttpService.getUserLineList();
		}
		return super.doTask(taskId, params);
	}

	@Override
	public void taskDone(int taskId, HttpResult result) {
		super.taskDone(taskId, result);
		// A null result shows the default HTTP error. For task 0 it also stops the timer and
		// restores the button's initial text and enabled state, so another code can be requested.
		if (result == null) {
			if (taskId == 0 && taskId == 0) {
				verfiyCodeBtn.setIsFlag(false);
				verfiyCodeBtn.clearTimer();
				verfiyCodeBtn.setTextBefore("获取验证").setEnabled(true);
			}
			toast(DEFAULT_HTTP_ERROR);
			return;
		}
		if (result.isSuccess()) {
			if (taskId == 0) {
				toast("验证码已发送");
			}else if (1==taskId) {
				// The payload is a JSON string. optString and optInt return empty or zero defaults
				// instead of throwing when Token, UserType or UserID are missing.
				JSONObject obj = AppUtil.toJsonObject((String)result.payload);
				setSp("SP_LAST_LOGIN_USER_TOKEN",obj.optString("Token"));
				setSp("SP_LAST_LOGIN_USER_MOBILE",etTxt(usernameEt));
				// Resets App's bank-card and password check values before the new user's data is
				// stored.
				App.setCheckTheBankCard("");
				App.setCheckTheBankCardContent("");
				App.setCheckThePassWord(0);	

				App.setUserType(obj.optInt("UserType"));
				App.setJpushAlias(obj.optString("UserID"));
				// The msgFlag preference, which defaults to false, decides whether JPush is
				// resumed or stopped for this login.
				if(getSp("msgFlag", false)){
					JPushInterface.resumePush(getApplicationContext());
				}else{
					JPushInterface.stopPush(getApplicationContext());
				}
				App.setUserId(obj.optString("UserID"));
				// Tasks 2 and 3 are started after the main screen is opened; their taskDone
				// branches only store the payload strings in App.
				loginCallBack();		
				executeWeb(2,null);
				executeWeb(3,null);//获取常去城市
				MobclickAgent.onProfileSignIn(etTxt(usernameEt));
			}else if (2 == taskId) {
				App.setUserInfo(result.payload.toString());
			}else if (3 == taskId) {
				App.setOftenCity(result.payload.toString());
				
			}
		
		}else {
			// A failure reported by the server gets the same button reset as a null result, then
			// shows the server's returnMsg.
			if (taskId == 0) {
				verfiyCodeBtn.setIsFlag(false);
				verfiyCodeBtn.clearTimer();
				verfiyCodeBtn.setTextBefore("获取验证").setEnabled(true);
			}
			toast(result.returnMsg);
		}
	}
	
	private void loginCallBack(){
		open(TabMainActivity.class);
	}

	/**
	 * 自定义限制手机号码控件事件
	 */
	private class TextChange implements 
	TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			
		}

		@Override
		public void afterTextChanged(Editable arg0) {
			// True only at exactly 11 characters; shorter or longer input both count as invalid.
			boolean Sign2 = usernameEt.getText().length() == 11;
			if (verfiyCodeBtn.getBtnClick()) {//如果按钮已经被点击发送过验证码过了
				if (Sign2) {
					verfiyCodeBtn.setEnabled(true);
					verfiyCodeBtn.setBtnAfter(true);
				}else {
					verfiyCodeBtn.setEnabled(false);
					verfiyCodeBtn.setBtnAfter(false);
				}
			}else {//如果按钮没有被点击
				verfiyCodeBtn.setEnabled(false);
				if (Sign2) {
					verfiyCodeBtn.setBtnAfter(true);
				}else {
					verfiyCodeBtn.setBtnAfter(false);
				}
			}
			if(!verfiyCodeBtn.getIsFlag()){//如果已经过了倒计时时间或者没有发送过验证码
				// The flag is set first, so this block runs once until taskDone clears the flag
				// again after a failed send.
				verfiyCodeBtn.setIsFlag(true);
				verfiyCodeBtn.setTextAfter("")
				.setTextBefore("获取验证")
				.setLenght(60000);
				verfiyCodeBtn.setBtnClick(true);// 改变btn的状态
			}
		}

	}

	


	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); 
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		// Releases the TimeButton before the activity's own teardown.
		verfiyCodeBtn.onDestroy();
		super.onDestroy();
	}

	


}
