package com.sp.here.t;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.AppCc;
import com.android.util.AppUtil;
import com.android.widgets.pullrefresh.PullToRefreshListView;
import com.android.widgets.wheel.WheelView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sp.here.App;
import com.sp.here.AppTestBase;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.mode.City;
import com.sp.here.t.sub.AddressPickerT;
import com.sp.here.t.sub.AddressSelectT;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** What the tests of the legacy shipper and driver screens share: the login, taps, text, photo picks. */
public abstract class LegacyTestBase extends AppTestBase {

    /** Logs in as LoginT does and loads the dictionaries as SplashT's request 201 does. */
    protected void login(String phone) throws Exception {
        String token = AppUtil.toJsonObject((String) HttpService.login(phone, "123456").payload).getString("Token");
        AppCc.setSp("SP_LAST_LOGIN_USER_TOKEN", token);
        AppCc.setSp("SP_LAST_LOGIN_USER_MOBILE", phone);
        App.setUserInfo((String) HttpService.getFullInfo().payload);
        App.gAppDict = AppUtil.toJsonArray((String) HttpService.getAppDictType("TruckType,truckVType,creditLevel,").payload);
    }

    /** The app's static state these screens set is left as a fresh start has it, for the tests that follow. */
    @After
    public void forgetStaticState() {
        App.gAppDict = null;
        App.gMsg = null;
        App.gHaoping = null;
        App.mLocation = null;
        AppCc.startCity = new City();
        AppCc.endCity = new City();
    }

    /**
     * Background tasks (AsyncTask) and what they post back to the main thread have all run: the pool stays idle for
     * a few checks in a row, since a task just handed to a new worker thread is not counted yet.
     */
    protected static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int[] idleChecks = {0};
        waitFor(() -> {
            boolean idle = serialIdle() && pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
            idleChecks[0] = idle ? idleChecks[0] + 1 : 0;
            return idleChecks[0] >= 5;
        });
    }

    /** Lets the delayed start of a pull-to-refresh list run, then its load. */
    protected static void refreshed() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        settle();
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    /** The view of the popup shown last (pickers). */
    protected static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** An order of the legacy screens as the server holds it. */
    protected JsonObject task(String id) {
        for (JsonElement t : server.store().data.getAsJsonArray("tasks")) {
            if (t.getAsJsonObject().get("TaskID").getAsString().equals(id)) {
                return t.getAsJsonObject();
            }
        }
        return null;
    }

    /** The row view the list shows for position `i`, bound by the screen's adapter. */
    protected static View row(Activity a, int i) {
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
        return list.getAdapter().getView(i, null, list);
    }

    protected static int rows(Activity a, int listId) {
        View v = a.findViewById(listId);
        ListView list = v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    /** Taps the photo slot and picks a new picture from the gallery (the picture is uploaded by the screen). */
    protected static void pickPhoto(Activity a, int slotId) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // all-files access (Android 11 and later) is asked for the first external storage
        ShadowEnvironment.addExternalDir("sdcard");
        click(a, slotId);
        popup().findViewById(R.id.item_popupwindows_photo).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        File picture = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        settle();
    }

    /** Turns the picker's wheel one step (the screen hears the new value), then closes the picker. */
    protected static void turnWheel(int wheelId) {
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        WheelView wheel = (WheelView) picker.getContentView().findViewById(wheelId);
        wheel.setCurrentItem((wheel.getCurrentItem() + 1) % wheel.getViewAdapter().getItemsCount());
        picker.dismiss();
        settle();
    }

    /**
     * Picks a province and a city (or null) in AddressSelectT's pick mode, started from `host` by tapping `layoutId`;
     * a further pair changes them.
     */
    protected static void pickArea(Activity host, int layoutId, String... provinceAndCity) {
        click(host, layoutId);
        AddressSelectT select = (AddressSelectT) follow(host);
        for (int i = 0; i < provinceAndCity.length; i += 2) {
            choose(select, R.id.address_province_layout, provinceAndCity[i]);
            if (provinceAndCity[i + 1] != null) {
                choose(select, R.id.address_city_layout, provinceAndCity[i + 1]);
            }
        }
        click(select, R.id.address_fetch_submit_btn);
        returnTo(host, select);
    }

    /** In AddressPickerT: the first letter of the place's pinyin, then the place ("浙江 Z"). */
    protected static void choose(AddressSelectT select, int layoutId, String nameAndLetter) {
        click(select, layoutId);
        AddressPickerT picker = (AddressPickerT) follow(select);
        String[] parts = nameAndLetter.split(" ");
        tapListButton(picker, parts[1]);
        tapListButton(picker, parts[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        returnTo(select, picker);
    }

    /** Taps the button with this text among the rows shown, scrolling to the end of the list when it is not there. */
    private static void tapListButton(Activity a, String text) {
        ListView list = (ListView) a.findViewById(R.id.listview);
        for (int attempt = 0; attempt < 2; attempt++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int i = 0; i < list.getChildCount(); i++) {
                for (int id : new int[] {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3}) {
                    TextView b = (TextView) list.getChildAt(i).findViewById(id);
                    if (b != null && b.isShown() && text.equals(b.getText().toString())) {
                        b.performClick();
                        return;
                    }
                }
            }
            list.setSelection(list.getCount() - 1);
        }
        throw new AssertionError("no " + text);
    }
}
