// Stand-in for the app's backend server (the freight platform behind com.sp.here.core.HttpService):
// the waybills of a driver as they move on (pick-up, delivery, rejected receipts), their bills and the
// positions of their drivers.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import backend.FreightServer.Call;
import backend.FreightServer.Fail;

final class WaybillEndpoints {

    private final FreightServer server;
    private final Store store;

    WaybillEndpoints(FreightServer server, Store store) {
        this.server = server;
        this.store = store;

        // The driver's waybills waiting for a vehicle, newest first.
        server.api("order/GetUnAssignedOrders", true, c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject w : mine(c)) {
                if ("已成交".equals(w.get("OrderStatus").getAsString())) {
                    list.add(w);
                }
            }
            list.sort(Comparator.comparing((JsonObject w) -> w.get("CreateTime").getAsString()).reversed());
            return Endpoints.page(list, c);
        });
        // Pick-up: a dispatched waybill is loaded, with the photos of the load.
        server.api("order/ChangeStatus", true, c -> {
            if (!"Loaded".equals(c.param("orderStatus"))) {
                throw new Fail(1, "不支持的运单状态");
            }
            JsonObject w = byDispatch(c, "已派车");
            List<String> pics = pictures(c.param("LoadedPic"));
            if (pics.isEmpty()) {
                throw new Fail(1, "请上传提货照片");
            }
            w.add("LoadedPicList", urls(pics));
            moveTo(w, "已提货");
            return null;
        });
        // Delivery: a loaded waybill is delivered with its receipts, which the shipper then checks (UnloadingStatus 1).
        server.api("order/SubOrderSign", true, c -> {
            JsonObject w = byDispatch(c, "已提货");
            List<String> pics = pictures(c.param("materialUrl"));
            if (pics.isEmpty()) {
                throw new Fail(1, "请上传回单");
            }
            sign(w).add("SignMaterialPicList", urls(pics));
            sign(w).addProperty("Remark", c.param("remark"));
            w.addProperty("UnloadingStatus", 1);
            moveTo(w, "已送达");
            return null;
        });
        // Receipts the shipper rejected (UnloadingStatus 3) are replaced and go back to be checked.
        server.api("Order/UpdateOrderStatusArrived", true, c -> {
            JsonObject w = null;
            for (JsonObject x : mine(c)) {
                if (dispatchId(x).equals(c.param("subOrderID"))) {
                    w = x;
                }
            }
            if (w == null || w.get("UnloadingStatus").getAsInt() != 3) {
                throw new Fail(1, "该运单回单无需修改");
            }
            List<String> pics = pictures(c.param("materialUrl"));
            if (pics.isEmpty()) {
                throw new Fail(1, "请上传回单");
            }
            sign(w).add("SignMaterialPicList", urls(pics));
            w.addProperty("UnloadingStatus", 1);
            w.addProperty("UnloadingReason", "");
            return null;
        });
        // The bill of a signed waybill: its amounts and the payments made on it.
        server.api("order/GetLogisticBills", true, c -> {
            JsonObject w = waybill(c, c.param("logisticId"));
            for (JsonElement e : store.data.getAsJsonArray("logisticBills")) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                if (w != null && o.get("LogisticID").getAsString().equals(c.param("logisticId"))) {
                    for (String k : new String[] {"PayStatus", "TotalLogisticMoney", "PreNum", "Unit", "CreateTime"}) {
                        o.add(k, w.get(k));
                    }
                    return o;
                }
            }
            throw new Fail(1, "暂无账单");
        });
        // The waybill's vehicles; each driver's traces end with the positions the driver's app uploaded (Trace/Add).
        server.api("trace/GetTraces", true, c -> {
            JsonObject w = waybill(c, c.param("orderid"));
            if (w == null) {
                throw new Fail(1, "订单不存在");
            }
            JsonObject o = new JsonObject();
            o.add("OrderID", w.get("OrderID"));
            JsonArray subs = w.getAsJsonArray("SubOrderInfos").deepCopy();
            for (JsonElement s : subs) {
                JsonObject driver = s.getAsJsonObject().getAsJsonObject("DriverBaseInfo");
                JsonObject user = store.userByPhone(driver.get("MobileTel").getAsString());
                for (JsonObject t : store.traces) {
                    if (user != null && Endpoints.id(user).equals(t.get("UserID").getAsString())) {
                        JsonObject p = new JsonObject();
                        p.add("Lat", t.get("latitude"));
                        p.add("Lng", t.get("longitude"));
                        p.add("Address", t.get("address"));
                        p.add("Time", t.get("time"));
                        driver.getAsJsonArray("Traces").add(p);
                    }
                }
            }
            o.add("SubOrderInfos", subs);
            return o;
        });
    }

    private List<JsonObject> mine(Call c) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject w : store.waybills) {
            if (w.get("DriverID").getAsString().equals(Endpoints.id(c.user))) {
                list.add(w);
            }
        }
        return list;
    }

    private JsonObject waybill(Call c, String orderId) {
        for (JsonObject w : mine(c)) {
            if (w.get("OrderID").getAsString().equals(orderId)) {
                return w;
            }
        }
        return null;
    }

    /** The driver's waybill dispatched under subOrderId, which must be in the given state. */
    private JsonObject byDispatch(Call c, String state) {
        for (JsonObject w : mine(c)) {
            if (dispatchId(w).equals(c.param("subOrderId"))) {
                if (!state.equals(w.get("OrderStatus").getAsString())) {
                    throw new Fail(1, "运单状态已变更，请刷新");
                }
                return w;
            }
        }
        throw new Fail(1, "运单不存在");
    }

    private static String dispatchId(JsonObject w) {
        JsonArray subs = w.getAsJsonArray("SubOrderInfos");
        return subs.size() == 0 ? "" : subs.get(0).getAsJsonObject().get("DispatchId").getAsString();
    }

    private static JsonObject sign(JsonObject w) {
        return w.getAsJsonArray("SubOrderInfos").get(0).getAsJsonObject().getAsJsonObject("SignBaseInfo");
    }

    /** The stored paths the app sends joined with "|"; only files uploaded here count. */
    private List<String> pictures(String joined) {
        List<String> list = new ArrayList<>();
        for (String p : joined.split("\\|")) {
            if (store.files.containsKey(p)) {
                list.add(p);
            }
        }
        return list;
    }

    private JsonArray urls(List<String> paths) {
        JsonArray a = new JsonArray();
        for (String p : paths) {
            a.add(server.fileUrl(p));
        }
        return a;
    }

    /** The waybill and its dispatch take the new state, logged newest first. */
    private static void moveTo(JsonObject w, String state) {
        w.addProperty("OrderStatus", state);
        JsonObject sub = w.getAsJsonArray("SubOrderInfos").get(0).getAsJsonObject();
        sub.addProperty("DispatchStatus", state);
        JsonObject log = new JsonObject();
        log.addProperty("Status", state);
        log.addProperty("CreateTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
        JsonArray logs = new JsonArray();
        logs.add(log);
        logs.addAll(sub.getAsJsonArray("Statuslogs"));
        sub.add("Statuslogs", logs);
    }
}
