/*
 * Shows the traffic-violation lookup page in a WebView with JavaScript and file access turned on,
 * and passes the current App token in the page address. The WebViewClient shows a progress dialog
 * when a page starts loading and dismisses it when the page finishes or fails, with a toast on
 * failure. The back button leaves through goBack, and onResume and onPause report the page to
 * MobclickAgent.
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
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.t.BaseT;
import com.umeng.analytics.MobclickAgent;

public class WeiZhangT extends BaseT {
	private final String TAG="违章查询页面";
	@ViewInject(R.id.weizhang_agreement)
	private WebView weiZhangAgreement;
	private DialogProgress progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weizhang_list);
		// Must exist before loading begins, since onPageStarted calls show() without a null check.
		progressDialog = new DialogProgress(this, R.style.dialog, "请稍等...");
		// Outside touches do not dismiss the dialog; only a finished or failed page load does.
		progressDialog.setCanceledOnTouchOutside(false);
		WebSettings ws = weiZhangAgreement.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setAllowFileAccess(true);
		weiZhangAgreement.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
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
				// Dismissing before the toast keeps a failed load from leaving the dialog on
				// screen.
				toast("网页加载失败了");
			}
		});
		// App.getToken() is read once, when the activity is created, and sent as the token
		// parameter. A token changed later does not reach this page until the activity is created
		// again.
		weiZhangAgreement.loadUrl("https://m.cargoapp.example/ViolateRegulations/Index?kk=1&token="+App.getToken());
		
	}
	
	@OnClick({R.id.back_img})
	@Override
	public void onClick(View view) {
		super.onClick(view);
		if(view.getId()==R.id.back_img){
			goBack();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); 
		MobclickAgent.onPause(this);
	}

}
