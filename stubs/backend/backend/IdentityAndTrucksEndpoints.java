// Stand-in for the app's backend server (the freight platform behind com.sp.here.core.HttpService):
// identity verification (the user's audit record), trucks with their drivers' last positions, and
// ships. What is posted goes to review (AuditStatus 3); file fields keep the stored path
// ("upload/..."), whether the app sends that path or the full URL it was given.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.FreightServer.Call;
import backend.FreightServer.Fail;

final class IdentityAndTrucksEndpoints {

    /** Request field -> record field of the audit record. */
    private static final String[][] AUDIT_FIELDS = {{"AvatarUrl", "Avatar"}, {"name", "Name"}, {"IdCard", "IdCard"},
            {"idCardUrl", "IdCardUrl"}, {"IdCardreverseUrl", "IdCardreverseUrl"}, {"driverLicenceUrl", "DriverLicenceUrl"},
            {"CompanyName", "Company"}, {"LegalPerson", "LegalPerson"}, {"BizLicneseUrl", "BizLicneseUrl"},
            {"CompanyAddress", "CompanyAddress"}, {"QualificationsNum", "QualificationsNum"},
            {"qualificationsUrl", "QualificationsUrl"}, {"PermitNumberUrl", "PermitNumberUrl"}};
    /** Request field -> truck field -> dictionary whose Name is stored for a Code ("" = stored as sent). */
    private static final String[][] TRUCK_FIELDS = {{"truckNumber", "TruckNumber", ""}, {"truckType", "TruckType", ""},
            {"emissionStand", "EmissionStand", "EmissionStand"}, {"length", "Length", "TruckLength"}, {"ton", "Ton", ""},
            {"axleNumber", "AxleNumber", ""}, {"transportPermitNum", "TransportPermitNum", ""},
            {"vehicleLicenceUrl", "VehicleLicenceUrl", ""}, {"carPicUrl", "CarPicUrl", ""},
            {"transportPermitUrl", "TransportPermitUrl", ""}, {"vehicleReverseUrl", "VehicleReverseUrl", ""},
            {"name", "DriverName", ""}, {"mobile", "DriverMobile", ""}};
    /** Request field -> ship field; the two pictures are kept as paths under *Pic and sent out as URLs too. */
    private static final String[][] SHIP_FIELDS = {{"ShipNumber", "ShipNumber"}, {"ton", "Ton"}, {"ShipType", "ShipType"},
            {"Regnumber", "Regnumber"}, {"InspectionNubmer", "InspectionNubmer"}, {"Length", "Length"}, {"Width", "Width"},
            {"Equipment", "Equipment"}, {"Route", "Route"}, {"ConstructionTime", "ConstructionTime"},
            {"TaxiLicenseUrl", "TaxiLicensePic"}, {"ShipPhotos", "ShipPhotosPic"}, {"MMSI", "MMSI"}};

    private final FreightServer server;
    private final Store store;

    IdentityAndTrucksEndpoints(FreightServer server, Store store) {
        this.server = server;
        this.store = store;

        // ---- identity verification: the whole record is sent, first time or after a rejection ----
        server.api("driver/UpdateAuditInfo", true, c -> {
            if ("1".equals(c.user.get("AuditStatus").getAsString())) {
                throw new Fail(1, "您的资料已通过审核,不可修改");
            }
            if (!c.param("IdCard").matches("\\d{17}[\\dXx]")) {
                throw new Fail(1, "身份证号码格式不正确");
            }
            for (String[] f : AUDIT_FIELDS) {
                c.user.addProperty(f[1], server.storedPath(c.param(f[0])));
            }
            if (!c.param("userType").isEmpty()) {
                c.user.addProperty("UserType", Integer.parseInt(c.param("userType")));
            }
            c.user.addProperty("AuditStatus", "3");
            c.user.addProperty("RejcetReson", "");
            return null;
        });

        // ---- trucks: a blank field (or "0") leaves the stored value; type and axle are codes, emission and length names ----
        server.api("driver/AddTruck", true, c -> {
            for (JsonObject t : store.trucks) {
                if (t.get("TruckNumber").getAsString().equals(c.param("truckNumber"))) {
                    throw new Fail(1, "该车牌号已添加");
                }
            }
            JsonObject t = new JsonObject();
            t.addProperty("ID", store.newId());
            t.addProperty("OwnerID", Endpoints.id(c.user));
            for (String[] f : TRUCK_FIELDS) {
                t.addProperty(f[1], "");
            }
            t.add("DriverName", c.user.get("Name"));
            t.add("DriverMobile", c.user.get("MobileTel"));
            t.addProperty("RejectReson", "");
            setTruck(t, c);
            changeDriver(t, c.param("driverName"), c.param("mobileTel"));
            store.trucks.add(t);
            return t.get("ID").getAsString();
        });
        server.api("driver/UpdateTruck", true, c -> {
            JsonObject t = truck(c);
            if (t.get("AuditStatus").getAsInt() == 1) {
                throw new Fail(1, "车辆已审核通过,不可修改");
            }
            setTruck(t, c);
            return null;
        });
        server.api("driver/ChangeDriver", true, c -> {
            changeDriver(truck(c), c.param("driverName"), c.param("mobileTel"));
            return null;
        });
        // The last uploaded position (Trace/Add) of each driver of the caller's trucks, as the waybill's DriverBaseInfo.
        server.api("trace/GetDriverTraces", true, c -> {
            JsonArray out = new JsonArray();
            for (String mobile : c.param("mobileTels").split(",")) {
                JsonObject driver = store.userByPhone(mobile);
                boolean mine = false;
                for (JsonObject t : store.trucksOf(Endpoints.id(c.user))) {
                    mine |= t.get("DriverMobile").getAsString().equals(mobile);
                }
                if (driver == null || !mine) {
                    continue;
                }
                JsonObject last = null;
                for (JsonObject p : store.traces) {
                    if (p.get("UserID").getAsString().equals(Endpoints.id(driver))) {
                        last = p;
                    }
                }
                JsonArray traces = new JsonArray();
                if (last != null) {
                    JsonObject trace = new JsonObject();
                    trace.add("Lat", last.get("latitude"));
                    trace.add("Lng", last.get("longitude"));
                    trace.add("Address", last.get("address"));
                    trace.add("Time", last.get("time"));
                    traces.add(trace);
                }
                JsonObject o = new JsonObject();
                o.add("Name", driver.get("Name"));
                o.add("MobileTel", driver.get("MobileTel"));
                o.add("Traces", traces);
                out.add(o);
            }
            return out;
        });

        // ---- ships (user type 4): the whole record is sent each time ----
        server.api("Driver/AddShip", true, c -> {
            JsonObject s = new JsonObject();
            s.addProperty("ShipID", store.newId());
            s.addProperty("OwnerID", Endpoints.id(c.user));
            setShip(s, c);
            store.data.getAsJsonArray("ships").add(s);
            return s.get("ShipID").getAsString();
        });
        server.api("Driver/UpdateShip", true, c -> {
            JsonObject s = ship(c);
            if (s.get("AuditStatus").getAsInt() == 1) {
                throw new Fail(1, "船只已审核通过,不可修改");
            }
            setShip(s, c);
            return null;
        });
        server.api("driver/DeleteShip", true, c -> {
            store.data.getAsJsonArray("ships").remove(ship(c));
            return null;
        });
        server.api("Driver/GetShipList", true, c -> {
            JsonArray out = new JsonArray();
            for (JsonObject s : shipsOf(store, Endpoints.id(c.user))) {
                out.add(shipOut(s));
            }
            return out;
        });
    }

