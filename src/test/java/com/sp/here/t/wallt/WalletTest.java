package com.sp.here.t.wallt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.AppCc;
import com.android.widgets.pullrefresh.PullToRefreshListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sp.here.App;
import com.sp.here.AppTestBase;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.keyboard.PasswordMoneyView;
import com.sp.here.keyboard.VirtualKeyboardView;
import com.sp.here.t.TabMainActivity;
import com.sp.here.t.face.FaceLivenessExpActivity;
import com.sp.here.t.user.ChargeT;
import com.sp.here.t.user.WalletT;
import com.sp.here.t.user.ZijinInfoT;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The wallet: balance, withdrawal, bank cards, fund history, withdrawal password, top-up. */
public class WalletTest extends AppTestBase {

    private JsonObject driver() {
        return server.store().users.get("10001");
    }

    /** From the start (with the login LoginT stores: also the phone and the user type): the "我的" tab, then "钱包". */
    private MyWalletT openWallet() throws Exception {
        AppCc.setSp("SP_LAST_LOGIN_USER_MOBILE", "13800000001");
        App.setUserType(driver().get("UserType").getAsInt());
        TabMainActivity tabs = startLoggedIn();
        ((ViewGroup) tabs.findViewById(R.id.tab_main_indicator)).getChildAt(3).performClick();
        View root = tabs.getWindow().getDecorView();
        waitFor(() -> root.findViewWithTag("钱包") != null);
        root.findViewWithTag("钱包").performClick();
        MyWalletT wallet = (MyWalletT) follow(tabs);
        String card = server.store().data.getAsJsonArray("bankCards").size() > 0
                ? server.store().data.getAsJsonArray("bankCards").get(0).getAsJsonObject().get("AccountNo").getAsString() : "";
        int password = server.store().data.getAsJsonObject("payPasswords").has("10001") ? 1 : 0;
        waitFor(() -> text(wallet, R.id.my_wallet_money).length() > 0 && App.getCheckTheBankCard().equals(card)
                && App.getCheckThePassWord() == password);
        return wallet;
    }

    private static Activity click(Activity a, int id) {
        a.findViewById(id).performClick();
        waitFor(() -> true);
        return a;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The message of the app's dialog on top, after pressing its positive button (when asked). */
    private static String dialog(boolean confirm) {
        Dialog d = ShadowDialog.getLatestDialog();
        String msg = ((TextView) d.findViewById(R.id.custom_dialog_message_tv)).getText().toString();
        if (confirm) {
            d.findViewById(R.id.custom_dialog_positive_btn).performClick();
        }
        return msg;
    }

    /** Presses the keys of a number pad (1-9, ".", 0, and "<" for delete). */
    private static void keys(GridView pad, String keys) {
        for (char c : keys.toCharArray()) {
            int position = c == '.' ? 9 : c == '0' ? 10 : c == '<' ? 11 : c - '1';
            pad.performItemClick(null, position, position);
        }
        waitFor(() -> true);
    }

    /** Types the password on the password popup that is showing. */
    private static void password(String digits) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        keys(((PasswordMoneyView) popup.getContentView().findViewById(R.id.pwd_view)).getVirtualKeyboardView().getGridView(), digits);
    }

    /** Clicks the row of a list that shows text: the view of the row that listens, else the list's item click. */
    private static void clickRow(Activity a, int listId, String text) {
        waitFor(() -> a.findViewById(listId) != null && ((ListView) a.findViewById(listId)).getAdapter() != null
                && ((ListView) a.findViewById(listId)).getAdapter().getCount() > 0);
        ListView list = a.findViewById(listId);
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ArrayList<View> found = new ArrayList<>();
            row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                View v = found.get(0);
                while (v != row && !v.hasOnClickListeners()) {
                    v = (View) v.getParent();
                }
                if (v.hasOnClickListeners()) {
                    v.performClick();
                } else {
                    list.performItemClick(row, i, list.getItemIdAtPosition(i));
                }
                waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError(text + " is not in the list");
    }

