/*
 * Verifies a phone number with an SMS code, then passes the number and the chosen identity on to
 * SettingPasswordT. A RadioGroup listener keeps identity in step with the checked button. A
 * TextWatcher ties the code button's state to an 11-character number. onClick checks the input and
 * flips the terms checkbox image through updateServerUI. doTask maps task 0 to requesting a code
 * and task 1 to checking it. taskDone resets the button after a failed send and opens the password
 * screen only when the check payload is the text "true".
 */
package com.sp.here.t.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.widget.ClearEditText;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.R;
import com.sp.here.core.AppService;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.mode.VerificationPhone;
import com.sp.here.t.BaseT;
import com.sp.here.util.TimeButton;
import com.umeng.analytics.MobclickAgent;

import org.apache.commons.lang.StringUtils;

/**
 * 验证手机页面
 */
public class VerificationPhoneT extends BaseT {
	/**
	 * Page name reported to MobclickAgent in onResume and onPause.
	 */
	private final String TAG = "验证手机页面";
	@ViewInject(R.id.verification_phone_verfiycode_btn)
	private TimeButton verfiyCodeBtn;
	@ViewInject(R.id.verification_phone_tiaokuai_agree_txt)
	private TextView checkTxt;
	
	@ViewInject(R.id.verification_phone_verfiycode_et)
	private ClearEditText verfiycodeEt;
	@ViewInject(R.id.verification_phone_username_et)
	private ClearEditText usernameEt;


	@ViewInject(R.id.company_rb)
	 private RadioButton company_rb;
	@ViewInject(R.id.personal_rb)
	 private RadioButton personal_rb;
	@ViewInject(R.id.identity_rg)
	 private RadioGroup identity_rg;

	/**
	 * Chooses the terms icon in updateServerUI, and each tap on the terms text flips it. The next
	 * button goes on only while it is false. The identity below starts at 0 to match the personal
	 * button checked in onCreate, and it is the value handed to SettingPasswordT.
	 */
	private boolean agreeMode = true;
	//用户身份：0=个人 1=公司 4=船东
   private int identity =0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verification_phone);
		// Gives the saved state to the TimeButton before it is configured; onDestroy releases it.
		verfiyCodeBtn.onCreate(savedInstanceState);
		verfiyCodeBtn.setTextAfter("")
		.setTextBefore("获取验证")
		.setLenght(60000);
		if(verfiyCodeBtn.getText().length()<11){
			verfiyCodeBtn.setBtnAfter(false);
		}
		
		// Draws the first terms icon from agreeMode before any tap.
		updateServerUI();
		usernameEt.addTextChangedListener(new TextChange());
		
		//个人默认
		identity_rg.check(R.id.personal_rb);
		//监听
		identity_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// Reads the checked id from the group rather than from arg1. Any id other than the
				// three listed leaves identity as it was.
				switch (arg0.getCheckedRadioButtonId()) {
				case R.id.personal_rb:
					identity = 0;
					break;
				case R.id.company_rb:
					identity = 1;
					break;
				case R.id.ship_rb:
					identity = 4;
					break;

				default:
					break;
				}
		
			}
		});
		
	}
	
	private void updateServerUI(){
		// Only the left drawable is set; the zeros leave the top, right and bottom sides with no
		// drawable.
		checkTxt.setCompoundDrawablesWithIntrinsicBounds(agreeMode ? R.drawable.inputon2 : R.drawable.inputon, 0, 0, 0);
	}	
	@OnClick({R.id.verification_phone_verfiycode_btn,R.id.verification_phone_next_btn,R.id.back_img,R.id.verification_phone_jurisdiction_txt,R.id.verification_phone_tiaokuai_agree_txt,R.id.verification_phone_tiaokuai_txt})
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.verification_phone_verfiycode_btn:
				// Each failed check clears the TimeButton flag and returns before task 0 starts.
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
				if (isNetOk()) {
					if(!verfiyCodeBtn.getBtnFlag()){
						verfiyCodeBtn.setBtnFlag(true);
					}
				}else {
					verfiyCodeBtn.setBtnFlag(false);
				}
				// Task 0 is started even when offline; the button flag is the only thing that
				// records the network state.
				doTask(0);
				break;
			case R.id.verification_phone_next_btn:
				if(StringUtils.isBlank(usernameEt.getText().toString())){
					toast("请输入手机号");
					return;
				}
				if(!AppService.isMobile(usernameEt.getText().toString())){
					toast("请输入正确的手机号");
					return;
				}
				if(StringUtils.isBlank(verfiycodeEt.getText().toString())){
					toast("请输入验证码");
					return;
				}
				if(agreeMode){
					toast("请同意服务条款");
					return;
				}
				doTask(1);
				break;
			case R.id.verification_phone_tiaokuai_agree_txt:
				agreeMode = !agreeMode;
				updateServerUI();
				break;
			case R.id.verification_phone_tiaokuai_txt:
				open(AgreementT.class);
				break;
			case R.id.verification_phone_jurisdiction_txt:
				open(Jurisdiction.class);
				break;
			case R.id.back_img:
				goBack();
				break;
			default:
				break;
		}
	}

	@Override
	public HttpResult doTask(int taskId, Object... params) throws Exception {
		if(taskId == 0){
			// Task 0 requests a code with the fixed type "ZC". Task 1 sends the number and code to
			// checkVC. Other ids fall through to BaseT.
			return HttpService.getVerificationCode(etTxt(usernameEt),"ZC");
		}else if(1 == taskId){
			return HttpService.checkVC(etTxt(usernameEt),etTxt(verfiycodeEt));
		}	
		return super.doTask(taskId, params);
	}

	@Override
	public void taskDone(int taskId, HttpResult result) {
		// Unlike the login screen, super.taskDone runs last here. The early return for a null
		// result means it is skipped in that case.
		if (result == null) {
			if (taskId == 0) {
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
			}else if (1 == taskId) {
				// The check result comes back as the payload text. Only an exact "true" goes on;
				// any other text is reported as a wrong code.
				String isBind = result.payload.toString();
				if(isBind.equals("true")){
					// A VerificationPhone carrying the entered number and the selected identity
					// goes to SettingPasswordT under the name "VerificationPhone".
					open(SettingPasswordT.class,"VerificationPhone",new VerificationPhone(etTxt(usernameEt), identity));
				}else{
					toast("验证码不正确");
				}
				
			}
		}else {
			if (taskId == 0) {
				verfiyCodeBtn.setIsFlag(false);
				verfiyCodeBtn.clearTimer();
				verfiyCodeBtn.setTextBefore("获取验证").setEnabled(true);
			}
			toast(result.returnMsg);
		}
		super.taskDone(taskId, result);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without an Intent are ignored. With data, request code 100 closes this screen as
		// well.
		if(data == null) return;
		
		if(requestCode == 100){
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		verfiyCodeBtn.onDestroy();
		super.onDestroy();
	}

	class TextChange implements
			TextWatcher  {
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
			// True only at exactly 11 characters, the same rule the login screen's watcher uses.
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
				// The flag is set first, so this reset runs once until taskDone clears the flag
				// after a failed send.
				verfiyCodeBtn.setIsFlag(true);
				verfiyCodeBtn.setTextAfter("")
				.setTextBefore("获取验证")
				.setLenght(60000);
				verfiyCodeBtn.setBtnClick(true);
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

	 
	
	

}
