package com.sp.here.t.hz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sp.here.R;
import com.sp.here.t.LegacyTestBase;
import com.sp.here.t.ShipperT;
import com.sp.here.t.TabT;
import com.sp.here.t.sub.AddressSelectT;
import com.sp.here.t.sub.RateT;
import com.sp.here.t.user.UserTypeT;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The legacy shipper screens, from UserTypeT and ShipperT. */
public class LegacyShipperTest extends LegacyTestBase {

    @Test
    public void shipperVerifiesAndSeesTheProfile() throws Exception {
        login("13800000006");
        UserTypeT type = Robolectric.buildActivity(UserTypeT.class).setup().get();
        assertEquals("我是货主", text(type, R.id.user_type_txt));
        click(type, R.id.user_type_confirm_btn);
        HZAuthT auth = (HZAuthT) follow(type);
        assertEquals("李老板", text(auth, R.id.hz_username_et));
        click(auth, R.id.hz_auth_save_btn);
        assertEquals("请输入公司名称", ShadowToast.getTextOfLatestToast());
        type(auth, R.id.hz_company_name_et, "杭州顺达贸易有限公司");
        type(auth, R.id.hz_address_et, "文三路100号");
        click(auth, R.id.hz_auth_save_btn);
        assertEquals("请选择各个证件照片", ShadowToast.getTextOfLatestToast());
        pickPhoto(auth, R.id.hz_card_img_layout);
        pickPhoto(auth, R.id.hz_men_photo_img_layout);
        pickPhoto(auth, R.id.hz_business_license_img_layout);
        click(auth, R.id.hz_auth_save_btn);
        waitFor(auth::isFinishing);
        JsonObject shipper = server.store().users.get("10006");
        assertEquals("杭州顺达贸易有限公司", shipper.get("CompanyName").getAsString());
        assertTrue(shipper.get("RegLicenceUrl").getAsString().startsWith("upload/shippic/"));

        returnTo(type, auth);
        ShipperT home = (ShipperT) follow(type);
        assertEquals("中级会员", text(home, R.id.user_vip_level_txt));
        click(home, R.id.shipper_user_info_layout);
        HZUserInfoT profile = (HZUserInfoT) follow(home);
        assertEquals("杭州顺达贸易有限公司", text(profile, R.id.user_company_name_txt));
        assertEquals("13800000006", text(profile, R.id.user_mobile_txt));
        // the uploaded photo shows (Glide loads it from the server)
        waitFor(() -> ((ImageView) profile.findViewById(R.id.user_licence_img)).getDrawable() instanceof BitmapDrawable);
        // edited again with the photos it shows: they are sent back as full URLs and kept as their path
        click(profile, R.id.navi_right_layout);
        HZAuthT edit = (HZAuthT) follow(profile);
        click(edit, R.id.hz_auth_save_btn);
        waitFor(edit::isFinishing);
        assertTrue(shipper.get("IdCardUrl").getAsString().startsWith("upload/shippic/"));
    }

    /** The seed driver's last reported position. */
    private void driverAt(double lat, double lng) {
        JsonObject p = new JsonObject();
        p.addProperty("UserID", "10001");
        p.addProperty("latitude", lat);
        p.addProperty("longitude", lng);
        server.store().traces.add(p);
    }

    /** A place picked in AddressSelectT's map mode: province, cities and districts (null: none), then the street, found on the map. */
    private static void pickOnTheMap(Activity host, int layoutId, String province, String... citiesAndDistricts) {
        click(host, layoutId);
        AddressSelectT select = (AddressSelectT) follow(host);
        choose(select, R.id.address_province_layout, province);
        for (int i = 0; i < citiesAndDistricts.length; i += 2) {
            choose(select, R.id.address_city_layout, citiesAndDistricts[i]);
            if (citiesAndDistricts[i + 1] != null) {
                choose(select, R.id.address_district_layout, citiesAndDistricts[i + 1]);
            }
        }
        type(select, R.id.address_detail_et, "一号路");
        click(select, R.id.address_fetch_submit_btn);
        click(select, R.id.address_submit_location_btn);
        returnTo(host, select);
    }

