/*
 * Shows an AMap mobile page built around the device's stored location inside a WebView, with a
 * progress dialog while pages load. onCreate creates the dialog and makes outside touches leave it
 * open. It enables JavaScript and file access and installs a client that shows the dialog when a
 * page starts and dismisses it when the page finishes or fails. It then loads the URL. Page views
 * are reported to Umeng analytics under a fixed page name.
 */
package com.sp.here.t.user;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.amap.api.location.AMapLocation;
import com.android.widgets.DialogProgress;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.t.BaseT;
import com.umeng.analytics.MobclickAgent;

public class VehicleRepairT extends BaseT {
    private final String TAG = "汽修厂页面";
    @ViewInject(R.id.vehicle_repair_agreement)
    private WebView vehicleRepairAgreement;

    /**
     * Created in onCreate before the client is set, so the callbacks can show and dismiss it.
     */
    private DialogProgress progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_repair);
        progressDialog = new DialogProgress(this, R.style.dialog, "请稍等...");
        progressDialog.setCanceledOnTouchOutside(false);
        WebSettings webSettings = vehicleRepairAgreement.getSettings();
        webSettings.setJavaScriptEnabled(true); // 设置js可用
        webSettings.setAllowFileAccess(true);
        vehicleRepairAgreement.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown on every page start, including later navigation inside the view, and
                // hidden again by the finish or error callback.
                progressDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
                toast("网页加载失败了");
            }

        });
        // The location is read once here; the URL takes longitude then latitude, joined by a
        // comma.
        AMapLocation gdLoaction = App.getGdLocation();
        // The search radius is passed as 5000 and defaultIndex as 1. These and the key parameters
        // are fixed; only the coordinates vary between loads.
        vehicleRepairAgreement.loadUrl("https://m.amap.com/around/?locations="+String.format("%s,%s",gdLoaction.getLongitude(),gdLoaction.getLatitude())+"&keywords=%E6%B1%BD%E9%85%8D,%E6%B1%BD%E4%BF%AE&defaultIndex=1&defaultView=&searchRadius=5000&key=YOUR_AMAP_KEY&user_id=YOUR_AMAP_USER_ID");
    }

    @Override
    @OnClick({R.id.back_img })
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_img:
                this.goBack();
                break;
            default:
                break;
        }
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

}
