// Stand-in for the app's backend server (the freight platform behind com.sp.here.core.HttpService):
// its in-memory state, initialised from seed.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Everything the server knows. Records are gson JsonObjects with the field names the app reads;
 * tests may read and change them directly (calls are served one at a time, locked on this store).
 */
public final class Store {

    /** Users by UserID; "PassWord" is kept in the record and never sent out. */
    public final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** Token -> UserID. */
    public final Map<String, String> tokens = new HashMap<>();
    /** "phone type" -> last SMS code sent and not yet used. */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** Phones whose registration code has been checked (V2/Account/CheckVC). */
    public final Set<String> verifiedPhones = new HashSet<>();
    /** Uploaded files by relative path ("upload/<folder>/<name>"). */
    public final Map<String, byte[]> files = new HashMap<>();

    public final JsonArray dictionaries;
    /** Version records by VersionType ("Android"). */
    public final JsonObject versions;
    /** Defaults of a newly registered user. */
    public final JsonObject userTemplate;
    public final List<JsonObject> trucks = new ArrayList<>();
    /** Frequent cities / routes (OwnerID = UserID). */
    public final List<JsonObject> lines = new ArrayList<>();
    /** Cargo orders of the goods hall. */
    public final List<JsonObject> orders = new ArrayList<>();
    /** Waybills (DriverID = UserID, OrderStatus 已成交/已派车/已提货/已送达/已签收). */
    public final List<JsonObject> waybills = new ArrayList<>();
    /** Messages (UserID, Category 0 交易 / 1 系统). */
    public final List<JsonObject> messages = new ArrayList<>();
    /** location points the app uploads (Trace/Add), each with the uploading user's UserID */
    public final List<JsonObject> traces = new ArrayList<>();
    /** Province name (without 省/市) -> administrative division code. */
    public final JsonObject cityCodes;
    /** Bank-card BIN table (Bin, BankName, CardType, CardName). */
    public final JsonArray bankBins;

    private final SecureRandom random = new SecureRandom();
    private long nextId = 90000;

    /** The whole joined seed: endpoint classes keep the state that has no field here under their own keys (mutable). */
    public final JsonObject data;

    Store(JsonObject seed) {
        data = seed;
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            users.put(u.get("UserID").getAsString(), u);
        }
        dictionaries = seed.getAsJsonArray("dictionaries");
        versions = seed.getAsJsonObject("versions");
        userTemplate = seed.getAsJsonObject("userTemplate");
        addAll(trucks, seed.getAsJsonArray("trucks"));
        addAll(lines, seed.getAsJsonArray("lines"));
        addAll(orders, seed.getAsJsonArray("orders"));
        addAll(waybills, seed.getAsJsonArray("waybills"));
        addAll(messages, seed.getAsJsonArray("messages"));
        cityCodes = seed.getAsJsonObject("cityCodes");
        bankBins = seed.getAsJsonArray("bankBins");
    }

    private static void addAll(List<JsonObject> list, JsonArray array) {
        for (JsonElement e : array) {
            list.add(e.getAsJsonObject());
        }
    }

    /**
     * The seed files on the classpath (package backend): seed.json, then the parts of the endpoint classes. Their
     * top-level keys are joined into {@link #data} (arrays appended, objects merged).
     */
    static final String[] SEED_PARTS = {"seed.json", "seed-waybills.json", "seed-cargohall.json", "seed-profile.json",
            "seed-identity-and-trucks.json", "seed-legacy.json"};

    static Store fromSeed() throws IOException {
        JsonObject seed = new JsonObject();
        for (String part : SEED_PARTS) {
            try (InputStream in = Store.class.getResourceAsStream(part)) {
                if (in == null) {
                    throw new IOException(part + " not found on the classpath");
                }
                JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                    JsonElement have = seed.get(e.getKey());
                    if (have != null && have.isJsonArray()) {
                        have.getAsJsonArray().addAll(e.getValue().getAsJsonArray());
                    } else if (have != null && have.isJsonObject()) {
                        for (Map.Entry<String, JsonElement> m : e.getValue().getAsJsonObject().entrySet()) {
                            have.getAsJsonObject().add(m.getKey(), m.getValue());
                        }
                    } else {
                        seed.add(e.getKey(), e.getValue());
                    }
                }
            }
        }
        return new Store(seed);
    }

    public synchronized String newId() {
        return String.valueOf(++nextId);
    }

    public String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    public String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    public JsonObject userByPhone(String phone) {
        for (JsonObject u : users.values()) {
            if (u.get("MobileTel").getAsString().equals(phone)) {
                return u;
            }
        }
        return null;
    }

    /** The user a token was issued to, or null. */
    public JsonObject userByToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    /** The last code sent to phone for type (e.g. "ZC", "ZHMM") that is not yet used, or null. */
    public String smsCode(String phone, String type) {
        return smsCodes.get(phone + " " + type);
    }

    public List<JsonObject> trucksOf(String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : trucks) {
            if (userId.equals(t.get("OwnerID").getAsString())) {
                list.add(t);
            }
        }
        return list;
    }
}
