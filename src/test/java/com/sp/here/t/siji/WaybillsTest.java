package com.sp.here.t.siji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.android.AppCc;
import com.google.gson.JsonObject;
import com.sp.here.App;
import com.sp.here.AppTestBase;
import com.sp.here.R;
import com.sp.here.t.TabMainActivity;
import com.sp.here.t.fragment.TaskAllWaybillFragment;
import com.sp.here.t.fragment.TaskSuccessFragment;
import com.sp.here.t.fragment.TaskWaitFragment;
import com.sp.here.t.fragment.TaskWayFragment;
import com.sp.here.t.rn.ReactNativeActivity;
import com.sp.here.t.user.LoginT;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** The driver's waybills: tabs, detail, pick-up, delivery, receipts, vehicle position, bill, location upload. */
public class WaybillsTest extends AppTestBase {

    private TabMainActivity tabs;

    /** From the start to the waybill tab, the driver having allowed the app to locate the phone and to call. */
    private TaskLT openWaybills() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.CALL_PHONE);
        tabs = startLoggedIn();
        settle();
        ((ViewGroup) tabs.findViewById(R.id.tab_main_indicator)).getChildAt(1).performClick();
        settle();
        return page(TaskLT.class);
    }

    private <F extends Fragment> F page(Class<F> cls) {
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    private static String tab(TaskLT waybills, int index) {
        ViewGroup indicator = (ViewGroup) waybills.getView().findViewById(R.id.task_indicator);
        return ((TextView) ((ViewGroup) indicator.getChildAt(0)).getChildAt(index)).getText().toString();
    }

    /** "OrderID status" of each row of a tab's list, as the rows show them. */
    private static List<String> rows(Fragment page, int listId) {
        ListView list = page.getView().findViewById(listId);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(row.findViewById(R.id.task_layout).getTag() + " " + ((TextView) row.findViewById(R.id.task_state_txt)).getText());
        }
        return out;
    }

    /** Taps a waybill's row (R.id.task_layout) or its action button (提货, 送达) in the all-waybills tab; opens what it starts. */
    private Activity tapRow(String orderId, int viewId) {
        ListView list = page(TaskAllWaybillFragment.class).getView().findViewById(R.id.task_waybill_fragment_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (orderId.equals(row.findViewById(R.id.task_layout).getTag())) {
                row.findViewById(viewId).performClick();
                Activity next = follow(tabs);
                return next;
            }
        }
        throw new AssertionError(orderId + " not listed");
    }

    /** From a waybill's detail, the screen of the dispatched vehicle in this row. */
    private static Activity vehicleOf(Activity detail, int row) {
        ListView vehicles = detail.findViewById(R.id.task_order_paiListView);
        vehicles.getAdapter().getView(row, null, vehicles).performClick();
        return follow(detail);
    }

    /**
     * Adds a photo as a person does: the add tile, the album in the picker, and the album handing back a picture on the
     * phone (noisy pictures are large: they go through compression). The permissions are those a person grants.
     */
    private void pickPhoto(Activity screen, int gridId, int width, boolean noisy) throws Exception {
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.addExternalDir("sdcard");
        RecyclerView grid = screen.findViewById(gridId);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.photos_upload_photo_img).performClick();
        PopupWindow picker = shadowOf(screen.getApplication()).getLatestPopupWindow();
        picker.getContentView().findViewById(R.id.item_popupwindows_photo).performClick();
        ShadowActivity.IntentForResult album = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        BufferedImage image = new BufferedImage(width, width * 3 / 4, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(width);
        for (int x = 0; noisy && x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        File photo = File.createTempFile("photo", ".jpg");
        photo.deleteOnExit();
        ImageIO.write(image, "jpg", photo);
        shadowOf(screen).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        settle();
    }

    @Test
    public void theTabsCountAndListTheWaybillsByState() throws Exception {
        server.store().waybills.get(1).addProperty("Num", 12.3456789012);
        TaskLT waybills = openWaybills();
        assertEquals("待派车(1)", tab(waybills, 1));
        assertEquals("在途中(3)", tab(waybills, 2));
        assertEquals(List.of("50005 已成交", "50006 已提货", "50004 已派车", "50007 已送达", "50008 已签收", "50009 已签收"),
                rows(page(TaskAllWaybillFragment.class), R.id.task_waybill_fragment_listview));
        // a quantity with a long fraction shows as it is
        ListView all = page(TaskAllWaybillFragment.class).getView().findViewById(R.id.task_waybill_fragment_listview);
        assertEquals("12.3456789012吨", ((TextView) all.getAdapter().getView(0, null, all).findViewById(R.id.task_cargo_weight_txt)).getText());
        ViewGroup indicator = (ViewGroup) ((ViewGroup) waybills.getView().findViewById(R.id.task_indicator)).getChildAt(0);
        indicator.getChildAt(1).performClick();
        settle();
        assertEquals(List.of("50005 已成交"), rows(page(TaskWaitFragment.class), R.id.task_wait_fragment_listview));
        indicator.getChildAt(2).performClick();
        settle();
        assertEquals(List.of("50006 已提货", "50004 已派车", "50007 已送达"), rows(page(TaskWayFragment.class), R.id.task_waybill_fragment_listview));
        indicator.getChildAt(3).performClick();
        settle();
        assertEquals(List.of("50008 已签收", "50009 已签收"), rows(page(TaskSuccessFragment.class), R.id.task_waybill_fragment_listview));

        // a login the server no longer knows: the next count refresh signs out to the login screen
        server.store().tokens.clear();
        indicator.getChildAt(0).performClick();
        settle();
        assertFalse(App.isLogin());
        assertEquals(LoginT.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDetailShowsTheWaybillAndOffersTheNextStep() throws Exception {
        openWaybills();
        ShadowSettings.setCanDrawOverlays(true);
        String[][] steps = {{"50005", "派车", ReactNativeActivity.class.getName()}, {"50004", "提货", PickUpGoods.class.getName()},
                {"50006", "送达", TaskQianShouT.class.getName()}};
        for (String[] step : steps) {
            Activity detail = tapRow(step[0], R.id.task_layout);
            assertEquals(step[0], text(detail, R.id.task_order_number_txt));
            assertEquals(step[1], text(detail, R.id.order_state_txt));
            detail.findViewById(R.id.task_start_fetch_cargo_layout).performClick();
            assertEquals(step[2], shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        }
        // signed: no next step, the bill instead
        Activity signed = tapRow("50008", R.id.task_layout);
        assertEquals(View.GONE, signed.findViewById(R.id.task_order_free_bottom_layout).getVisibility());
        assertEquals("3150.00元", text(signed, R.id.task_billing_info_txt));

        // the status log of the dispatched vehicle, newest first
        Activity loaded = tapRow("50006", R.id.task_layout);
        Activity vehicle = vehicleOf(loaded, 0);
        ListView log = vehicle.findViewById(R.id.status_logs_listview);
        assertEquals(2, log.getAdapter().getCount());
        TextView newest = log.getAdapter().getView(0, null, log).findViewById(R.id.status_logs_status_tv);
        assertEquals("已提货", newest.getText().toString());
        assertEquals(0xff019804, newest.getCurrentTextColor());
        // this waybill has no coordinates of its destination
        loaded.findViewById(R.id.task_order_navi_layout).performClick();
        assertEquals("地址有误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickUpWithPhotosLoadsTheWaybill() throws Exception {
        TaskLT waybills = openWaybills();
        Activity pickUp = tapRow("50004", R.id.task_jinxing_btn);
        assertTrue(pickUp instanceof PickUpGoods);

        // without a photo: the location question, then the server's refusal
        pickUp.findViewById(R.id.pickup_goods_save_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_negative_btn).performClick();
        settle();
        assertEquals("请上传提货照片", ShadowToast.getTextOfLatestToast());
        assertEquals("已派车", server.store().waybills.get(0).get("OrderStatus").getAsString());

        pickPhoto(pickUp, R.id.photos_upload_recyclerview, 800, false);
        pickPhoto(pickUp, R.id.photos_upload_recyclerview, 1600, true);
        RecyclerView grid = pickUp.findViewById(R.id.photos_upload_recyclerview);
        assertEquals(3, grid.getAdapter().getItemCount());
        pickUp.findViewById(R.id.pickup_goods_save_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_btn).performClick();
        settle();
        assertEquals("运单提货成功", ShadowToast.getTextOfLatestToast());
        JsonObject w = server.store().waybills.get(0);
        assertEquals("已提货", w.get("OrderStatus").getAsString());
        assertEquals(2, w.getAsJsonArray("LoadedPicList").size());
        assertEquals(2, server.store().files.size());
        // and where the phone is (no position has come yet)
        assertEquals(1, server.store().traces.size());

        returnTo(tabs, pickUp);
        assertTrue(rows(page(TaskAllWaybillFragment.class), R.id.task_waybill_fragment_listview).contains("50004 已提货"));
        assertEquals("在途中(3)", tab(waybills, 2));
        // the photos of the load show with the vehicle
        ListView photos = vehicleOf(tapRow("50004", R.id.task_layout), 0).findViewById(R.id.photo_pickup_goods_listview);
        assertEquals(2, photos.getAdapter().getCount());
    }

    @Test
    public void deliveryWithReceiptsAndRejectedReceiptsSentAgain() throws Exception {
        openWaybills();
        Activity delivery = tapRow("50006", R.id.task_jinxing_btn);
        assertTrue(delivery instanceof TaskQianShouT);
        delivery.findViewById(R.id.task_save_btn).performClick();
        assertEquals("请上传回单", ShadowToast.getTextOfLatestToast());

        pickPhoto(delivery, R.id.photos_upload_recyclerview, 640, false);
        delivery.findViewById(R.id.task_save_btn).performClick();
        // "确定" to locating (no location client runs yet): not asked again, and the phone's positions reach the server
        App.mlocationClient = null;
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_btn).performClick();
        settle();
        assertEquals("运单送达成功", ShadowToast.getTextOfLatestToast());
        assertTrue(AppCc.getSp("SP_OPEN_LOACATION", false));
        report(fix(31.8206, 117.2272, "安徽省", "合肥市", "安徽省合肥市蜀山区"));
        assertEquals(2, server.store().traces.size());
        JsonObject w = server.store().waybills.get(2);
        assertEquals("已送达", w.get("OrderStatus").getAsString());
        JsonObject sign = w.getAsJsonArray("SubOrderInfos").get(0).getAsJsonObject().getAsJsonObject("SignBaseInfo");
        assertEquals(1, sign.getAsJsonArray("SignMaterialPicList").size());
        returnTo(tabs, delivery);
        assertTrue(rows(page(TaskAllWaybillFragment.class), R.id.task_waybill_fragment_listview).contains("50006 已送达"));

        // the shipper rejects the receipt: the detail shows why, with the receipt sent, and takes one more
        w.addProperty("UnloadingStatus", 3);
        w.addProperty("UnloadingReason", "回单缺少签字");
        Activity detail = tapRow("50006", R.id.task_layout);
        assertEquals("驳回原因：回单缺少签字", text(detail, R.id.sign_reasons_for_rejection_tv));
        RecyclerView receipts = detail.findViewById(R.id.sign_pick_up_recyclerview);
        assertEquals(2, receipts.getAdapter().getItemCount());
        // the freight contract and back: the detail loads again, with the kept receipt once
        detail.findViewById(R.id.task_cargo_carriage_agreement_layout).performClick();
        Activity contract = follow(detail);
        contract.findViewById(R.id.back_img).performClick();
        returnTo(detail, contract);
        assertEquals(2, receipts.getAdapter().getItemCount());
        pickPhoto(detail, R.id.sign_pick_up_recyclerview, 700, false);
        assertEquals(3, receipts.getAdapter().getItemCount());
        // the photos are 10 px apart, as before the reload
        assertEquals(10, receipts.getChildAt(1).getLeft() - receipts.getChildAt(0).getRight());
        detail.findViewById(R.id.task_confirm_modification_layout).performClick();
        settle();
        assertEquals("送达回单修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, sign.getAsJsonArray("SignMaterialPicList").size());
        assertEquals(1, w.get("UnloadingStatus").getAsInt());
        assertEquals(View.GONE, detail.findViewById(R.id.task_order_free_bottom_layout).getVisibility());

        // rejected without a receipt to keep (none on record): one must be added first
        server.store().waybills.get(3).getAsJsonArray("SubOrderInfos").get(0).getAsJsonObject().getAsJsonObject("SignBaseInfo").remove("SignMaterialPicList");
        Activity rejected = tapRow("50007", R.id.task_layout);
        rejected.findViewById(R.id.task_confirm_modification_layout).performClick();
        assertEquals("请上传驳回的回单", ShadowToast.getTextOfLatestToast());
    }

    /** The markers the map shows. */
    private static List<Marker> markers(Activity map) {
        return ReflectionHelpers.getField(((MapView) map.findViewById(R.id.map)).getMap(), "markers");
    }

    @Test
    public void theDispatchedVehicleItsDriverAndItsPosition() throws Exception {
        openWaybills();
        Activity detail = tapRow("50004", R.id.task_layout);
        Activity vehicle = vehicleOf(detail, 0);
        assertEquals("浙A12345", text(vehicle, R.id.already_send_car_number_txt));
        assertEquals("张师傅", text(vehicle, R.id.already_send_car_name_txt));
        assertEquals(View.VISIBLE, vehicle.findViewById(R.id.already_send_car_afresh_btn).getVisibility());

        vehicle.findViewById(R.id.already_sent_car_tel_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent call = shadowOf(vehicle).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000001", call.getDataString());

        vehicle.findViewById(R.id.already_send_car_location_btn).performClick();
        Activity map = follow(vehicle);
        // one marker, and the camera brought onto it
        assertEquals(1, markers(map).size());
        Marker marker = markers(map).get(0);
        assertEquals("车牌号:浙A12345", marker.getTitle());
        assertEquals(30.2292, marker.getPosition().latitude, 1e-6);

        // a vehicle whose driver has sent no position yet
        Activity other = tapRow("50006", R.id.task_layout);
        Activity otherVehicle = vehicleOf(other, 0);
        otherVehicle.findViewById(R.id.already_send_car_location_btn).performClick();
        Activity noPosition = follow(otherVehicle);
        assertEquals(0, markers(noPosition).size());
        assertEquals("未能获取到车辆位置", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message_tv)).getText());

        // the waybill's second vehicle: its plate, driver, phone and position
        Activity second = vehicleOf(other, 1);
        assertEquals("浙A24680", text(second, R.id.already_send_car_number_txt));
        assertEquals("陈师傅", text(second, R.id.already_send_car_name_txt));
        assertEquals("13900000035", text(second, R.id.already_send_car_phone_txt));
        second.findViewById(R.id.already_sent_car_tel_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("tel:13900000035", shadowOf(second).getNextStartedActivity().getDataString());
        second.findViewById(R.id.already_send_car_location_btn).performClick();
        assertEquals(30.8703, markers(follow(second)).get(0).getPosition().latitude, 1e-6);
    }

    @Test
    public void theBillOfASignedWaybillAndItsFreightContract() throws Exception {
        openWaybills();
        Activity paid = tapRow("50008", R.id.task_layout);
        paid.findViewById(R.id.task_billing_info_layout).performClick();
        Activity bill = follow(paid);
        assertEquals("已付款", text(bill, R.id.shipping_details_orders_balance_state_txt));
        assertEquals("2025.05.19", text(bill, R.id.shipping_details_waybill_date_txt));
        assertEquals("3150元", text(bill, R.id.shipping_details_orders_settlement_amount_txt));
        assertEquals("315元/吨", text(bill, R.id.shipping_details_orders_price_txt));
        assertEquals("10吨", text(bill, R.id.shipping_details_orders_unit_txt));
        assertEquals("无", text(bill, R.id.shipping_details_orders_surcharges_txt));
        ListView payments = bill.findViewById(R.id.shipping_details_listview);
        View first = payments.getAdapter().getView(0, null, payments);
        assertEquals(2, payments.getAdapter().getCount());
        assertEquals("2025.05.25 10:30:00", ((TextView) first.findViewById(R.id.shipping_details_orders_payment_time_txt)).getText());
        assertEquals("2000.00元", ((TextView) first.findViewById(R.id.shipping_details_orders_payment_money_txt)).getText());

        Activity unpaid = tapRow("50009", R.id.task_layout);
        unpaid.findViewById(R.id.task_billing_info_layout).performClick();
        Activity unpaidBill = follow(unpaid);
        assertEquals("待付款", text(unpaidBill, R.id.shipping_details_orders_balance_state_txt));
        assertEquals(View.GONE, unpaidBill.findViewById(R.id.payment_layout).getVisibility());
        assertEquals("高速费另付", text(unpaidBill, R.id.shipping_details_orders_surcharges_txt));
        // the platform withdraws the bill to check it again
        server.store().data.getAsJsonArray("logisticBills").remove(1);
        unpaid.findViewById(R.id.task_billing_info_layout).performClick();
        settle();
        assertEquals("暂无账单", ShadowToast.getTextOfLatestToast());

        // the freight contract: the platform's page for this waybill, opened with the driver's login
        assertEquals("已签署", text(paid, R.id.task_cargo_carriage_agreement_txt));
        paid.findViewById(R.id.task_cargo_carriage_agreement_layout).performClick();
        Activity contract = follow(paid);
        ShadowWebView web = shadowOf((WebView) contract.findViewById(R.id.logistics_agreement));
        assertTrue(web.getLastLoadedUrl().endsWith("/H5/LogisticContract?logisticid=50008"));
        assertEquals("token=" + App.getToken(), web.getLastAdditionalHttpHeaders().get("cookie"));
        contract.findViewById(R.id.back_img).performClick();
        returnTo(paid, contract);
        paid.findViewById(R.id.back_img).performClick();
        assertTrue(shadowOf(paid).getResultIntent().getBooleanExtra("isRefresh", false));
    }

    /** The device reports a position to the listener the app gave the AMap location client, on the main thread. */
    private static void report(AMapLocation fix) {
        AMapLocationListener listener = ReflectionHelpers.getField(App.mlocationClient, "listener");
        listener.onLocationChanged(fix);
        settle();
    }

    private static AMapLocation fix(double lat, double lng, String province, String city, String address) {
        AMapLocation fix = new AMapLocation("lbs");
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        ReflectionHelpers.setField(fix, "province", province);
        ReflectionHelpers.setField(fix, "city", city);
        ReflectionHelpers.setField(fix, "address", address);
        return fix;
    }

    @Test
    public void theLocationClientsPositionsReachTheServerAndSetTheStartCity() throws Exception {
        openWaybills();
        Activity detail = tapRow("50004", R.id.task_layout);
        // calling the shipper starts the location service
        detail.findViewById(R.id.task_cargo_people_layout).performClick();
        List<JsonObject> traces = server.store().traces;

        report(fix(30.2741, 120.1551, "浙江省", "杭州市", "浙江省杭州市西湖区文三路"));
        waitFor(() -> traces.size() == 1 && "杭州".equals(App.startCityText));
        assertEquals("330100", App.startCityId);
        assertEquals("10001", traces.get(0).get("UserID").getAsString());
        assertEquals(30.2741, traces.get(0).get("latitude").getAsDouble(), 1e-9);
        assertEquals("浙江省杭州市西湖区文三路", traces.get(0).get("address").getAsString());

        report(fix(31.2304, 121.4737, "上海市", "上海市", "上海市黄浦区人民大道"));
        waitFor(() -> traces.size() == 2 && "上海".equals(App.startCityText));
        assertEquals("310100", App.startCityId);
        // no position this time: nothing is sent
        report(null);
        assertEquals(2, traces.size());
        // nor for a failed fix
        AMapLocation failed = new AMapLocation("lbs");
        ReflectionHelpers.setField(failed, "errorCode", 12);
        report(failed);
        assertEquals(2, traces.size());

        // the shipper sees the vehicle where the driver's phone last was
        Activity vehicle = vehicleOf(detail, 0);
        vehicle.findViewById(R.id.already_send_car_location_btn).performClick();
        Marker marker = markers(follow(vehicle)).get(0);
        assertEquals(31.2304, marker.getPosition().latitude, 1e-9);
    }
}
