/*
 * Shows the withdrawal-password menu and routes each tap to set, change or reset the password.
 * Each path is gated on two app-wide values read from App: the stored bank card and the
 * password-set flag. A missing card or an unset password brings up a hint dialog instead of
 * navigating. The set path is started for result with request code 100, so onActivityResult can
 * re-read the flag and hide the set entry once a password exists. doTask and taskDone form a
 * fetch-then-open pair for the account number, and the Umeng page start and end calls bracket each
 * visible period.
 */
package com.sp.here.t.wallt;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.util.AppUtil;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.mode.MyWallet;
import com.sp.here.t.BaseT;
import com.sp.here.util.CustomNotDismissDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class WithdrawalPasswordManagementT extends BaseT {
    //页面标识
    private final String TAG = "提现密码管理页面";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdrawal_password_management);

        //判断提现密码是否设置
        if(App.getCheckThePassWord() == 1){
            // When the flag equals 1 the set entry and its divider are hidden, so a user who
            // already has a password only sees change and forget.
            hideViewId(R.id.set_withdrawal_password_layout,true);
            hideViewId(R.id.set_withdrawal_password_line,true);
        }
    }
    /**
     * Every entry checks for a bank card first; change and forget also need the password flag to
     * be 1, and each failed check shows its own hint.
     */
    @OnClick({R.id.back_img,R.id.set_withdrawal_password_layout,R.id.update_withdrawal_password_layout,R.id.forget_withdrawal_password_layout,2131231087})
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.back_img:
                goBack();
                break;
            case R.id.set_withdrawal_password_layout:
                if("".equals(App.getCheckTheBankCard())){
                    bankCardHint("您的银行卡未添加,请您先去添加银行卡");
                }else{
                    // Request code 100 must match the check in onActivityResult, otherwise the set
                    // entry stays visible after a password is created.
                    open(SetWithdrawalPasswordT.class,100,"setPasswordTag",new MyWallet(0));
                }
                break;
            case R.id.update_withdrawal_password_layout:
                if("".equals(App.getCheckTheBankCard())){
                    bankCardHint("您的银行卡未添加,请您先去添加银行卡");
                }else if(App.getCheckThePassWord() == 1){
                    open(UpdateWithdrawalPasswordT.class,"WithdrawalPasswordManagementT_MyWallet",new MyWallet(1));
                }else{
                    bankCardHint("您的提现密码未设置,请您先去设置提现密码");
                }
                break;
            case R.id.forget_withdrawal_password_layout:
                if("".equals(App.getCheckTheBankCard())){
                    bankCardHint("您的银行卡未添加,请您先去添加银行卡");
                }else if(App.getCheckThePassWord() == 1){
                    open(ForgetWithdrawalPasswordT.class);
                }else{
                    bankCardHint("您的提现密码未设置,请您先去设置提现密码");
                }
                break;
        }
    }

    //获取银行卡账号
    @Override
    public HttpResult doTask(int taskID, Object... params) throws Exception {
        // Task 0 fetches the account number; any other ID falls through to the base handler.
        if (taskID == 0) {
            return HttpService.getAccountNo();
        }
        return super.doTask(taskID, params);
    }

    @Override
    public void taskDone(int taskID, HttpResult result) {
        super.taskDone(taskID, result);

        // On failure the server's return message is shown as a toast, whatever the task ID.
        if (result.isSuccess()) {
            if (taskID == 0) {
                JSONObject jsonObject = AppUtil.toJsonObject(result.payload.toString());
                // An account number of "0" or an empty one both count as no bank card; optString
                // gives an empty string when the field is absent, so a reply without AccountNo
                // also lands here.
                if (jsonObject.optString("AccountNo").equals("0") || jsonObject.optString("AccountNo").equals("")){
                     CustomNotDismissDialog.Builder builder = new CustomNotDismissDialog.Builder(WithdrawalPasswordManagementT.this);
                    builder.setMessage("您还未添加银行卡\n\n请您先去添加银行卡");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.createTwoLinesContent().show();
                }else{
                    // Otherwise the whole reply object is handed to the reset page as an extra.
                    open(ForgetWithdrawalPasswordT.class,"WithdrawalPasswordManagementT_forgetPassword",jsonObject);
                }
            }
        } else
            toast(result.returnMsg);
    }

    //银行卡Hint提示框
    private void bankCardHint(String bankHintInfo){
        // Shared by all three entries; the single OK button only dismisses the dialog, leaving the
        // user on this page.
        CustomNotDismissDialog.Builder builder = new CustomNotDismissDialog.Builder(WithdrawalPasswordManagementT.this);
        builder.setTitle("温馨提示");
        builder.setMessage(bankHintInfo);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.createTwoLinesContent().show();
    }

     //设置提现密码回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child that finishes without returning an Intent leaves the layout unchanged, since the
        // flag is then not re-read.
        if(data == null) return;

        if(requestCode==100){
            //判断提现密码是否设置
            if(App.getCheckThePassWord() == 1){
                hideViewId(R.id.set_withdrawal_password_layout,true);
                hideViewId(R.id.set_withdrawal_password_line,true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are paired with onPause, so analytics count time on this page only
        // while it is in front.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
