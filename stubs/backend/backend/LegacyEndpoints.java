// Stand-in for the app's backend server (the freight platform behind com.sp.here.core.HttpService):
// the calls of the legacy shipper and driver screens (t/hz, ShipperT, SijiT and the older t/siji screens).
// A shipper publishes orders ("tasks"), drivers grab them ("snatches"), the shipper closes the deal with one,
// the driver signs the return slip, the shipper confirms and rates ("comments"); drivers publish empty trucks
// ("truckPublics"). All of it is kept in store.data under those keys.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import backend.FreightServer.Call;
import backend.FreightServer.Fail;

final class LegacyEndpoints {

    private static final List<String> OPEN = Arrays.asList("Publish", "Snatch");
    private static final List<String> SIGNED = Arrays.asList("Sign", "Confirm");

    private final FreightServer server;
    private final Store store;
    /** Area id -> name (the Chinese part), from the app's own area list. */
    private final JsonObject areaNames = new JsonObject();

    LegacyEndpoints(FreightServer server, Store store) {
        this.server = server;
        this.store = store;
        readAreas();

        // ---- profiles: the answer replaces the profile the app keeps ----
        server.api("consignor/UserInfoAdd", true, c -> {
            require(c, "请填写完整的货主资料", "name", "companyName", "companyAddr", "idCardUrl", "companyPicUrl", "regLicenceUrl");
            set(c, "Name", "name", "CompanyName", "companyName", "CompanyAddr", "companyAddr", "IdCardUrl", "idCardUrl",
                    "CompanyPicUrl", "companyPicUrl", "RegLicenceUrl", "regLicenceUrl");
            return profile(c.user);
        });
        server.api("driver/UpdateUserInfo", true, c -> {
            require(c, "请填写完整的司机资料", "name", "truckLength", "ton", "truckTypeId", "truckNumber", "idCardUrl",
                    "carPicUrl", "driverLicenceUrl", "vehicleLicenceUrl");
            set(c, "Name", "name", "TruckLength", "truckLength", "Ton", "ton", "TruckTypeID", "truckTypeId",
                    "TruckNumber", "truckNumber", "IdCardUrl", "idCardUrl", "CarPicUrl", "carPicUrl",
                    "DriverLicenceUrl", "driverLicenceUrl", "VehicleLicenceUrl", "vehicleLicenceUrl");
            return profile(c.user);
        });

        // ---- the shipper's orders ----
        server.api("task/CreateTask", true, c -> {
            JsonObject in = JsonParser.parseString(c.param("TaskInfo")).getAsJsonObject();
            if (str(in, "SProvince").isEmpty() || str(in, "DProvince").isEmpty()) {
                throw new Fail(1, "请选择出发地和目的地");
            }
            if (str(in, "Ton").isEmpty() || str(in, "PreCost").isEmpty()) {
                throw new Fail(1, "请输入重量和期望费用");
            }
            JsonObject t = new JsonObject();
            t.addProperty("TaskID", store.newId());
            t.addProperty("CustomerConID", Endpoints.id(c.user));
            t.add("CustomerConTel", c.user.get("MobileTel"));
            for (String side : new String[]{"S", "D"}) {
                t.addProperty(side + "ProvinceId", str(in, side + "Province"));
                t.addProperty(side + "CityId", str(in, side + "City"));
                t.addProperty(side + "CatonId", str(in, side + "Caton"));
                t.addProperty(side + "Province", area(str(in, side + "Province")));
                t.addProperty(side + "City", area(str(in, side + "City")));
                t.addProperty(side + "Caton", area(str(in, side + "Caton")));
                t.addProperty(side + "Address", str(in, side + "Address"));
                t.addProperty(side + "lat", in.has(side + "lat") ? in.get(side + "lat").getAsDouble() : 0);
                t.addProperty(side + "lng", in.has(side + "lng") ? in.get(side + "lng").getAsDouble() : 0);
            }
            for (String k : new String[]{"PrePickUpTime", "PreArrTime", "PreCost", "Source", "Volume", "GoodsName", "Ton",
                    "PreTruckTypeIdID", "RecipientMobile", "Remark"}) {
                t.addProperty(k, str(in, k));
            }
            t.addProperty("RealCost", "");
            t.addProperty("CreateTime", now());
            t.addProperty("TaskStatus", "Publish");
            t.addProperty("DriverID", "");
            t.addProperty("IsSignConfirmed", false);
            t.addProperty("IsPayed", false);
            t.addProperty("CommenteStatus", 0);
            t.addProperty("SignMaterialPic", "");
            t.addProperty("SignRemark", "");
            t.add("Logs", new JsonArray());
            log(t, "发布中");
            list("tasks").add(t);
            // the drivers the shipper picked hear of the new order
            JsonArray picked = c.param("RecIds").isEmpty() ? new JsonArray() : JsonParser.parseString(c.param("RecIds")).getAsJsonArray();
            for (JsonElement rec : picked) {
                JsonObject m = new JsonObject();
                m.addProperty("ID", store.newId());
                m.addProperty("UserID", rec.getAsString());
                m.addProperty("Category", 0);
                m.addProperty("Type", "20");
                m.addProperty("Title", "新货源");
                m.addProperty("Content", str(t, "SCity") + " → " + str(t, "DCity") + " 有货主邀请您接单");
                m.addProperty("ContentUrl", str(t, "TaskID"));
                m.addProperty("CreateTime", now());
                m.addProperty("IsRead", false);
                store.messages.add(m);
            }
            return str(t, "TaskID");
        });
        server.api("task/SelectUnDealedTask", true, c -> transactions(shipperTasks(c, OPEN)));
        server.api("task/SelectTransactionTask", true, c -> transactions(shipperTasks(c, Arrays.asList("Deal"))));
        server.api("task/SelectSignTask", true, c -> transactions(shipperTasks(c, SIGNED)));
        server.api("task/SelectTaskHistory", true, c -> {
            JsonObject o = new JsonObject();
            o.add("TransactionTask", Endpoints.page(rows(shipperTasks(c, null)), c));
            return o;
        });
        server.api("task/ChangeTaskStatus", true, c -> {
            JsonObject t = ownTask(c);
            if (!"Cancel".equals(c.param("status"))) {
                throw new Fail(1, "不支持的操作");
            }
            if (!OPEN.contains(str(t, "TaskStatus"))) {
                throw new Fail(1, "订单已成交，不能撤销");
            }
            t.addProperty("TaskStatus", "Cancel");
            log(t, "已撤销");
            for (JsonObject s : snatchesOf(t)) {
                s.addProperty("IsOwned", 2);
            }
            return null;
        });
        server.api("task/GetTruckSnatch", true, c -> {
            JsonArray out = new JsonArray();
            for (JsonObject s : snatchesOf(ownTask(c))) {
                JsonObject row = driverRow(store.users.get(str(s, "UserId")));
                row.add("ArriveTime", s.get("ArriveTime"));
                row.add("Price", s.get("Price"));
                row.add("Remark", s.get("Remark"));
                out.add(row);
            }
            JsonObject o = new JsonObject();
            o.add("TruckSnatchInfos", out);
            return o;
        });
        server.api("task/TaskDeal", true, c -> {
            JsonObject t = ownTask(c);
            if (!OPEN.contains(str(t, "TaskStatus"))) {
                throw new Fail(1, "该订单已成交或已撤销");
            }
            JsonObject chosen = null;
            for (JsonObject s : snatchesOf(t)) {
                if (str(s, "UserId").equals(c.param("userId"))) {
                    chosen = s;
                }
            }
            if (chosen == null) {
                throw new Fail(1, "该司机没有抢这个订单");
            }
            for (JsonObject s : snatchesOf(t)) {
                s.addProperty("IsOwned", s == chosen ? 1 : 2);
            }
            t.addProperty("TaskStatus", "Deal");
            t.addProperty("DriverID", c.param("userId"));
            t.add("RealCost", chosen.get("Price"));
            log(t, "已交易");
            return null;
        });
        server.api("task/GetTaskSignInfo", true, c -> {
            JsonObject t = ownTask(c);
            if (!SIGNED.contains(str(t, "TaskStatus"))) {
                throw new Fail(1, "司机尚未签收");
            }
            JsonObject detail = row(t);
            detail.add("Remark", t.get("SignRemark"));
            JsonObject o = new JsonObject();
            o.add("TaskDetail", detail);
            return o;
        });
        server.api("task/TaskSignConfirm", true, c -> {
            JsonObject t = ownTask(c);
            if (!"Sign".equals(str(t, "TaskStatus"))) {
                throw new Fail(1, "司机尚未签收或已确认");
            }
            t.addProperty("TaskStatus", "Confirm");
            t.addProperty("IsSignConfirmed", true);
            t.addProperty("CommenteStatus", 1);
            log(t, "已确认");
            return null;
        });
        // the order, its truck and return slip, and the status log (newest first): for its shipper and its driver
        server.api("task/GetMasterTask", true, c -> {
            JsonObject t = task(c.param("taskId"));
            String me = Endpoints.id(c.user);
            if (t == null || !me.equals(str(t, "CustomerConID")) && !me.equals(str(t, "DriverID"))) {
                throw new Fail(1, "订单不存在");
            }
            JsonObject o = new JsonObject();
            o.add("MasterTaskInfo", row(t));
            if (!str(t, "DriverID").isEmpty()) {
                o.add("MasterTruckInfo", driverRow(store.users.get(str(t, "DriverID"))));
            }
            if (!str(t, "SignMaterialPic").isEmpty()) {
                JsonObject sign = new JsonObject();
                sign.addProperty("SignMaterialPic", url(str(t, "SignMaterialPic")));
                o.add("SignInfo", sign);
            }
            JsonArray logs = new JsonArray();
            JsonArray all = t.getAsJsonArray("Logs");
            for (int i = all.size() - 1; i >= 0; i--) {
                logs.add(all.get(i).deepCopy());
            }
            o.add("TaskStatusLogs", logs);
            return o;
        });

        // ---- ratings ----
        server.api("comment/RateDriver", true, c -> {
            JsonObject t = ownTask(c);
            if (t.get("CommenteStatus").getAsInt() != 1 || !str(t, "DriverID").equals(c.param("userId"))) {
                throw new Fail(1, "该订单不能评价");
            }
            comment(c, str(t, "DriverID"));
            t.addProperty("CommenteStatus", 2);
            return null;
        });
        server.api("comment/Rate", true, c -> {
            JsonObject t = task(c.param("taskId"));
            String me = Endpoints.id(c.user);
            if (t == null || !me.equals(str(t, "DriverID")) || !SIGNED.contains(str(t, "TaskStatus"))
                    || !str(t, "CustomerConID").equals(c.param("customerId"))) {
                throw new Fail(1, "该订单不能评价");
            }
            for (JsonObject m : records("comments")) {
                if (str(m, "TaskID").equals(str(t, "TaskID")) && str(m, "FromID").equals(me)) {
                    throw new Fail(1, "您已评价过该订单");
                }
            }
            comment(c, str(t, "CustomerConID"));
            return null;
        });
        // good ratings are the profile's HighScoreCount; middle and low ones are counted
        server.api("comment/GetUserComments", true, c -> {
            JsonArray out = new JsonArray();
            for (String kind : new String[]{"好评", "中评", "差评"}) {
                int n = 0;
                for (JsonObject m : records("comments")) {
                    n += str(m, "ToID").equals(Endpoints.id(c.user)) && str(m, "Comment").equals(kind) ? 1 : 0;
                }
                JsonObject e = new JsonObject();
                e.addProperty("Comment", kind);
                e.addProperty("Count", "好评".equals(kind) ? c.user.get("HighScoreCount").getAsInt() : n);
                out.add(e);
            }
            JsonObject o = new JsonObject();
            o.add("GetCommentInfo", out);
            return o;
        });

        // ---- trucks: the shipper's searches, the driver's empty trucks ----
        server.api("truck/GetTrucks", true, c -> {
            JsonArray out = new JsonArray();
            List<String> seen = new ArrayList<>();
            for (JsonObject p : records("truckPublics")) {
                String[][] keys = {{"sProvince", "sProvinceId"}, {"sCity", "sCityId"}, {"sCaton", "sCatonId"},
                        {"dProvince", "eProvinceId"}, {"dCity", "eCityId"}, {"dCaton", "eCatonId"}};
                boolean match = true;
                for (String[] k : keys) {
                    match &= c.param(k[0]).isEmpty() || c.param(k[0]).equals(str(p, k[1]));
                }
                JsonObject row = driverRow(store.users.get(str(p, "UserID")));
                if (match && truckType(c, row) && !seen.contains(str(p, "UserID"))) {
                    seen.add(str(p, "UserID"));
                    out.add(row);
                }
            }
            JsonObject o = new JsonObject();
            o.add("TruckInfos", out);
            return o;
        });
        // drivers whose position is known, nearest first; with a destination, only those who published an empty
        // truck going there
        server.api("truck/SelectNearTruck", true, c -> {
            double lat = Double.parseDouble(c.param("lat"));
            double lng = Double.parseDouble(c.param("lng"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject u : store.users.values()) {
                JsonObject row = driverRow(u);
                if (str(row, "TruckNumber").isEmpty() || row.get("Lat").getAsDouble() == 0 || !truckType(c, row)
                        || !c.param("dProvince").isEmpty() && !goesTo(u, c)) {
                    continue;
                }
                double km = lat == 0 || lng == 0 ? -1 : distance(lat, lng, row.get("Lat").getAsDouble(), row.get("Lng").getAsDouble());
                row.addProperty("Distance", km < 0 ? "" : String.format("%.1f公里", km));
                row.addProperty("km", km);
                rows.add(row);
            }
            rows.sort(Comparator.comparingDouble(r -> r.get("km").getAsDouble()));
            JsonArray out = new JsonArray();
            for (JsonObject r : rows) {
                r.remove("km");
                out.add(r);
            }
            JsonObject o = new JsonObject();
            o.add("TruckInfos", out);
            return o;
        });
        server.api("truck/AddCar", true, c -> {
            if (driverRow(c.user).get("TruckNumber").getAsString().isEmpty()) {
                throw new Fail(1, "请先完善车辆信息");
            }
            if (c.param("sProvince").isEmpty() || c.param("eProvince").isEmpty()) {
                throw new Fail(1, "请选择出发地和目的地");
            }
            JsonObject p = new JsonObject();
            p.addProperty("PublicId", store.newId());
            p.addProperty("UserID", Endpoints.id(c.user));
            for (String side : new String[]{"s", "e"}) {
                for (String part : new String[]{"Province", "City", "Caton"}) {
                    p.addProperty(side + part + "Id", c.param(side + part));
                    p.addProperty(side + part, area(c.param(side + part)));
                }
                p.addProperty(side + "Address", c.param(side + "Address"));
            }
            p.addProperty("Remark", c.param("remark"));
            p.addProperty("Status", "发布中");
            p.addProperty("DataChange_CreateTime", now());
            list("truckPublics").add(p);
            return str(p, "PublicId");
        });
        server.api("truck/GetTruckDatas", true, c -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject p : records("truckPublics")) {
                if (str(p, "UserID").equals(Endpoints.id(c.user))) {
                    mine.add(p);
                }
            }
            mine.sort(Comparator.comparing((JsonObject p) -> str(p, "DataChange_CreateTime")).reversed());
            JsonArray out = new JsonArray();
            mine.forEach(p -> out.add(p.deepCopy()));
            JsonObject o = new JsonObject();
            o.add("TruckPublics", out);
            return o;
        });
        server.api("truck/RePublishCar", true, c -> {
            JsonObject p = ownPublic(c, c.param("publicId"));
            if (p == null) {
                throw new Fail(1, "车源不存在");
            }
            p.addProperty("Status", "发布中");
            p.addProperty("DataChange_CreateTime", now());
            return null;
        });
        // the empty trucks of CarLFragment (by PublicId) and the trucks of MyCarT (by ID) are deleted here
        server.api("driver/DeleteTruck", true, c -> {
            JsonObject p = ownPublic(c, c.param("id"));
            if (p != null) {
                list("truckPublics").remove(p);
                return null;
            }
            for (JsonObject t : store.trucksOf(Endpoints.id(c.user))) {
                if (str(t, "ID").equals(c.param("id"))) {
                    store.trucks.remove(t);
                    return null;
                }
            }
            throw new Fail(1, "车辆不存在");
        });

