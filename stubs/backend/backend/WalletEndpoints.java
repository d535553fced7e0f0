// Stand-in for the app's backend server (the freight platform behind com.sp.here.core.HttpService):
// the wallet. Bound cards (bankCards), withdrawal passwords (payPasswords, UserID -> password), the
// fund records (walletRecords) and top-up orders (walletTopUps) live in Store.data. Top-ups are paid
// through Alipay or a bank, which can't be had here: they stay unpaid and the balance is not raised.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import backend.FreightServer.Call;
import backend.FreightServer.Fail;

final class WalletEndpoints {

    private final Store store;

    WalletEndpoints(FreightServer server, Store store) {
        this.store = store;

        // A personal card: the holder must be the user's real name; the bank comes from the card BIN.
        server.api("wallet/BankCardBoundNew", true, c -> {
            if (!c.param("userName").equals(c.user.get("Name").getAsString())) {
                throw new Fail(1, "持卡人姓名与实名信息不一致");
            }
            JsonObject bin = binOf(c.param("accountNo"));
            if (bin == null) {
                throw new Fail(1, "无法识别该银行卡,请核对卡号");
            }
            return bind(c, bin.get("BankName").getAsString(), "", "");
        });
        // A company card: bank, branch (bank = branch name, bankCode) and city as chosen on the screen.
        server.api("wallet/CompanyCardBoundBankCode", true, c -> {
            if (c.param("userName").isEmpty() || c.param("bankName").isEmpty() || c.param("bank").isEmpty()) {
                throw new Fail(1, "请填写完整的开户信息");
            }
            JsonObject card = bind(c, c.param("bankName"), c.param("bankCode"), c.param("city"));
            card.addProperty("Bank", c.param("bank"));
            return card;
        });
        server.api("wallet/RemoveBoundByCUPNo", true, c -> {
            store.data.getAsJsonArray("bankCards").remove(card(c, "AccountNo", c.param("accountNo")));
            return null;
        });

        // ---- withdrawal password ----
        server.api("wallet/ChangeSetPassWord", true, c -> {
            if (passwords().has(Endpoints.id(c.user))) {
                throw new Fail(1, "提现密码已设置");
            }
            passwords().addProperty(Endpoints.id(c.user), c.param("oldPassWord"));
            return null;
        });
        server.api("wallet/ChangeThePassWord", true, c -> {
            if (!passwordMatches(c, c.param("oldPassWord"))) {
                throw new Fail(1, "原提现密码错误");
            }
            passwords().addProperty(Endpoints.id(c.user), c.param("newPassWord"));
            return null;
        });
        // RetCode 120: a wrong password (the app counts the tries).
        server.api("wallet/CheckThePassWord", true, c -> {
            if (!passwords().has(Endpoints.id(c.user))) {
                throw new Fail(1, "未设置提现密码");
            }
            if (!passwordMatches(c, c.param("passWord"))) {
                throw new Fail(120, "提现密码错误");
            }
            return null;
        });
        // Recovery by SMS code (type TXMM), the full number of a bound card and the real name: the old
        // password is dropped, so that a new one can be set.
        server.api("wallet/GetBackThePassword", true, c -> {
            String phone = c.param("mobileTel");
            if (!phone.equals(c.user.get("MobileTel").getAsString())) {
                throw new Fail(1, "手机号与账号不一致");
            }
            if (c.param("vc").isEmpty() || !c.param("vc").equals(store.smsCodes.get(phone + " TXMM"))) {
                throw new Fail(1, "验证码错误");
            }
            card(c, "AccountNo", c.param("accountNo"));
            if (!c.param("userName").equals(c.user.get("Name").getAsString())) {
                throw new Fail(1, "姓名与实名信息不一致");
            }
            store.smsCodes.remove(phone + " TXMM");
            passwords().remove(Endpoints.id(c.user));
            return null;
        });

        // ---- money ----
        // A withdrawal to one of the user's cards (id = card ID): the balance drops at once.
        server.api("wallet/CreatePayTransactionAdo", true, c -> {
            JsonObject card = card(c, "ID", c.param("id"));
            BigDecimal amount = new BigDecimal(c.param("amount"));
            BigDecimal balance = c.user.get("Balance").getAsBigDecimal();
            if (amount.signum() <= 0) {
                throw new Fail(1, "请输入大于0的金额");
            }
            if (amount.compareTo(balance) > 0) {
                throw new Fail(1, "余额不足");
            }
            c.user.addProperty("Balance", balance.subtract(amount));
            JsonObject r = new JsonObject();
            r.addProperty("UserID", Endpoints.id(c.user));
            r.addProperty("TranType", "Out");
            r.addProperty("TranAmount", amount);
            r.addProperty("TranTime", now());
            r.add("AccountNo", card.get("AccountNo"));
            store.data.getAsJsonArray("walletRecords").add(r);
            return null;
        });
        // Top-up by Alipay: the order string for the Alipay SDK.
        server.api("wallet/CreatePayTransaction", true, c -> {
            JsonObject order = topUp(c, "支付宝");
            return "out_trade_no=" + order.get("OrderNo").getAsString() + "&total_amount=" + order.get("Amount").getAsString()
                    + "&subject=账户充值";
        });
        // Top-up from a bank card (older screens): no bank can be charged here, so it stays unpaid.
        server.api("wallet/AddWallet", true, c -> {
            topUp(c, "银行卡");
            throw new Fail(1, "银行卡扣款未成功,充值未到账");
        });
        // Fund records between two dates (yyyy-MM-dd, blank = open), with the totals (older screens).
        server.api("wallet/QueryWallet", true, c -> {
            BigDecimal in = BigDecimal.ZERO;
            BigDecimal out = BigDecimal.ZERO;
            JsonArray list = new JsonArray();
            for (JsonElement e : store.data.getAsJsonArray("walletRecords")) {
                JsonObject r = e.getAsJsonObject();
                String day = r.get("TranTime").getAsString().substring(0, 10);
                if (!r.get("UserID").getAsString().equals(Endpoints.id(c.user))
                        || (!c.param("startDate").isEmpty() && day.compareTo(c.param("startDate")) < 0)
                        || (!c.param("endDate").isEmpty() && day.compareTo(c.param("endDate")) > 0)) {
                    continue;
                }
                boolean isIn = "In".equals(r.get("TranType").getAsString());
                BigDecimal amount = r.get("TranAmount").getAsBigDecimal();
                in = isIn ? in.add(amount) : in;
                out = isIn ? out : out.add(amount);
                JsonObject o = new JsonObject();
                o.addProperty("Title", isIn ? "收入" : "提现");
                o.addProperty("TranDirection", isIn ? 1 : 2);
                o.add("TranAmount", r.get("TranAmount"));
                o.add("TranTime", r.get("TranTime"));
                list.add(o);
            }
            JsonObject o = new JsonObject();
            o.addProperty("InAmount", in.toPlainString());
            o.addProperty("OutAmount", out.toPlainString());
            o.add("TranDetails", list);
            return o;
        });
    }

