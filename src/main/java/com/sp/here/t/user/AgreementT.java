/*
 * Shows the user agreement page in a WebView with JavaScript enabled and file access disabled, and
 * covers the load with a modal progress dialog. The WebViewClient shows the dialog when a page
 * starts loading. It dismisses the dialog when the page finishes or fails, and on failure also
 * shows a toast. The back image closes the screen, and onDestroy releases the WebView.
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

/**
 * 用户协议
 *
 */
public class AgreementT extends BaseT {

    private final String TAG = "用户协议页面";
    private DialogProgress progressDialog;//进度对话框
    @ViewInject(R.id.user_agreement)
    private WebView userAgreement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_agreement);
        // The dialog is created before the client is attached so every callback below can use it;
        // touches outside it are ignored so the user cannot dismiss it while the page loads.
        progressDialog = new DialogProgress(this, R.style.dialog, "请稍等...");
        progressDialog.setCanceledOnTouchOutside(false);
        WebSettings webSettings = userAgreement.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        // The custom client keeps navigation inside this WebView and supplies the hooks that drive
        // the progress dialog.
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
                AgreementT.this.toast("网页加载失败了");
            }
        });
        // Loading starts only after the client is set, so onPageStarted fires on this client and
        // shows the dialog.
        userAgreement.loadUrl("http://www.app.example/agreement.html");
    }

    @Override
    @OnClick({R.id.back_img})
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.back_img) {
            goBack();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the WebView after super.onDestroy frees its native resources, and dropping
        // the reference lets the view be collected.
        userAgreement.destroy();
        userAgreement = null;
    }
}
