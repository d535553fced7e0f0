package com.sp.here.t.siji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.widgets.DialogBaoJiaoInput;
import com.sp.here.App;
import com.sp.here.AppTestBase;
import com.sp.here.R;
import com.sp.here.t.TabMainActivity;
import com.sp.here.t.rn.CommModule;
import com.sp.here.t.user.AddShip;
import com.sp.here.t.user.MsgT;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The driver's cargo hall: the native order lists, an order's detail, quotes and grabs, the city pickers and frequent routes. */
public class CargoHallTest extends AppTestBase {

    private final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();

    /** The start with a stored login (token and the user id LoginT keeps), then a native screen as the React Native pages open it. */
    private Activity fromReactNative(Class<? extends Activity> screen) throws Exception {
        App.setUserId("10001");
        startLoggedIn();
        CommModule.mContext.getNativeModule(CommModule.class).startActivity(screen.getName());
        return next(CommModule.mContext.getCurrentActivity());
    }

    /** As follow, keeping the screen's controller so that returnToAndEnd can end it as the system would. */
    private Activity next(Activity from) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        screens.put(c.get(), c);
        waitFor(() -> true);
        return c.get();
    }

    /** As returnTo, then ends the finished screen as the system would (the pickers' left panes are shared). */
    private void returnToAndEnd(Activity caller, Activity done) {
        returnTo(caller, done);
        screens.remove(done).pause().stop().destroy();
        waitFor(() -> true);
    }

    /** Taps the entry of a picker column (or any list whose rows carry tv_cityName) that reads name. */
    private static void pick(Activity a, int listId, String name) {
        ListView list = a.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView tv = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_cityName);
            if (name.equals(tv.getText().toString())) {
                tv.performClick();
                waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** A finger drag on the refresh layout: dy > 0 pulls down (refresh), dy < 0 pulls up (load more). */
    private static void pull(View layout, float dy) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {400, 400 + dy / 4, 400 + dy / 2, 400 + dy};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0);
            layout.dispatchTouchEvent(e);
            e.recycle();
        }
        waitFor(() -> true);
    }

    private static TextView cell(ListView grid, int position) {
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.user_often_run_city_tv);
    }

    private static ListView list(Activity a, int id) {
        return a.findViewById(id);
    }

    private static String field(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The row of an order list (its views and listeners as the adapter binds them). */
    private static View row(ListView list, String orderId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (orderId.equals(((JSONObject) list.getAdapter().getItem(i)).optString("OrderID"))) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError(orderId + " not listed");
    }

    /** Types into the amount dialog and confirms it. */
    private static void amount(String value) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.input_et)).setText(value);
        d.findViewById(R.id.ok_txt).performClick();
        waitFor(() -> true);
    }

    private static String dialogMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message_tv);
        return message == null ? "" : message.getText().toString();
    }

    private static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_btn).performClick();
        waitFor(() -> true);
    }

    private void click(Activity a, int id, String toast) {
        ShadowToast.reset();
        a.findViewById(id).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private JsonObject order(String id) {
        return server.store().orders.stream().filter(o -> o.get("OrderID").getAsString().equals(id)).findFirst().get();
    }

    private JsonObject quote(String orderId) {
        for (JsonElement q : server.store().data.getAsJsonArray("quotes")) {
            if (q.getAsJsonObject().get("OrderID").getAsString().equals(orderId)) {
                return q.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject driver() {
        return server.store().users.get("10001");
    }

    @Test
    public void theHallListsFiltersPagesAndRecommends() throws Exception {
        Activity hall = fromReactNative(OrderLT.class);
        ListView orders = list(hall, R.id.order_list_listview);
        waitFor(() -> orders.getCount() == 10);
        assertEquals("货源大厅", text(hall, R.id.single_title_tv));
        View first = orders.getAdapter().getView(0, null, orders);
        assertEquals("杭州市余杭区", field(first, R.id.cargo_start_address_txt));

        // pull up at the end: the second page, then no more
        int all = server.store().orders.size();
        orders.setSelection(9);
        waitFor(() -> true);
        pull(hall.findViewById(R.id.order_list_refreshlayout), -1200);
        waitFor(() -> orders.getCount() == all);
        orders.setSelection(all - 1);
        waitFor(() -> true);
        pull(hall.findViewById(R.id.order_list_refreshlayout), -1200);
        assertEquals("没有更多的数据了", ShadowToast.getTextOfLatestToast());

        // start city: 浙江 → 杭州, then 广东 and 推荐 → 杭州
        hall.findViewById(R.id.cargo_start_layout).performClick();
        Activity start = next(hall);
        pick(start, R.id.leftListView, "浙江");
        pick(start, R.id.rightListView, "杭州");
        returnToAndEnd(hall, start);
        hall.findViewById(R.id.cargo_start_layout).performClick();
        start = next(hall);
        pick(start, R.id.leftListView, "广东");
        pick(start, R.id.leftListView, "推荐");
        pick(start, R.id.rightListView, "杭州");
        returnToAndEnd(hall, start);
        assertEquals("杭州", text(hall, R.id.cargo_start_txt));
        waitFor(() -> orders.getCount() == 4);
        // and destination: 江苏 → 南京
        hall.findViewById(R.id.cargo_end_layout).performClick();
        Activity end = next(hall);
        pick(end, R.id.leftListView, "江苏");
        pick(end, R.id.rightListView, "南京");
        returnToAndEnd(hall, end);
        assertEquals("南京", text(hall, R.id.cargo_end_txt));
        waitFor(() -> orders.getCount() == 1);
        assertEquals("南京市江宁区", field(orders.getAdapter().getView(0, null, orders), R.id.cargo_end_address_txt));

        // my lines: orders leaving from the driver's frequent province 广东 (a blank city) or running his route 杭州 → 江苏
        server.store().lines.get(0).addProperty("SProvinceId", "440000");
        server.store().lines.get(0).addProperty("SCityId", "");
        server.store().lines.get(1).addProperty("ECityId", "");
        hall.findViewById(R.id.cargo_my_xianlu_layout).performClick();
        waitFor(() -> orders.getCount() == 4);
        assertEquals("出发地", text(hall, R.id.cargo_start_txt));

        // pulled down, the list shows what changed meanwhile: another driver took the newest order
        order("51001").getAsJsonObject("VendorBaseInfo").addProperty("UserID", "10002");
        orders.setSelection(0);
        waitFor(() -> true);
        pull(hall.findViewById(R.id.order_list_refreshlayout), 1200);
        waitFor(() -> "已被抢".equals(field(orders.getAdapter().getView(0, null, orders), R.id.cargo_fee_txt)));

        // the recommended list, as the React Native page opens it: open orders the driver's box truck fits
        CommModule.mContext.getNativeModule(CommModule.class).startActivityPage("OrderHallLT", "1", OrderLT.class.getName());
        Activity recommended = next(CommModule.mContext.getCurrentActivity());
        ListView fits = list(recommended, R.id.order_list_listview);
        waitFor(() -> fits.getCount() == 6);
        assertEquals("推荐货源", text(recommended, R.id.single_title_tv));
    }

    @Test
    public void aDriverQuotesRequotesAndCancels() throws Exception {
        Activity hall = fromReactNative(OrderLT.class);
        ListView orders = list(hall, R.id.order_list_listview);
        waitFor(() -> orders.getCount() == 10);
        row(orders, "50001").findViewById(R.id.cargo_baojia_rectangle_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogBaoJiaoInput);
        ShadowToast.reset();
        amount("");
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        amount("355");
        waitFor(() -> "报价成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(355.0, quote("50001").get("Price").getAsDouble(), 0);
        waitFor(() -> "待成交".equals(field(row(orders, "50001"), R.id.cargo_fee_txt)));

        // the detail shows the quote kept by the server; there it is changed and withdrawn
        row(orders, "50001").findViewById(R.id.cargo_layout).performClick();
        Activity detail = next(hall);
        assertEquals("您的报价为355元/吨,请耐心等待货主确认", text(detail, R.id.order_shipper_quote_txt));
        assertEquals("浙江省 杭州市 西湖区", text(detail, R.id.order_zhuang_cargo_address_txt).trim());
        detail.findViewById(R.id.order_bao_deal_layout).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.quote_pop_again_tv).performClick();
        amount("400");
        waitFor(() -> "重新报价成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(400.0, quote("50001").get("Price").getAsDouble(), 0);
        assertEquals("您的报价为400元/吨,请耐心等待货主确认", text(detail, R.id.order_shipper_quote_txt));
        // reopened with the quote kept as a whole number, without a point
        View reopen = row(orders, "50001").findViewById(R.id.cargo_layout);
        ((JSONObject) reopen.getTag()).getJSONArray("ExtInfos").getJSONObject(0).put("Value", "400");
        reopen.performClick();
        assertEquals("您的报价为400元/吨,请耐心等待货主确认", text(next(hall), R.id.order_shipper_quote_txt));
        detail.findViewById(R.id.order_bao_deal_layout).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.quote_pop_cancel_quote_tv).performClick();
        waitFor(() -> "取消报价成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(quote("50001"));
        assertEquals("立即报价", text(detail, R.id.order_yao_baojia_txt));
        // quoting again after a withdrawal is a first quote again
        detail.findViewById(R.id.order_bao_deal_layout).performClick();
        amount("380");
        waitFor(() -> "报价成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(380.0, quote("50001").get("Price").getAsDouble(), 0);
    }

    @Test
    public void aFixedPriceOrderIsGrabbedOnlyWithTheBondPaid() throws Exception {
        Activity hall = fromReactNative(OrderLT.class);
        ListView orders = list(hall, R.id.order_list_listview);
        waitFor(() -> orders.getCount() == 10);
        row(orders, "50002").findViewById(R.id.cargo_layout).performClick();
        Activity detail = next(hall);
        assertEquals("一口价：1800元", text(detail, R.id.order_free_price_tv));
        assertEquals("立即抢单", text(detail, R.id.order_yao_baojia_txt));

        driver().addProperty("BondStatus", 0);
        detail.findViewById(R.id.order_bao_deal_layout).performClick();
        waitFor(() -> "您尚未充值诚信金".equals(dialogMessage()));
        confirmDialog();
        driver().addProperty("BondStatus", 2);
        detail.findViewById(R.id.order_bao_deal_layout).performClick();
        waitFor(() -> "您的退款正在处理中，需取消退款即可抢一口价货源".equals(dialogMessage()));
        confirmDialog();
        assertEquals("0", order("50002").getAsJsonObject("VendorBaseInfo").get("UserID").getAsString());

        driver().addProperty("BondStatus", 1);
        click(detail, R.id.order_bao_deal_layout, "抢单成功");
        assertEquals("您已抢到该货源，快去订单列表查看吧！", text(detail, R.id.order_shipper_quote_txt));
        assertEquals("10001", order("50002").getAsJsonObject("VendorBaseInfo").get("UserID").getAsString());

        // the server holds its own record: a deposit refunded meanwhile stops a grab the app let through
        driver().addProperty("BondStatus", 0);
        ShadowToast.reset();
        row(orders, "51002").findViewById(R.id.cargo_baojia_round_btn).performClick();
        waitFor(() -> "您尚未充值诚信金".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", order("51002").getAsJsonObject("VendorBaseInfo").get("UserID").getAsString());
    }

    /** The main tabs as SplashT opens them for a tapped order notification. */
    private Activity pushedOrder(String orderId) throws Exception {
        String push = new JSONObject().put("notification_type", "orders").put("orderid", orderId).toString();
        return next(Robolectric.buildActivity(TabMainActivity.class, new Intent().putExtra("notifyData", push)).setup().get());
    }

    @Test
    public void aPushedOrderShowsItsStopsAndItsSalesmanIsCalled() throws Exception {
        App.setUserId("10001");
        loginSeedDriver();
        Activity detail = pushedOrder("51006");
        ListView stops = list(detail, R.id.order_free_address_cout_listview);
        waitFor(() -> stops.getAdapter() != null && stops.getCount() == 3);
        assertEquals("湖北省 武汉市 洪山区 光谷电脑城", field(stops.getAdapter().getView(1, null, stops), R.id.order_free_address_cout_address_tv));
        assertEquals("显示器", text(detail, R.id.order_detail_txt));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.findViewById(R.id.order_detail_contact_salesman_layout).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("51006", server.store().data.getAsJsonArray("clickRecords").get(0).getAsJsonObject().get("LogisticID").getAsString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000026", call.getDataString());

        // an order that is gone: nothing to show, nobody to call
        Activity gone = pushedOrder("59999");
        waitFor(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
        click(gone, R.id.order_detail_contact_salesman_layout, "暂无业务员电话");
    }

    @Test
    public void aMessageOpensItsOrderToQuote() throws Exception {
        App.setUserId("10001");
        loginSeedDriver();
        Activity messages = Robolectric.buildActivity(MsgT.class).setup().get();
        ListView deals = list(messages, R.id.msg_deal_fragment_listview);
        waitFor(() -> deals.getAdapter() != null && deals.getCount() == 2);
        // newest first: the waybill's message, then the new cargo's (type 10)
        deals.getAdapter().getView(1, null, deals).findViewById(R.id.msg_layout).performClick();
        Activity detail = next(messages);
        waitFor(() -> "纸箱装日用品".equals(text(detail, R.id.order_detail_txt)));
        detail.findViewById(R.id.order_bao_deal_layout).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogBaoJiaoInput);
        amount(".5");
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
        amount("4100.5");
        waitFor(() -> "报价成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("您的报价为4100元/吨,请耐心等待货主确认", text(detail, R.id.order_shipper_quote_txt));
        assertEquals(4100.5, quote("50001").get("Price").getAsDouble(), 0);
    }

    @Test
    public void myQuotesOpenTheirOrders() throws Exception {
        Activity quotes = fromReactNative(QuoteT.class);
        ListView rows = list(quotes, R.id.quote_listview);
        waitFor(() -> rows.getCount() == 1);
        View mine = row(rows, "50003");
        assertEquals("待成交", field(mine, R.id.task_history_going_txt));
        assertEquals("多卸x2", field(mine, R.id.task_history_address_count_tv));
        mine.findViewById(R.id.task_history_layout).performClick();
        Activity detail = next(quotes);
        assertEquals("您已报价，请耐心等待货主确认", text(detail, R.id.order_shipper_quote_txt));
        ListView stops = list(detail, R.id.order_free_address_cout_listview);
        assertEquals(3, stops.getCount());
        assertEquals("浙江省 杭州市 西湖区 转塘街道建材城", field(stops.getAdapter().getView(2, null, stops), R.id.order_free_address_cout_address_tv));

        pull(quotes.findViewById(R.id.quote_refresh), -1200);
        assertEquals("没有更多的数据了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unmetGatesLeadToVerificationOrAddingATruck() throws Exception {
        driver().addProperty("AuditStatus", "0");
        Activity hall = fromReactNative(OrderLT.class);
        ListView orders = list(hall, R.id.order_list_listview);
        waitFor(() -> orders.getCount() == 10);
        row(orders, "50001").findViewById(R.id.cargo_baojia_rectangle_btn).performClick();
        waitFor(() -> "您还没有填写资料".equals(dialogMessage()));
        confirmDialog();
        Intent next = shadowOf(hall).getNextStartedActivity();
        assertEquals(SiJiAuthNewT.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra("tag"));

        driver().addProperty("AuditStatus", "3");
        row(orders, "50001").findViewById(R.id.cargo_baojia_rectangle_btn).performClick();
        waitFor(() -> "您的资料正在审核,请等待审核通过后再报价".equals(dialogMessage()));
        confirmDialog();

        driver().addProperty("AuditStatus", "1");
        server.store().trucks.clear();
        row(orders, "50001").findViewById(R.id.cargo_baojia_rectangle_btn).performClick();
        waitFor(() -> "您还没有车辆".equals(dialogMessage()));
        confirmDialog();
        next = shadowOf(hall).getNextStartedActivity();
        assertEquals(SiJiCarAddT.class.getName(), next.getComponent().getClassName());
        assertEquals("addback", next.getStringExtra("back"));
        // a ship owner is sent to add a ship
        App.setUserType(4);
        row(orders, "51002").findViewById(R.id.cargo_baojia_round_btn).performClick();
        assertEquals("您还没有船只", dialogMessage());
        confirmDialog();
        assertEquals(AddShip.class.getName(), shadowOf(hall).getNextStartedActivity().getComponent().getClassName());
        assertNull(quote("50001"));
    }

    @Test
    public void frequentCitiesAndRoutesAreAddedFromTheHallAndRemoved() throws Exception {
        server.store().lines.clear();
        Activity hall = fromReactNative(OrderLT.class);
        ListView orders = list(hall, R.id.order_list_listview);
        waitFor(() -> orders.getCount() == 10);
        hall.findViewById(R.id.cargo_my_xianlu_layout).performClick();
        waitFor(() -> "您的常跑城市未添加,请添加".equals(dialogMessage()));
        confirmDialog();
        Activity often = next(hall);
        ListView cities = often.findViewById(R.id.user_often_run_city_listview);
        ListView routes = often.findViewById(R.id.user_often_run_route_listview);

        // a city: province, then city
        cell(cities, 0).performClick();
        Activity picker = next(often);
        pick(picker, R.id.leftListView, "江苏");
        pick(picker, R.id.rightListView, "南京");
        returnToAndEnd(often, picker);
        waitFor(() -> "常跑城市添加成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> "南京".equals(cell(cities, 0).getText().toString()));
        // the same city again is refused on the spot
        cell(cities, 1).performClick();
        picker = next(often);
        pick(picker, R.id.leftListView, "江苏");
        pick(picker, R.id.rightListView, "南京");
        assertEquals("已有相同的城市了,请重新选择", ShadowToast.getTextOfLatestToast());
        pick(picker, R.id.leftListView, "浙江");
        pick(picker, R.id.rightListView, "杭州");
        returnToAndEnd(often, picker);
        waitFor(() -> "杭州".equals(cell(cities, 1).getText().toString()));

        // a route: the start city, then on to the destination
        cell(routes, 0).performClick();
        picker = next(often);
        pick(picker, R.id.leftListView, "浙江");
        pick(picker, R.id.rightListView, "杭州");
        assertEquals("请继续添加目的城市", dialogMessage());
        confirmDialog();
        Activity destination = next(picker);
        pick(destination, R.id.leftListView, "上海");
        pick(destination, R.id.rightListView, "上海");
        returnToAndEnd(picker, destination);
        returnToAndEnd(often, picker);
        waitFor(() -> "常跑线路添加成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> "杭州-上海".equals(cell(routes, 0).getText().toString()));
        // the same route again is refused on the spot
        cell(routes, 1).performClick();
        picker = next(often);
        pick(picker, R.id.leftListView, "浙江");
        pick(picker, R.id.rightListView, "杭州");
        confirmDialog();
        destination = next(picker);
        pick(destination, R.id.leftListView, "上海");
        pick(destination, R.id.rightListView, "上海");
        assertEquals("已有相同的常跑路线,请重新选择", ShadowToast.getTextOfLatestToast());
        pick(destination, R.id.leftListView, "江苏");
        pick(destination, R.id.rightListView, "苏州");
        returnToAndEnd(picker, destination);
        returnToAndEnd(often, picker);
        waitFor(() -> "杭州-苏州".equals(cell(routes, 1).getText().toString()));

        // removing a city
        cities.getAdapter().getView(0, null, cities).findViewById(R.id.user_often_run_city_clear_tv).performClick();
        assertEquals("你确定要清除当前常跑城市吗？", dialogMessage());
        confirmDialog();
        waitFor(() -> "常跑城市删除成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> "杭州".equals(cell(cities, 0).getText().toString()));
        assertEquals(3, server.store().lines.size());
        assertEquals("苏州", server.store().lines.get(2).get("ECity").getAsString());

        // back in the hall, my lines are on: orders leaving 杭州
        often.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        returnToAndEnd(hall, often);
        waitFor(() -> orders.getCount() == 4);
    }
}
