package com.sp.here.t.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.android.AppCc;
import com.sp.here.App;
import com.sp.here.AppTestBase;
import com.sp.here.R;
import com.sp.here.t.TabMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Logging in with phone and password. */
public class LoginTest extends AppTestBase {

    private LoginT submit(String phone, String password) {
        LoginT login = Robolectric.buildActivity(LoginT.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username_et)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password_et)).setText(password);
        login.findViewById(R.id.login_submit_btn).performClick();
        return login;
    }

    @Test
    public void blankFieldsShowTheScreensOwnMessages() {
        submit("", "123456");
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        submit("13800000001", " ");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        submit("13800000001", "000000");
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", App.getToken());
    }

    @Test
    public void theRightPasswordStoresTheLoginAndOpensTheTabs() {
        LoginT login = submit("13800000001", "123456");
        waitFor(() -> App.getUserInfo().length() > 0);
        assertTrue(App.isLogin());
        assertEquals("10001", App.getUserId_2());
        assertEquals("张师傅", App.getUserInfo().optString("Name"));
        assertEquals("13800000001", AppCc.getSp("SP_LAST_LOGIN_USER_MOBILE", ""));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(TabMainActivity.class.getName(), next.getComponent().getClassName());
    }
}