    private JsonObject passwords() {
        return store.data.getAsJsonObject("payPasswords");
    }

    private boolean passwordMatches(Call c, String password) {
        JsonElement p = passwords().get(Endpoints.id(c.user));
        return p != null && !password.isEmpty() && p.getAsString().equals(password);
    }

    /** The BIN table row with the longest prefix of the card number, or null. */
    private JsonObject binOf(String accountNo) {
        JsonObject best = null;
        for (JsonElement e : store.bankBins) {
            String bin = e.getAsJsonObject().get("Bin").getAsString();
            if (accountNo.startsWith(bin) && (best == null || bin.length() > best.get("Bin").getAsString().length())) {
                best = e.getAsJsonObject();
            }
        }
        return best;
    }

    /** The user's card whose field equals value; fails when there is none. */
    private JsonObject card(Call c, String field, String value) {
        for (JsonElement e : store.data.getAsJsonArray("bankCards")) {
            JsonObject card = e.getAsJsonObject();
            if (card.get("UserID").getAsString().equals(Endpoints.id(c.user)) && card.get(field).getAsString().equals(value)) {
                return card;
            }
        }
        throw new Fail(1, "银行卡不存在");
    }

    private JsonObject bind(Call c, String bankName, String bankCode, String city) {
        String accountNo = c.param("accountNo");
        if (!accountNo.matches("\\d{12,19}")) {
            throw new Fail(1, "银行卡号格式不正确");
        }
        for (JsonElement e : store.data.getAsJsonArray("bankCards")) {
            if (e.getAsJsonObject().get("AccountNo").getAsString().equals(accountNo)) {
                throw new Fail(1, "该银行卡已绑定");
            }
        }
        JsonObject card = new JsonObject();
        card.addProperty("ID", store.newId());
        card.addProperty("UserID", Endpoints.id(c.user));
        card.addProperty("AccountNo", accountNo);
        card.addProperty("BankName", bankName);
        card.addProperty("BankCode", bankCode);
        card.addProperty("City", city);
        store.data.getAsJsonArray("bankCards").add(card);
        // AddBankT reads the bank's name from the message
        c.retMsg = bankName;
        return card;
    }

    /** Records an unpaid top-up order of amount. */
    private JsonObject topUp(Call c, String channel) {
        String text = c.param("amount");
        BigDecimal amount = text.matches("\\d+(\\.\\d+)?") ? new BigDecimal(text) : BigDecimal.ZERO;
        if (amount.signum() <= 0) {
            throw new Fail(1, "请输入充值金额");
        }
        if (!store.data.has("walletTopUps")) {
            store.data.add("walletTopUps", new JsonArray());
        }
        JsonObject order = new JsonObject();
        order.addProperty("OrderNo", "CZ" + store.newId());
        order.addProperty("UserID", Endpoints.id(c.user));
        order.addProperty("Amount", amount.toPlainString());
        order.addProperty("Channel", channel);
        order.addProperty("Status", "待支付");
        order.addProperty("CreateTime", now());
        store.data.getAsJsonArray("walletTopUps").add(order);
        return order;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }
}
