/*
 * Signs a user in with a phone number and password, then opens the main tab screen and loads the
 * user's profile and line list in the background. onClick checks both fields and starts task 0.
 * doTask maps task codes 0, 2 and 3 to HTTP calls, and taskDone handles their results. A
 * successful login stores the token and mobile number in shared preferences, sets the user fields
 * in App, turns push on or off from a stored flag, and starts tasks 2 and 3. onCreate reads the
 * stored mobile number back to prefill the username.
 */
package com.sp.here.t.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.jpush.android.api.JPushInterface;

import com.android.util.AppUtil;
import com.android.util.ToastUtil;
import com.android.widget.ClearEditText;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.t.BaseT;
import com.sp.here.t.TabMainActivity;
import com.umeng.analytics.MobclickAgent;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class LoginT extends BaseT {

    @ViewInject(R.id.login_username_et)
    private ClearEditText usernameEt;
    @ViewInject(R.id.login_password_et)
    private ClearEditText passwordEt;

    @ViewInject(R.id.hide_password_cb)
    private CheckBox hidePasswordRb;

    // 退出应用
    private static final String TAG = "登陆页面";
    /**
     * isExit records that a first back press was seen. The handler clears it again, so a second
     * press counts only within the delay set in exit1.
     */
    private static boolean isExit = false;
    /**
     * The handler is static and holds no reference to the activity. Its one job is to clear isExit
     * when the delayed message arrives.
     */
    @SuppressLint("HandlerLeak")
    private static Handler mHandler = new Handler() { // 当按两次返回键的时候，就退出
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        String lastLoginUserMobile = getSp("SP_LAST_LOGIN_USER_MOBILE", "");
        if (StringUtils.isNotBlank(lastLoginUserMobile)) {
            usernameEt.setText(lastLoginUserMobile);
            // Puts the caret after the prefilled number so the user can keep typing.
            usernameEt.setSelection(usernameEt.length());
        }

        hidePasswordRb
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checked means masked password input, unchecked shows the text in plain
                        // view. Changing the input type moves the caret, so the caret is put back
                        // at the end afterwards.
                        if (isChecked) {
                            passwordEt.setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        } else {
                            passwordEt.setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        }
                        passwordEt.setSelection(passwordEt.getText().toString().length());

                    }
                });
    }

    @Override
    @OnClick({R.id.login_to_reg_text, R.id.login_to_find_text,R.id.login_verification_code_to_login_text, R.id.login_submit_btn })
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.login_to_reg_text) {
            open(VerificationPhoneT.class);
        } else if (view.getId() == R.id.login_to_find_text) {
            open(FindPwdT.class, 123,"setting","login");
        } else if (view.getId() == R.id.login_verification_code_to_login_text){
            open(VerificationCodeLoginT.class);
        } else if (view.getId() == R.id.login_submit_btn){
            // These checks reject only blank input. An empty field shows its own prompt and no
            // request is sent.
            if (StringUtils.isBlank(usernameEt.getText().toString())) {
                toast("请输入手机号码");
                return;
            }

            if (StringUtils.isBlank(passwordEt.getText().toString())) {
                toast("请输入密码");
                return;
            }
            hideKb();
            // The request runs asynchronously, and its result arrives in taskDone with what equal
            // to 0.
            executeWeb(0, null);
        }
    }

    @Override
    public HttpResult doTask(int what, Object... params) throws Exception {
        if (what == 0) {
            String loginName = clearEtTxt(usernameEt);
            String password = clearEtTxt(passwordEt);
            // The password is sent lower-cased, so "AbC1" goes out as "abc1".
            return HttpService.login(loginName, password.toLowerCase());
        } else if (2 == what) {
            return HttpService.getFullInfo();
        } else if (3 == what) {
            return HttpService.getUserLineList();
        } else {
            return super.doTask(what, params);
        }
    }

    @Override
    public void taskDone(int what, HttpResult result) {
        // A null result shows the generic error and returns before super.taskDone is reached.
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }

        if (result.isSuccess()) {
            if (what == 0) {
                // optString and optInt give an empty string or 0 for missing keys instead of
                // throwing.
                JSONObject payload = AppUtil.toJsonObject((String) result.payload);
                setSp("SP_LAST_LOGIN_USER_TOKEN", payload.optString("Token"));
                setSp("SP_LAST_LOGIN_USER_MOBILE", etTxt(usernameEt));

                // Resets the cached bank card and password check state from any earlier session
                // before the new user's values are set.
                App.setCheckTheBankCard("");
                App.setCheckTheBankCardContent("");
                App.setCheckThePassWord(0);

                App.setUserType(payload.optInt("UserType"));
                App.setJpushAlias(payload.optString("UserID"));
                // The flag defaults to false, so push stays stopped unless the preference has been
                // set to true.
                if (getSp("msgFlag", false)) {
                    JPushInterface.resumePush(getApplicationContext());
                } else {
                    JPushInterface.stopPush(getApplicationContext());
                }
                App.setUserId(payload.optString("UserID"));

                // The main screen opens before the profile and line-list requests finish. Their
                // results still come back here and are stored in App.
                loginCallBack();
                executeWeb(2, null);
                executeWeb(3, null);

                MobclickAgent.onProfileSignIn(etTxt(usernameEt));
            } else if (2 == what) {
                App.setUserInfo(result.payload.toString());
            } else if (3 == what) {
                App.setOftenCity(result.payload.toString());
            }
        } else {
            toast(result.returnMsg);
        }
        super.taskDone(what, result);
    }

    private void loginCallBack() {
        open(TabMainActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 300 together with result code 200 leads on to the main screen.
        if (resultCode == 200 && requestCode == 300) {
            loginCallBack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back moves the whole task to the background instead of finishing, so this screen
            // cannot be backed out of into an earlier one.
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 双击退出应用
    private void exit1() {
        // On the first call this sets isExit and schedules its reset after 2000 ms. A second call
        // inside that window reports the process kill to analytics and exits.
        if (!isExit) {
            isExit = true;
            ToastUtil.defaultToast(getApplicationContext(),
                    "再按一次后退键退出程序");
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {

            MobclickAgent.onKillProcess(INSTANCE);
            Log.e(TAG, "exit application");
            exit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and resume are paired with page end and pause in onPause, so analytics can
        // time the visit.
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
