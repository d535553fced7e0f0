// Stand-in for the app's backend server (the freight platform behind com.sp.here.core.HttpService):
// the /app/ API, one handler per path that HttpService calls, with the fields the screens read back.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import backend.FreightServer.Call;
import backend.FreightServer.Fail;

final class Endpoints {

    private final FreightServer server;
    private final Store store;

    Endpoints(FreightServer server, Store store) {
        this.server = server;
        this.store = store;

        // ---- start-up ----
        server.api("Dictionary/Get", false, c -> {
            List<String> codes = Arrays.asList(c.param("codes").split(","));
            JsonArray out = new JsonArray();
            for (JsonElement d : store.dictionaries) {
                if (codes.contains(d.getAsJsonObject().get("Code").getAsString())) {
                    out.add(d.deepCopy());
                }
            }
            return out;
        });
        server.api("Version/GetVersionInfoByVersionType", false, c -> {
            JsonObject v = store.versions.getAsJsonObject(c.param("VersionType"));
            if (v == null) {
                throw new Fail(1, "暂无版本信息");
            }
            // a package kept here is given by its full URL
            return withUrls(v);
        });

        // ---- accounts ----
        server.api("account/SignIn", false, c -> {
            JsonObject u = store.userByPhone(c.param("mobileTel"));
            if (u == null || !passwordMatches(u, c.param("passWord"))) {
                throw new Fail(1, "用户名或密码错误");
            }
            return signIn(u);
        });
        server.api("account/SignOut", true, c -> {
            store.tokens.remove(c.token);
            return null;
        });
        server.api("account/ChangePassWord", true, c -> {
            if (!passwordMatches(c.user, c.param("oldPassWord"))) {
                throw new Fail(1, "原密码错误");
            }
            c.user.addProperty("PassWord", c.param("newPassWord"));
            return null;
        });
        server.api("account/GetVerificationCode", false, c -> {
            String phone = c.param("mobileTel");
            String type = c.param("type");
            boolean registered = store.userByPhone(phone) != null;
            if ("ZC".equals(type) && registered) {
                throw new Fail(1, "该手机号已注册");
            }
            if (!"ZC".equals(type) && !registered) {
                throw new Fail(1, "该手机号未注册");
            }
            sendCode(phone, type);
            return null;
        });
        server.api("Account/GetVerificationLoginCode", false, c -> {
            if (store.userByPhone(c.param("mobileTel")) == null) {
                throw new Fail(1, "该手机号未注册");
            }
            sendCode(c.param("mobileTel"), c.param("type"));
            return null;
        });
        server.api("Account/LoginCode", false, c -> {
            // The login code is sent with type "ZC" (VerificationCodeLoginT).
            JsonObject u = store.userByPhone(c.param("mobileTel"));
            if (u == null) {
                throw new Fail(1, "该手机号未注册");
            }
            if (!useCode(c.param("mobileTel"), "ZC", c.param("vc"))) {
                throw new Fail(1, "验证码错误");
            }
            return signIn(u);
        });
        server.api("V2/Account/CheckVC", false, c -> {
            boolean ok = useCode(c.param("mobileTel"), c.param("type"), c.param("vc"));
            if (ok) {
                store.verifiedPhones.add(c.param("mobileTel"));
            }
            return new com.google.gson.JsonPrimitive(ok);
        });
        server.api("V2/Account/Register1", false, c -> {
            String phone = c.param("mobileTel");
            if (store.userByPhone(phone) != null) {
                throw new Fail(1, "该手机号已注册");
            }
            if (!store.verifiedPhones.remove(phone)) {
                throw new Fail(1, "请先验证手机号");
            }
            JsonObject u = store.userTemplate.deepCopy();
            String id = store.newId();
            u.addProperty("UserID", id);
            u.addProperty("MobileTel", phone);
            u.addProperty("PassWord", c.param("passWord"));
            u.addProperty("UserType", Integer.parseInt(c.param("typenew")));
            store.users.put(id, u);
            return id;
        });
        server.api("account/GetBackPassword", false, c -> {
            JsonObject u = store.userByPhone(c.param("mobileTel"));
            if (u == null) {
                throw new Fail(1, "该手机号未注册");
            }
            if (!useCode(c.param("mobileTel"), "ZHMM", c.param("vc"))) {
                throw new Fail(1, "验证码错误");
            }
            u.addProperty("PassWord", c.param("newPassWord"));
            return null;
        });

        // ---- profile ----
        server.api("driver/GetFullInfo", true, c -> fullInfo(c.user));
        server.api("driver/GetUserLineList", true, c -> {
            JsonArray out = new JsonArray();
            for (JsonObject l : store.lines) {
                if (l.get("OwnerID").getAsString().equals(id(c.user))) {
                    out.add(l.deepCopy());
                }
            }
            return out;
        });
        server.api("driver/GetTruckList", true, c -> {
            JsonArray out = new JsonArray();
            for (JsonObject t : store.trucksOf(id(c.user))) {
                out.add(withUrls(t));
            }
            return out;
        });
        server.api("driver/GetTruck", true, c -> {
            for (JsonObject t : store.trucksOf(id(c.user))) {
                if (t.get("ID").getAsString().equals(c.param("id"))) {
                    return withUrls(t);
                }
            }
            throw new Fail(1, "车辆不存在");
        });
        server.api("file/Upload", true, c -> {
            if (c.files.isEmpty()) {
                throw new Fail(1, "请选择上传文件");
            }
            String part = c.files.keySet().iterator().next();
            String name = c.fileNames.get(part);
            String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".jpg";
            String rel = "upload/" + c.param("folder") + "/" + new SimpleDateFormat("yyyyMMdd").format(new Date())
                    + "/" + store.randomHex(8) + ext;
            store.files.put(rel, c.files.get(part));
            return server.fileUrl(rel);
        });
        server.api("wallet/Detail", true, c -> {
            JsonObject o = new JsonObject();
            o.add("Balance", c.user.get("Balance"));
            o.add("Bond", c.user.get("Bond"));
            o.add("IsFace", c.user.get("IsFace"));
            return o;
        });
        // tranType: 0 = 转入, 1 = 转出, blank = both; the answer is {"TranDetails": [...]}, newest first.
        server.api("wallet/TranDetails", true, c -> {
            String type = c.param("tranType").isEmpty() ? "" : "0".equals(c.param("tranType")) ? "In" : "Out";
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject r : records("walletRecords")) {
                if (r.get("UserID").getAsString().equals(id(c.user)) && (type.isEmpty() || r.get("TranType").getAsString().equals(type))) {
                    list.add(r);
                }
            }
            list.sort(Comparator.comparing((JsonObject r) -> r.get("TranTime").getAsString()).reversed());
            JsonObject o = new JsonObject();
            o.add("TranDetails", page(list, c));
            return o;
        });
        server.api("wallet/GetAccountBoundList", true, c -> {
            JsonArray out = new JsonArray();
            for (JsonObject card : cardsOf(c.user)) {
                out.add(card.deepCopy());
            }
            return out;
        });
        // The card withdrawals go to: the first one bound, or AccountNo "" when none is.
        server.api("wallet/GetAccountNo", true, c -> {
            List<JsonObject> cards = cardsOf(c.user);
            if (!cards.isEmpty()) {
                return cards.get(0).deepCopy();
            }
            JsonObject o = new JsonObject();
            o.addProperty("AccountNo", "");
            return o;
        });
        // RetCode 120: no withdrawal password set yet.
        server.api("wallet/GetThePassWord", true, c -> {
            if (!store.data.getAsJsonObject("payPasswords").has(id(c.user))) {
                throw new Fail(120, "未设置提现密码");
            }
            return new com.google.gson.JsonPrimitive(true);
        });
        // The banks a card can be bound at: those of the bank-BIN table.
        server.api("wallet/GetAccountBankName", true, c -> {
            JsonArray out = new JsonArray();
            List<String> seen = new ArrayList<>();
            for (JsonElement b : store.bankBins) {
                String name = b.getAsJsonObject().get("BankName").getAsString();
                if (!seen.contains(name)) {
                    seen.add(name);
                    JsonObject o = new JsonObject();
                    o.addProperty("BankName", name);
                    out.add(o);
                }
            }
            return out;
        });
        // Branches of bank bankName in city, whose name holds the search word wd.
        server.api("wallet/GetAccountBankCode", true, c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject b : records("bankBranches")) {
                String name = b.get("BankName").getAsString();
                if (name.startsWith(c.param("bankName")) && b.get("City").getAsString().equals(c.param("city"))
                        && name.contains(c.param("wd"))) {
                    list.add(b);
                }
            }
            return page(list, c);
        });

        // type: 0 = 交易 (MsgDealFragment asks 0), 1 = 系统 (MsgSystemFragment asks 1).
        server.api("Message/GetMsgInfos", true, c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject m : store.messages) {
                if (m.get("UserID").getAsString().equals(id(c.user)) && m.get("Category").getAsString().equals(c.param("type"))) {
                    list.add(m);
                }
            }
            list.sort(Comparator.comparing((JsonObject m) -> m.get("CreateTime").getAsString()).reversed());
            return page(list, c);
        });

        server.api("Message/SetRead", true, c -> {
            for (JsonObject m : store.messages) {
                if (m.get("ID").getAsString().equals(c.param("messageId")) && m.get("UserID").getAsString().equals(id(c.user))) {
                    m.addProperty("IsRead", true);
                    return null;
                }
            }
            throw new Fail(1, "消息不存在");
        });

        // ---- location upload: the body is ContentType, {"userId":..,"traceInfos":[{longitude,latitude,address,time}]} ----
        server.api("Trace/Add", true, c -> {
            for (JsonElement t : com.google.gson.JsonParser.parseString(c.param("traceInfos")).getAsJsonArray()) {
                JsonObject p = t.getAsJsonObject().deepCopy();
                p.addProperty("UserID", id(c.user));
                store.traces.add(p);
            }
            return null;
        });

        // ---- goods hall and waybill counts ----
        server.api("order/GetAll", true, c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject o : store.orders) {
                if (matches(o, c) && (!"true".equals(c.param("route")) || onUserLines(o, id(c.user)))) {
                    list.add(CargoHallEndpoints.seenBy(store, o, id(c.user), false));
                }
            }
            list.sort(Comparator.comparing((JsonObject o) -> o.get("CreateTime").getAsString()).reversed());
            return page(list, c);
        });
        // The driver's waybills, newest first; isSigned "true" keeps the signed ones, "false" those on the way (dispatched,
        // not signed: the 在途中 tab, counted as DeliveryingCount).
        server.api("order/Get", true, c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject w : store.waybills) {
                boolean signed = "已签收".equals(w.get("OrderStatus").getAsString());
                boolean waiting = "已成交".equals(w.get("OrderStatus").getAsString());
                if (w.get("DriverID").getAsString().equals(id(c.user)) && (c.param("isSigned").isEmpty()
                        || (Boolean.parseBoolean(c.param("isSigned")) ? signed : !signed && !waiting))) {
                    list.add(w);
                }
            }
            list.sort(Comparator.comparing((JsonObject w) -> w.get("CreateTime").getAsString()).reversed());
            return page(list, c);
        });
        // The orders this driver quoted on, latest quote first.
        server.api("order/GetTruckOrders", true, c -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject q : records("quotes")) {
                if (q.get("DriverID").getAsString().equals(id(c.user))) {
                    mine.add(q);
                }
            }
            mine.sort(Comparator.comparing((JsonObject q) -> q.get("CreateTime").getAsString()).reversed());
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject q : mine) {
                for (JsonObject o : store.orders) {
                    if (o.get("OrderID").getAsString().equals(q.get("OrderID").getAsString())) {
                        list.add(CargoHallEndpoints.seenBy(store, o, id(c.user), true));
                    }
                }
            }
            return page(list, c);
        });
        // One of this driver's waybills, else a goods-hall order.
        server.api("order/GetDetail", true, c -> {
            for (JsonObject w : store.waybills) {
                if (w.get("OrderID").getAsString().equals(c.param("orderId")) && w.get("DriverID").getAsString().equals(id(c.user))) {
                    return withUrls(w);
                }
            }
            for (JsonObject o : store.orders) {
                if (o.get("OrderID").getAsString().equals(c.param("orderId"))) {
                    return withUrls(o);
                }
            }
            throw new Fail(1, "订单不存在");
        });
        server.api("order/GetLogisticStat", true, c -> {
            int wait = 0;
            int going = 0;
            for (JsonObject w : store.waybills) {
                if (w.get("DriverID").getAsString().equals(id(c.user))) {
                    String s = w.get("OrderStatus").getAsString();
                    if ("已成交".equals(s)) {
                        wait++;
                    } else if ("已派车".equals(s) || "已提货".equals(s) || "已送达".equals(s)) {
                        going++;
                    }
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("WaitAssignCount", wait);
            o.addProperty("DeliveryingCount", going);
            return o;
        });
    }

    static String id(JsonObject user) {
        return user.get("UserID").getAsString();
    }

    /** The app lowercases the password when logging in, but registers it as typed. */
    private static boolean passwordMatches(JsonObject u, String pwd) {
        return !pwd.isEmpty() && u.get("PassWord").getAsString().equalsIgnoreCase(pwd);
    }

    private JsonObject signIn(JsonObject u) {
        String token = store.randomHex(16);
        store.tokens.put(token, id(u));
        JsonObject o = new JsonObject();
        o.addProperty("Token", token);
        o.addProperty("UserID", id(u));
        o.add("UserType", u.get("UserType"));
        o.add("MobileTel", u.get("MobileTel"));
        o.add("Name", u.get("Name"));
        return o;
    }

    /** A list kept in the seed under its own key (Store.data). */
    private List<JsonObject> records(String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : store.data.getAsJsonArray(key)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private List<JsonObject> cardsOf(JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject card : records("bankCards")) {
            if (card.get("UserID").getAsString().equals(id(user))) {
                list.add(card);
            }
        }
        return list;
    }

    /** No phone exists here: the code is logged, and kept for the check. */
    private void sendCode(String phone, String type) {
        String code = store.randomDigits(4);
        store.smsCodes.put(phone + " " + type, code);
        System.out.println("[sms] " + phone + " " + type + " " + code);
    }

    private boolean useCode(String phone, String type, String code) {
        String key = phone + " " + type;
        if (!code.isEmpty() && code.equals(store.smsCodes.get(key))) {
            store.smsCodes.remove(key);
            return true;
        }
        return false;
    }

    /** The profile record without the password, with the user's trucks and full file URLs. */
    JsonObject fullInfo(JsonObject u) {
        JsonObject o = withUrls(u);
        o.remove("PassWord");
        // the bond as the older wallet screen (WalletT) reads it
        o.add("DepositAmount", u.get("Bond"));
        JsonArray trucks = new JsonArray();
        // a ship owner's (UserType 4) vessels are his ships
        for (JsonObject t : u.get("UserType").getAsInt() == 4 ? IdentityAndTrucksEndpoints.shipsOf(store, id(u)) : store.trucksOf(id(u))) {
            trucks.add(withUrls(t));
        }
        o.add("Trucks", trucks);
        server.legacy.addTaskCounts(u, o);
        return o;
    }

    /** A copy whose stored paths ("upload/...") are given as full URLs. */
    JsonObject withUrls(JsonObject record) {
        JsonObject o = record.deepCopy();
        for (Map.Entry<String, JsonElement> e : record.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonPrimitive() && v.getAsString().startsWith("upload/")) {
                o.addProperty(e.getKey(), server.fileUrl(v.getAsString()));
            }
        }
        return o;
    }

    /** Filters of order/GetAll: each non-blank area id must equal the order's. */
    private static boolean matches(JsonObject o, Call c) {
        String[][] keys = {{"spro", "SProvinceId"}, {"scity", "SCityId"}, {"scaton", "SCatonId"},
                {"dpro", "DProvinceId"}, {"dcity", "DCityId"}, {"dcaton", "DCatonId"}};
        for (String[] k : keys) {
            if (!c.param(k[0]).isEmpty() && !c.param(k[0]).equals(o.get(k[1]).getAsString())) {
                return false;
            }
        }
        return true;
    }

    /**
     * route=true: orders leaving from one of the user's frequent cities, or running one of the user's routes; each line is
     * matched as order/GetAll's filters, so a blank city is the whole province.
     */
    private boolean onUserLines(JsonObject o, String userId) {
        for (JsonObject l : store.lines) {
            if (!l.get("OwnerID").getAsString().equals(userId)) {
                continue;
            }
            Call line = new Call();
            line.params.put("spro", l.get("SProvinceId").getAsString());
            line.params.put("scity", l.get("SCityId").getAsString());
            if (l.get("IsRoute").getAsBoolean()) {
                line.params.put("dpro", l.get("EProvinceId").getAsString());
                line.params.put("dcity", l.get("ECityId").getAsString());
            }
            if (matches(o, line)) {
                return true;
            }
        }
        return false;
    }

    /** pageIndex counts from 1. */
    static JsonArray page(List<JsonObject> list, Call c) {
        int index = Math.max(1, Integer.parseInt(c.param("pageIndex")));
        int size = Integer.parseInt(c.param("pageSize"));
        JsonArray out = new JsonArray();
        for (int i = (index - 1) * size; i < Math.min(list.size(), index * size); i++) {
            out.add(list.get(i).deepCopy());
        }
        return out;
    }
}
