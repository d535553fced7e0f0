// Stand-in for the app's backend server (the freight platform behind com.sp.here.core.HttpService):
// the third-party URLs the app calls by full address, rewritten to /ext/<host>/<path>. Baidu AI
// (OAuth, ID-card OCR, face match) is a vendor cloud: the OAuth token is issued, but recognition
// is not available here, so OCR and face answer the vendor's error shape. The bank-BIN lookup and
// the city-code lookup are data and are answered from the seed.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

import backend.FreightServer.Call;

final class Vendors {

    /** Access tokens issued by the OAuth stand-in. */
    private final Set<String> accessTokens = new HashSet<>();

    Vendors(FreightServer server, final Store store) {
        server.ext("aip.baidubce.com/oauth/2.0/token", c -> {
            JsonObject o = new JsonObject();
            if (!"client_credentials".equals(c.param("grant_type")) || c.param("client_id").isEmpty()) {
                o.addProperty("error", "invalid_client");
                o.addProperty("error_description", "unknown client id");
                return o;
            }
            String token = "24." + store.randomHex(16) + ".2592000." + (System.currentTimeMillis() / 1000) + ".282335-" + store.randomDigits(8);
            accessTokens.add(token);
            o.addProperty("access_token", token);
            o.addProperty("expires_in", 2592000);
            o.addProperty("scope", "public vis-ocr_ocr vis-faceverify_faceverify_h5-face-liveness");
            o.addProperty("session_key", store.randomHex(16));
            o.addProperty("session_secret", store.randomHex(16));
            return o;
        });
        server.ext("aip.baidubce.com/rest/2.0/ocr/", c -> aiError(c, store, 216633, "recognize idcard error"));
        server.ext("aip.baidubce.com/rest/2.0/face/", c -> aiError(c, store, 222202, "pic not has face"));

        server.ext("apis.baidu.com/3023/bank/bin", c -> {
            String card = c.param("cardnum").replace(" ", "");
            JsonObject best = null;
            for (JsonElement e : store.bankBins) {
                String bin = e.getAsJsonObject().get("Bin").getAsString();
                if (card.startsWith(bin) && (best == null || bin.length() > best.get("Bin").getAsString().length())) {
                    best = e.getAsJsonObject();
                }
            }
            JsonObject o = new JsonObject();
            if (best == null) {
                o.addProperty("errNum", -1);
                o.addProperty("retMsg", "card not found");
                o.add("retData", new JsonArray());
                return o;
            }
            JsonObject d = new JsonObject();
            d.addProperty("cardNum", card);
            d.add("bankName", best.get("BankName"));
            d.add("cardType", best.get("CardType"));
            d.add("cardName", best.get("CardName"));
            o.addProperty("errNum", 0);
            o.addProperty("retMsg", "success");
            o.add("retData", d);
            return o;
        });

        // The platform's own open API, in the RetCode envelope: a province name -> its division code.
        server.ext("api.freight.example/Open/Order/FindCityCode", c -> {
            String name = c.param("code").replaceAll("(省|市)$", "");
            JsonElement code = store.cityCodes.get(name);
            return code == null ? FreightServer.envelope(1, "查询失败", null)
                    : FreightServer.envelope(0, "成功", code.getAsString());
        });
    }

    /** Baidu AI's error answer; an unknown access token gets the vendor's token error. */
    private JsonObject aiError(Call c, Store store, int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("log_id", Long.parseLong("1" + store.randomDigits(15)));
        if (!accessTokens.contains(c.param("access_token"))) {
            o.addProperty("error_code", 110);
            o.addProperty("error_msg", "Access token invalid or no longer valid");
        } else {
            o.addProperty("error_code", code);
            o.addProperty("error_msg", msg);
        }
        return o;
    }
}