    /** The ships of a user (their owner's vessels, listed as "Trucks" of a ship owner's full info). */
    static List<JsonObject> shipsOf(Store store, String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : store.data.getAsJsonArray("ships")) {
            if (e.getAsJsonObject().get("OwnerID").getAsString().equals(userId)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private JsonObject truck(Call c) {
        for (JsonObject t : store.trucksOf(Endpoints.id(c.user))) {
            if (t.get("ID").getAsString().equals(c.param("id"))) {
                return t;
            }
        }
        throw new Fail(1, "车辆不存在");
    }

    private void setTruck(JsonObject t, Call c) {
        for (String[] f : TRUCK_FIELDS) {
            String v = c.param(f[0]);
            if (!v.isEmpty() && !"0".equals(v)) {
                t.addProperty(f[1], f[2].isEmpty() ? server.storedPath(v) : name(f[2], v));
            }
        }
        t.addProperty("Registered", store.userByPhone(t.get("DriverMobile").getAsString()) != null);
        t.addProperty("AuditStatus", 3);
    }

    private void changeDriver(JsonObject t, String name, String mobile) {
        if (!name.isEmpty()) {
            t.addProperty("DriverName", name);
        }
        if (!mobile.isEmpty()) {
            t.addProperty("DriverMobile", mobile);
        }
        t.addProperty("Registered", store.userByPhone(t.get("DriverMobile").getAsString()) != null);
    }

    /** The dictionary Name of a Code; a value that is no Code (already a Name) as it is. */
    private String name(String dictionary, String value) {
        for (JsonElement d : store.dictionaries) {
            if (d.getAsJsonObject().get("Code").getAsString().equals(dictionary)) {
                for (JsonElement item : d.getAsJsonObject().getAsJsonArray("Details")) {
                    if (item.getAsJsonObject().get("Code").getAsString().equals(value)) {
                        return item.getAsJsonObject().get("Name").getAsString();
                    }
                }
            }
        }
        return value;
    }

    private JsonObject ship(Call c) {
        for (JsonObject s : shipsOf(store, Endpoints.id(c.user))) {
            if (s.get("ShipID").getAsString().equals(c.param("id"))) {
                return s;
            }
        }
        throw new Fail(1, "船只不存在");
    }

    private void setShip(JsonObject s, Call c) {
        if (!c.param("MMSI").matches("\\d{9}")) {
            throw new Fail(1, "MMSI须为九位数字");
        }
        for (String[] f : SHIP_FIELDS) {
            s.addProperty(f[1], server.storedPath(c.param(f[0])));
        }
        s.addProperty("CockpitPosition", Integer.parseInt(c.param("CockpitPosition")));
        s.addProperty("AuditStatus", 3);
        s.addProperty("RejectReson", "");
    }

    /** A ship as the app reads it: the pictures also as full URLs (TaxiLicenseUrl, ShipPhotos). */
    private JsonObject shipOut(JsonObject s) {
        JsonObject o = s.deepCopy();
        for (String[] k : Arrays.asList(new String[] {"TaxiLicensePic", "TaxiLicenseUrl"}, new String[] {"ShipPhotosPic", "ShipPhotos"})) {
            String v = s.get(k[0]).getAsString();
            o.addProperty(k[1], v.startsWith("upload/") ? server.fileUrl(v) : v);
        }
        return o;
    }
}
