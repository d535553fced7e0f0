/*
 * Builds a map search address from the location held in App and loads it into a WebView. A modal
 * wait dialog covers each page load and closes when the page finishes or fails. The back image
 * closes the screen directly without stepping through the WebView's history. Resume and pause
 * report the page's start and end to analytics.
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

public class LogisticsT extends BaseT {

    @ViewInject(R.id.logistics_agreement)
    private WebView logisticsAgreement;

    private DialogProgress progressDialog;

    private final String TAG = "物流园页面";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logistics);

        // The dialog must exist before the page-start callback runs, because that callback shows
        // it without a null check. Outside touches do not cancel it.
        progressDialog = new DialogProgress(LogisticsT.this, R.style.dialog, "请稍等...");
        progressDialog.setCanceledOnTouchOutside(false);
        WebSettings settings = logisticsAgreement.getSettings(); // 获得此浏览器的WebSettings对象
        settings.setJavaScriptEnabled(true); // 设置解析JS
        // Page scripts are allowed to run, while access to local files stays off.
        settings.setAllowFileAccess(false);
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
        // Longitude goes first in the locations parameter. For example, 121.4 and 31.2 give
        // locations=121.4,31.2. The keywords value is already percent-encoded and is sent as
        // given.
        AMapLocation gdLocation = App.getGdLocation();
        // The location is read once here, so later location updates do not reload the page. With
        // %s, each double keeps its default string form, so a longitude of 121.4 is written as
        // "121.4" and is not padded to fixed digits.
        logisticsAgreement.loadUrl("http://m.amap.com/around/?locations=" + String.format("%s,%s", gdLocation.getLongitude(), gdLocation.getLatitude()) + "&keywords=%E5%81%9C%E8%BD%A6%E5%9C%BA,%E7%89%A9%E6%B5%81%E5%9B%AD&defaultIndex=1&defaultView=&searchRadius=5000&key=YOUR_AMAP_KEY&user_id=YOUR_AMAP_USER_ID");
    }

    @Override
    @OnClick({ R.id.back_img })
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.back_img) {
            // This leaves the screen even when the WebView has pages to go back to.
            goBack();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start and resume are paired with end and pause in onPause, all under this page's tag.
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
