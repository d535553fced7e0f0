/*
 * Lets the user pay a deposit through Alipay. The amount shown comes from the launching intent.
 * Tapping the recharge button asks the server to create an order for that amount, and the returned
 * order string goes to the Alipay SDK on a background thread. The SDK result comes back to the
 * main thread through mHandler as an SDK_PAY_FLAG message, which shows a dialog that cannot be
 * cancelled; only a successful payment leads back to the previous page.
 */
package com.sp.here.t.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.t.BaseT;
import com.sp.here.t.alipay.PayResult;

import java.util.Map;

/**
 * 充值诚信金
 */
public class RechargeHonestyMoney extends BaseT {
    @ViewInject(R.id.recharge_honesty_money_money_tv)
    private TextView moneyTv;
    private String money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_honesty_money);
        // The amount text arrives as the "UserT" string extra, and this same TextView text is what
        // doTask(0) later sends, so the displayed text is the amount the order is created for.
        moneyTv.setText(getIntentString("UserT"));
    }

    @Override
    @OnClick({R.id.back_img, R.id.recharge_honesty_money_recharge_btn})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_img:
                goBack();
                break;
            case R.id.recharge_honesty_money_recharge_btn:
                doTask(0);
                break;
            default:
                break;
        }
    }

    @Override
    public HttpResult doTask(int what, Object... args) throws Exception {
        switch (what) {
            case 0:
                // The displayed amount text is sent as it is; taskDone casts the reply payload to
                // String and treats it as the order string for the SDK.
                return HttpService.aliBondTradeCreate(tvTxt(moneyTv));
        }
        return super.doTask(what, args);
    }

    @Override
    public void taskDone(int what, HttpResult result) {
        // A null result shows the default error, and a failed one shows the server's returnMsg;
        // either way no payment is started.
        if (result == null || !result.isSuccess()) {
            toast(result == null ? DEFAULT_HTTP_ERROR : result.returnMsg);
            return;
        }
        switch (what) {
            case 0:
                final String orderInfo = (String) result.payload;
                // payV2 blocks until the user leaves the Alipay flow, so it runs on a new thread,
                // not the UI thread; the true argument lets the SDK show its loading view.
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(RechargeHonestyMoney.this);
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        Log.i("msp", result.toString());

                        // The dialog must be built on the main thread, so the raw result map is
                        // posted to mHandler instead of being handled here.
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
                break;
        }
    }

    private static final int SDK_PAY_FLAG = 1;

    /**
     * Created as a field on the main thread, so it runs on the main looper; it only acts on
     * SDK_PAY_FLAG messages carrying the result map posted by payThread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    AlertDialog.Builder builder = new AlertDialog.Builder(RechargeHonestyMoney.this);
                    builder.setTitle("温馨提示");

                    // Every other status shows the failure message and leaves the user on this
                    // page, where the button can be tapped again.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        builder.setMessage("支付成功");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Reached only after a 9000 status: passes the key "name" with
                                // value "RechargeHonestyMoney" to back.
                                back("name", "RechargeHonestyMoney");
                            }
                        });
                    } else {
                        builder.setMessage("支付失败");
                        builder.setPositiveButton("确定", null);
                    }
                    // With cancelling disabled, the dialog closes only through its button, and on
                    // success that button is the only way back.
                    builder.setCancelable(false);
                    builder.show();
                    break;
                }
                default:
                    break;
            }
        }
    };

}
