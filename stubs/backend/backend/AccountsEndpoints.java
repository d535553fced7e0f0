// Stand-in for the app's backend server (the freight platform behind com.sp.here.core.HttpService):
// the account endpoints: the legacy password screens' verification-code request, feedback and cancelling an account.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import backend.FreightServer.Fail;

final class AccountsEndpoints {

    AccountsEndpoints(FreightServer server, Store store) {
        // isReg "true": a code to register (type ZC), else to reset the password (ZHMM). The answer does not
        // carry the code: GetBackPassword checks it. No phone exists here: it is logged.
        server.api("account/GetVerifyCode", false, c -> {
            String phone = c.param("mobileTel");
            boolean reg = Boolean.parseBoolean(c.param("isReg"));
            if (reg == (store.userByPhone(phone) != null)) {
                throw new Fail(1, reg ? "该手机号已注册" : "该手机号未注册");
            }
            String code = store.randomDigits(4);
            store.smsCodes.put(phone + " " + (reg ? "ZC" : "ZHMM"), code);
            System.out.println("[sms] " + phone + " " + code);
            return new JsonObject();
        });
        // Kept under "problems": who sent it (the token's user and the feedbackperson posted), and the text.
        server.api("problem/insertproblem", true, c -> {
            if (!store.data.has("problems")) {
                store.data.add("problems", new JsonArray());
            }
            JsonObject p = new JsonObject();
            p.addProperty("UserID", Endpoints.id(c.user));
            p.addProperty("FeedbackPerson", c.param("feedbackperson"));
            p.addProperty("FeedbackContent", c.param("feedbackcontent"));
            p.addProperty("ProblemType", c.param("problemtype"));
            store.data.getAsJsonArray("problems").add(p);
            return null;
        });
        // The account and its sign-ins are gone: its phone and password no longer log in.
        server.api("Account/Cancellation", true, c -> {
            String id = Endpoints.id(c.user);
            store.users.remove(id);
            store.tokens.values().removeIf(id::equals);
            return null;
        });
    }
}
