package com.sp.here.t.rn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.amap.api.location.AMapLocation;
import com.android.AppCc;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.ReactContext;
import com.google.gson.JsonObject;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.sp.here.App;
import com.sp.here.AppTestBase;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.t.SplashT;
import com.sp.here.t.TabMainActivity;
import com.sp.here.t.siji.AlreadySentCarT;
import com.sp.here.t.siji.OrderHallLT;
import com.sp.here.t.siji.SiJiCarAddT;
import com.sp.here.t.siji.SiJiCarDetailT;
import com.sp.here.t.siji.StartRunCity;
import com.sp.here.t.user.CargoCarriageAgreement;
import com.sp.here.t.user.LoginT;
import com.sp.here.t.user.MyCarT;
import com.sp.here.t.user.SettlementT;
import com.sp.here.t.user.TaskWaybill;

import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/** The React Native pages' native side: the test plays the JavaScript bundle and calls commModule as it would. */
public class ReactNativeBridgeTest extends AppTestBase {

    private static ReactRootView root(View v) {
        if (v instanceof ReactRootView) {
            return (ReactRootView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ReactRootView r = root(((ViewGroup) v).getChildAt(i));
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    private static CommModule comm(ReactInstanceManager manager) {
        return manager.getCurrentReactContext().getNativeModule(CommModule.class);
    }

    private static Object[] lastJsCall(ReactContext context) {
        List<Object[]> calls = context.getJSModuleCalls();
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    private static <T extends Fragment> T page(TabMainActivity tabs, Class<T> cls) {
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError(cls.getSimpleName());
    }

    private void tab(TabMainActivity tabs, int index) {
        ((FixedIndicatorView) tabs.findViewById(R.id.tab_main_indicator)).getChildAt(index).performClick();
        waitFor(() -> true);
    }

    /** Taps the row of a city picker list that shows the text. */
    private static void tapRow(Activity screen, int listId, String text) {
        ListView list = (ListView) screen.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_cityName);
            if (text.equals(row.getText().toString())) {
                row.performClick();
                waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError(text);
    }

    @Test
    public void theHostScreensStartTheBundleAndHandItCommModule() throws Exception {
        TabMainActivity tabs = startLoggedIn();
        ReactRootView hall = root(page(tabs, OrderHallLT.class).getView());
        assertEquals("sphere", hall.getJSModuleName());
        assertEquals("OrderHall", hall.getAppProperties().getString("initialRoute"));
        assertEquals("commModule", comm(OrderHallLT.mReactInstanceManager).getName());

        tab(tabs, 2);
        assertEquals("SettlementCenter", root(page(tabs, SettlementT.class).getView()).getAppProperties().getString("initialRoute"));
        assertSame(tabs, SettlementT.mReactInstanceManager.getCurrentReactContext().getCurrentActivity());
        // the back key goes to the page's JavaScript
        tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertArrayEquals(new Object[] {"emit", "hardwareBackPress", null}, lastJsCall(SettlementT.mReactInstanceManager.getCurrentReactContext()));

        // the waybill list page: no screen of the program holds it, so a plain one does
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TaskWaybill()).commitNow();
        assertEquals("TaskWaybill", root(host.findViewById(android.R.id.content)).getAppProperties().getString("initialRoute"));
        assertEquals("commModule", comm(TaskWaybill.mReactInstanceManager).getName());
        assertSame(host, TaskWaybill.mReactInstanceManager.getCurrentReactContext().getCurrentActivity());
    }

    @Test
    public void closingATabScreenLeavesTheNewerOnesReactInstanceRunning() throws Exception {
        loginSeedDriver();
        ActivityController<TabMainActivity> older = Robolectric.buildActivity(TabMainActivity.class).setup();
        ReactInstanceManager olderJs = OrderHallLT.mReactInstanceManager;
        Robolectric.buildActivity(TabMainActivity.class).setup();
        older.pause().stop().destroy();
        assertNotNull(OrderHallLT.mReactInstanceManager.getCurrentReactContext());
        assertNull(olderJs.getCurrentReactContext());
    }

    private static AMapLocation fix(String province, String city, double lat, double lng, String address) {
        AMapLocation fix = new AMapLocation("gps");
        ReflectionHelpers.setField(fix, "province", province);
        ReflectionHelpers.setField(fix, "city", city);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        ReflectionHelpers.setField(fix, "address", address);
        return fix;
    }

    @Test
    public void javaScriptReadsWhatTheAppHoldsForTheDriver() throws Exception {
        LoginT login = Robolectric.buildActivity(LoginT.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username_et)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_password_et)).setText("123456");
        login.findViewById(R.id.login_submit_btn).performClick();
        waitFor(() -> App.getUserInfo().length() > 0);
        // the driver opens the app again through a shared order link
        AppCc.setSp("SP_JURISDICTION_AGREEMENT", false);
        SplashT splash = Robolectric.buildActivity(SplashT.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.example/order?id=50001"))).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Activity tabs = follow(splash);
        CommModule js = comm(OrderHallLT.mReactInstanceManager);
        assertEquals("OrderHall", js.page());
        assertEquals("50001", js.webOrderId());
        assertEquals("", js.webOrderId());
        assertEquals(App.getToken(), js.token());
        assertEquals("10001", js.userId());
        assertEquals(0, js.getUserType());
        assertFalse(js.isOrderHallLT());
        waitFor(() -> App.gShipType != null && App.gShipType.length() > 0);
        assertEquals("平板", new JSONArray(js.truckType()).getJSONObject(0).getString("Name"));
        assertEquals("散货船", new JSONArray(js.truckTypeNew("船型", "船型")).getJSONObject(0).getString("Name"));
        // JavaScript keeps an edited profile
        assertEquals("张师傅", new JSONObject(js.userInfo()).getString("Name"));
        js.setUserInfo(new JSONObject(js.userInfo()).put("Name", "李师傅").toString());
        assertEquals("李师傅", App.getUserInfo().optString("Name"));

        // the start city follows the location fixes
        new App.GaodeAMapLocationListener().onLocationChanged(fix("浙江省", "杭州市", 30.2741, 120.1551, "浙江省杭州市西湖区"));
        waitFor(() -> "杭州-330100".equals(js.locationCity()));
        new App.GaodeAMapLocationListener().onLocationChanged(fix("江苏省", "苏州市", 31.2990, 120.5853, "江苏省苏州市工业园区"));
        waitFor(() -> "苏州-320500".equals(js.locationCity()));

        // JavaScript signs out: no session is left and the login opens
        js.logout();
        assertNull(js.token());
        assertNull(js.userId());
        assertEquals(LoginT.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void javaScriptOpensNativeScreensAndFinishesWithAResult() throws Exception {
        TabMainActivity tabs = startLoggedIn();
        CommModule hall = comm(OrderHallLT.mReactInstanceManager);
        hall.startActivity(MyCarT.class.getName());
        assertEquals(MyCarT.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        hall.startActivityPage("OrderID", "50004", CargoCarriageAgreement.class.getName());
        Intent agreement = shadowOf(tabs).getNextStartedActivity();
        assertEquals(CargoCarriageAgreement.class.getName(), agreement.getComponent().getClassName());
        assertEquals("50004", agreement.getStringExtra("OrderID"));
        hall.startActivityFromAddCar(SiJiCarAddT.class.getName());
        assertEquals("MyCarT", shadowOf(tabs).getNextStartedActivity().getStringExtra("back"));
        String truck = (String) HttpService.getTruck("20001").payload;
        hall.startActivityFromDelCar(SiJiCarDetailT.class.getName(), truck);
        assertEquals(truck, shadowOf(tabs).getNextStartedActivity().getStringExtra("carDetail"));
        try {
            hall.startActivity("com.sp.here.t.siji.NoSuchT");
            fail();
        } catch (JSApplicationIllegalArgumentException e) {
            assertTrue(e.getMessage().startsWith("不能打开Activity : "));
        }
        assertNull(shadowOf(tabs).getNextStartedActivity());

        // the dispatch page of a waybill: first left with the back key, then finished with a dispatch
        AlreadySentCarT sent = Robolectric.buildActivity(AlreadySentCarT.class,
                new Intent().putExtra("TaskOrderLT", (String) HttpService.getDetail("50004").payload)).setup().get();
        ShadowSettings.setCanDrawOverlays(true);
        for (int dispatched = 0; dispatched < 2; dispatched++) {
            sent.findViewById(R.id.already_send_car_afresh_btn).performClick();
            Intent toPaiCar = shadowOf(sent).peekNextStartedActivityForResult().intent;
            ReactNativeActivity rn = (ReactNativeActivity) follow(sent);
            assertEquals("PaiCar", root(rn.getWindow().getDecorView()).getAppProperties().getString("initialRoute"));
            CommModule paiCar = CommModule.mContext.getNativeModule(CommModule.class);
            assertSame(rn, CommModule.mContext.getCurrentActivity());
            assertEquals("PaiCar", paiCar.page());
            assertEquals("50004", paiCar.orderId());
            if (dispatched == 0) {
                rn.onBackPressed();
                assertArrayEquals(new Object[] {"emit", "hardwareBackPress", null}, lastJsCall(CommModule.mContext));
                assertFalse(rn.isFinishing());
                rn.invokeDefaultOnBackPressed();
            } else {
                paiCar.nativeFinsh(1);
            }
            assertTrue(rn.isFinishing());
            shadowOf(sent).receiveResult(toPaiCar, shadowOf(rn).getResultCode(), shadowOf(rn).getResultIntent());
            assertEquals(dispatched == 1, sent.isFinishing());
        }
        assertEquals("AlreadySentCarT", shadowOf(sent).getResultIntent().getStringExtra("name"));
        assertArrayEquals(new Object[] {"emit", "pageRefresh", ""}, lastJsCall(CommModule.mContext));

        // a waybill page hands a flag back; another goes to the tabs; another sends the app to the background
        for (String how : new String[] {"result", "main", "background"}) {
            ReactNativeActivity rn = Robolectric.buildActivity(ReactNativeActivity.class,
                    new Intent().putExtra("page", "WaybillDetails")).setup().get();
            CommModule page = CommModule.mContext.getNativeModule(CommModule.class);
            if (how.equals("result")) {
                page.nativeBackFinsh("isRefresh", true);
                assertEquals(Activity.RESULT_OK, shadowOf(rn).getResultCode());
                assertTrue(shadowOf(rn).getResultIntent().getBooleanExtra("isRefresh", false));
            } else if (how.equals("main")) {
                page.startActivityMain(TabMainActivity.class.getName());
                assertEquals(TabMainActivity.class.getName(), shadowOf(rn).getNextStartedActivity().getComponent().getClassName());
            } else {
                page.finishApp();
                assertTrue(shadowOf(rn).isTaskMovedToBack());
            }
            assertEquals(!how.equals("background"), rn.isFinishing());
        }
    }

    @Test
    public void theTabBarFollowsJavaScriptAndNativeScreensSendItEvents() throws Exception {
        TabMainActivity tabs = startLoggedIn();
        View bar = tabs.findViewById(R.id.tab_main_bottom_layout);
        CommModule hall = comm(OrderHallLT.mReactInstanceManager);
        ReactContext hallJs = OrderHallLT.mReactInstanceManager.getCurrentReactContext();
        hall.showTabbar(false);
        waitFor(() -> bar.getVisibility() == View.GONE);
        hall.showTabbar(true);
        waitFor(() -> bar.getVisibility() == View.VISIBLE);

        // after a look at 结算中心, the hall's origin filter opens the native city picker, which answers the hall with formStartAddress
        tab(tabs, 2);
        tab(tabs, 0);
        hall.startActivity(StartRunCity.class.getName());
        StartRunCity picker = (StartRunCity) follow(tabs);
        tapRow(picker, R.id.leftListView, "全国");
        assertTrue(picker.isFinishing());
        assertArrayEquals(new Object[] {"emit", "formStartAddress", "全国---"}, lastJsCall(hallJs));
        hall.startActivity(StartRunCity.class.getName());
        picker = (StartRunCity) follow(tabs);
        tapRow(picker, R.id.leftListView, "浙江");
        tapRow(picker, R.id.rightListView, "杭州");
        assertArrayEquals(new Object[] {"emit", "formStartAddress", "浙江-330000-杭州-330100"}, lastJsCall(hallJs));

        // the truck list's detail: left unchanged it says nothing, after an edit it asks the list to reload
        String truck = (String) HttpService.getTruck("20001").payload;
        for (boolean edited : new boolean[] {false, true}) {
            int before = hallJs.getJSModuleCalls().size();
            hall.startActivityFromDelCar(SiJiCarDetailT.class.getName(), truck);
            SiJiCarDetailT detail = (SiJiCarDetailT) follow(tabs);
            if (edited) {
                shadowOf(detail).callOnActivityResult(501, 200, new Intent().putExtra("UpdateBasics_content", "浙A54321"));
            }
            detail.findViewById(R.id.back_img).performClick();
            assertTrue(detail.isFinishing());
            assertEquals(edited ? before + 1 : before, hallJs.getJSModuleCalls().size());
        }
        assertArrayEquals(new Object[] {"emit", "formDelCar", "SiJiCarDetailT"}, lastJsCall(hallJs));
    }

    private JsonObject trace(double latitude) {
        for (JsonObject t : server.store().traces) {
            if (t.get("latitude").getAsDouble() == latitude) {
                return t;
            }
        }
        return null;
    }

    @Test
    public void javaScriptUploadsThePositionForTheDriver() throws Exception {
        startLoggedIn();
        CommModule hall = comm(OrderHallLT.mReactInstanceManager);
        App.aLocation = fix("浙江省", "杭州市", 30.2741, 120.1551, "浙江省杭州市西湖区文三路");
        hall.uploadLocation();
        waitFor(() -> trace(30.2741) != null);
        assertEquals("10001", trace(30.2741).get("UserID").getAsString());
        assertEquals(120.1551, trace(30.2741).get("longitude").getAsDouble(), 0);
        assertEquals("浙江省杭州市西湖区文三路", trace(30.2741).get("address").getAsString());
        App.aLocation = fix("江苏省", "苏州市", 31.2990, 120.5853, "江苏省苏州市工业园区");
        hall.uploadLocation();
        waitFor(() -> trace(31.2990) != null);

        // signed out: the server keeps nothing
        App.logout();
        App.aLocation = fix("江苏省", "南京市", 32.0603, 118.7969, "江苏省南京市玄武区");
        hall.uploadLocation();
        settle();
        assertNull(trace(32.0603));
    }
}
