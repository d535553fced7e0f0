/*
 * "About us" page that loads a fixed company introduction page into a WebView. A modal progress
 * dialog is shown when each page starts loading and closed when it finishes or fails. A failure
 * only shows a toast, with no retry. The phone button hands the service number to
 * callPhonePermissions in the base class.
 */
package com.sp.here.t.user;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.widgets.DialogProgress;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.R;
import com.sp.here.t.BaseT;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们
 */
public class AboutUsT extends BaseT {
    @ViewInject(R.id.about_webView)
    private WebView aboutWebView;
    /**
     * Shared by the WebViewClient callbacks, which show and dismiss it around each load.
     */
    private DialogProgress progressDialog;
    private final String TAG = "关于我们页面";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        // Touching outside cannot close the dialog, so it stays until a finish or error callback
        // dismisses it.
        progressDialog = new DialogProgress(this, R.style.dialog, "请稍等...");
        progressDialog.setCanceledOnTouchOutside(false);
        WebSettings settings = aboutWebView.getSettings();
        // JavaScript and file access are switched on for the loaded page.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        aboutWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown on every page start, so each navigation inside the page brings the dialog
                // back until onPageFinished runs.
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
                // The dialog is dismissed first so the failure toast is not left behind a blocking
                // dialog.
                toast("网页加载失败了");
            }
        });
        // Loading starts only after the client is set, so the first page start already shows the
        // dialog.
        aboutWebView.loadUrl("http://weixin.company.example/company/Introduction");
    }

    @Override
    @OnClick({ R.id.back_img, R.id.about_tel })
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_img:
                goBack();
                break;
            case R.id.about_tel:
                // The base class is given the number, a label and a button text, and handles the
                // call permission before dialing.
                callPhonePermissions("000-00000000", "客服电话：", "拨打");
                break;
        }

    }

    //umeng 统计
    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are recorded under TAG for this screen.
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
