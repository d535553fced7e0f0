/*
 * Shows the wallet balance and leads to the withdrawal, fund detail, bank card, withdrawal
 * password and top-up pages. Each network request has an integer task id: doTask maps the id to an
 * HttpService call, and taskDone handles the reply in the branch for the same id, often by
 * starting another request or opening a page. Bank card data is cached in App through
 * setCheckTheBankCard, so later clicks can skip the card query. Each click except back first runs
 * isAuth, which sets authFlag. A pull-to-refresh reloads the user info and then the balance; after
 * that, leaving the page passes a page_name extra back.
 */
package com.sp.here.t.wallt;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.AppT;
import com.android.util.AndroidUtil;
import com.android.util.AppUtil;
import com.android.util.ToastUtil;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.mode.MyWallet;
import com.sp.here.t.BaseT;
import com.umeng.analytics.MobclickAgent;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：    我的钱包
 */
public class MyWalletT extends BaseT {

    @ViewInject(R.id.my_wallet_money)
    private TextView money;

    @ViewInject(R.id.my_wallet_refreshlayout)
    private TwinklingRefreshLayout refreshLayout;

    /**
     * Shared model filled by the balance and card replies, then passed to the add-card and
     * withdrawal pages.
     */
    private MyWallet myWallet;

    /**
     * Set by the task 6 branch when the balance text is blank, so that the task 0 reply goes on
     * into the withdrawal flow instead of only showing the balance.
     */
    private boolean moneyFlag = false;

    /**
     * Starts true and is recomputed by isAuth before each guarded click; it is false unless
     * AuditStatus is "1".
     */
    private boolean authFlag = true;

    /**
     * Turns true once a balance reload (task 5) succeeds and is never cleared. From then on, both
     * back paths return with page_name set to MyWalletT instead of calling goBack.
     */
    private boolean isRefreshFace = false;