        // ---- the driver's grabs ----
        server.api("task/TakeTask", true, c -> {
            JsonObject t = task(c.param("taskId"));
            if (t == null || !OPEN.contains(str(t, "TaskStatus"))) {
                throw new Fail(1, "该订单已成交或已撤销");
            }
            if (driverRow(c.user).get("TruckNumber").getAsString().isEmpty()) {
                throw new Fail(1, "请先完善车辆信息");
            }
            if (c.param("arriveTime").isEmpty()) {
                throw new Fail(1, "请选择您预计到达时间");
            }
            for (JsonObject s : snatchesOf(t)) {
                if (str(s, "UserId").equals(Endpoints.id(c.user))) {
                    throw new Fail(104, "您已经抢过这个订单了，请等待货主确认");
                }
            }
            JsonObject s = new JsonObject();
            s.addProperty("TaskID", str(t, "TaskID"));
            s.addProperty("UserId", Endpoints.id(c.user));
            s.addProperty("ArriveTime", c.param("arriveTime"));
            s.addProperty("Price", c.param("price"));
            s.addProperty("Remark", c.param("remark"));
            s.addProperty("CreateTime", now());
            s.addProperty("IsOwned", 0);
            list("snatches").add(s);
            if ("Publish".equals(str(t, "TaskStatus"))) {
                t.addProperty("TaskStatus", "Snatch");
                log(t, "已抢单");
            }
            return null;
        });
        server.api("task/GetSnatchHistory", true, c -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject s : records("snatches")) {
                if (str(s, "UserId").equals(Endpoints.id(c.user))) {
                    JsonObject r = new JsonObject();
                    r.add("IsOwned", s.get("IsOwned"));
                    r.add("CreateTime", s.get("CreateTime"));
                    r.add("Tasks", row(task(str(s, "TaskID"))));
                    mine.add(r);
                }
            }
            mine.sort(Comparator.comparing((JsonObject r) -> str(r, "CreateTime")).reversed());
            JsonObject o = new JsonObject();
            o.add("Records", Endpoints.page(mine, c));
            return o;
        });
        server.api("task/TaskSign", true, c -> {
            JsonObject t = task(c.param("taskId"));
            if (t == null || !Endpoints.id(c.user).equals(str(t, "DriverID")) || !"Deal".equals(str(t, "TaskStatus"))) {
                throw new Fail(1, "该订单不能签收");
            }
            if (c.param("signMaterialPic").isEmpty()) {
                throw new Fail(1, "请上传回单照片");
            }
            t.addProperty("SignMaterialPic", c.param("signMaterialPic"));
            t.addProperty("SignRemark", c.param("remark"));
            t.addProperty("TaskStatus", "Sign");
            log(t, "已签收");
            return null;
        });
    }

    // ---- helpers ----

    private void readAreas() {
        try {
            String text = new String(Files.readAllBytes(Paths.get("src/main/assets/area.json")), StandardCharsets.UTF_8);
            for (JsonElement p : JsonParser.parseString(text).getAsJsonArray()) {
                addArea(p.getAsJsonObject());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void addArea(JsonObject a) {
        areaNames.addProperty(str(a, "id"), str(a, "name").split("-")[0]);
        if (a.has("sub")) {
            for (JsonElement s : a.getAsJsonArray("sub")) {
                addArea(s.getAsJsonObject());
            }
        }
    }

    private String area(String id) {
        return id.isEmpty() || !areaNames.has(id) ? "" : areaNames.get(id).getAsString();
    }

    private static String str(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    private static void require(Call c, String msg, String... keys) {
        for (String k : keys) {
            if (c.param(k).trim().isEmpty()) {
                throw new Fail(1, msg);
            }
        }
    }

    /** pairs of (profile field, parameter); a photo sent back as its full URL is kept as its path */
    private void set(Call c, String... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            c.user.addProperty(pairs[i], server.storedPath(c.param(pairs[i + 1])));
        }
    }

    /** A list kept under its own key of the seed (created when absent). */
    private JsonArray list(String key) {
        if (!store.data.has(key)) {
            store.data.add(key, new JsonArray());
        }
        return store.data.getAsJsonArray(key);
    }

    private List<JsonObject> records(String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(key)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    private String url(String path) {
        return path.startsWith("upload/") ? server.fileUrl(path) : path;
    }

    /** The profile as the legacy screens read it: stored paths as URLs, UserId and the order counts. */
    private JsonObject profile(JsonObject u) {
        JsonObject o = u.deepCopy();
        o.remove("PassWord");
        for (Map.Entry<String, JsonElement> e : u.entrySet()) {
            if (e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isString()) {
                o.addProperty(e.getKey(), url(e.getValue().getAsString()));
            }
        }
        o.add("UserId", u.get("UserID"));
        addTaskCounts(u, o);
        return o;
    }

    /**
     * The order counts every profile answer carries: 发货数 of a shipper, 接单数 of a driver (TaskCount); 成交数: the
     * orders of either that were dealt (OwnedTaskCount).
     */
    void addTaskCounts(JsonObject u, JsonObject o) {
        int published = 0;
        int dealt = 0;
        for (JsonObject t : records("tasks")) {
            boolean shipper = str(t, "CustomerConID").equals(Endpoints.id(u));
            published += shipper ? 1 : 0;
            dealt += shipper && !str(t, "DriverID").isEmpty() ? 1 : 0;
        }
        o.addProperty("TaskCount", published + dealtTo(u));
        o.addProperty("OwnedTaskCount", dealt + dealtTo(u));
    }

    private int dealtTo(JsonObject u) {
        int n = 0;
        for (JsonObject t : records("tasks")) {
            n += str(t, "DriverID").equals(Endpoints.id(u)) ? 1 : 0;
        }
        return n;
    }

    /** A driver as the shipper's lists show one: name, phone, truck (own fields, else the first truck), position. */
    private JsonObject driverRow(JsonObject u) {
        List<JsonObject> trucks = store.trucksOf(Endpoints.id(u));
        JsonObject truck = trucks.isEmpty() ? new JsonObject() : trucks.get(0);
        JsonObject r = new JsonObject();
        r.add("UserId", u.get("UserID"));
        r.add("TruckName", u.get("Name"));
        r.add("TruckMobile", u.get("MobileTel"));
        r.addProperty("TruckNumber", u.has("TruckNumber") ? str(u, "TruckNumber") : str(truck, "TruckNumber"));
        r.addProperty("TruckType", u.has("TruckTypeID") ? str(u, "TruckTypeID") : str(truck, "TruckType"));
        r.addProperty("TruckLength", u.has("TruckLength") ? str(u, "TruckLength") : str(truck, "Length"));
        r.addProperty("TruckLevel", str(u, "Level"));
        r.add("HighScoreCount", u.get("HighScoreCount"));
        r.addProperty("TaskDealCount", dealtTo(u));
        r.addProperty("IsInsured", u.has("IsInsure") && u.get("IsInsure").getAsBoolean());
        r.add("AuditStatus", u.get("AuditStatus"));
        double lat = 0;
        double lng = 0;
        for (JsonObject p : store.traces) {
            if (str(p, "UserID").equals(Endpoints.id(u))) {
                lat = p.get("latitude").getAsDouble();
                lng = p.get("longitude").getAsDouble();
            }
        }
        r.addProperty("Lat", lat);
        r.addProperty("Lng", lng);
        return r;
    }

    private static boolean truckType(Call c, JsonObject row) {
        return c.param("truckType").isEmpty() || c.param("truckType").equals(str(row, "TruckType"));
    }

    private boolean goesTo(JsonObject u, Call c) {
        for (JsonObject p : records("truckPublics")) {
            if (str(p, "UserID").equals(Endpoints.id(u)) && str(p, "eProvinceId").equals(c.param("dProvince"))
                    && (c.param("dCity").isEmpty() || str(p, "eCityId").equals(c.param("dCity")))) {
                return true;
            }
        }
        return false;
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    private JsonObject task(String id) {
        for (JsonObject t : records("tasks")) {
            if (str(t, "TaskID").equals(id)) {
                return t;
            }
        }
        return null;
    }

    /** The order of the "taskId" parameter, which must be the calling shipper's. */
    private JsonObject ownTask(Call c) {
        JsonObject t = task(c.param("taskId"));
        if (t == null || !str(t, "CustomerConID").equals(Endpoints.id(c.user))) {
            throw new Fail(1, "订单不存在");
        }
        return t;
    }

    private JsonObject ownPublic(Call c, String id) {
        for (JsonObject p : records("truckPublics")) {
            if (str(p, "PublicId").equals(id) && str(p, "UserID").equals(Endpoints.id(c.user))) {
                return p;
            }
        }
        return null;
    }

    /** The calling shipper's orders in the given states (all when null), newest first. */
    private List<JsonObject> shipperTasks(Call c, List<String> states) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : records("tasks")) {
            if (str(t, "CustomerConID").equals(Endpoints.id(c.user)) && (states == null || states.contains(str(t, "TaskStatus")))) {
                out.add(t);
            }
        }
        out.sort(Comparator.comparing((JsonObject t) -> str(t, "CreateTime")).reversed());
        return out;
    }

    private List<JsonObject> snatchesOf(JsonObject t) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : records("snatches")) {
            if (str(s, "TaskID").equals(str(t, "TaskID"))) {
                out.add(s);
            }
        }
        return out;
    }

    /**
     * An order as the lists show it: UserID is the driver it was dealt to (blank before), the shipper is
     * CustomerConID; the grab count and the return slip's URL are added.
     */
    private JsonObject row(JsonObject t) {
        JsonObject r = t.deepCopy();
        r.remove("Logs");
        r.add("UserID", t.get("DriverID"));
        r.addProperty("TaskSnatchCount", snatchesOf(t).size());
        r.addProperty("SignMaterialPic", url(str(t, "SignMaterialPic")));
        r.addProperty("UpdateTime", str(t.getAsJsonArray("Logs").get(t.getAsJsonArray("Logs").size() - 1).getAsJsonObject(),
                "TaskStatusTime"));
        return r;
    }

    private List<JsonObject> rows(List<JsonObject> tasks) {
        List<JsonObject> out = new ArrayList<>();
        tasks.forEach(t -> out.add(row(t)));
        return out;
    }

    private JsonObject transactions(List<JsonObject> tasks) {
        JsonArray out = new JsonArray();
        rows(tasks).forEach(out::add);
        JsonObject o = new JsonObject();
        o.add("TransactionTask", out);
        return o;
    }

    private static void log(JsonObject t, String status) {
        JsonObject l = new JsonObject();
        l.addProperty("TaskStatus", status);
        l.addProperty("TaskStatusTime", now());
        t.getAsJsonArray("Logs").add(l);
    }

    private void comment(Call c, String to) {
        if (!Arrays.asList("好评", "中评", "差评").contains(c.param("comment"))) {
            throw new Fail(1, "请选择评价");
        }
        if (c.param("remark").trim().isEmpty()) {
            throw new Fail(1, "请输入评价内容");
        }
        JsonObject m = new JsonObject();
        m.addProperty("TaskID", c.param("taskId"));
        m.addProperty("FromID", Endpoints.id(c.user));
        m.addProperty("ToID", to);
        m.addProperty("Comment", c.param("comment"));
        m.addProperty("Remark", c.param("remark"));
        m.addProperty("CreateTime", now());
        list("comments").add(m);
        if ("好评".equals(c.param("comment"))) {
            JsonObject u = store.users.get(to);
            u.addProperty("HighScoreCount", u.get("HighScoreCount").getAsInt() + 1);
        }
    }
}
