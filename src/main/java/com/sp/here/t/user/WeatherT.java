/*
 * Shows a weather page in a WebView with JavaScript and file access turned on, and a progress
 * dialog covers each page load. The WebViewClient shows the dialog in onPageStarted and dismisses
 * it in onPageFinished or onReceivedError; the latter also shows a toast. The back button leaves
 * through goBack, and onResume and onPause report the page to MobclickAgent.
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

public class WeatherT extends BaseT {
	private final String TAG="天气页面";
	@ViewInject(R.id.weather_agreement)
	private WebView weatherAgreement;
	private DialogProgress progressDialog;// 进度框
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather);
		// Built before the client is set and the URL loaded, because onPageStarted calls show()
		// with no null check.
		progressDialog = new DialogProgress(this, R.style.dialog, "请稍等...");
		// Touches outside do not close the dialog; only a finished or failed load dismisses it.
		progressDialog.setCanceledOnTouchOutside(false);
		WebSettings ws = weatherAgreement.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setAllowFileAccess(true);
		weatherAgreement.setWebViewClient(new WebViewClient(){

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
					// Dismissing here keeps a failed load from leaving the dialog on screen.
					toast("网页加载失败了");
				}
			
		});
		// Loading starts only after the client is attached, so the first page's start and finish
		// events reach the dialog.
		weatherAgreement.loadUrl("http://waptianqi.2345.com/?user_id=YOUR_PARTNER_ID");
		}
	

	@OnClick({R.id.back_img})
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId()==R.id.back_img){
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
