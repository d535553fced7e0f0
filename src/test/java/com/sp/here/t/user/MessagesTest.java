package com.sp.here.t.user;

import static com.sp.here.t.ProfileAndTabsTest.dialogText;
import static com.sp.here.t.ProfileAndTabsTest.login;
import static com.sp.here.t.ProfileAndTabsTest.tab;
import static com.sp.here.t.ProfileAndTabsTest.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.AppCc;
import com.google.gson.JsonObject;
import com.sp.here.App;
import com.sp.here.AppTestBase;
import com.sp.here.R;
import com.sp.here.t.TabMainActivity;
import com.sp.here.t.UserT;
import com.sp.here.t.siji.FreeOrderDT;
import com.sp.here.t.siji.SiJiCarDetailT;
import com.sp.here.t.siji.TaskOrderLT;
import com.sp.here.t.wallt.MyWalletT;
import com.sp.here.util.HWPushTranslateActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

/** The message list (trade and system tabs) and push messages. */
public class MessagesTest extends AppTestBase {

    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((JSONObject) list.getAdapter().getItem(i)).optString("Title"));
        }
        return out;
    }

    /** The row of the message with this title, as the list shows it. */
    private static View row(ListView list, String title) {
        shadowOf(list).populateItems();
        return list.getChildAt(titles(list).indexOf(title)).findViewById(R.id.msg_layout);
    }

    private static Intent started(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private JsonObject message(String id) {
        return server.store().messages.stream().filter(m -> m.get("ID").getAsString().equals(id)).findFirst().orElse(null);
    }

    @Test
    public void bothTabsListTheUsersMessagesToReadDeleteAndOpen() throws Exception {
        TabMainActivity tabs = login("13800000001");
        tab(tabs, 3, UserT.class).getView().findViewWithTag("通知").performClick();
        MsgT msg = (MsgT) follow(tabs);
        TextView allRead = (TextView) msg.findViewById(R.id.msg_yidu);
        ListView deal = (ListView) msg.findViewById(R.id.msg_deal_fragment_listview);
        assertEquals(List.of("运单已派车", "新货源"), titles(deal));
        assertTrue(allRead.isClickable());

        row(deal, "新货源").performClick();
        assertEquals("50001", started(msg, FreeOrderDT.class).getStringExtra("contentUrl"));
        settle();
        row(deal, "运单已派车").performClick();
        assertEquals("50004", started(msg, TaskOrderLT.class).getStringExtra("contentUrl"));
        settle();
        assertTrue(message("60002").get("IsRead").getAsBoolean());
        assertTrue(message("60005").get("IsRead").getAsBoolean());

        row(deal, "新货源").performLongClick();
        tapText(ShadowDialog.getLatestDialog(), "确定");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(message("60002"));
        assertEquals(List.of("运单已派车"), titles(deal));
        // all read: nothing to mark
        assertFalse(allRead.isClickable());
        Dialog before = ShadowDialog.getLatestDialog();
        allRead.performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());

        ((ViewGroup) ((ViewGroup) msg.findViewById(R.id.msg_indicator)).getChildAt(0)).getChildAt(1).performClick();
        settle();
        ListView system = (ListView) msg.findViewById(R.id.msg_system_fragment_listview);
        assertEquals(List.of("平台活动", "车辆审核通过", "认证通过"), titles(system));
        assertTrue(allRead.isClickable());
        allRead.performClick();
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("你确定要设置全部已读吗?"));
        tapText(ShadowDialog.getLatestDialog(), "确定");
        assertTrue(message("60003").get("IsRead").getAsBoolean());
        assertFalse(allRead.isClickable());

        row(system, "平台活动").performClick();
        assertEquals("http://www.app.example/activity/202506", started(msg, ActivePushHtml.class).getStringExtra("Url"));
        row(system, "认证通过").performClick();
        settle();
        assertEquals("张师傅", new JSONObject(started(msg, BasicsT.class).getStringExtra("tag")).optString("Name"));
        row(system, "车辆审核通过").performClick();
        settle();
        assertEquals("浙A12345", new JSONObject(started(msg, SiJiCarDetailT.class).getStringExtra("carDetail")).optString("TruckNumber"));
        // the truck has been deleted since
        server.store().trucks.clear();
        row(system, "车辆审核通过").performClick();
        settle();
        assertEquals("车辆不存在", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(msg).getNextStartedActivity());
    }

    @Test
    public void aDeliveredPushShowsItsAlertOnTheCurrentScreenAndOpensWhatItNames() throws Exception {
        App.gMsg = null;
        UserT.msgFlag = false;
        server.store().messages.forEach(m -> m.addProperty("IsRead", true));
        TabMainActivity tabs = login("13800000001");
        View mine = tab(tabs, 3, UserT.class).getView();
        View dot = mine.findViewWithTag("通知").findViewById(R.id.tv_round_trackpoint_txt);
        assertEquals(View.GONE, dot.getVisibility());
        // push is off until the driver turns it on in the settings; back on the tabs, Android destroys the settings last
        assertFalse(JPushInterface.deliver(tabs, "10001", "x", "{}"));
        mine.findViewWithTag("设置").performClick();
        ActivityController<SettingT> settings = Robolectric.buildActivity(SettingT.class, shadowOf(tabs).getNextStartedActivity()).setup();
        settings.get().findViewById(R.id.user_setting_msg_guanbi_img).performClick();
        settings.get().findViewById(R.id.back_img).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(tabs);
        settings.pause().stop().destroy();

        JsonObject news = message("60002").deepCopy();
        news.addProperty("ID", "60009");
        news.addProperty("IsRead", false);
        server.store().messages.add(news);
        Activity app = tabs;
        assertTrue(AppCc.getSp("msgFlag", false));
        assertTrue(JPushInterface.deliver(app, "10001", "杭州→苏州有新货源", "{\"notification_type\":\"orders\",\"orderid\":\"50001\"}"));
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, dot.getVisibility());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(dialogText(alert).contains("杭州→苏州有新货源"));
        tapText(alert, "查看");
        assertEquals("50001", started(tabs, FreeOrderDT.class).getStringExtra("msgOrderId"));

        Object[][] pushes = {
                {"{\"notification_type\":\"deal\",\"orderid\":\"50004\"}", TaskOrderLT.class, "taskData", "50004"},
                {"{\"notification_type\":\"activity\",\"url\":\"http://www.app.example/a\"}", ActivePushHtml.class, "Url", "http://www.app.example/a"},
                {"{\"notification_type\":\"truck_audit\"}", MsgT.class, "system", true},
                {"{\"notification_type\":\"appwallet\"}", MyWalletT.class, null, null},
        };
        for (Object[] p : pushes) {
            assertTrue(JPushInterface.deliver(app, "10001", "您有一条新通知", (String) p[0]));
            settle();
            tapText(ShadowDialog.getLatestDialog(), "查看");
            Intent next = started(tabs, (Class<?>) p[1]);
            if (p[2] != null) {
                assertEquals(p[3], next.getExtras().get((String) p[2]));
            }
        }

        // a push that names no screen only shows its text
        JPushInterface.deliver(app, "10001", "系统维护通知", "{}");
        settle();
        String text = dialogText(ShadowDialog.getLatestDialog());
        assertTrue(text.contains("系统维护通知") && !text.contains("查看"));
        // the app starts again with the stored login: push stays on as set
        startLoggedIn();
        assertTrue(JPushInterface.deliver(app, "10001", "x", "{}"));
        // another driver's push, or push turned off, does not arrive
        assertFalse(JPushInterface.deliver(app, "10002", "x", "{}"));
        JPushInterface.stopPush(app);
        assertFalse(JPushInterface.deliver(app, "10001", "x", "{}"));
    }

    @Test
    public void aHuaweiPushClickOpensItsScreenThroughTheStart() throws Exception {
        AppCc.setSp("SP_JURISDICTION_AGREEMENT", false);
        loginSeedDriver();
        // the app is not running: the click starts SplashT with the push data, which the tabs open
        HWPushTranslateActivity click = Robolectric.buildActivity(HWPushTranslateActivity.class,
                new Intent().setData(Uri.parse("{\"n_extras\":\"{\\\"notification_type\\\":\\\"driver_audit\\\"}\"}"))).setup().get();
        Activity splash = follow(click);
        assertEquals("{\"notification_type\":\"driver_audit\"}", splash.getIntent().getStringExtra("notifyData"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        TabMainActivity tabs = (TabMainActivity) follow(splash);
        assertTrue(started(tabs, MsgT.class).getBooleanExtra("system", false));

        // the app is running: the click goes to the current screen
        click = Robolectric.buildActivity(HWPushTranslateActivity.class,
                new Intent().setData(Uri.parse("{\"n_extras\":\"{\\\"notification_type\\\":\\\"deal\\\",\\\"orderid\\\":\\\"50004\\\"}\"}"))).setup().get();
        settle();
        assertTrue(click.isFinishing());
        assertEquals("50004", started(tabs, TaskOrderLT.class).getStringExtra("taskData"));

        // a click without extras opens nothing
        click = Robolectric.buildActivity(HWPushTranslateActivity.class, new Intent().setData(Uri.parse("{\"n_title\":\"x\"}"))).setup().get();
        settle();
        assertTrue(click.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // a click without data, or with data that is not JSON, closes again
        for (Intent bad : new Intent[] {new Intent(), new Intent().setData(Uri.parse("x"))}) {
            assertTrue(Robolectric.buildActivity(HWPushTranslateActivity.class, bad).setup().get().isFinishing());
        }
    }
}