    @Test
    public void shipperPublishesAnOrderToDriversPickedOnTheMap() throws Exception {
        login("13800000006");
        driverAt(30.25, 120.16);
        ShipperT home = Robolectric.buildActivity(ShipperT.class).setup().get();
        // the device's position reaches the listener the older screens gave Baidu's location client
        BDLocation fix = new BDLocation();
        fix.setLatitude(30.27);
        fix.setLongitude(120.16);
        BDLocationListener listener = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(TabT.class, "locationClient"), "listener");
        listener.onReceiveLocation(fix);
        settle();
        click(home, R.id.order_publish_layout);
        OrderPublishT publish = (OrderPublishT) follow(home);
        click(publish, R.id.order_publish_submit_btn);
        assertEquals("请选择出发地", ShadowToast.getTextOfLatestToast());
        pickOnTheMap(publish, R.id.order_start_address_layout, "浙江 Z", "杭州 H", "西湖区 X");
        pickOnTheMap(publish, R.id.order_end_address_layout, "江苏 J", "南京 N", "玄武区 X", "苏州 S", null);
        assertEquals("浙江杭州西湖区一号路", text(publish, R.id.order_start_address_txt));
        click(publish, R.id.order_publish_submit_btn);
        assertEquals("请选择车型", ShadowToast.getTextOfLatestToast());
        click(publish, R.id.order_car_type_layout);
        turnWheel(R.id.wheelview);
        assertEquals("高栏", text(publish, R.id.order_car_type_txt));
        type(publish, R.id.order_weight_et, "6");
        type(publish, R.id.order_expect_fee_et, "1800");
        click(publish, R.id.order_publish_submit_btn);
        assertEquals("请选择提货时间", ShadowToast.getTextOfLatestToast());
        click(publish, R.id.order_take_time_layout);
        turnWheel(R.id.day);
        click(publish, R.id.order_per_arrvire_time_layout);
        turnWheel(R.id.hour);
        type(publish, R.id.order_mobile_et, "13900000031");

