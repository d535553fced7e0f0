/*
 * Opens a map search web page centered on the app's last known location. onCreate installs a
 * WebViewClient that shows a progress dialog while a page loads and hides it on finish or error.
 * It then builds the page address from the longitude and latitude followed by fixed query
 * parameters. The back image leaves the screen directly without stepping back through WebView
 * history, and page visits are reported to MobclickAgent under TAG.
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

/**
 * @Description: 加油站
 */
public class GasStationT extends BaseT {
	private final String TAG = "加油站页面";
	@ViewInject(R.id.gas_station_agreement)
	private WebView gasStationAgreement;
	private DialogProgress progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gas_station);
		progressDialog = new DialogProgress(this, R.style.dialog, "请稍等...");
		// Taps outside the dialog do not close it; only the client callbacks below dismiss it.
		progressDialog.setCanceledOnTouchOutside(false);
		WebSettings ws = gasStationAgreement.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setAllowFileAccess(true);
		gasStationAgreement.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// 进行网页加载
				progressDialog.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// 网页加载完毕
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
		// App.getGdLocation() must return a location here, since its coordinates are read without
		// a null check.
		AMapLocation location = App.getGdLocation();
		String str = "http://m.amap.com/around/?locations=";
		// Longitude comes first. With %s, 121.47 and 31.23 become "121.47,31.23", using
		// Double.toString and not the locale.
		String latlng = String.format("%s,%s", location.getLongitude(),
				location.getLatitude());
		// Fixed query part: percent-encoded search keywords, a default index and view, a search
		// radius of 5000, and the key and user id parameters.
		String addParam = "&keywords=%E5%85%B6%E5%AE%83%E8%83%BD%E6%BA%90%E7%AB%99,LNG%E5%8A%A0%E6%B0%94%E7%AB%99,CNG%E5%8A%A0%E6%B0%94%E7%AB%99&defaultIndex=1&defaultView=&searchRadius=5000&key=YOUR_AMAP_KEY&user_id=YOUR_AMAP_USER_ID";
		gasStationAgreement.loadUrl(str + latlng + addParam);
	}
	@OnClick({ R.id.back_img })
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.back_img) {
			goBack();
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
