// Stand-in for the app's backend server (the freight platform behind com.sp.here.core.HttpService):
// the profile endpoints: the avatar, the integrity bond (诚信保证金) and its Alipay trade, and the message actions.
package backend;

import com.google.gson.JsonObject;

import java.util.Iterator;

import backend.FreightServer.Fail;

final class ProfileEndpoints {

    ProfileEndpoints(FreightServer server, Store store) {
        server.api("V2/Account/Modifyavatar", true, c -> {
            if (!c.param("id").equals(Endpoints.id(c.user))) {
                throw new Fail(1, "无权修改该用户头像");
            }
            c.user.addProperty("Avatar", server.storedPath(c.param("avatarPath")));
            return null;
        });

        // ---- integrity bond: BondStatus 0 unpaid, 1 paid, 2 refund pending ----
        // The amount is answered as RetMsg, which is what UserT hands on to RechargeHonestyMoney.
        server.api("wallet/GetBondAmount", true, c -> {
            if (c.user.get("BondStatus").getAsInt() != 0) {
                throw new Fail(1, "您已缴纳诚信保证金");
            }
            c.retMsg = store.data.get("bondAmount").getAsString();
            return c.retMsg;
        });
        // The trade waits for the Alipay payment; only a paid trade (Alipay's notice, not served here) sets the bond.
        server.api("Pay/AliBondTradeCreate", true, c -> {
            String amount = store.data.get("bondAmount").getAsString();
            if (c.user.get("BondStatus").getAsInt() != 0) {
                throw new Fail(1, "您已缴纳诚信保证金");
            }
            if (!c.param("money").equals(amount)) {
                throw new Fail(1, "充值金额应为" + amount + "元");
            }
            JsonObject trade = new JsonObject();
            trade.addProperty("TradeNo", "BOND" + store.newId());
            trade.addProperty("UserID", Endpoints.id(c.user));
            trade.addProperty("Money", amount);
            trade.addProperty("Status", "WAIT_BUYER_PAY");
            store.data.getAsJsonArray("bondTrades").add(trade);
            return "out_trade_no=" + trade.get("TradeNo").getAsString() + "&total_amount=" + amount + "&subject=诚信保证金";
        });
        server.api("wallet/BondOut", true, c -> {
            if (c.user.get("BondStatus").getAsInt() != 1) {
                throw new Fail(1, "您没有可退还的诚信保证金");
            }
            c.user.addProperty("BondStatus", 2);
            return null;
        });
        server.api("wallet/bondOutCancel", true, c -> {
            if (c.user.get("BondStatus").getAsInt() != 2) {
                throw new Fail(1, "没有正在处理的退款");
            }
            c.user.addProperty("BondStatus", 1);
            return null;
        });

        // ---- messages ----
        server.api("message/deletemessagebyid", true, c -> {
            for (Iterator<JsonObject> it = store.messages.iterator(); it.hasNext(); ) {
                JsonObject m = it.next();
                if (m.get("ID").getAsString().equals(c.param("id")) && m.get("UserID").getAsString().equals(Endpoints.id(c.user))) {
                    it.remove();
                    return null;
                }
            }
            throw new Fail(1, "消息不存在");
        });
        // type: the tab, 0 = 交易, 1 = 系统
        server.api("message/setAllIsReadNew", true, c -> {
            for (JsonObject m : store.messages) {
                if (m.get("UserID").getAsString().equals(Endpoints.id(c.user)) && m.get("Category").getAsString().equals(c.param("type"))) {
                    m.addProperty("IsRead", true);
                }
            }
            return null;
        });
    }
}
