// Stand-in for the app's backend server (the freight platform behind com.sp.here.core.HttpService):
// the driver's cargo hall: recommended orders, quotes, grabbing fixed-price orders, the stops of
// multi-drop orders, the salesman-call record, and the driver's frequent cities and routes.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import backend.FreightServer.Call;
import backend.FreightServer.Fail;

final class CargoHallEndpoints {

    private final Store store;
    /** Division code (GB/T 2260) -> short name ("330000" -> "浙江", "330100" -> "杭州"): the area data the app ships. */
    private final Map<String, String> areaNames = new HashMap<>();

    CargoHallEndpoints(FreightServer server, Store store) {
        this.store = store;
        try (InputStream in = CargoHallEndpoints.class.getResourceAsStream("area.json")) {
            for (JsonElement p : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray()) {
                name(p.getAsJsonObject());
                for (JsonElement city : p.getAsJsonObject().getAsJsonArray("sub")) {
                    name(city.getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        // Open orders the driver's trucks fit (any truck type, or the type of one of his trucks), newest first.
        server.api("order/GetRecommendOrders", true, c -> {
            List<String> types = new ArrayList<>();
            for (JsonObject t : store.trucksOf(Endpoints.id(c.user))) {
                types.add(t.get("TruckType").getAsString());
            }
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject o : store.orders) {
                String type = o.get("PreTruckType").getAsString();
                if (isOpen(o) && (type.isEmpty() || types.contains(type))) {
                    list.add(seenBy(store, o, Endpoints.id(c.user), false));
                }
            }
            list.sort(Comparator.comparing((JsonObject o) -> o.get("CreateTime").getAsString()).reversed());
            return Endpoints.page(list, c);
        });
        // The stops of an order: where it is loaded, then each place it is unloaded.
        server.api("order/GetLogisticAddress", true, c -> {
            JsonArray stops = store.data.getAsJsonObject("logisticAddresses").getAsJsonArray(order(c.param("orderId")).get("OrderID").getAsString());
            return stops == null ? new JsonArray() : stops.deepCopy();
        });

        // ---- quotes: one per driver and order, on orders priced by negotiation (PriceType 0) ----
        server.api("order/TruckOrder", true, c -> {
            JsonObject o = openOrder(c.param("orderId"));
            if (o.get("PriceType").getAsInt() != 0) {
                throw new Fail(1, "一口价货源请直接抢单");
            }
            if (quoteOf(o, c.user) != null) {
                throw new Fail(1, "您已报价,请勿重复报价");
            }
            JsonObject q = new JsonObject();
            q.addProperty("OrderID", o.get("OrderID").getAsString());
            q.addProperty("DriverID", Endpoints.id(c.user));
            q.addProperty("Price", price(c));
            q.addProperty("CreateTime", now());
            store.data.getAsJsonArray("quotes").add(q);
            return null;
        });
        server.api("order/ReTruckOrder", true, c -> {
            JsonObject q = myQuote(openOrder(c.param("orderId")), c.user);
            q.addProperty("Price", price(c));
            q.addProperty("CreateTime", now());
            return null;
        });
        server.api("order/CancelTruckOrder", true, c -> {
            store.data.getAsJsonArray("quotes").remove(myQuote(openOrder(c.param("orderId")), c.user));
            return null;
        });
        // Grabbing a fixed-price order (PriceType 1): only with the honesty deposit paid (BondStatus 1).
        // The order becomes the driver's, and it is listed among his quotes at its price.
        server.api("order/TruckOrderPriceType", true, c -> {
            JsonObject o = openOrder(c.param("orderId"));
            if (o.get("PriceType").getAsInt() != 1) {
                throw new Fail(1, "该货源需要报价");
            }
            if (c.user.get("BondStatus").getAsInt() != 1) {
                throw new Fail(1, "您尚未充值诚信金");
            }
            o.getAsJsonObject("VendorBaseInfo").addProperty("UserID", Endpoints.id(c.user));
            JsonObject q = new JsonObject();
            q.addProperty("OrderID", o.get("OrderID").getAsString());
            q.addProperty("DriverID", Endpoints.id(c.user));
            q.add("Price", o.get("TotalMoney"));
            q.addProperty("CreateTime", now());
            store.data.getAsJsonArray("quotes").add(q);
            return null;
        });
        // A driver asked for the salesman's phone of an order.
        server.api("Driver/InsertClickRecord", true, c -> {
            JsonObject r = new JsonObject();
            r.addProperty("LogisticID", order(c.param("logisticId")).get("OrderID").getAsString());
            r.addProperty("UserID", Endpoints.id(c.user));
            r.addProperty("CreateTime", now());
            store.data.getAsJsonArray("clickRecords").add(r);
            return null;
        });

        // ---- frequent cities (no end) and routes (with an end); a blank city is the whole province ----
        server.api("driver/AddUserLine", true, c -> {
            if (!areaNames.containsKey(c.param("province"))) {
                throw new Fail(1, "请选择城市");
            }
            for (JsonObject l : store.lines) {
                if (l.get("OwnerID").getAsString().equals(Endpoints.id(c.user)) && l.get("SProvinceId").getAsString().equals(c.param("province"))
                        && l.get("SCityId").getAsString().equals(c.param("city")) && l.get("EProvinceId").getAsString().equals(c.param("eprovince"))
                        && l.get("ECityId").getAsString().equals(c.param("ecity"))) {
                    throw new Fail(1, c.param("eprovince").isEmpty() ? "已有相同的常跑城市" : "已有相同的常跑线路");
                }
            }
            JsonObject l = new JsonObject();
            l.addProperty("Id", store.newId());
            l.addProperty("OwnerID", Endpoints.id(c.user));
            String[][] parts = {{"SProvince", "province"}, {"SCity", "city"}, {"EProvince", "eprovince"}, {"ECity", "ecity"}};
            for (String[] p : parts) {
                l.addProperty(p[0], areaNames.getOrDefault(c.param(p[1]), ""));
                l.addProperty(p[0] + "Id", c.param(p[1]));
            }
            l.addProperty("IsRoute", !c.param("eprovince").isEmpty());
            store.lines.add(l);
            return null;
        });
        server.api("driver/DeleteUserLine", true, c -> {
            for (Iterator<JsonObject> it = store.lines.iterator(); it.hasNext(); ) {
                JsonObject l = it.next();
                if (l.get("Id").getAsString().equals(c.param("id")) && l.get("OwnerID").getAsString().equals(Endpoints.id(c.user))) {
                    it.remove();
                    return null;
                }
            }
            throw new Fail(1, "线路不存在");
        });
    }

    /**
     * An order as one driver sees it: its ExtInfos give his quote ("baojia", blank when none) and the number of quotes
     * on it ("baojiaNum"); with owned also whether he has it ("IsOwned": 0 待成交, 1 已抢到, 2 已被抢).
     */
    static JsonObject seenBy(Store store, JsonObject order, String userId, boolean owned) {
        JsonObject o = order.deepCopy();
        String mine = "";
        int count = 0;
        for (JsonElement e : store.data.getAsJsonArray("quotes")) {
            JsonObject q = e.getAsJsonObject();
            if (q.get("OrderID").getAsString().equals(o.get("OrderID").getAsString())) {
                count++;
                if (q.get("DriverID").getAsString().equals(userId)) {
                    mine = String.valueOf(q.get("Price").getAsDouble());
                }
            }
        }
        JsonArray ext = new JsonArray();
        ext.add(ext("baojia", mine));
        ext.add(ext("baojiaNum", String.valueOf(count)));
        if (owned) {
            String vendor = o.getAsJsonObject("VendorBaseInfo").get("UserID").getAsString();
            ext.add(ext("IsOwned", "0".equals(vendor) ? "0" : vendor.equals(userId) ? "1" : "2"));
        }
        o.add("ExtInfos", ext);
        return o;
    }

    private static JsonObject ext(String name, String value) {
        JsonObject e = new JsonObject();
        e.addProperty("Name", name);
        e.addProperty("Value", value);
        return e;
    }

    /** 全国 and 推荐 have no code. */
    private void name(JsonObject area) {
        if (!area.get("id").getAsString().isEmpty()) {
            areaNames.put(area.get("id").getAsString(), area.get("name").getAsString().split("-")[0]);
        }
    }

    private JsonObject order(String id) {
        for (JsonObject o : store.orders) {
            if (o.get("OrderID").getAsString().equals(id)) {
                return o;
            }
        }
        throw new Fail(1, "货源不存在");
    }

    private static boolean isOpen(JsonObject o) {
        return "0".equals(o.getAsJsonObject("VendorBaseInfo").get("UserID").getAsString());
    }

    private JsonObject openOrder(String id) {
        JsonObject o = order(id);
        if (!isOpen(o)) {
            throw new Fail(1, "该货源已被抢");
        }
        return o;
    }

    private JsonObject quoteOf(JsonObject order, JsonObject user) {
        for (JsonElement e : store.data.getAsJsonArray("quotes")) {
            JsonObject q = e.getAsJsonObject();
            if (q.get("OrderID").getAsString().equals(order.get("OrderID").getAsString())
                    && q.get("DriverID").getAsString().equals(Endpoints.id(user))) {
                return q;
            }
        }
        return null;
    }

    private JsonObject myQuote(JsonObject order, JsonObject user) {
        JsonObject q = quoteOf(order, user);
        if (q == null) {
            throw new Fail(1, "您还没有报价");
        }
        return q;
    }

    private static double price(Call c) {
        double p;
        try {
            p = Double.parseDouble(c.param("preCost"));
        } catch (NumberFormatException e) {
            p = 0;
        }
        if (!(p > 0)) {
            throw new Fail(1, "请输入正确的金额");
        }
        return p;
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
    }
}
