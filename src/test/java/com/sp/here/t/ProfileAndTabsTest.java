package com.sp.here.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.AppCc;
import com.google.gson.JsonObject;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.sp.here.App;
import com.sp.here.AppTestBase;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.t.siji.SiJiAuthNewT;
import com.sp.here.t.user.ActivePushHtml;
import com.sp.here.t.user.BasicsT;
import com.sp.here.t.user.CargoCarriageAgreement;
import com.sp.here.t.user.GasStationT;
import com.sp.here.t.user.LoginT;
import com.sp.here.t.user.LogisticsT;
import com.sp.here.t.user.MsgT;
import com.sp.here.t.user.RechargeHonestyMoney;
import com.sp.here.t.user.SettingT;
import com.sp.here.t.user.ShareT;
import com.sp.here.t.user.UpdateBasicsT;
import com.sp.here.t.user.VehicleRepairT;
import com.sp.here.t.user.WeatherT;
import com.sp.here.t.user.WeiZhangT;
import com.sp.here.t.user.SettlementT;
import com.sp.here.t.wallt.MyWalletT;
import com.sp.here.util.MyRatingBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The main tabs, the profile tab (header, entries, integrity bond), editing the profile, web pages and the update. */
public class ProfileAndTabsTest extends AppTestBase {

    /** The program's start without a stored login: SplashT, then LoginT with phone and password, then the tabs. */
    public static TabMainActivity login(String phone) {
        AppCc.setSp("SP_JURISDICTION_AGREEMENT", false);
        SplashT splash = Robolectric.buildActivity(SplashT.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        LoginT login = (LoginT) follow(splash);
        ((EditText) login.findViewById(R.id.login_username_et)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password_et)).setText("123456");
        login.findViewById(R.id.login_submit_btn).performClick();
        TabMainActivity tabs = (TabMainActivity) follow(login);
        return tabs;
    }

    /** Taps the tab's indicator and answers its page. */
    public static <T extends Fragment> T tab(TabMainActivity tabs, int index, Class<T> page) {
        ((FixedIndicatorView) tabs.findViewById(R.id.tab_main_indicator)).getChildAt(index).performClick();
        settle();
        return tabs.getSupportFragmentManager().getFragments().stream().filter(page::isInstance).map(page::cast).findFirst().orElseThrow();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Every text the dialog shows. */
    public static String dialogText(Dialog dialog) {
        StringBuilder sb = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            sb.append(((TextView) v).getText()).append('|');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Taps the dialog's button showing this text. */
    public static void tapText(Dialog dialog, String label) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.stream().filter(v -> label.equals(((TextView) v).getText().toString())).findFirst().orElseThrow().performClick();
        settle();
    }

    /** The screen `from` started last, or null. */
    static Class<?> startedBy(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : Class.forName(next.getComponent().getClassName());
    }

    @Test
    public void backGoesToTheTabsReactPageElseMovesTheAppToTheBackground() throws Exception {
        TabMainActivity tabs = startLoggedIn();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        tab(tabs, 2, SettlementT.class);
        assertTrue(tabs.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("hardwareBackPress", SettlementT.mReactInstanceManager.getCurrentReactContext().getJSModuleCalls().stream()
                .filter(c -> "emit".equals(c[0])).reduce((a, b) -> b).orElseThrow()[1]);
        assertFalse(shadowOf(tabs).isTaskMovedToBack());

        for (int i = 0; i < 2; i++) {
            tab(tabs, 3, UserT.class);
            assertTrue(tabs.onKeyDown(KeyEvent.KEYCODE_BACK, back));
            assertTrue(shadowOf(tabs).isTaskMovedToBack());
            assertFalse(tabs.isFinishing());
        }
    }

    @Test
    public void theProfileTabShowsTheAuditedDriverAndOpensItsEntries() throws Exception {
        TabMainActivity tabs = login("13800000001");
        View mine = tab(tabs, 3, UserT.class).getView();
        assertEquals("张师傅", text(mine, R.id.user_name_text));
        assertEquals("电话:13800000001", text(mine, R.id.user_phone_tv));
        assertEquals("5星", text(mine, R.id.user_star_tv));
        assertEquals(5f, ((MyRatingBar) mine.findViewById(R.id.user_start_tv)).getRating(), 0f);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.user_rezheng_img).getVisibility());
        assertEquals("已付诚信保证金￥500", text(mine, R.id.user_honesty_money_tv));
        assertEquals("退还诚信保证金", text(mine, R.id.user_recharge_honesty_money_tv));

        Object[][] entries = {{"钱包", MyWalletT.class}, {"通知", MsgT.class}, {"设置", SettingT.class}, {"分享", ShareT.class}};
        for (Object[] e : entries) {
            mine.findViewWithTag(e[0]).performClick();
            assertEquals(e[1], startedBy(tabs));
        }

        mine.findViewById(R.id.user_avatar_img).performClick();
        BasicsT basics = (BasicsT) follow(tabs);
        assertEquals("张师傅", text(basics.getWindow().getDecorView(), R.id.basics_name_txt_successs));
        assertEquals("已通过认证，不可修改", text(basics.getWindow().getDecorView(), R.id.basics_shiming_state_txt));
    }

