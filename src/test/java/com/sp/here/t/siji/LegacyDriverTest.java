package com.sp.here.t.siji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.t.LegacyTestBase;
import com.sp.here.t.SijiT;
import com.sp.here.t.sub.AboutT;
import com.sp.here.t.sub.AddressSelectT;
import com.sp.here.t.sub.MsgLT;
import com.sp.here.t.sub.PhotoShow;
import com.sp.here.t.sub.PhotoZoomPagerT;
import com.sp.here.t.user.UserInfoT;
import com.sp.here.t.user.UserTypeT;

import java.io.File;
import java.io.FileOutputStream;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The legacy driver screens and the classes only they use, from UserTypeT and SijiT. */
public class LegacyDriverTest extends LegacyTestBase {

    private JsonArray truckPublics() {
        return server.store().data.getAsJsonArray("truckPublics");
    }

    @Test
    public void driverPublishesListsDeletesAndRepublishesEmptyTrucks() throws Exception {
        login("13800000001");
        SijiT home = Robolectric.buildActivity(SijiT.class).setup().get();
        assertEquals("我是司机", text(home, R.id.navi_title_txt));
        click(home, R.id.publish_blank_car_layout);
        CarT car = (CarT) follow(home);
        click(car, R.id.car_add_btn);
        assertEquals("请选择出发地", ShadowToast.getTextOfLatestToast());
        pickArea(car, R.id.car_start_address_layout, "浙江 Z", "杭州 H");
        click(car, R.id.car_add_btn);
        assertEquals("请选择目的地", ShadowToast.getTextOfLatestToast());
        pickArea(car, R.id.car_aim_address_layout, "上海 S", null);
        assertEquals("浙江杭州", text(car, R.id.car_start_address_txt));
        assertEquals("上海", text(car, R.id.car_aim_address_txt));
        type(car, R.id.car_remark_et, "下午出发");
        click(car, R.id.car_add_btn);
        waitFor(car::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        JsonObject published = truckPublics().get(1).getAsJsonObject();
        assertEquals("上海", published.get("eProvince").getAsString());
        assertEquals("310100", published.get("eCityId").getAsString());

        CarT list = Robolectric.buildActivity(CarT.class).setup().get();
        click(list, R.id.car_tab1_txt);
        refreshed();
        assertEquals(2, rows(list, R.id.pull_to_refresh_listview));
        assertEquals("浙江杭州", ((TextView) row(list, 0).findViewById(R.id.car_start_address_txt)).getText().toString());
        String before = truckPublics().get(0).getAsJsonObject().get("DataChange_CreateTime").getAsString();
        row(list, 1).findViewById(R.id.car_update_btn).performClick();
        waitFor(() -> "重发成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(truckPublics().get(0).getAsJsonObject().get("DataChange_CreateTime").getAsString().compareTo(before) > 0);
        row(list, 0).findViewById(R.id.car_delete_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows(list, R.id.pull_to_refresh_listview));
        assertEquals(1, truckPublics().size());
    }

    @Test
    public void theRouteChosenInTheSearchReachesTheOrderList() throws Exception {
        login("13800000001");
        SijiT home = Robolectric.buildActivity(SijiT.class).setup().get();
        click(home, R.id.want_jiedan_layout);
        QueryOrderT query = (QueryOrderT) follow(home);
        pickArea(query, R.id.order_search_start_address_layout, "浙江 Z", "杭州 H");
        click(query, R.id.order_search_btn);
        assertEquals("请选择目的地", ShadowToast.getTextOfLatestToast());
        pickArea(query, R.id.order_search_end_address_layout, "江苏 J", "苏州 S");
        click(query, R.id.order_search_btn);
        OrderLT orders = (OrderLT) follow(query);
        settle();
        assertEquals("杭州", text(orders, R.id.cargo_start_txt));
        assertEquals("苏州", text(orders, R.id.cargo_end_txt));
        ListView list = (ListView) orders.findViewById(R.id.order_list_listview);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("纸箱装日用品", ((org.json.JSONObject) list.getAdapter().getItem(0)).optString("GoodsName"));
    }

    @Test
    public void grabHistoryAndRatingCounts() throws Exception {
        login("13800000001");
        SijiT home = Robolectric.buildActivity(SijiT.class).setup().get();
        assertEquals("2", text(home, R.id.order_amount_txt));
        click(home, R.id.order_layout);
        MyOrderLT history = (MyOrderLT) follow(home);
        refreshed();
        assertEquals(3, rows(history, R.id.pull_to_refresh_listview));
        View newest = row(history, 0);
        assertEquals("已抢单", ((TextView) newest.findViewById(R.id.cargo_status_txt)).getText().toString());
        assertEquals("￥1500", ((TextView) newest.findViewById(R.id.cargo_fee_txt)).getText().toString());
        assertEquals("已成交", ((TextView) row(history, 1).findViewById(R.id.cargo_status_txt)).getText().toString());
        newest.findViewById(R.id.cargo_contact_shipper_btn).performClick();
        assertEquals("13800000006", message());

        JsonObject low = new JsonObject();
        low.addProperty("ToID", "10001");
        low.addProperty("Comment", "差评");
        server.store().data.getAsJsonArray("comments").add(low);
        click(home, R.id.haoping_layout);
        HaoPingT counts = (HaoPingT) follow(home);
        settle();
        assertEquals("12", text(counts, R.id.my_haoping_high_txt));
        assertEquals("0", text(counts, R.id.my_haoping_middle_txt));
        assertEquals("1", text(counts, R.id.my_haoping_low_txt));
    }

    /** The message of the dialog shown last. */
    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aNewDriverVerifiesTheOldWayThenPublishesAnEmptyTruck() throws Exception {
        login("13800000002");
        CarT car = Robolectric.buildActivity(CarT.class).setup().get();
        pickArea(car, R.id.car_start_address_layout, "浙江 Z", "杭州 H");
        pickArea(car, R.id.car_aim_address_layout, "江苏 J", "苏州 S");
        click(car, R.id.car_add_btn);
        waitFor(() -> "请先完善车辆信息".equals(ShadowToast.getTextOfLatestToast()));

        UserTypeT type = Robolectric.buildActivity(UserTypeT.class).setup().get();
        click(type, R.id.user_type_btn_right);
        assertEquals("我是承运人", text(type, R.id.user_type_txt));
        click(type, R.id.user_type_confirm_btn);
        SijiAuthT auth = (SijiAuthT) follow(type);
        click(auth, R.id.siji_auth_save_btn);
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        type(auth, R.id.siji_username_et, "王师傅");
        type(auth, R.id.siji_ton_et, "10");
        type(auth, R.id.siji_car_long_et, "6.8");
        click(auth, R.id.siji_auth_save_btn);
        assertEquals("请输入车型", ShadowToast.getTextOfLatestToast());
        click(auth, R.id.siji_car_mode_txt);
        turnWheel(R.id.wheelview);
        assertEquals("高栏", text(auth, R.id.siji_car_mode_txt));
        type(auth, R.id.siji_car_number_et, "浙A54321");
        click(auth, R.id.siji_auth_save_btn);
        assertEquals("请选择各个证件照片", ShadowToast.getTextOfLatestToast());
        for (int slot : new int[] {R.id.siji_card_img_layout, R.id.siji_driver_card_img_layout, R.id.siji_driver_img_layout,
                R.id.siji_car_img_layout}) {
            pickPhoto(auth, slot);
        }
        click(auth, R.id.siji_auth_save_btn);
        waitFor(auth::isFinishing);
        JsonObject driver = server.store().users.get("10002");
        assertEquals("浙A54321", driver.get("TruckNumber").getAsString());
        assertEquals("2", driver.get("TruckTypeID").getAsString());

        returnTo(type, auth);
        SijiT home = (SijiT) follow(type);
        click(home, R.id.siji_user_info_layout);
        UserInfoT profile = (UserInfoT) follow(home);
        assertEquals("王师傅", text(profile, R.id.user_name_txt));
        assertEquals("高栏", text(profile, R.id.user_car_mode_txt));
        assertEquals("6.8米", text(profile, R.id.user_car_long_txt));

        CarT again = Robolectric.buildActivity(CarT.class).setup().get();
        pickArea(again, R.id.car_start_address_layout, "浙江 Z", "杭州 H");
        pickArea(again, R.id.car_aim_address_layout, "江苏 J", "苏州 S");
        click(again, R.id.car_add_btn);
        waitFor(again::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void driverGrabsAnOrderWithAnArrivalTimeAndSignsTheReturnSlip() throws Exception {
        login("13800000001");
        Intent open = new Intent().putExtra("data", task("40004").toString());
        TryGetOrderT grab = Robolectric.buildActivity(TryGetOrderT.class, open).setup().get();
        click(grab, R.id.order_qiang_baojia_layout);
        Dialog quote = ShadowDialog.getLatestDialog();
        ((TextView) quote.findViewById(R.id.input_et)).setText("1800");
        quote.findViewById(R.id.ok_txt).performClick();
        click(grab, R.id.order_qiang_ok_btn);
        assertEquals("请选择您预计到达时间", ShadowToast.getTextOfLatestToast());
        click(grab, R.id.order_qiang_arrive_time_layout);
        turnWheel(R.id.day);
        String arrive = text(grab, R.id.order_qiang_arrive_time_txt);
        click(grab, R.id.order_qiang_ok_btn);
        waitFor(grab::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JsonArray snatches = server.store().data.getAsJsonArray("snatches");
        JsonObject mine = snatches.get(snatches.size() - 1).getAsJsonObject();
        assertEquals(arrive + ":00", mine.get("ArriveTime").getAsString());
        assertEquals("1800", mine.get("Price").getAsString());
        assertEquals("Snatch", task("40004").get("TaskStatus").getAsString());
        // grabbing it again: the server's answer comes as a dialog
        TryGetOrderT twice = Robolectric.buildActivity(TryGetOrderT.class, open).setup().get();
        click(twice, R.id.order_qiang_arrive_time_layout);
        turnWheel(R.id.day);
        click(twice, R.id.order_qiang_ok_btn);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("您已经抢过这个订单了，请等待货主确认", message());

        SignOrderT sign = Robolectric.buildActivity(SignOrderT.class,
                new Intent().putExtra("data", task("40002").toString())).setup().get();
        assertEquals("浙江杭州", text(sign, R.id.order_free_start_address_txt));
        assertEquals("1100", text(sign, R.id.order_free_expect_fee_txt));
        click(sign, R.id.task_sign_submit_btn);
        assertEquals("请上传回单照片", ShadowToast.getTextOfLatestToast());
        pickPhoto(sign, R.id.task_sign_img_layout);
        type(sign, R.id.order_free_remark_et, "已签收");
        click(sign, R.id.task_sign_submit_btn);
        waitFor(sign::isFinishing);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals("Sign", task("40002").get("TaskStatus").getAsString());
        assertTrue(task("40002").get("SignMaterialPic").getAsString().startsWith("upload/shippic/"));
    }

    @Test
    public void oldMessagesAddressPickersPhotoViewersAndAbout() throws Exception {
        // the driver's two messages of seed.json only
        server.store().messages.removeIf(m -> m.get("ID").getAsInt() > 60002);
        login("13800000001");
        SijiT home = Robolectric.buildActivity(SijiT.class).setup().get();
        click(home, R.id.msg_layout);
        MsgLT messages = (MsgLT) follow(home);
        refreshed();
        assertEquals(1, rows(messages, R.id.pull_to_refresh_listview));
        View unread = row(messages, 0);
        assertEquals("新货源", ((TextView) unread.findViewById(R.id.msg_title)).getText().toString());
        unread.performClick();
        waitFor(() -> server.store().messages.get(1).get("IsRead").getAsBoolean());
        // a push reaches the app (push on, as after a login with it turned on): the dashboard showing refreshes
        JPushInterface.resumePush(home);
        App.setJpushAlias("10001");
        assertTrue(JPushInterface.deliver(home, "10001", "新货源", "{}"));
        settle();
        assertEquals("1", text(home, R.id.msg_amount_txt));
        assertEquals(View.GONE, home.findViewById(R.id.user_unread_msg_img).getVisibility());

        AddressSelectT pick = Robolectric.buildActivity(AddressSelectT.class, new Intent().putExtra("pickMode", true)).setup().get();
        click(pick, R.id.address_city_layout);
        assertEquals("请选择省", ShadowToast.getTextOfLatestToast());
        AddressSelectT map = Robolectric.buildActivity(AddressSelectT.class).setup().get();
        click(map, R.id.address_fetch_submit_btn);
        assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());

        File photo = File.createTempFile("slip", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PhotoShow show = Robolectric.buildActivity(PhotoShow.class, new Intent().putExtra("photo", photo.getPath())).setup().get();
        assertNotNull(((ImageView) show.findViewById(R.id.photo_img)).getDrawable());
        click(show, R.id.photo_back_img);
        assertTrue(show.isFinishing());
        PhotoZoomPagerT pager = Robolectric.buildActivity(PhotoZoomPagerT.class,
                new Intent().putExtra("data", "http://127.0.0.1/a.jpg,http://127.0.0.1/b.jpg").putExtra("selectedIndex", 1)).setup().get();
        assertEquals("2/2", text(pager, R.id.photo_page_txt));
        AboutT about = Robolectric.buildActivity(AboutT.class).setup().get();
        assertEquals("关于菲鸽传输", text(about, R.id.navi_title_txt));
    }
}
