/*
 * Shows a pushed campaign page whose address comes in the "Url" intent extra. A modal progress
 * dialog covers each load. A load error hides the WebView and shows a retry view. Tapping the
 * retry view swaps them back and loads the same address again, so the dialog and the error
 * handling repeat on every attempt.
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
 * 活动推送显示内容
 */
public class ActivePushHtml extends BaseT {
    @ViewInject(R.id.active_push_agreement)
    private WebView activePushAgreement;
    /**
     * Shared by the WebViewClient callbacks, which show and dismiss it around each load.
     */
    private DialogProgress progressDialog;
    private final String TAG = "活动推送页面";
    /**
     * Kept in a field so the retry click can load the same address again.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.active_push_html);
        url = getIntentString("Url");
        progressDialog = new DialogProgress(this, R.style.dialog, "请稍等...");
        // Touching outside cannot close the dialog, so it stays until a finish or error callback
        // dismisses it.
        progressDialog.setCanceledOnTouchOutside(false);
        WebSettings settings = activePushAgreement.getSettings();
        // JavaScript and file access are switched on for the loaded page.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        activePushAgreement.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown on every page start, including each retry, until a finish or error
                // callback closes it.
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
                // The failed WebView is swapped for the retry view so the user has something to
                // tap.
                hideView(activePushAgreement, true);
                showViewById(R.id.active_push_onclick);
            }
        });
        // The retry click loads the same address.
        activePushAgreement.loadUrl(url);
    }

    @Override
    @OnClick({ R.id.back_img, R.id.active_push_onclick})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_img:
                goBack();
                break;
            case R.id.active_push_onclick:
                // Reverses the error swap before loading, so the WebView is visible again when the
                // new attempt starts.
                hideViewId(R.id.active_push_onclick, true);
                showView(activePushAgreement);
                activePushAgreement.loadUrl(url);
                break;

        }

    }

    //umeng 统计
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        // Page start and end are recorded under TAG for this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

}