    /** Picks a photo on a photo screen as a person would: the row, the chooser's "相册", then the gallery's answer. */
    static void pickFromGallery(Activity screen, int rowId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.addExternalDir("sdcard");
        screen.findViewById(rowId).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_photo).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        File photo = new File(screen.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        settle();
    }

    @Test
    public void aRejectedProfileIsEditedFieldByFieldAndGoesBackToReview() throws Exception {
        JsonObject driver = server.store().users.get("10001");
        driver.addProperty("AuditStatus", "2");
        driver.addProperty("RejcetReson", "身份证照片不清晰");
        driver.addProperty("IdCardUrl", "upload/idcard/20250501/old.jpg");
        loginSeedDriver();
        App.setUserInfo((String) HttpService.getFullInfo().payload);
        BasicsT basics = Robolectric.buildActivity(BasicsT.class, new Intent().putExtra("tag", App.getUserInfo().toString())).setup().get();
        View page = basics.getWindow().getDecorView();
        assertEquals("您的基本信息被拒绝了,拒绝原因为:身份证照片不清晰", text(page, R.id.basics_user_status_txt));

        // a new avatar needs a face capture, which the face SDK without its licence refuses: nothing is uploaded
        basics.findViewById(R.id.user_touxiang_layout).performClick();
        Activity face = follow(basics);
        assertEquals("人脸识别未授权,暂时无法进行人脸采集", ShadowToast.getTextOfLatestToast());
        returnTo(basics, face);
        assertEquals("/Contents/Images/none.png", driver.get("Avatar").getAsString());
        assertFalse(server.store().files.keySet().stream().anyMatch(k -> k.startsWith("upload/avatar/")));

        basics.findViewById(R.id.user_name_layout).performClick();
        UpdateBasicsT update = (UpdateBasicsT) follow(basics);
        EditText name = (EditText) update.findViewById(R.id.update_basics_content_et);
        assertEquals("张师傅", name.getText().toString());
        name.setText("");
        update.findViewById(R.id.update_basics_save_tv).performClick();
        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
        name.setText("张三丰");
        update.findViewById(R.id.update_basics_save_tv).performClick();
        settle();
        assertTrue(update.isFinishing());
        returnTo(basics, update);
        assertEquals("姓名修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("张三丰", text(page, R.id.basics_name_txt_successs));
        assertEquals("您的基本信息正在审核中,需等待后台审核", text(page, R.id.basics_user_status_txt));
        assertEquals("待认证", text(page, R.id.basics_shiming_txt_successs));
        assertEquals("张三丰", driver.get("Name").getAsString());
        assertEquals("3", driver.get("AuditStatus").getAsString());
        assertEquals("330106199001011234", driver.get("IdCard").getAsString());
        assertEquals("张三丰", App.getUserInfo().optString("Name"));

        // a document: the id card photo is uploaded and the new one stored
        basics.findViewById(R.id.basics_user_sfz_layout).performClick();
        update = (UpdateBasicsT) follow(basics);
        assertEquals("修改身份证", text(update.getWindow().getDecorView(), R.id.update_basics_title_tv));
        pickFromGallery(update, R.id.update_basics_photo_layout);
        update.findViewById(R.id.update_basics_save_tv).performClick();
        settle();
        String stored = driver.get("IdCardUrl").getAsString();
        assertTrue(stored, stored.startsWith("upload/idcard/"));
        assertTrue(server.store().files.containsKey(stored));
        returnTo(basics, update);
        assertEquals("身份证修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payingTheBondThroughAlipayLeavesItUnpaid() throws Exception {
        JsonObject driver = server.store().users.get("10001");
        driver.addProperty("BondStatus", 0);
        TabMainActivity tabs = login("13800000001");
        View mine = tab(tabs, 3, UserT.class).getView();
        assertEquals("您尚未充值诚信保证金", text(mine, R.id.user_honesty_money_tv));
        mine.findViewById(R.id.user_recharge_honesty_money_tv).performClick();
        RechargeHonestyMoney recharge = (RechargeHonestyMoney) follow(tabs);
        assertEquals("500", text(recharge.getWindow().getDecorView(), R.id.recharge_honesty_money_money_tv));

        recharge.findViewById(R.id.recharge_honesty_money_recharge_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText(ShadowDialog.getLatestDialog()).contains("支付失败"));
        assertFalse(recharge.isFinishing());
        JsonObject trade = server.store().data.getAsJsonArray("bondTrades").get(0).getAsJsonObject();
        assertEquals("WAIT_BUYER_PAY", trade.get("Status").getAsString());
        assertEquals(0, driver.get("BondStatus").getAsInt());

        // the amount changed on the server since the screen showed it
        server.store().data.addProperty("bondAmount", "800");
        recharge.findViewById(R.id.recharge_honesty_money_recharge_btn).performClick();
        settle();
        assertEquals("充值金额应为800元", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.store().data.getAsJsonArray("bondTrades").size());
    }

    @Test
    public void aPaidBondIsReturnedAndTheReturnCancelled() throws Exception {
        JsonObject driver = server.store().users.get("10001");
        TabMainActivity tabs = login("13800000001");
        View mine = tab(tabs, 3, UserT.class).getView();
        String[][] steps = {{"提交退还诚信保证金后", "2", "取消退款"}, {"退款正在处理中", "1", "退还诚信保证金"}};
        for (String[] step : steps) {
            mine.findViewById(R.id.user_recharge_honesty_money_tv).performClick();
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertTrue(dialogText(confirm).contains(step[0]));
            confirm.findViewById(R.id.custom_dialog_positive_btn).performClick();
            waitFor(() -> step[2].equals(text(mine, R.id.user_recharge_honesty_money_tv)));
            assertEquals(step[1], driver.get("BondStatus").getAsString());
            assertEquals("已付诚信保证金￥500", text(mine, R.id.user_honesty_money_tv));
        }

        // the platform returned the bond meanwhile: the server refuses, the tab shows the state it reports
        driver.addProperty("BondStatus", 0);
        mine.findViewById(R.id.user_recharge_honesty_money_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_btn).performClick();
        waitFor(() -> "充值诚信保证金".equals(text(mine, R.id.user_recharge_honesty_money_tv)));
        assertEquals("您没有可退还的诚信保证金", ShadowToast.getTextOfLatestToast());
        assertEquals("您尚未充值诚信保证金", text(mine, R.id.user_honesty_money_tv));
    }

    @Test
    public void theWebPagesLoadTheAddressesTheirCodeBuilds() throws Exception {
        String token = loginSeedDriver();
        App.getGdLocation().setLatitude(30.27);
        App.getGdLocation().setLongitude(120.15);
        String around = "m.amap.com/around/?locations=120.15,30.27&keywords=";
        Object[][] pages = {
                {WeiZhangT.class, R.id.weizhang_agreement, "https://m.cargoapp.example/ViolateRegulations/Index?kk=1&token=" + token},
                {GasStationT.class, R.id.gas_station_agreement, "http://" + around + "%E5%85%B6%E5%AE%83%E8%83%BD%E6%BA%90%E7%AB%99"},
                {LogisticsT.class, R.id.logistics_agreement, "http://" + around + "%E5%81%9C%E8%BD%A6%E5%9C%BA"},
                {VehicleRepairT.class, R.id.vehicle_repair_agreement, "https://" + around + "%E6%B1%BD%E9%85%8D"},
                {WeatherT.class, R.id.weather_agreement, "http://waptianqi.2345.com/?user_id="},
                {CargoCarriageAgreement.class, R.id.logistics_agreement, "https://vendor.freight-portal.example//H5/LogisticContract?logisticid=50004"},
                {ActivePushHtml.class, R.id.active_push_agreement, "http://www.app.example/activity/202506"},
        };
        Intent extras = new Intent().putExtra("OrderID", "50004").putExtra("Url", "http://www.app.example/activity/202506");
        for (Object[] p : pages) {
            Activity page = Robolectric.buildActivity((Class<? extends Activity>) p[0], extras).setup().get();
            ShadowWebView web = shadowOf((WebView) page.findViewById((Integer) p[1]));
            assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith((String) p[2]));
        }
        CargoCarriageAgreement agreement = Robolectric.buildActivity(CargoCarriageAgreement.class, extras).setup().get();
        assertEquals("token=" + token, shadowOf((WebView) agreement.findViewById(R.id.logistics_agreement)).getLastAdditionalHttpHeaders().get("cookie"));

        // a page that fails to load offers to load it again
        ActivePushHtml active = Robolectric.buildActivity(ActivePushHtml.class, extras).setup().get();
        WebView web = (WebView) active.findViewById(R.id.active_push_agreement);
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", shadowOf(web).getLastLoadedUrl());
        assertEquals("网页加载失败了", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, web.getVisibility());
        active.findViewById(R.id.active_push_onclick).performClick();
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("http://www.app.example/activity/202506", shadowOf(web).getLastLoadedUrl());
    }

    /** The stand-in publishes version 1.0.1 of the app with its package file. */
    private String publish(boolean forced) {
        JsonObject v = new JsonObject();
        v.addProperty("VersionType", "Android");
        v.addProperty("Version", "1.0.1");
        v.addProperty("DownLoadUrl", "upload/app/sphere_1.0.1.apk");
        v.addProperty("ForceUpdate", forced);
        server.store().versions.add("Android", v);
        server.store().files.put("upload/app/sphere_1.0.1.apk", "PK\u0003\u0004 sphere 1.0.1".getBytes());
        return server.fileUrl("upload/app/sphere_1.0.1.apk");
    }

    @Test
    public void aNewerVersionIsOfferedAtTheStartAndDownloadedFromTheStandIn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String url = publish(false);
        TabMainActivity tabs = startLoggedIn();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText(ShadowDialog.getLatestDialog()).contains("有最新版本 1.0.1 可供下载"));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(dialogText(offer).contains("下次再说"));
        tapText(offer, "点击下载");
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
        try (InputStream in = new URL(url).openStream()) {
            assertEquals("PK\u0003\u0004 sphere 1.0.1", new String(in.readAllBytes()));
        }
        // 设置 tells that an update waits
        tab(tabs, 3, UserT.class).getView().findViewWithTag("设置").performClick();
        assertEquals("版本可更新", text(follow(tabs), R.id.user_versions_txt));
    }

    @Test
    public void checkingForUpdatesInTheSettings() throws Exception {
        TabMainActivity tabs = startLoggedIn();
        tab(tabs, 3, UserT.class).getView().findViewWithTag("设置").performClick();
        SettingT settings = (SettingT) follow(tabs);

        // an older version on the stand-in is no update
        server.store().versions.getAsJsonObject("Android").addProperty("Version", "0.9.9");
        settings.findViewById(R.id.user_versions_layout).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText(ShadowDialog.getLatestDialog()).contains("已是最新版本"));

        // no storage to download to
        publish(true);
        settings.findViewById(R.id.user_versions_layout).performClick();
        waitFor(() -> dialogText(ShadowDialog.getLatestDialog()).contains("发现新版本，点击更新？"));
        tapText(ShadowDialog.getLatestDialog(), "确定");
        assertEquals("请放入sd卡,以提供下载空间", ShadowToast.getTextOfLatestToast());

        // a forced update can only be downloaded
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        settings.findViewById(R.id.user_versions_layout).performClick();
        waitFor(() -> dialogText(ShadowDialog.getLatestDialog()).contains("有最新版本 1.0.1 可供下载"));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertFalse(dialogText(offer).contains("下次再说"));
        assertFalse(shadowOf(offer).isCancelable());
    }

    @Test
    public void aDriverWithoutAuditIsAskedToFillInTheProfile() throws Exception {
        TabMainActivity tabs = login("13800000002");
        View mine = tab(tabs, 3, UserT.class).getView();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.noReg_layout).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.user_essential_information_layout).getVisibility());
        mine.findViewById(R.id.user_avatar_img).performClick();
        settle();
        assertEquals(SiJiAuthNewT.class, startedBy(tabs));

        // an audit state the screen does not know
        server.store().users.get("10002").addProperty("AuditStatus", "9");
        mine.findViewById(R.id.user_avatar_img).performClick();
        settle();
        assertEquals("后台出问题了请联系相关人员", ShadowToast.getTextOfLatestToast());
        assertEquals(null, startedBy(tabs));
    }
}
