/*
 * Shows a web page in an embedded WebView, puts the page's own title in the header, and covers
 * each page load with a modal wait dialog. onCreate builds the dialog before it wires the
 * WebViewClient, which shows the dialog when a page starts and dismisses it when the page finishes
 * or fails. It then loads a fixed page. The back image and the hardware back key both step back
 * through the WebView's history first, and leave the screen only when that history is empty.
 */
package com.sp.here.t.user;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.widgets.DialogProgress;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.R;
import com.sp.here.t.BaseT;

public class Jurisdiction extends BaseT {

    @ViewInject(R.id.user_jurisdiction_title)
    private TextView titleTv;

    @ViewInject(R.id.user_agreement)
    private WebView userAgreement;

    private DialogProgress progressDialog;

    private final String TAG = "隐私政策页面";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_jurisdiction);

        // The dialog has to exist before any page callback fires, because onPageStarted calls
        // show() on it without a null check. Touching outside does not cancel it, so only a
        // finished or failed load closes it.
        progressDialog = new DialogProgress(Jurisdiction.this,
                R.style.dialog, "请稍等...");
        progressDialog.setCanceledOnTouchOutside(false);
        WebSettings settings = userAgreement.getSettings(); // 获得此浏览器的WebSettings对象
        settings.setJavaScriptEnabled(true); // 设置解析JS
        settings.setAllowFileAccess(false);
        // The chrome client is a field initializer, so it is already set when onCreate runs even
        // though it is declared further down.
        userAgreement.setWebChromeClient(webChromeClient);
        userAgreement.setWebViewClient(new WebViewClient() {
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
        userAgreement.loadUrl("http://www.app-vendor.example/Privatefile.html");
    }

    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Each title the loaded page reports replaces the header text, so the header follows
            // whichever page in the history is shown.
            titleTv.setText(title);
        }
    };

    @Override
    @OnClick({R.id.back_img})
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.back_img) {
            if (userAgreement != null && userAgreement.canGoBack()) {
                userAgreement.goBack();
            } else {
                goBack();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed only when it is back and the WebView has history. Any other key, or
        // back on the first page, goes to the base class.
        if (userAgreement != null && userAgreement.canGoBack()) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                userAgreement.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        userAgreement.destroy();
        userAgreement = null;
    }
}