    /** Opens the withdrawal from the wallet and asks for amount. */
    private BankWithdrawDepositT withdraw(MyWalletT wallet, String amount) {
        BankWithdrawDepositT withdraw = (BankWithdrawDepositT) follow(click(wallet, R.id.my_wallet_cash_withdrawal_layout));
        keys(((VirtualKeyboardView) withdraw.findViewById(R.id.virtualKeyboardView)).getGridView(), amount);
        click(withdraw, R.id.bank_withdraw_deposit_finish_btn);
        return withdraw;
    }

    private void grantCameraAndStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowEnvironment.addExternalDir("sdcard");
    }

    private void addCard(String id, String accountNo, String bankName) {
        JsonObject card = new JsonObject();
        card.addProperty("ID", id);
        card.addProperty("UserID", "10001");
        card.addProperty("AccountNo", accountNo);
        card.addProperty("BankName", bankName);
        server.store().data.getAsJsonArray("bankCards").add(card);
    }

    private void setPassword(String password) {
        server.store().data.getAsJsonObject("payPasswords").addProperty("10001", password);
    }

    private static void waitForDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message_tv) != null);
    }

    /** A finger pulling the content down. */
    private static void pullDown(View layout) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {10, 200, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
        }
    }

    @Test
    public void theBalanceRefreshesAndEveryButtonChecksTheAudit() throws Exception {
        MyWalletT wallet = openWallet();
        assertEquals("¥ 1280.5", text(wallet, R.id.my_wallet_money));
        assertFalse(wallet.findViewById(R.id.wallet_account_charge_txt).isShown());
        // the balance opens the top-up, after which it is fetched again
        driver().addProperty("Balance", 98);
        Recharge recharge = (Recharge) follow(click(wallet, R.id.my_wallet_got_balance_layout));
        returnTo(wallet, click(recharge, R.id.back_img));
        waitFor(() -> text(wallet, R.id.my_wallet_money).equals("¥ 98.00"));

        driver().addProperty("Balance", 99);
        driver().addProperty("AuditStatus", "3");
        pullDown(wallet.findViewById(R.id.my_wallet_refreshlayout));
        waitFor(() -> text(wallet, R.id.my_wallet_money).equals("¥ 99.00"));
        for (int id : new int[] {R.id.my_wallet_cash_withdrawal_layout, R.id.my_wallet_fund_details_layout,
                R.id.my_wallet_my_bank_layout, R.id.my_wallet_setting_extract_password_layout, R.id.my_wallet_got_balance_layout}) {
            click(wallet, id);
            assertEquals("您的个人资料正在审核中，请耐心等待", dialog(true));
        }
        assertEquals(null, shadowOf(wallet).getNextStartedActivity());
    }

    @Test
    public void aWithdrawalToThePickedCardAsksThePasswordAndLowersTheBalance() throws Exception {
        driver().addProperty("IsFace", 2);
        setPassword("123456");
        grantCameraAndStorage();
        addCard("70002", "6228480000000000018", "中国农业银行");
        MyWalletT wallet = openWallet();
        BankWithdrawDepositT withdraw = (BankWithdrawDepositT) follow(click(wallet, R.id.my_wallet_cash_withdrawal_layout));
        assertEquals("中国工商银行(4567)", text(withdraw, R.id.bank_car_number_tv));
        SelectBankCard pick = (SelectBankCard) follow(click(withdraw, R.id.bank_withdraw_deposit_select_bank_btn));
        clickRow(pick, R.id.select_bank_card_pull_to_refresh_listview, "中国农业银行(0018)");
        returnTo(withdraw, pick);
        assertEquals("6228***********0018", text(withdraw, R.id.bank_car_number_tv));

        GridView pad = ((VirtualKeyboardView) withdraw.findViewById(R.id.virtualKeyboardView)).getGridView();
        click(withdraw, R.id.bank_withdraw_deposit_finish_btn);
        assertEquals("请输入提现金额", toast());
        keys(pad, "2000");
        click(withdraw, R.id.bank_withdraw_deposit_finish_btn);
        assertEquals("输入的金额不能大于账户余额", toast());
        keys(pad, "<<<<0");
        click(withdraw, R.id.bank_withdraw_deposit_finish_btn);
        assertEquals("请输入大于0的金额", toast());
        keys(pad, "<100");
        click(withdraw, R.id.bank_withdraw_deposit_finish_btn);
        password("111111");
        waitForDialog();
        assertEquals("您输入提现密码不正确,请重新输入", dialog(true));
        password("123456");
        waitFor(() -> "提现成功".equals(toast()));
        assertEquals("1180.5", driver().get("Balance").getAsBigDecimal().toPlainString());
        JsonArray records = server.store().data.getAsJsonArray("walletRecords");
        assertEquals("6228480000000000018", records.get(records.size() - 1).getAsJsonObject().get("AccountNo").getAsString());
        returnTo(wallet, withdraw);
        waitFor(() -> text(wallet, R.id.my_wallet_money).equals("¥ 1180.50"));
    }

    @Test
    public void threeWrongPasswordsOfferRecoveryBySmsAndCard() throws Exception {
        driver().addProperty("IsFace", 2);
        setPassword("123456");
        grantCameraAndStorage();
        BankWithdrawDepositT withdraw = withdraw(openWallet(), "100");
        for (String wrong : new String[] {"111111", "222222"}) {
            password(wrong);
            waitForDialog();
            assertEquals("您输入提现密码不正确,请重新输入", dialog(true));
        }
        password("333333");
        waitForDialog();
        assertEquals("你已经连续输入3次提现密码错误,是否找回密码", dialog(true));

        ForgetWithdrawalPasswordT cards = (ForgetWithdrawalPasswordT) follow(withdraw);
        clickRow(cards, R.id.forget_withdrawal_password_pull_to_refresh_listview, "中国工商银行(4567)");
        FindPayPassWord find = (FindPayPassWord) follow(cards);
        assertEquals("请补全卡号为4567的银行卡号", ((TextView) find.findViewById(R.id.find_pay_password_bank_card_number_et)).getHint().toString());
        assertEquals("张师傅", text(find, R.id.find_pay_password_name_tv));
        click(find, R.id.find_pay_password_verfiycode_btn);
        waitFor(() -> "验证码已发送".equals(toast()));
        click(find, R.id.find_pay_password_finish_btn);
        assertEquals("请输入银行卡号", toast());
        type(find, R.id.find_pay_password_bank_card_number_et, "6222021202001239999");
        type(find, R.id.find_pay_password_verfiycode_et, server.store().smsCode("13800000001", "TXMM"));
        click(find, R.id.find_pay_password_finish_btn);
        waitFor(() -> "银行卡不存在".equals(toast()));
        type(find, R.id.find_pay_password_bank_card_number_et, "6222021202001234567");
        click(find, R.id.find_pay_password_finish_btn);
        waitFor(() -> "找回密码成功,请重新设置支付密码密码".equals(toast()));

        SetWithdrawalPasswordT set = (SetWithdrawalPasswordT) follow(find);
        type(set, R.id.set_withdrawal_password_et, "654321");
        type(set, R.id.set_withdrawal_password_again_et, "654320");
        click(set, R.id.set_withdrawal_password_finish_btn);
        assertEquals("两次输入的密码不一致", toast());
        type(set, R.id.set_withdrawal_password_again_et, "654321");
        click(set, R.id.set_withdrawal_password_finish_btn);
        waitFor(set::isFinishing);
        assertEquals("654321", server.store().data.getAsJsonObject("payPasswords").get("10001").getAsString());
        // each screen closes with the one it opened, and the withdrawal goes ahead
        returnTo(find, set);
        returnTo(cards, find);
        returnTo(withdraw, cards);
        waitFor(() -> "提现成功".equals(toast()));
        assertEquals("1180.5", driver().get("Balance").getAsBigDecimal().toPlainString());
    }

    @Test
    public void theIdentityStepFollowsIsFaceAndTheFaceLicenceStaysInForce() throws Exception {
        driver().addProperty("IsFace", 0);
        grantCameraAndStorage();
        MyWalletT wallet = openWallet();
        BankWithdrawDepositT withdraw = withdraw(wallet, "100");
        // no withdrawal password yet: set one first
        assertEquals("您的密码还未设置,请您去设置", dialog(true));
        SetWithdrawalPasswordT set = (SetWithdrawalPasswordT) follow(withdraw);
        type(set, R.id.set_withdrawal_password_et, "123456");
        type(set, R.id.set_withdrawal_password_again_et, "123456");
        click(set, R.id.set_withdrawal_password_finish_btn);
        waitFor(set::isFinishing);
        returnTo(withdraw, set);
        // IsFace 0: a first face enrolment (open mouth), which the unlicensed face SDK refuses
        Activity face = follow(withdraw);
        assertEquals(FaceLivenessExpActivity.class, face.getClass());
        assertEquals(null, face.getIntent().getStringExtra("Eye"));
        assertEquals("人脸识别未授权,暂时无法进行人脸采集", toast());
        returnTo(withdraw, face);
        assertEquals(null, shadowOf(withdraw).getNextStartedActivity());

        // IsFace 1: a blink to match against the avatar
        driver().addProperty("IsFace", 1);
        pullDown(wallet.findViewById(R.id.my_wallet_refreshlayout));
        waitFor(() -> text(wallet, R.id.my_wallet_money).equals("¥ 1280.50"));
        withdraw = withdraw(wallet, "100");
        face = follow(withdraw);
        assertEquals("Eye", face.getIntent().getStringExtra("Eye"));
        returnTo(withdraw, face);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1280.5", driver().get("Balance").getAsBigDecimal().toPlainString());
    }

    @Test
    public void theFundHistoryShowsWithdrawalsLeftAndIncomeRight() throws Exception {
        CapitalSubsidiaryT history = (CapitalSubsidiaryT) follow(click(openWallet(), R.id.my_wallet_fund_details_layout));
        ListView list = (ListView) history.findViewById(R.id.capital_subsidiary_list_listview);
        waitFor(() -> list.getAdapter().getCount() == 2);
        shadowOf(list).populateItems();
        View out = list.getChildAt(0);
        View in = list.getChildAt(1);
        assertEquals("出", ((TextView) out.findViewById(R.id.capital_subsidiary_type)).getText().toString());
        assertEquals("提现 ￥519.5 2025-05-23 10:05", row(out, R.id.capital_subsidiary_operation_left_tv,
                R.id.capital_subsidiary_money_left_tv, R.id.capital_subsidiary_time_left_tv));
        assertEquals(View.INVISIBLE, out.findViewById(R.id.capital_subsidiary_right_layout).getVisibility());
        assertEquals("收入 ￥1800.0 2025-05-20 16:30", row(in, R.id.capital_subsidiary_operation_right_tv,
                R.id.capital_subsidiary_money_right_tv, R.id.capital_subsidiary_time_right_tv));
        assertEquals(View.INVISIBLE, in.findViewById(R.id.capital_subsidiary_left_layout).getVisibility());
    }

    private static String row(View row, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append(sb.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
        }
        return sb.toString();
    }

    @Test
    public void aPersonalCardIsBoundByItsBinAndUnboundWithThePassword() throws Exception {
        setPassword("123456");
        MyBankCardT cards = (MyBankCardT) follow(click(openWallet(), R.id.my_wallet_my_bank_layout));
        ListView list = (ListView) cards.findViewById(R.id.my_bank_listview);
        waitFor(() -> list.getAdapter().getCount() == 1);
        AddBankT add = (AddBankT) follow(click(cards, R.id.my_bank_card_save_layout));
        assertEquals(View.GONE, add.findViewById(R.id.add_bank_type_layout).getVisibility());
        assertEquals("张师傅", text(add, R.id.add_bank_name_txt));
        type(add, R.id.add_bank_bank_card_number_et, "6000000000000000");
        click(add, R.id.add_bank_finish_btn);
        waitFor(() -> "无法识别该银行卡,请核对卡号".equals(toast()));
        type(add, R.id.add_bank_bank_card_number_et, "");
        type(add, R.id.add_bank_bank_card_number_et, "6228480000000000018");
        assertEquals("6228 4800 0000 0000 018", text(add, R.id.add_bank_bank_card_number_et));
        click(add, R.id.add_bank_finish_btn);
        waitFor(() -> "银行卡绑定成功".equals(toast()));
        assertTrue(App.getCheckTheBankCardContent().contains("\"BankName\":\"中国农业银行\""));
        returnTo(cards, add);
        waitFor(() -> list.getAdapter().getCount() == 2);

        click(cards, R.id.my_bank_card_unbundling_bank);
        assertEquals("解绑银行卡", text(cards, R.id.my_bank_card_title));
        click(cards, R.id.my_bank_car_delete_btn);
        assertEquals("请选择一张银行卡", toast());
        clickRow(cards, R.id.my_bank_listview, "中国农业银行");
        UpdateWithdrawalPasswordT unbind = (UpdateWithdrawalPasswordT) follow(click(cards, R.id.my_bank_car_delete_btn));
        type(unbind, R.id.update_withdrawal_password_old_et, "111111");
        click(unbind, R.id.update_withdrawal_password_finish_btn);
        waitFor(() -> "您输入提现密码不正确,请重新输入".equals(toast()));
        type(unbind, R.id.update_withdrawal_password_old_et, "123456");
        click(unbind, R.id.update_withdrawal_password_finish_btn);
        waitFor(() -> "银行卡解绑成功".equals(toast()));
        returnTo(cards, unbind);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, server.store().data.getAsJsonArray("bankCards").size());
    }

    @Test
    public void aCompanyCardTakesBankCityAndBranchFromThePickers() throws Exception {
        driver().addProperty("UserType", 1);
        driver().addProperty("Company", "杭州顺达物流有限公司");
        MyBankCardT cards = (MyBankCardT) follow(click(openWallet(), R.id.my_wallet_my_bank_layout));
        AddBankT add = (AddBankT) follow(click(cards, R.id.my_bank_card_save_layout));
        ((RadioGroup) add.findViewById(R.id.add_bank_identity_rg)).check(R.id.add_bank_company_rb);
        assertEquals("杭州顺达物流有限公司", text(add, R.id.add_bank_name_tv));
        type(add, R.id.add_bank_bank_card_number_et, "6228480000000000026");
        click(add, R.id.add_bank_finish_btn);
        assertEquals("请选择所属银行", toast());
        SelectBank banks = (SelectBank) follow(click(add, R.id.add_bank_affiliated_bank_layout));
        clickRow(banks, R.id.select_bank_listview, "中国农业银行");
        returnTo(add, banks);
        click(add, R.id.add_bank_affiliated_bank_subbranch_layout);
        assertEquals("请选择开户地", toast());
        Activity city = follow(click(add, R.id.add_bank_account_open_layout));
        clickRow(city, R.id.leftListView, "浙江");
        clickRow(city, R.id.rightListView, "杭州");
        returnTo(add, city);
        SelectAffiliatedBankSubbranch branches = (SelectAffiliatedBankSubbranch) follow(click(add, R.id.add_bank_affiliated_bank_subbranch_layout));
        type(branches, R.id.select_affiliaend_bank_subbranch_search_et, "城西");
        clickRow(branches, R.id.select_affiliaend_bank_subbranch_listview, "中国农业银行杭州城西支行");
        returnTo(add, branches);
        click(add, R.id.add_bank_finish_btn);
        waitFor(() -> "银行卡绑定成功".equals(toast()));
        JsonObject card = server.store().data.getAsJsonArray("bankCards").get(1).getAsJsonObject();
        assertEquals("6228480000000000026 中国农业银行 103331000031 杭州 中国农业银行杭州城西支行", card.get("AccountNo").getAsString()
                + " " + card.get("BankName").getAsString() + " " + card.get("BankCode").getAsString() + " "
                + card.get("City").getAsString() + " " + card.get("Bank").getAsString());
    }

    @Test
    public void theWithdrawalPasswordIsSetThenChanged() throws Exception {
        WithdrawalPasswordManagementT manage = (WithdrawalPasswordManagementT) follow(
                click(openWallet(), R.id.my_wallet_setting_extract_password_layout));
        click(manage, R.id.update_withdrawal_password_layout);
        assertEquals("您的提现密码未设置,请您先去设置提现密码", dialog(true));
        SetWithdrawalPasswordT set = (SetWithdrawalPasswordT) follow(click(manage, R.id.set_withdrawal_password_layout));
        type(set, R.id.set_withdrawal_password_et, "12345");
        click(set, R.id.set_withdrawal_password_finish_btn);
        assertEquals("请输入6位数字提现密码", toast());
        type(set, R.id.set_withdrawal_password_et, "123456");
        type(set, R.id.set_withdrawal_password_again_et, "123456");
        click(set, R.id.set_withdrawal_password_finish_btn);
        waitFor(set::isFinishing);
        returnTo(manage, set);
        assertEquals(View.GONE, manage.findViewById(R.id.set_withdrawal_password_layout).getVisibility());

        UpdateWithdrawalPasswordT change = (UpdateWithdrawalPasswordT) follow(click(manage, R.id.update_withdrawal_password_layout));
        type(change, R.id.update_withdrawal_password_old_et, "111111");
        type(change, R.id.update_withdrawal_password_new_et, "222222");
        type(change, R.id.update_withdrawal_password_again_et, "222222");
        click(change, R.id.update_withdrawal_password_finish_btn);
        waitFor(() -> "原提现密码错误".equals(toast()));
        type(change, R.id.update_withdrawal_password_old_et, "123456");
        click(change, R.id.update_withdrawal_password_finish_btn);
        waitFor(() -> "提现密码修改成功".equals(toast()));
        assertEquals("222222", server.store().data.getAsJsonObject("payPasswords").get("10001").getAsString());
    }

    @Test
    public void aTopUpStaysUnpaidWithAlipayAndWeChat() throws Exception {
        loginSeedDriver();
        Recharge recharge = Robolectric.buildActivity(Recharge.class).setup().get();
        click(recharge, R.id.recharge_two_hundred_layout);
        click(recharge, R.id.recharge_submit_btn);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        assertEquals("支付失败", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        JsonObject order = server.store().data.getAsJsonArray("walletTopUps").get(0).getAsJsonObject();
        assertEquals("200.0 待支付", order.get("Amount").getAsString() + " " + order.get("Status").getAsString());
        assertEquals("1280.5", driver().get("Balance").getAsBigDecimal().toPlainString());

        click(recharge, R.id.recharge_wechat_pay_layout);
        click(recharge, R.id.recharge_submit_btn);
        assertEquals("当前微信版本过低,不能进行支付操作", toast());
    }

    @Test
    public void theOlderWalletScreensShowTheStatementAndRefuseAnUnpaidTopUp() throws Exception {
        loginSeedDriver();
        App.setUserInfo((String) HttpService.getFullInfo().payload);
        WalletT wallet = Robolectric.buildActivity(WalletT.class).setup().get();
        assertTrue(wallet.findViewById(R.id.wallet_account_charge_txt).isShown() && !wallet.findViewById(R.id.my_wallet_money).isShown());
        assertEquals("￥1280.5 ￥500", text(wallet, R.id.wallet_remaining_amount_txt) + " " + text(wallet, R.id.wallet_bail_amount_txt));

        ZijinInfoT statement = (ZijinInfoT) follow(click(wallet, R.id.wallet_money_day2day_txt));
        ListView list = ((PullToRefreshListView) statement.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("519.5 1800", text(statement, R.id.zijin_info_out_total_txt) + " " + text(statement, R.id.zijin_info_in_total_txt));
        type(statement, R.id.zijin_info_start_date_txt, "2025-05-21");
        click(statement, R.id.zijin_info_search_btn);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("519.5 0", text(statement, R.id.zijin_info_out_total_txt) + " " + text(statement, R.id.zijin_info_in_total_txt));
        // the end date's picker: 完成 fills in the day it shows (today) and closes
        click(statement, R.id.zijin_info_end_date_txt);
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        picker.getContentView().findViewById(R.id.finish_btn).performClick();
        assertEquals(LocalDate.now().toString(), text(statement, R.id.zijin_info_end_date_txt));
        assertFalse(picker.isShowing());

        ChargeT charge = (ChargeT) follow(click(wallet, R.id.wallet_account_charge_txt));
        click(charge, R.id.charge_submit_btn);
        assertEquals("请输入充值金额", toast());
        click(charge, R.id.charge_amount_layout);
        Dialog input = ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(R.id.input_et)).setText("300");
        input.findViewById(R.id.ok_txt).performClick();
        click(charge, R.id.charge_submit_btn);
        waitFor(() -> "银行卡扣款未成功,充值未到账".equals(toast()));
        assertEquals("300", server.store().data.getAsJsonArray("walletTopUps").get(0).getAsJsonObject().get("Amount").getAsString());
        assertEquals("1280.5", driver().get("Balance").getAsBigDecimal().toPlainString());
    }
}
