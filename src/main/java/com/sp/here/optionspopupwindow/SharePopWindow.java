package com.sp.here.optionspopupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;

import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.util.WXUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 把货源分享到微信好友或朋友圈：网页链接带上货源 id，标题为起止城市，描述为货物信息。
 */
public class SharePopWindow extends BottomPopWindow implements View.OnClickListener {
    private static final String SHARE_URL = "http://download.example/company/AppDowload?id=";

    private Activity context;
    private View view;
    private JSONObject data;
    private IWXAPI api;

    public SharePopWindow(Activity context, JSONObject data) {
        super(context);
        this.context = context;
        this.data = data;

        // 将应用的appId注册到微信
        api = WXAPIFactory.createWXAPI(context, App.APP_ID, true);
        api.registerApp(App.APP_ID);

        view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.share_pop_window, null);
        view.findViewById(R.id.share_pop_wechat_tv).setOnClickListener(this);
        view.findViewById(R.id.share_pop_moments_tv).setOnClickListener(this);
        view.findViewById(R.id.share_pop_cancel_tv).setOnClickListener(this);
        setBottomContent(view);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share_pop_wechat_tv) {
            share(SendMessageToWX.Req.WXSceneSession);
        } else if (v.getId() == R.id.share_pop_moments_tv) {
            share(SendMessageToWX.Req.WXSceneTimeline);
        }
        dismiss();
    }

    private void share(int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = SHARE_URL + data.optString("OrderID");
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // 如：杭州→上海 货源
        msg.title = String.format("%s→%s 货源", city(data.optString("SProvince"), data.optString("SCity")),
                city(data.optString("DProvince"), data.optString("DCity")));
        msg.description = String.format("%s %s%s", data.optString("GoodsType"), data.optString("PreNum"),
                data.optString("Unit"));
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.newicon);
        msg.thumbData = WXUtil.bmpToByteArray(thumb, true, 100);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    /**
     * 城市为空时用省份
     */
    private String city(String province, String city) {
        return StringUtils.isBlank(city) ? province : city;
    }
}