    private final String TAG = "我的钱包页面";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_wallet);
        hideViewId(R.id.wallet_layout, true);

        ProgressLayout header = new ProgressLayout(this);
        //头部
        refreshLayout.setHeaderView(header);
        // Only pull-down refresh is used: load-more and over-scroll are turned off.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            /**
             * 刷新操作,加载数据....
             */
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // With a network, task 8 reloads the user info, and its reply starts task 5, which
                // stops the spinner. Without a network, the spinner is stopped at once and no
                // request is sent.
                if (AndroidUtil.netOk(MyWalletT.this)) {
                    executeWeb(8, null);
                } else {
                    refreshLayout.finishRefreshing();
                    ToastUtil.centerToast(MyWalletT.this, AppT.NET_WORK_UNABLE);
                }
            }
        });

        // Created before the first requests are sent, because the replies write into it.
        myWallet = new MyWallet();

        //发送web请求
        doTask();
        //检查是否设置提现密码
        executeWeb(4, null);
        executeWeb(7, null);

    }

    @OnClick({R.id.back_img,
            R.id.my_wallet_cash_withdrawal_layout,
            R.id.my_wallet_fund_details_layout,
            R.id.my_wallet_my_bank_layout,
            R.id.my_wallet_setting_extract_password_layout,
            R.id.my_wallet_got_balance_layout})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // For every target except back_img, isAuth runs first and the action happens only when
        // authFlag comes back true.
        switch (v.getId()) {
            case R.id.back_img:
                if (isRefreshFace) { //刷新过认证标记则传值回初始页面
                    back("page_name", "MyWalletT");
                } else {
                    goBack();
                }
                break;
            case R.id.my_wallet_cash_withdrawal_layout:// 提现
                isAuth();
                if (authFlag) {
                    //查询所有银行卡,如果没有则去添加银行卡
                    doTask(1);
                }
                break;
            case R.id.my_wallet_fund_details_layout: //资金明细
                isAuth();
                if (authFlag) {
                    open(CapitalSubsidiaryT.class);
                }
                break;
            case R.id.my_wallet_my_bank_layout: // 我的银行卡
                isAuth();
                if (authFlag) {
                    //我的银行卡--查询
                    if (App.getCheckTheBankCard() == "") {
                        // No card number is cached, so task 2 asks the server for it. Otherwise
                        // the cached reply text is passed straight to the card page.
                        doTask(2);
                    } else {
                        open(MyBankCardT.class, "MyWalletT", App.getCheckTheBankCardContent());
                    }
                }
                break;
            case R.id.my_wallet_setting_extract_password_layout: //提取密码
                isAuth();
                if (authFlag) {
                    open(WithdrawalPasswordManagementT.class);
                }
                break;
            case R.id.my_wallet_got_balance_layout: //充值
                isAuth();
                if (authFlag) {
                    // Request code 103 makes onActivityResult reload the balance when the top-up
                    // page returns data.
                    open(Recharge.class, 103);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored. Only the add-card (101), withdrawal (102) and top-up
        // (103) pages trigger a balance reload.
        if (data == null) return;
        if (requestCode == 101 || //添加银行卡页面
                requestCode == 102 || //提现页面
                requestCode == 103) { //充值页面
            //刷新我的钱包界面
            doTask(5);
        }
    }

    @Override
    public HttpResult doTask(int taskId, Object... params) throws Exception {
        //查询我的钱包信息
        if (0 == taskId) {
            // Ids 0 and 5 call the same service. They differ only in how taskDone handles the
            // reply: 0 may continue into withdrawal, while 5 stops the spinner and marks
            // isRefreshFace.
            return HttpService.detail();
        } else if (1 == taskId) { //查询銀行卡
            return HttpService.getAccountBoundList();
        } else if (2 == taskId) { //查询单个银行卡
            return HttpService.getAccountNo();
        } else if (4 == taskId) { //查询是否设置过提现密码
            return HttpService.getThePassWord();
        } else if (5 == taskId) { //刷新我的钱包信息
            return HttpService.detail();
        } else if (6 == taskId) {//判断是否是周二和周五
            return HttpService.getDateTimes();
        } else if (7 == taskId) { //查询是否添加过银行卡并赋值
            return HttpService.getAccountNo();
        } else if (8 == taskId) { //查看是否重新认证
            return HttpService.getFullInfo();
        }
        return super.doTask(taskId, params);
    }

    @Override
    public void taskDone(int taskId, HttpResult result) {
        // super.taskDone runs before any handling here.
        super.taskDone(taskId, result);
        // A null result means the request itself failed. The spinner stops, the default HTTP error
        // is shown and no task handling runs.
        if (result == null) {
            if (refreshLayout != null)
                refreshLayout.finishRefreshing();
            toast(DEFAULT_HTTP_ERROR);
        } else {
            if (result.isSuccess()) { //获取钱包界面信息
                if (taskId == 0) {
                    JSONObject jsonObject = AppUtil.toJsonObject(result.payload.toString());
                    // This uses %s on the double, so a balance of 12.5 shows as "¥ 12.5". Task 5
                    // uses %.2f and would show "¥ 12.50".
                    money.setText(String.format("¥ %s", jsonObject.optDouble("Balance")));
                    myWallet.setMoney(jsonObject.optDouble("Balance"));
                    myWallet.setIsFace(jsonObject.optInt("IsFace"));
                    // Only set when withdrawal had to load the balance first. It then goes to the
                    // withdrawal page with the cached card, or queries the card list when nothing
                    // is cached.
                    if (moneyFlag) {
                        if (App.getCheckTheBankCard() == "") {
                            doTask(1);
                        } else {
                            myWallet.setAccountNo(App.getCheckTheBankCard());
                            open(BankWithdrawDepositT.class, 102, "AccountNo", myWallet);
                        }
                    }
                } else if (taskId == 1) { //查询銀行卡
                    JSONArray jsonArray = AppUtil.toJsonArray((String) result.payload);
                    // An empty card list opens the add-card page with tag 1 and request code 101,
                    // so returning with data reloads the balance. Otherwise only the first card in
                    // the array is used.
                    if (jsonArray.length() < 1) {
                        myWallet.setTag(1);
                        open(AddBankT.class, 101, "MyWalletT", myWallet);
                    } else {
                        JSONObject jsonObject = jsonArray.optJSONObject(0);
                        myWallet.setBankName(jsonObject.optString("BankName"));
                        myWallet.setAccountNo(jsonObject.optString("AccountNo"));
                        myWallet.setBankId(jsonObject.optString("ID"));
                        open(BankWithdrawDepositT.class, 102, "AccountNo", myWallet);
                    }
                } else if (taskId == 2) {//查询单个银行卡
                    JSONObject jsonObject = AppUtil.toJsonObject(result.payload.toString());
                    // An AccountNo of "0", or a missing one (optString gives ""), means no card is
                    // bound. The add-card page then opens with tag 2 and no request code.
                    if (jsonObject.optString("AccountNo").equals("0") || jsonObject.optString("AccountNo").equals("")) {
                        myWallet.setTag(2);
                        open(AddBankT.class, "MyWalletT", myWallet);
                    } else {
                        // The cache is filled only when it is still empty, so an existing cached
                        // card is not overwritten here.
                        if (App.getCheckTheBankCard() == "") {
                            App.setCheckTheBankCard(jsonObject.optString("AccountNo"));
                            App.setCheckTheBankCardContent(result.payload.toString());
                        }
                        open(MyBankCardT.class, "MyWalletT", jsonObject);
                    }
                } else if (taskId == 4) {
                    // Any successful reply for task 4 records the password flag as 1. Return code
                    // 120 below records 0.
                    App.setCheckThePassWord(1);
                } else if (taskId == 5) {
                    JSONObject jsonObject = AppUtil.toJsonObject(result.payload.toString());
                    money.setText(String.format("¥ %.2f", jsonObject.optDouble("Balance")));
                    myWallet.setMoney(jsonObject.optDouble("Balance"));
                    myWallet.setIsFace(jsonObject.optInt("IsFace"));
                    if (refreshLayout != null)
                        refreshLayout.finishRefreshing();
                    isRefreshFace = true;
                } else if (taskId == 6) {//判断是否是周二和周五
                    if (result.payload.equals("true")) {
                        // A blank balance text means the balance is not loaded yet. moneyFlag lets
                        // the task 0 reply finish the withdrawal step.
                        if (StringUtils.isBlank(tvTxt(money))) {
                            if (!moneyFlag) {
                                moneyFlag = true;
                            }
                            //查询我的钱包信息
                            doTask(0);
                        } else {
                            if (App.getCheckTheBankCard() == "") {
                                doTask(1);
                            } else {
                                myWallet.setAccountNo(App.getCheckTheBankCard());
                                open(BankWithdrawDepositT.class, 102, "AccountNo", myWallet);
                            }
                        }
                    } else {
                        toast("只有周二和周五才能使用提现功能");
                    }
                } else if (taskId == 7) {
                    JSONObject jsonObject = AppUtil.toJsonObject(result.payload.toString());
                    // Task 7 runs at start-up to fill or clear the App card cache. Both the card
                    // number and the full reply text are stored together.
                    if (jsonObject.optString("AccountNo").equals("0") || jsonObject.optString("AccountNo").equals("")) {
                        App.setCheckTheBankCard("");
                        App.setCheckTheBankCardContent("");
                    } else {
                        App.setCheckTheBankCard(jsonObject.optString("AccountNo"));
                        App.setCheckTheBankCardContent(result.payload.toString());
                    }
                } else if (taskId == 8) { //查看是否认证通过
                    // The refreshed user info is stored before the balance reload, so a later
                    // isAuth reads the new AuditStatus.
                    App.setUserInfo(AppUtil.toJsonObject((String) result.payload).toString());
                    executeWeb(5, null);
                }
            } else {
                // Return code 120 is handled without a toast for tasks 4 and 6. Every other
                // failure stops the spinner and shows the server's returnMsg.
                if (taskId == 4 && //获取是否设置了提现密码
                        result.returnCode == 120) {
                    App.setCheckThePassWord(0);
                } else if (taskId == 6 &&//判断是否是周二和周五
                        result.returnCode == 120) {
                    if (result.payload.equals("false")) {
                        toast("只有周二和周五才能使用提现功能");
                    }
                } else {
                    if (refreshLayout != null)
                        refreshLayout.finishRefreshing();
                    toast(result.returnMsg);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isRefreshFace) { //刷新过认证标记则传值回初始页面
                back("page_name", "MyWalletT");
            } else {
                goBack();
            }
            // Returning true consumes the back key, so super.onKeyDown does not also close the
            // page.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void isAuth() {
        // This relies on App.getUserInfo returning a JSONObject. A missing AuditStatus gives "",
        // which is treated like any status other than "1".
        String auditStatus = App.getUserInfo().optString("AuditStatus");
        if (StringUtils.equals(auditStatus, "1")) {
            authFlag = true;
        } else {
            authFlag = false;
            // The raw status is passed to alerIsReg so it can show the prompt that fits that
            // status.
            alerIsReg(auditStatus);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //统计页面
        MobclickAgent.onPageStart(TAG);
        //统计时长
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        //保证 onPageEnd 在 onPause 之前调用
        MobclickAgent.onPageEnd(TAG);
        // Paired with onPageStart and onResume above, so each visit is counted under the same TAG.
        MobclickAgent.onPause(this);
    }

}