        // nearby drivers of the type asked for (高栏): the seed driver drives a 厢式 truck; the next type finds him
        click(publish, R.id.order_pick_driver_layout);
        FindNearByT nearby = (FindNearByT) follow(publish);
        assertEquals(0, rows(nearby, R.id.listview));
        ListView list = (ListView) nearby.findViewById(R.id.listview);
        View query = list.getAdapter().getView(0, null, list);
        // 李师傅 (a 高栏 truck, also going to 江苏) is found and picked; the search for 厢式 below no longer lists him, nor keeps him picked
        JsonObject li = server.store().traces.get(0).deepCopy();
        JsonObject trip = server.store().data.getAsJsonArray("truckPublics").get(0).getAsJsonObject().deepCopy();
        li.addProperty("UserID", "10003");
        trip.addProperty("UserID", "10003");
        server.store().traces.add(li);
        server.store().data.getAsJsonArray("truckPublics").add(trip);
        query.findViewById(R.id.car_query_submit_btn).performClick();
        settle();
        list.getAdapter().getView(1, null, list).performClick();
        query.findViewById(R.id.car_type_layout).performClick();
        turnWheel(R.id.wheelview);
        assertEquals("厢式", ((TextView) query.findViewById(R.id.car_type_txt)).getText().toString());
        for (int i = 0; i < 2; i++) {
            query.findViewById(R.id.car_query_submit_btn).performClick();
            settle();
        }
        assertEquals(1, rows(nearby, R.id.listview));
        assertEquals("距离:2.2公里", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.driver_distance_txt)).getText().toString());
        // on the map: tap the driver's marker, then the popup to pick him
        click(nearby, R.id.navi_right_layout);
        MapView map = (MapView) nearby.findViewById(R.id.mapview);
        assertEquals(View.VISIBLE, map.getVisibility());
        ViewGroup markers = (ViewGroup) map.getChildAt(0);
        assertEquals(1, markers.getChildCount());
        markers.getChildAt(0).performClick();
        TextView name = (TextView) map.findViewById(R.id.driver_name_txt);
        assertEquals("张师傅", name.getText().toString());
        ((View) name.getParent().getParent()).performClick();
        click(nearby, R.id.car_confrim_btn);
        returnTo(publish, nearby);
        assertEquals("已选择1名司机", text(publish, R.id.order_pick_driver_txt));

        click(publish, R.id.order_publish_submit_btn);
        waitFor(publish::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        JsonArray tasks = server.store().data.getAsJsonArray("tasks");
        JsonObject order = tasks.get(tasks.size() - 1).getAsJsonObject();
        assertEquals("杭州", order.get("SCity").getAsString());
        assertEquals("330106", order.get("SCatonId").getAsString());
        assertEquals("", order.get("DCatonId").getAsString());
        assertEquals(30.2875, order.get("Slat").getAsDouble(), 1e-6);
        assertEquals("2", order.get("PreTruckTypeIdID").getAsString());
        JsonObject invite = server.store().messages.get(server.store().messages.size() - 1);
        assertEquals("10001", invite.get("UserID").getAsString());
        assertEquals(order.get("TaskID").getAsString(), invite.get("ContentUrl").getAsString());
    }

    @Test
    public void shipperFindsEmptyTrucksOnARouteAndOrdersFromThem() throws Exception {
        login("13800000006");
        ShipperT home = Robolectric.buildActivity(ShipperT.class).setup().get();
        click(home, R.id.car_query_layout);
        CarQueryT query = (CarQueryT) follow(home);
        click(query, R.id.car_query_submit_btn);
        assertEquals("请选择出发地", ShadowToast.getTextOfLatestToast());
        pickArea(query, R.id.car_start_address_layout, "浙江 Z", "杭州 H");
        pickArea(query, R.id.car_end_address_layout, "安徽 A", null);
        click(query, R.id.car_query_submit_btn);
        assertEquals("没有相关数据", ShadowToast.getTextOfLatestToast());
        // 安徽 合肥, then 江苏 without a city: all of 江苏
        pickArea(query, R.id.car_end_address_layout, "安徽 A", "合肥 H", "江苏 J", null);
        click(query, R.id.car_query_submit_btn);
        FindNearByT trucks = (FindNearByT) follow(query);
        assertEquals("下单", text(trucks, R.id.car_confrim_btn));
        ListView list = (ListView) trucks.findViewById(R.id.listview);
        View driver = list.getAdapter().getView(0, null, list);
        assertEquals("浙A12345", ((TextView) driver.findViewById(R.id.driver_car_number_txt)).getText().toString());
        driver.performClick();
        click(trucks, R.id.car_confrim_btn);
        OrderPublishT publish = (OrderPublishT) follow(trucks);
        assertEquals("已选择1名司机", text(publish, R.id.order_pick_driver_txt));
    }

    @Test
    public void orderTabsListTheOrdersAndAnOpenOneIsCancelled() throws Exception {
        login("13800000006");
        ShipperT home = Robolectric.buildActivity(ShipperT.class).setup().get();
        click(home, R.id.order_manager_layout);
        HZOrderLT orders = (HZOrderLT) follow(home);
        refreshed();
        assertEquals(2, rows(orders, R.id.pull_to_refresh_listview));
        View open = row(orders, 0);
        assertEquals("纸品", ((TextView) open.findViewById(R.id.order_good_type_txt)).getText().toString());
        assertEquals("发布中", ((TextView) open.findViewById(R.id.order_status_txt)).getText().toString());
        assertEquals("1", ((TextView) row(orders, 1).findViewById(R.id.order_snatch_count_txt)).getText().toString());
        open.findViewById(R.id.order_cancel_btn).performClick();
        settle();
        assertEquals(1, rows(orders, R.id.pull_to_refresh_listview));
        assertEquals("Cancel", task("40004").get("TaskStatus").getAsString());
        // the other one was dealt meanwhile: the server refuses
        task("40001").addProperty("TaskStatus", "Deal");
        row(orders, 0).findViewById(R.id.order_cancel_btn).performClick();
        settle();
        assertEquals("订单已成交，不能撤销", ShadowToast.getTextOfLatestToast());

        click(orders, R.id.task_tab1_layout);
        refreshed();
        assertEquals(2, rows(orders, R.id.pull_to_refresh_listview));
        assertEquals("已交易", ((TextView) row(orders, 0).findViewById(R.id.order_status_txt)).getText().toString());
        click(orders, R.id.task_tab2_layout);
        refreshed();
        assertEquals(1, rows(orders, R.id.pull_to_refresh_listview));
        assertEquals("运费:800", ((TextView) row(orders, 0).findViewById(R.id.order_fee_txt)).getText().toString());
    }

    @Test
    public void shipperClosesTheDealWithADriverWhoGrabbed() throws Exception {
        login("13800000006");
        HZOrderLT orders = Robolectric.buildActivity(HZOrderLT.class).setup().get();
        refreshed();
        row(orders, 1).findViewById(R.id.order_snatch_btn).performClick();
        SnatchOrderLT drivers = (SnatchOrderLT) follow(orders);
        refreshed();
        assertEquals(1, rows(drivers, R.id.pull_to_refresh_listview));
        View driver = row(drivers, 0);
        assertEquals("姓名:张师傅", ((TextView) driver.findViewById(R.id.driver_name_txt)).getText().toString());
        driver.performClick();
        OrderDealT deal = (OrderDealT) follow(drivers);
        assertEquals("车型:厢式", text(deal, R.id.order_deal_user_car_type_txt));
        click(deal, R.id.order_deal_layout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("成交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("Deal", task("40001").get("TaskStatus").getAsString());
        assertEquals("10001", task("40001").get("DriverID").getAsString());
        returnTo(drivers, deal);
        // the deal button of the list, once more: the order is no longer open
        row(drivers, 0).findViewById(R.id.driver_deal_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("该订单已成交或已撤销", ShadowToast.getTextOfLatestToast());
        returnTo(orders, drivers);
        assertEquals(1, rows(orders, R.id.pull_to_refresh_listview));
    }

    @Test
    public void shipperConfirmsReceiptAndRatesTheDriver() throws Exception {
        login("13800000006");
        HZOrderLT orders = Robolectric.buildActivity(HZOrderLT.class, new Intent().putExtra("defaultTab", 2)).setup().get();
        refreshed();
        assertEquals(View.GONE, row(orders, 0).findViewById(R.id.order_rate_btn).getVisibility());
        row(orders, 0).findViewById(R.id.order_sign_confrim_btn).performClick();
        HZOrderSignT sign = (HZOrderSignT) follow(orders);
        assertEquals("货物完好", text(sign, R.id.sign_remark_txt));
        assertEquals("五金", text(sign, R.id.sign_cargo_type_txt));
        click(sign, R.id.sign_order_submit_btn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("签收成功", ShadowToast.getTextOfLatestToast());
        returnTo(orders, sign);
        View signed = row(orders, 0);
        assertEquals(View.GONE, signed.findViewById(R.id.order_sign_confrim_btn).getVisibility());
        signed.findViewById(R.id.order_rate_btn).performClick();
        RateT rate = (RateT) follow(orders);
        assertEquals("评价司机", text(rate, R.id.navi_title_txt));
        click(rate, R.id.rate_submit_btn);
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
        click(rate, R.id.rate_middle_txt);
        type(rate, R.id.rate_remark_et, "准时");
        click(rate, R.id.rate_submit_btn);
        waitFor(rate::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        JsonObject comment = server.store().data.getAsJsonArray("comments").get(0).getAsJsonObject();
        assertEquals("中评", comment.get("Comment").getAsString());
        assertEquals("10001", comment.get("ToID").getAsString());
        returnTo(orders, rate);
        assertEquals(View.GONE, row(orders, 0).findViewById(R.id.order_rate_btn).getVisibility());
    }

    @Test
    public void shipperTracksAnOrderAndItsTruckAndLooksBackAtTheHistory() throws Exception {
        login("13800000006");
        driverAt(30.25, 120.16);
        HZOrderLT orders = Robolectric.buildActivity(HZOrderLT.class, new Intent().putExtra("defaultTab", 1)).setup().get();
        refreshed();
        row(orders, 0).findViewById(R.id.order_tracking_btn).performClick();
        TrackingT tracking = (TrackingT) follow(orders);
        refreshed();
        assertEquals("订单跟踪", text(tracking, R.id.navi_title_txt));
        assertEquals("40002", text(tracking, R.id.order_no_txt));
        assertEquals("浙A12345", text(tracking, R.id.order_car_number_txt));
        LinearLayout logs = (LinearLayout) tracking.findViewById(R.id.order_status_info_layout);
        assertEquals(3, logs.getChildCount());
        assertEquals("已交易", ((TextView) logs.getChildAt(0).findViewById(R.id.order_tracking_info_txt)).getText().toString());
        click(tracking, R.id.order_car_info_layout);
        TrackingMapT map = (TrackingMapT) follow(tracking);
        assertEquals("姓名:张师傅", text(map, R.id.driver_name_txt));
        MapView mapView = (MapView) map.findViewById(R.id.mapview);
        ((ViewGroup) mapView.getChildAt(0)).getChildAt(0).performClick();
        assertEquals("浙A12345", ((TextView) mapView.getChildAt(1)).getText().toString());

        ShipperT home = Robolectric.buildActivity(ShipperT.class).setup().get();
        assertEquals("4", text(home, R.id.order_amount_txt));
        click(home, R.id.order_layout);
        MySnatchOrderLT history = (MySnatchOrderLT) follow(home);
        refreshed();
        assertEquals(4, rows(history, R.id.pull_to_refresh_listview));
        row(history, 3).performClick();
        TrackingT detail = (TrackingT) follow(history);
        assertEquals("订单详情", text(detail, R.id.navi_title_txt));

        OrderDT old = Robolectric.buildActivity(OrderDT.class, new Intent().putExtra("data", task("40003").toString())).setup().get();
        assertEquals("浙江宁波", text(old, R.id.order_free_start_address_txt));
        assertEquals("高栏", text(old, R.id.order_free_car_type_txt));
    }
}
