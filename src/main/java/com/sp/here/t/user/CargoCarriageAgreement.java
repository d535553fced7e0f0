/*
 * Shows one order's logistics contract page in a WebView and lets back navigation walk the
 * WebView's history before leaving the screen. onCreate sets the title, builds a progress dialog
 * and installs a WebViewClient. That client shows the dialog when a page starts loading and hides
 * it when loading finishes or fails. The page is requested with the intent extra "OrderID" as its
 * logisticid query value and a cookie header holding the app token. The back image and the
 * hardware back key follow the same rule, and page visits are reported to MobclickAgent under TAG.
 */
package com.sp.here.t.user;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.widgets.DialogProgress;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.t.BaseT;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 货物运输协议
 */
public class CargoCarriageAgreement extends BaseT {
    /**
     * Used both as the screen title and as the analytics page name.
     */
    private final String TAG = "货物运输协议";
    @ViewInject(R.id.logistics_agreement)
    private WebView logisticsAgreement;
    @ViewInject(R.id.logistics_title)
    private TextView title;
    private DialogProgress progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logistics);
        // The injected views are used right after setContentView, so they must already be set at
        // this point.
        title.setText(TAG);
        progressDialog = new DialogProgress(this, R.style.dialog, "请稍等...");
        // Taps outside the dialog do not close it, so it stays up until onPageFinished or
        // onReceivedError dismisses it.
        progressDialog.setCanceledOnTouchOutside(false);
        WebSettings ws = logisticsAgreement.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setAllowFileAccess(true);
        logisticsAgreement.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                toast("网页加载失败了");
            }
        });
        Map<String, String> extraHeaders = new HashMap<String, String>();
        // The header map applies to this request only; pages reached later through links inside
        // the WebView are loaded without it.
        extraHeaders.put("cookie", "token=" + App.getToken());
        String getOrderid = getIntentString("OrderID");
        logisticsAgreement.loadUrl("https://vendor.freight-portal.example//H5/LogisticContract?logisticid=" + getOrderid, extraHeaders);
    }
    @OnClick({ R.id.back_img })
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.back_img) {
            //如果可以回退，就进行回退
            if (logisticsAgreement != null && logisticsAgreement.canGoBack()) {
                logisticsAgreement.goBack();
            } else {
                //否则就退出当前页面
                back("page","CargoCarriageAgreement");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {//如果点了返回键，退回到上一页面
            if (logisticsAgreement != null && logisticsAgreement.canGoBack()) {
                logisticsAgreement.goBack();
            }else {
                back("page","CargoCarriageAgreement");
            }
            // Consuming the key here stops the default handling from also closing the screen after
            // goBack.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is nulled after destroy so the null checks in onClick and onKeyDown skip the
        // destroyed view.
        logisticsAgreement.destroy();
        logisticsAgreement = null;
    }
}
