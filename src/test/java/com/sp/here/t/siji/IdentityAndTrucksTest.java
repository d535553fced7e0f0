package com.sp.here.t.siji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.android.AppCc;
import com.google.gson.JsonObject;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.sp.here.App;
import com.sp.here.AppTestBase;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.t.SplashT;
import com.sp.here.t.TabMainActivity;
import com.sp.here.t.face.FaceDetectExpActivity;
import com.sp.here.t.face.FaceLivenessExpActivity;
import com.sp.here.t.rn.CommModule;
import com.sp.here.t.user.AddShip;
import com.sp.here.t.user.BasicsT;
import com.sp.here.t.user.MyCarT;
import com.sp.here.t.user.UpdateBasicsT;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Identity verification with its face capture and ID-card reading, trucks, and ships. */
public class IdentityAndTrucksTest extends AppTestBase {

    @Test
    public void aFirstSubmissionAsksForEachTypesOwnFieldsAndTheVendorsRefuseWithoutALicence() throws Exception {
        SiJiAuthNewT auth = (SiJiAuthNewT) openProfile(startAs("13800000002"));
        assertEquals(View.GONE, auth.findViewById(R.id.company_layout).getVisibility());
        auth.findViewById(R.id.siji_auth_save_btn).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        type(auth, R.id.siji_username_et, "赵师傅");
        auth.findViewById(R.id.siji_auth_save_btn).performClick();
        assertEquals("请输入从业资格证号", ShadowToast.getTextOfLatestToast());
        type(auth, R.id.siji_qualificationcode_et, "330100000002");
        auth.findViewById(R.id.siji_auth_save_btn).performClick();
        assertEquals("请上传从业资格证", ShadowToast.getTextOfLatestToast());
        pickPhoto(auth, R.id.siji_qualification_certificate_layout);
        assertEquals(View.VISIBLE, auth.findViewById(R.id.siji_qualification_certificate_img).getVisibility());

        // the face SDK has no licence: the capture is refused and the avatar stays empty
        auth.findViewById(R.id.siji_tou_xiang_layout).performClick();
        Activity face = returnFrom(auth);
        assertTrue(face instanceof FaceLivenessExpActivity && face.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(face).getResultCode());
        assertEquals("人脸识别未授权,暂时无法进行人脸采集", ShadowToast.getTextOfLatestToast());
        // nor has the OCR SDK: no token, no camera; the ID number is typed in by hand
        auth.findViewById(R.id.siji_card_layout).performClick();
        settle();
        assertEquals("AK，SK方式获取token失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(auth).getNextStartedActivity());
        type(auth, R.id.siji_card_number_et, "330106199202021234");
        auth.findViewById(R.id.siji_auth_save_btn).performClick();
        assertEquals("请上传头像", ShadowToast.getTextOfLatestToast());
        assertEquals("0", server.store().users.get("10002").get("AuditStatus").getAsString());

        // a company (type 1) fills in company and permit, and the permit is uploaded at once; a ship owner neither
        server.store().users.get("10002").addProperty("UserType", 1);
        auth = (SiJiAuthNewT) openProfile(startAs("13800000002"));
        assertEquals(View.VISIBLE, auth.findViewById(R.id.company_layout).getVisibility());
        assertEquals(View.GONE, auth.findViewById(R.id.siji_driver_card_layout).getVisibility());
        assertEquals(View.GONE, auth.findViewById(R.id.siji_qualification_certificate_layout).getVisibility());
        pickPhoto(auth, R.id.siji_permit_number_layout);
        assertTrue(server.store().files.keySet().stream().anyMatch(f -> f.startsWith("upload/dlyscard/")));
        server.store().users.get("10002").addProperty("UserType", 4);
        auth = (SiJiAuthNewT) openProfile(startAs("13800000002"));
        for (int hidden : new int[] {R.id.company_layout, R.id.siji_driver_card_layout, R.id.siji_qualificationcode_layout,
                R.id.siji_qualification_certificate_layout, R.id.siji_permit_number_layout}) {
            assertEquals(View.GONE, auth.findViewById(hidden).getVisibility());
        }
    }

    @Test
    public void aRejectedVerificationUploadsOnlyTheChangedImagesAndGoesToReview() throws Exception {
        SiJiAuthNewT auth = (SiJiAuthNewT) openProfile(startAs("13800000003"));
        assertEquals("您的基本信息被拒绝了,拒绝原因为:驾驶证照片不清晰", text(auth, R.id.auth_status_txt));
        assertEquals("李师傅", text(auth, R.id.siji_username_et));
        pickPhoto(auth, R.id.siji_driver_card_layout);
        type(auth, R.id.siji_card_number_et, "33010619850505123");
        auth.findViewById(R.id.siji_auth_update_btn).performClick();
        settle();
        assertEquals("身份证号码格式不正确", ShadowToast.getTextOfLatestToast());
        type(auth, R.id.siji_card_number_et, "330106198505051235");
        auth.findViewById(R.id.siji_auth_update_btn).performClick();
        waitFor(auth::isFinishing);
        assertEquals("个人信息修改成功", ShadowToast.getTextOfLatestToast());
        JsonObject user = server.store().users.get("10003");
        assertEquals("3 330106198505051235", user.get("AuditStatus").getAsString() + " " + user.get("IdCard").getAsString());
        assertTrue(server.store().files.keySet().stream().allMatch(f -> f.startsWith("upload/drivecard/")));
        assertTrue(server.store().files.containsKey(user.get("DriverLicenceUrl").getAsString()));
        assertEquals("upload/idcard/20250520/i10003.jpg", user.get("IdCardUrl").getAsString());

        // a company: its company fields are checked, only the new licence goes up, and the ID number is not sent as the qualification number
        auth = (SiJiAuthNewT) openProfile(startAs("13800000004"));
        type(auth, R.id.siji_company_name_et, "");
        auth.findViewById(R.id.siji_auth_update_btn).performClick();
        assertEquals("请输入所属公司名称", ShadowToast.getTextOfLatestToast());
        type(auth, R.id.siji_company_name_et, "杭州顺达物流股份有限公司");
        pickPhoto(auth, R.id.siji_business_license_layout);
        auth.findViewById(R.id.siji_auth_update_btn).performClick();
        waitFor(auth::isFinishing);
        user = server.store().users.get("10004");
        assertEquals("3", user.get("AuditStatus").getAsString());
        assertEquals("杭州顺达物流股份有限公司", user.get("Company").getAsString());
        assertTrue(user.get("BizLicneseUrl").getAsString().startsWith("upload/yycard/"));
        assertEquals("upload/dlyscard/20250521/p10004.jpg", user.get("PermitNumberUrl").getAsString());
        assertEquals("", user.get("QualificationsNum").getAsString());
        assertEquals(1, server.store().files.keySet().stream().filter(f -> f.startsWith("upload/yycard/")).count());
    }

    @Test
    public void theAvatarFaceCaptureIsRefusedWithoutTheFaceLicence() throws Exception {
        BasicsT basics = (BasicsT) openProfile(startAs("13800000001"));
        basics.findViewById(R.id.user_touxiang_layout).performClick();
        Activity face = returnFrom(basics);
        assertTrue(face instanceof FaceDetectExpActivity && face.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(face).getResultCode());
        assertEquals("人脸识别未授权,暂时无法进行人脸采集", ShadowToast.getTextOfLatestToast());
        settle();
        assertTrue(server.store().files.isEmpty());
        assertEquals("/Contents/Images/none.png", server.store().users.get("10001").get("Avatar").getAsString());
    }

    @Test
    public void aTruckIsAddedFromMyTrucks() throws Exception {
        TabMainActivity tabs = startAs("13800000001");
        MyCarT myCars = (MyCarT) fromHost(tabs, m -> m.startActivity(MyCarT.class.getName()));
        assertEquals(1, rows(myCars).getCount());
        // no truck types in memory: the type picker fetches them
        App.gAppDict = new JSONArray();
        myCars.findViewById(R.id.user_save_car_txt).performClick();
        SiJiCarAddT add = (SiJiCarAddT) follow(myCars);
        add.findViewById(R.id.siji_car_save_btn).performClick();
        assertEquals("请输入车牌号", ShadowToast.getTextOfLatestToast());
        type(add, R.id.siji_car_number_et, "1");
        assertEquals("车牌首位必须为字母", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(add, R.id.siji_car_number_et));

        add.findViewById(R.id.siji_car_number_txt).performClick();
        GridView provinces = (GridView) shadowOf(add.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.car_type_pop_gv);
        provinces.performItemClick(null, 10, 10);
        type(add, R.id.siji_car_number_et, "a12345");
        assertEquals("A12345", text(add, R.id.siji_car_number_et));
        add.findViewById(R.id.siji_car_mode_layout).performClick();
        settle();
        choose(2);
        add.findViewById(R.id.siji_emission_stand_layout).performClick();
        choose(2);
        add.findViewById(R.id.siji_axle_number_layout).performClick();
        choose(1);
        add.findViewById(R.id.siji_truck_length_layout).performClick();
        choose(3);
        type(add, R.id.siji_ton_et, "18");
        type(add, R.id.siji_road_transport_permit_number_et, "330100777777");
        add.findViewById(R.id.siji_car_save_btn).performClick();
        assertEquals("请上传道路运输许可证", ShadowToast.getTextOfLatestToast());
        for (int slot : new int[] {R.id.siji_road_transport_permit_layout, R.id.siji_travel_layout,
                R.id.siji_travel_reverse_layout, R.id.siji_car_layout}) {
            pickPhoto(add, slot);
        }
        assertEquals(4, server.store().files.size());
        add.findViewById(R.id.siji_car_save_btn).performClick();
        settle();
        assertEquals("该车牌号已添加", ShadowToast.getTextOfLatestToast());

        type(add, R.id.siji_car_number_et, "C12345");
        add.findViewById(R.id.siji_car_save_btn).performClick();
        waitFor(add::isFinishing);
        assertEquals("添加车辆成功", ShadowToast.getTextOfLatestToast());
        JsonObject truck = server.store().trucksOf("10001").get(1);
        assertEquals("浙C12345", truck.get("TruckNumber").getAsString());
        assertEquals("3 国五 3 9.6 18", String.join(" ", truck.get("TruckType").getAsString(), truck.get("EmissionStand").getAsString(),
                truck.get("AxleNumber").getAsString(), truck.get("Length").getAsString(), truck.get("Ton").getAsString()));
        assertTrue(server.store().files.containsKey(truck.get("VehicleReverseUrl").getAsString()));
        assertEquals(3, truck.get("AuditStatus").getAsInt());
        returnResult(myCars, add);
        settle();
        assertEquals(2, rows(myCars).getCount());
    }

    @Test
    public void aRejectedTrucksDetailEditsAFieldShowsTheDriverAndDeletes() throws Exception {
        TabMainActivity tabs = startAs("13800000003");
        MyCarT myCars = (MyCarT) fromHost(tabs, m -> m.startActivity(MyCarT.class.getName()));
        ListView list = rows(myCars);
        list.getChildAt(0).findViewById(R.id.user_my_car_layout).performClick();
        SiJiCarDetailT detail = (SiJiCarDetailT) follow(myCars);
        assertEquals("您的车辆信息被拒绝了,拒绝原因为:车牌号与行驶证不符", text(detail, R.id.siji_car_detail_status_txt));
        assertEquals("国六", text(detail, R.id.siji_car_detail_emission_stand_fail_txt));

        JsonObject point = new JsonObject();
        point.addProperty("UserID", "10003");
        point.addProperty("latitude", 30.2741);
        point.addProperty("longitude", 120.1551);
        point.addProperty("address", "浙江省杭州市西湖区");
        point.addProperty("time", "2025-06-05 10:00:00");
        server.store().traces.add(point);
        detail.findViewById(R.id.siji_car_detail_location_layout).performClick();
        settle();
        Intent location = shadowOf(detail).getNextStartedActivity();
        assertEquals(CarLocationT.class.getName(), location.getComponent().getClassName());
        JSONObject where = new JSONObject(location.getStringExtra("SiJiCarDetailT"));
        assertEquals("浙B67890", where.getString("TruckNumber"));
        assertEquals(30.2741, where.getJSONArray("Traces").getJSONObject(0).getDouble("Lat"), 0);

        detail.findViewById(R.id.siji_car_detail_car_number_layout).performClick();
        UpdateBasicsT edit = (UpdateBasicsT) follow(detail);
        assertEquals("浙", text(edit, R.id.update_basics_car_number_tv));
        type(edit, R.id.update_basics_car_number_et, "1B6789");
        edit.findViewById(R.id.update_basics_save_tv).performClick();
        assertEquals("车牌首位必须为字母", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.update_basics_car_number_et, "b67809");
        edit.findViewById(R.id.update_basics_save_tv).performClick();
        waitFor(edit::isFinishing);
        returnResult(detail, edit);
        assertEquals("车牌号码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("您的车辆信息正在审核中,需等待后台审核", text(detail, R.id.siji_car_detail_status_txt));
        assertEquals("浙B67809", text(detail, R.id.siji_car_detail_car_number_txt));
        JsonObject truck = server.store().trucksOf("10003").get(0);
        assertEquals("浙B67809 6.8 10 3", String.join(" ", truck.get("TruckNumber").getAsString(), truck.get("Length").getAsString(),
                truck.get("Ton").getAsString(), truck.get("AuditStatus").getAsString()));

        detail.findViewById(R.id.siji_car_detail_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_btn).performClick();
        waitFor(detail::isFinishing);
        assertEquals("删除车辆成功", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().trucksOf("10003").isEmpty());
    }

    @Test
    public void theWholeTruckFormSendsCodesThatTheServerKeepsAsNames() throws Exception {
        TabMainActivity tabs = startAs("13800000003");
        String truck = new JSONArray((String) HttpService.getTruckList().payload).getString(0);
        SiJiCarEdit edit = (SiJiCarEdit) fromHost(tabs, m -> m.startActivityFromDelCar(SiJiCarEdit.class.getName(), truck));
        assertEquals("6.8", text(edit, R.id.siji_truck_length_txt));
        edit.findViewById(R.id.siji_truck_length_layout).performClick();
        choose(4);
        edit.findViewById(R.id.siji_emission_stand_layout).performClick();
        choose(1);
        type(edit, R.id.siji_ton_et, "");
        edit.findViewById(R.id.siji_car_edit_btn).performClick();
        assertEquals("请输入车辆承重", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.siji_ton_et, "12.5");
        edit.findViewById(R.id.siji_car_edit_btn).performClick();
        waitFor(edit::isFinishing);
        assertEquals("修改车辆成功", ShadowToast.getTextOfLatestToast());
        JsonObject stored = server.store().trucksOf("10003").get(0);
        assertEquals("13 国四 12.5 李师傅 13800000003", String.join(" ", stored.get("Length").getAsString(),
                stored.get("EmissionStand").getAsString(), stored.get("Ton").getAsString(),
                stored.get("DriverName").getAsString(), stored.get("DriverMobile").getAsString()));
        assertEquals("upload/carpic/20250520/c20002.jpg", stored.get("CarPicUrl").getAsString());

        // now under review: shown read-only, and deleted from the same form
        String pending = new JSONArray((String) HttpService.getTruckList().payload).getString(0);
        edit = (SiJiCarEdit) fromHost(tabs, m -> m.startActivityFromDelCar(SiJiCarEdit.class.getName(), pending));
        assertEquals("您的车辆信息正在审核中,需等待后台审核", text(edit, R.id.siji_car_detail_status_txt));
        assertEquals("13", text(edit, R.id.siji_truck_length_txt));
        assertEquals(View.GONE, edit.findViewById(R.id.bo_layout).getVisibility());
        edit.findViewById(R.id.siji_car_detail_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_btn).performClick();
        waitFor(edit::isFinishing);
        assertEquals("删除车辆成功", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().trucksOf("10003").isEmpty());
    }

    @Test
    public void aShipIsAddedWithItsTwoPhotosOnceTheServerTakesItsMmsi() throws Exception {
        TabMainActivity tabs = startAs("13800000005");
        AddShip add = (AddShip) fromHost(tabs, m -> m.startActivityFromAddCar(AddShip.class.getName()));
        add.findViewById(R.id.add_ship_save_btn).performClick();
        assertEquals("请输入船号", ShadowToast.getTextOfLatestToast());
        type(add, R.id.ship_number_et, "浙杭州货5678");
        add.findViewById(R.id.ship_mode_layout).performClick();
        choose(1);
        type(add, R.id.ship_long_et, "55.2");
        type(add, R.id.ship_width_et, "11");
        type(add, R.id.ship_ton_et, "1500");
        type(add, R.id.ship_regnumber_et, "330100000456");
        type(add, R.id.ship_inspection_nubmer_et, "ZJ2018002");
        type(add, R.id.ship_mmsi_et, "41312345");
        ((android.widget.RadioButton) add.findViewById(R.id.alter_rb)).setChecked(true);
        pickPhoto(add, R.id.ship_operation_certificate_layout);
        pickPhoto(add, R.id.ship_photos_layout);
        add.findViewById(R.id.battening_equipment_layout).performClick();
        choose(1);
        add.findViewById(R.id.often_run_routes_layout).performClick();
        choose(2);
        add.findViewById(R.id.construction_time_layout).performClick();
        DatePicker date = (DatePicker) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DatePicker.class::isInstance);
        date.updateDate(2018, 4, 20);
        confirm();
        assertEquals("2018-05-20", text(add, R.id.construction_time_txt));
        add.findViewById(R.id.add_ship_save_btn).performClick();
        settle();
        assertEquals("MMSI须为九位数字", ShadowToast.getTextOfLatestToast());

        type(add, R.id.ship_mmsi_et, "413123457");
        add.findViewById(R.id.add_ship_save_btn).performClick();
        waitFor(add::isFinishing);
        assertEquals("添加船只成功", ShadowToast.getTextOfLatestToast());
        JSONArray ships = new JSONArray((String) HttpService.getShipList().payload);
        JSONObject ship = ships.getJSONObject(1);
        assertEquals("浙杭州货5678 集装箱船 帆布 沿海航线 2018-05-20 1 413123457", String.join(" ", ship.getString("ShipNumber"),
                ship.getString("ShipType"), ship.getString("Equipment"), ship.getString("Route"), ship.getString("ConstructionTime"),
                ship.getString("CockpitPosition"), ship.getString("MMSI")));
        assertTrue(server.store().files.containsKey(ship.getString("TaxiLicensePic")));
        assertTrue(server.store().files.containsKey(ship.getString("ShipPhotosPic")));
        assertEquals(2, new JSONObject((String) HttpService.getFullInfo().payload).getJSONArray("Trucks").length());
    }

    @Test
    public void aRejectedShipsFieldIsEditedKeepingItsPhotosThenTheShipIsDeleted() throws Exception {
        TabMainActivity tabs = startAs("13800000005");
        String ship = new JSONArray((String) HttpService.getShipList().payload).getString(0);
        ShipDetail detail = (ShipDetail) fromHost(tabs, m -> m.startActivityFromDelCar(ShipDetail.class.getName(), ship));
        assertEquals("1200吨", text(detail, R.id.ship_ton_detail_fail_txt));
        detail.findViewById(R.id.ship_ton_detail_layout).performClick();
        UpdateBasicsT edit = (UpdateBasicsT) follow(detail);
        type(edit, R.id.update_basics_content_et, "1250");
        edit.findViewById(R.id.update_basics_save_tv).performClick();
        waitFor(edit::isFinishing);
        returnResult(detail, edit);
        assertEquals("吨位修改成功", ShadowToast.getTextOfLatestToast());
        JsonObject stored = server.store().data.getAsJsonArray("ships").get(0).getAsJsonObject();
        assertEquals("1250 3", stored.get("Ton").getAsString() + " " + stored.get("AuditStatus").getAsString());
        assertEquals("upload/shippic/20250522/l21001.jpg", stored.get("TaxiLicensePic").getAsString());
        assertEquals("upload/shippic/20250522/s21001.jpg", stored.get("ShipPhotosPic").getAsString());

        detail.findViewById(R.id.ship_detail_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_btn).performClick();
        waitFor(detail::isFinishing);
        assertEquals("删除船只成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.store().data.getAsJsonArray("ships").size());
    }

    @Test
    public void aRejectedShipsCockpitIsMovedToTheRear() throws Exception {
        TabMainActivity tabs = startAs("13800000005");
        String ship = new JSONArray((String) HttpService.getShipList().payload).getString(0);
        ShipDetail detail = (ShipDetail) fromHost(tabs, m -> m.startActivityFromDelCar(ShipDetail.class.getName(), ship));
        detail.findViewById(R.id.ship_location_detail_layout).performClick();
        UpdateBasicsT edit = (UpdateBasicsT) follow(detail);
        edit.findViewById(R.id.update_basics_alter_rb).performClick();
        edit.findViewById(R.id.update_basics_save_tv).performClick();
        waitFor(edit::isFinishing);
        returnResult(detail, edit);
        assertEquals("后置", text(detail, R.id.ship_location_detail_txt));
    }

    // ---- the way there ----

    /** The program's start as the user with this phone, logged in as LoginT stores a login. */
    private TabMainActivity startAs(String phone) throws Exception {
        JSONObject login = new JSONObject((String) HttpService.login(phone, "123456").payload);
        AppCc.setSp("SP_JURISDICTION_AGREEMENT", false);
        AppCc.setSp("SP_LAST_LOGIN_USER_TOKEN", login.getString("Token"));
        AppCc.setSp("SP_LAST_LOGIN_USER_MOBILE", phone);
        App.setUserType(login.getInt("UserType"));
        App.setUserId(login.getString("UserID"));
        App.setUserInfo((String) HttpService.getFullInfo().payload);
        SplashT splash = Robolectric.buildActivity(SplashT.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        TabMainActivity tabs = (TabMainActivity) follow(splash);
        return tabs;
    }

    /** The 我的 tab, then the avatar: UserT opens the profile screen that fits the audit state. */
    private static Activity openProfile(TabMainActivity tabs) {
        ((FixedIndicatorView) tabs.findViewById(R.id.tab_main_indicator)).getChildAt(3).performClick();
        settle();
        tabs.findViewById(R.id.user_avatar_img).performClick();
        return follow(tabs);
    }

    /** A screen the React Native pages open through the host's commModule. */
    private static Activity fromHost(TabMainActivity tabs, Consumer<CommModule> call) {
        call.accept(CommModule.mContext.getNativeModule(CommModule.class));
        Activity screen = follow(tabs);
        return screen;
    }

    /** Opens the screen `from` started for a result and hands its result back once it has finished. */
    private static Activity returnFrom(Activity from) {
        Intent started = shadowOf(from).peekNextStartedActivity();
        Activity next = follow(from);
        shadowOf(from).receiveResult(started, shadowOf(next).getResultCode(), shadowOf(next).getResultIntent());
        return next;
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    private static void returnResult(Activity to, Activity finished) {
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Taps a photo slot and picks a new picture from the gallery; the screen compresses (and may upload) it. */
    private static void pickPhoto(Activity screen, int slot) throws Exception {
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ShadowEnvironment.addExternalDir("sdcard");
        screen.findViewById(slot).performClick();
        shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_photo).performClick();
        File photo = new File(screen.getCacheDir(), System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        settle();
    }

    /** Turns the option picker just shown to row `index` and confirms. */
    private static void choose(int index) {
        ((NumberPicker) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class::isInstance)).setValue(index);
        confirm();
    }

    private static void confirm() {
        View ok = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                v -> v instanceof TextView && "确定".contentEquals(((TextView) v).getText()));
        ok.performClick();
        settle();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Predicate<View> which) {
        if (which.test(root)) {
            return (T) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), which);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static ListView rows(MyCarT myCars) {
        ListView list = (ListView) myCars.findViewById(R.id.user_my_car_listview);
        shadowOf(list).populateItems();
        return list;
    }

}
