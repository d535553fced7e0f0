/*
 * Lets the user spread an app download link by WeChat chat, WeChat Moments or a text message, and
 * reports page views to Umeng analytics. onCreate registers the app with the WeChat SDK and keeps
 * the resulting IWXAPI in a field, which both WeChat share branches of onClick later use to send.
 * The SMS path instead hands a prefilled body to the system messaging app. onResume and onPause
 * pair a page start with a page end under one page name.
 */
package com.sp.here.t.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.R;
import com.sp.here.t.BaseT;
import com.sp.here.util.WXUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

public class ShareT extends BaseT {
	private final String TAG = "分享页面";

	//APPID
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * Set once in regToWx from onCreate; both WeChat share clicks call sendReq on it, so they rely
	 * on onCreate having run first.
	 */
	private IWXAPI api;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		regToWx();
	}

	private void regToWx() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);

		// 将应用的appId注册到微信
		api.registerApp(APP_ID);
	}

	@Override
	@OnClick({ R.id.share_weixin, R.id.share_friend, R.id.back_img,R.id.duanxin })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			//发送短信
			case R.id.duanxin:
				sendSMS("http://download.example/company/AppDowload");
				break;
			case R.id.back_img:
				this.goBack();
				break;
				//点击分享到微信
			case R.id.share_weixin:
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = "http://download.example/company/AppDowload";
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = "示例货运App";
				msg.description = "海量货源等你抢\n结算稳定不用愁";
				Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.newicon);
				msg.thumbData = WXUtil.bmpToByteArray(thumb, true,100);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				// WXSceneSession sends to a chat; the share_friend branch below differs only in
				// its longer title and in using WXSceneTimeline.
				req.scene = SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req);
				break;
			case R.id.share_friend:
				WXWebpageObject webpage1 = new WXWebpageObject();
				webpage1.webpageUrl = "http://download.example/company/AppDowload";
				WXMediaMessage msg1 = new WXMediaMessage(webpage1);
				msg1.title = "示例货运App--海量货源等你抢,结算稳定不用愁";
				msg1.description = "海量货源等你抢\n结算稳定不用愁";
				Bitmap thumb1 = BitmapFactory.decodeResource(getResources(), R.drawable.newicon);
				msg1.thumbData = WXUtil.bmpToByteArray(thumb1, true,100);
				SendMessageToWX.Req req1 = new SendMessageToWX.Req();
				req1.transaction = buildTransaction("webpage");
				req1.message = msg1;
				req1.scene = SendMessageToWX.Req.WXSceneTimeline;
				api.sendReq(req1);
				break;
		}
	}

	/**
	 * Joins the type to the current time in milliseconds, so type "webpage" at millisecond 12345
	 * gives "webpage12345"; a null type yields just the digits.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	//发送短信
	private void sendSMS(String content) {
		// The download link comes first, with the slogan appended directly after it and no
		// separator.
		String msg = content+"点击下载示例货运App--海量货源等你抢,结算稳定不用愁";
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
		sendIntent.putExtra("sms_body", msg); //短信内容
		sendIntent.setType("vnd.android-dir/mms-sms");
		// Opens the messaging app with request code 1002 and the text in the sms_body extra; no
		// recipient is given.
		startActivityForResult(sendIntent, 1002);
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
