package com.sp.here.t.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.AppCc;
import com.google.gson.JsonArray;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.sp.here.App;
import com.sp.here.AppTestBase;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.t.SplashT;
import com.sp.here.t.TabMainActivity;
import com.sp.here.t.siji.SiJiAuthNewT;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Accounts and settings: code login, registration, passwords, settings, feedback, about, share. */
public class AccountsTest extends AppTestBase {

    /** The start without a stored login: SplashT opens LoginT. */
    private LoginT startLoggedOut() {
        AppCc.setSp("SP_JURISDICTION_AGREEMENT", false);
        SplashT splash = Robolectric.buildActivity(SplashT.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        return (LoginT) follow(splash);
    }

    /** The start with the seed driver's login as LoginT stores it. */
    private TabMainActivity startAsDriver() throws Exception {
        AppCc.setSp("SP_LAST_LOGIN_USER_MOBILE", "13800000001");
        AppCc.setSp("SP_LAST_LOGIN_USER_USERID", "10001");
        return startLoggedIn();
    }

    /** The "我的" tab, then the grid item with this label. */
    private static Activity tapMine(TabMainActivity tabs, String label) {
        ((FixedIndicatorView) tabs.findViewById(R.id.tab_main_indicator)).getChildAt(3).performClick();
        waitFor(() -> tabs.findViewById(R.id.myGridview) != null && ((ViewGroup) tabs.findViewById(R.id.myGridview)).getChildCount() == 5);
        ViewGroup grid = (ViewGroup) tabs.findViewById(R.id.myGridview);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i).findViewById(R.id.center_grid_item);
            if (label.equals(item.getTag())) {
                item.performClick();
            }
        }
        return follow(tabs);
    }

    /** Taps the view and returns the toast it leads to (after the request it starts, if any). */
    private static String tap(Activity a, int id) {
        ShadowToast.reset();
        a.findViewById(id).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String wrong(String code) {
        return "0000".equals(code) ? "1111" : "0000";
    }

    private static String shownDialogText() {
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void tapDialog(int buttonId) {
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
    }

    private static String loadedUrl(Activity page, int webViewId) {
        return shadowOf((WebView) page.findViewById(webViewId)).getLastLoadedUrl();
    }

    @Test
    public void codeLoginFromTheStart() {
        LoginT login = startLoggedOut();
        login.findViewById(R.id.login_verification_code_to_login_text).performClick();
        Activity page = follow(login);

        type(page, R.id.vcl_username_et, "");
        assertEquals("请输入手机号", tap(page, R.id.vcl_verfiycode_btn));
        type(page, R.id.vcl_username_et, "2380000000");
        assertEquals("请输入正确的手机号", tap(page, R.id.vcl_login_btn));
        type(page, R.id.vcl_username_et, "13900000000");
        assertEquals("该手机号未注册", tap(page, R.id.vcl_verfiycode_btn));

        for (String[] user : new String[][] {{"13800000001", "10001"}, {"13800000002", "10002"}}) {
            type(page, R.id.vcl_username_et, user[0]);
            type(page, R.id.vcl_verfiycode_et, "");
            assertEquals("请输入4位短信验证码", tap(page, R.id.vcl_login_btn));
            assertEquals("验证码已发送", tap(page, R.id.vcl_verfiycode_btn));
            String code = server.store().smsCode(user[0], "ZC");
            type(page, R.id.vcl_verfiycode_et, wrong(code));
            assertEquals("验证码错误", tap(page, R.id.vcl_login_btn));

            type(page, R.id.vcl_verfiycode_et, code);
            page.findViewById(R.id.vcl_login_btn).performClick();
            waitFor(() -> user[1].equals(App.getUserInfo().optString("UserID")));
            assertEquals(user[1], App.getUserId_2());
            assertEquals(user[0], AppCc.getSp("SP_LAST_LOGIN_USER_MOBILE", ""));
            assertEquals(TabMainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void registerFromLoginThenLogInWithThePassword() throws Exception {
        LoginT login = startLoggedOut();
        Object[][] inputs = {{"13900000001", R.id.personal_rb, 0}, {"13900000002", R.id.company_rb, 1}};
        for (Object[] in : inputs) {
            String phone = (String) in[0];
            login.findViewById(R.id.login_to_reg_text).performClick();
            Activity verify = follow(login);
            verify.findViewById((Integer) in[1]).performClick();
            type(verify, R.id.verification_phone_username_et, phone);
            assertEquals("验证码已发送", tap(verify, R.id.verification_phone_verfiycode_btn));
            String code = server.store().smsCode(phone, "ZC");
            type(verify, R.id.verification_phone_verfiycode_et, wrong(code));
            assertEquals("请同意服务条款", tap(verify, R.id.verification_phone_next_btn));
            verify.findViewById(R.id.verification_phone_tiaokuai_agree_txt).performClick();
            assertEquals("验证码不正确", tap(verify, R.id.verification_phone_next_btn));
            type(verify, R.id.verification_phone_verfiycode_et, code);
            verify.findViewById(R.id.verification_phone_next_btn).performClick();
            Activity password = follow(verify);

            // the space is dropped, at registration and at the login after it
            type(password, R.id.set_pwd_input_et, "Abc 123");
            type(password, R.id.set_pwd_confirm_et, "Abc 124");
            assertEquals("登录密码与确认密码不一致", tap(password, R.id.set_pwd_btn));
            type(password, R.id.set_pwd_confirm_et, "Abc 123");
            password.findViewById(R.id.set_pwd_btn).performClick();
            Activity auth = follow(password);

            // the authentication screen gets the new profile under "tag", as not yet submitted
            assertTrue(auth instanceof SiJiAuthNewT);
            JSONObject handed = new JSONObject(auth.getIntent().getStringExtra("tag"));
            assertEquals(phone, handed.getString("MobileTel"));
            assertEquals(-1, handed.getInt("AuditStatus"));
            assertTrue(password.isFinishing());
            assertTrue(App.isLogin());
            assertEquals(in[2], server.store().userByPhone(phone).get("UserType").getAsInt());
            assertEquals(View.VISIBLE, auth.findViewById(R.id.siji_auth_skip_txt).getVisibility());
            assertEquals((int) in[2] == 1, auth.findViewById(R.id.company_layout).getVisibility() == View.VISIBLE);
            auth.findViewById(R.id.siji_auth_skip_txt).performClick();
            assertEquals(TabMainActivity.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals("该手机号已注册", HttpService.getVerificationCode("13900000001", "ZC").returnMsg);

        // the second one logs in on the login screen of the start
        App.logout();
        type(login, R.id.login_username_et, "13900000002");
        type(login, R.id.login_password_et, "abc123");
        login.findViewById(R.id.login_submit_btn).performClick();
        waitFor(() -> "13900000002".equals(App.getUserInfo().optString("MobileTel")));
        assertEquals(TabMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetThePasswordBySmsFromSettingsAndFromLogin() throws Exception {
        Activity setting = tapMine(startAsDriver(), "设置");
        setting.findViewById(R.id.user_setting_update_pwd_layout).performClick();
        Activity change = follow(setting);
        assertEquals("13800000001", text(change, R.id.find_pwd_username_txt));
        assertEquals("验证码已发送", tap(change, R.id.find_pwd_verfiycode_btn));
        type(change, R.id.find_pwd_verfiycode_et, server.store().smsCode("13800000001", "ZHMM"));
        type(change, R.id.find_pwd_pwd_et, "Abcdef1");
        assertEquals("密码重置成功", tap(change, R.id.find_pwd_submit_btn));
        assertTrue(change.isFinishing());
        assertTrue(HttpService.login("13800000001", "abcdef1").isSuccess());
        assertEquals("用户名或密码错误", HttpService.login("13800000001", "123456").returnMsg);

        App.logout();
        LoginT login = startLoggedOut();
        login.findViewById(R.id.login_to_find_text).performClick();
        Activity find = follow(login);
        type(find, R.id.find_pwd_username_et, "13800000001");
        assertEquals("验证码已发送", tap(find, R.id.find_pwd_verfiycode_btn));
        String code = server.store().smsCode("13800000001", "ZHMM");
        type(find, R.id.find_pwd_verfiycode_et, code);
        type(find, R.id.find_pwd_pwd_et, "12 34 5");
        assertEquals("请输入6-12位登录密码", tap(find, R.id.find_pwd_submit_btn));
        type(find, R.id.find_pwd_pwd_et, "654321");
        type(find, R.id.find_pwd_verfiycode_et, wrong(code));
        assertEquals("验证码错误", tap(find, R.id.find_pwd_submit_btn));
        type(find, R.id.find_pwd_verfiycode_et, code);
        assertEquals("密码重置成功", tap(find, R.id.find_pwd_submit_btn));
        assertTrue(HttpService.login("13800000001", "654321").isSuccess());
        assertFalse(HttpService.login("13800000001", "abcdef1").isSuccess());
    }

    @Test
    public void theLegacyPasswordScreensWorkOpenedThroughTheHost() throws Exception {
        Activity terms = Robolectric.buildActivity(RegPrivacyT.class).setup().get();
        assertEquals("服务条款", text(terms, R.id.navi_title_txt));

        ForgotPwdT forgot = Robolectric.buildActivity(ForgotPwdT.class).setup().get();
        assertEquals("忘记密码", text(forgot, R.id.navi_title_txt));
        type(forgot, R.id.forgot_pwd_username_et, "13900000000");
        assertEquals("该手机号未注册", tap(forgot, R.id.forgot_pwd_verfiycode_btn));
        type(forgot, R.id.forgot_pwd_username_et, "13800000002");
        forgot.findViewById(R.id.forgot_pwd_verfiycode_btn).performClick();
        waitFor(() -> text(forgot, R.id.forgot_pwd_verfiycode_btn).endsWith("秒)可重发"));
        String code = server.store().smsCode("13800000002", "ZHMM");
        type(forgot, R.id.forgot_pwd_verfiycode_et, wrong(code));
        type(forgot, R.id.forgot_pwd_pwd_et, "123");
        assertEquals("请输入6-12位密码", tap(forgot, R.id.forgot_pwd_submit_btn));
        type(forgot, R.id.forgot_pwd_pwd_et, "654321");
        // the server checks the code: its answer to the request does not carry it
        assertEquals("验证码错误", tap(forgot, R.id.forgot_pwd_submit_btn));
        type(forgot, R.id.forgot_pwd_verfiycode_et, code);
        assertEquals("密码重置成功", tap(forgot, R.id.forgot_pwd_submit_btn));
        assertTrue(forgot.isFinishing());
        forgot.task.cancel();
        assertTrue(HttpService.login("13800000002", "654321").isSuccess());

        // the old password is compared with the one a login stored (no screen of this version stores it)
        loginSeedDriver();
        AppCc.setSp("SP_LAST_LOGIN_USER_PASSWORD", "123456");
        Activity change = Robolectric.buildActivity(ChangePwdT.class).setup().get();
        assertEquals("修改密码", text(change, R.id.navi_title_txt));
        type(change, R.id.pwd_old_et, "111111");
        assertEquals("旧密码错误", tap(change, R.id.pwd_change_submit_btn));
        type(change, R.id.pwd_old_et, "123456");
        type(change, R.id.pwd_new_et, "12");
        assertEquals("请输入6-12位密码", tap(change, R.id.pwd_change_submit_btn));
        type(change, R.id.pwd_new_et, "abcdef");
        assertEquals("密码修改成功", tap(change, R.id.pwd_change_submit_btn));
        assertTrue(HttpService.login("13800000001", "abcdef").isSuccess());
        assertFalse(HttpService.login("13800000001", "123456").isSuccess());
    }

    @Test
    public void privacyAndAgreementPagesOpenFromTheStartAndFromSettings() throws Exception {
        String privacy = "http://www.app-vendor.example/Privatefile.html";
        String agreement = "http://www.app.example/agreement.html";
        SplashT splash = Robolectric.buildActivity(SplashT.class).setup().get();
        TextView consent = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message_tv);
        Spanned links = (Spanned) consent.getText();
        for (ClickableSpan link : links.getSpans(0, links.length(), ClickableSpan.class)) {
            boolean isPrivacy = links.subSequence(links.getSpanStart(link), links.getSpanEnd(link)).toString().contains("隐私");
            link.onClick(consent);
            Activity page = follow(splash);
            assertEquals(isPrivacy ? Jurisdiction.class : AgreementT.class, page.getClass());
            assertEquals(isPrivacy ? privacy : agreement, loadedUrl(page, R.id.user_agreement));
        }

        Activity setting = tapMine(startAsDriver(), "设置");
        setting.findViewById(R.id.user_jurisdiction_layout).performClick();
        assertEquals(privacy, loadedUrl(follow(setting), R.id.user_agreement));
        setting.findViewById(R.id.user_agreement_layout).performClick();
        assertEquals(agreement, loadedUrl(follow(setting), R.id.user_agreement));
    }

    @Test
    public void settingsKeepTheSwitchesAndCheckTheVersion() throws Exception {
        TabMainActivity tabs = startAsDriver();
        Activity setting = tapMine(tabs, "设置");
        assertEquals("13800000001", text(setting, R.id.user_often_route_txt));
        assertEquals("V1.0.0", text(setting, R.id.user_versions_txt));
        int[][] switches = {{R.id.user_setting_msg_guanbi_img, R.id.user_setting_msg_dakai_img},
                {R.id.user_setting_yuyin_guanbi_img, R.id.user_setting_yuyin_dakai_img}};
        for (int[] s : switches) {
            assertEquals(View.GONE, setting.findViewById(s[1]).getVisibility());
            setting.findViewById(s[0]).performClick();
        }
        setting.finish();
        Activity again = tapMine(tabs, "设置");
        for (int[] s : switches) {
            assertEquals(View.VISIBLE, again.findViewById(s[1]).getVisibility());
            assertEquals(View.GONE, again.findViewById(s[0]).getVisibility());
        }
        assertTrue(AppCc.getSp("msgFlag", false) && AppCc.getSp("yuyingFlag", false));
        again.findViewById(R.id.user_setting_msg_dakai_img).performClick();
        assertFalse(AppCc.getSp("msgFlag", true));

        again.findViewById(R.id.user_versions_layout).performClick();
        assertEquals("已是最新版本", shownDialogText());
        ShadowDialog.getLatestDialog().dismiss();
        server.store().versions.getAsJsonObject("Android").addProperty("Version", "1.0.1");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        again.findViewById(R.id.user_versions_layout).performClick();
        assertEquals("有最新版本 1.0.1 可供下载，是否现在就下载?", shownDialogText());
    }

    @Test
    public void logOutReturnsToLoginAndEndsTheLogin() throws Exception {
        Activity setting = tapMine(startAsDriver(), "设置");
        String token = App.getToken();
        setting.findViewById(R.id.user_setting_logout_btn).performClick();
        tapDialog(R.id.custom_dialog_negative_btn);
        assertNull(shadowOf(setting).getNextStartedActivity());
        setting.findViewById(R.id.user_setting_logout_btn).performClick();
        tapDialog(R.id.custom_dialog_positive_btn);
        assertEquals(LoginT.class, follow(setting).getClass());
        assertFalse(App.isLogin());
        assertFalse(server.store().tokens.containsKey(token));
    }

    @Test
    public void aLoginTheServerNoLongerKnowsLogsOutAllTheSame() throws Exception {
        Activity setting = tapMine(startAsDriver(), "设置");
        server.store().tokens.clear();
        setting.findViewById(R.id.user_setting_logout_btn).performClick();
        tapDialog(R.id.custom_dialog_positive_btn);
        assertEquals(LoginT.class, follow(setting).getClass());
        assertFalse(App.isLogin());
    }

    @Test
    public void cancellingTheAccountRemovesItFromTheServer() throws Exception {
        Activity setting = tapMine(startAsDriver(), "设置");
        setting.findViewById(R.id.user_cancel_account_layout).performClick();
        tapDialog(R.id.custom_dialog_negative_btn);
        assertTrue(server.store().users.containsKey("10001"));

        setting.findViewById(R.id.user_cancel_account_layout).performClick();
        ShadowToast.reset();
        tapDialog(R.id.custom_dialog_positive_btn);
        assertEquals(LoginT.class, follow(setting).getClass());
        assertEquals("已退出账号", ShadowToast.getTextOfLatestToast());
        assertFalse(App.isLogin());
        assertFalse(server.store().users.containsKey("10001"));
        assertEquals("用户名或密码错误", HttpService.login("13800000001", "123456").returnMsg);
    }

    @Test
    public void feedbackIsStoredByTheServer() throws Exception {
        Activity setting = tapMine(startAsDriver(), "设置");
        String[] texts = {"希望增加夜间模式", "货源刷新太慢了，建议优化"};
        for (String t : texts) {
            setting.findViewById(R.id.user_idea_feedback_layout).performClick();
            Activity feedback = follow(setting);
            type(feedback, R.id.idea_content_txt, "  ");
            assertEquals("请输入反馈意见", tap(feedback, R.id.idea_btn));
            type(feedback, R.id.idea_content_txt, t);
            assertEquals(String.valueOf(t.length()), text(feedback, R.id.idea_left_zishu_txt));
            assertEquals("反馈成功", tap(feedback, R.id.idea_btn));
            assertTrue(feedback.isFinishing());
        }
        JsonArray problems = server.store().data.getAsJsonArray("problems");
        assertEquals(2, problems.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(texts[i], problems.get(i).getAsJsonObject().get("FeedbackContent").getAsString());
            assertEquals("10001", problems.get(i).getAsJsonObject().get("FeedbackPerson").getAsString());
        }
    }

    @Test
    public void aboutUsCallsTheHotlineAndShareSendsTheDownloadLink() throws Exception {
        TabMainActivity tabs = startAsDriver();
        Activity setting = tapMine(tabs, "设置");
        setting.findViewById(R.id.user_about_us_layout).performClick();
        Activity about = follow(setting);
        assertEquals("http://weixin.company.example/company/Introduction", loadedUrl(about, R.id.about_webView));
        // first the app asks for the phone permission; once it has it, the hotline dialog calls
        about.findViewById(R.id.about_tel).performClick();
        assertEquals(13, shadowOf(about).getLastRequestedPermission().requestCode);
        shadowOf(about).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        about.findViewById(R.id.about_tel).performClick();
        assertEquals("客服电话：000-00000000", shownDialogText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:000-00000000", call.getDataString());

        Activity share = tapMine(tabs, "分享");
        // no WeChat app on this host: the SDK takes the requests and nothing opens
        share.findViewById(R.id.share_weixin).performClick();
        share.findViewById(R.id.share_friend).performClick();
        assertNull(shadowOf(share).getNextStartedActivity());
        share.findViewById(R.id.duanxin).performClick();
        Intent sms = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertTrue(sms.getStringExtra("sms_body").startsWith("http://download.example/company/AppDowload点击下载"));
    }
}
