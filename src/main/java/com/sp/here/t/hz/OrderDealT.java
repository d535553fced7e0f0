/*
 * Lets the user confirm a deal with one driver, whose profile arrives as a JSON string in the
 * "data" extra while the order id comes in a separate "orderId" extra. onCreate fills labelled
 * text views and the insured and audit badges from that JSON. Tapping the deal area asks for
 * confirmation before the taskDeal request, and on success the screen returns result code 200 to
 * its caller and closes. The two call views dial the driver's mobile number.
 */
package com.sp.here.t.hz;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.sp.here.http.HttpResult;
import com.android.util.AppUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.t.BaseT;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 确认成交
 */
public class OrderDealT extends BaseT {

    @ViewInject(R.id.user_avatar_img)
    private ImageView mImageView;

    private JSONObject data;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt, "确认成交");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shipper_order_deal);
        initNaviHeadView();

        data = AppUtil.toJsonObject(getIntentString("data"));
        Map<Integer, String> args = new HashMap<>();
        args.put(R.id.order_deal_user_name_txt, String.format("姓名:%s", data.optString("TruckName")));
        args.put(R.id.order_deal_user_tel_txt, String.format("联系电话:%s", data.optString("TruckMobile")));
		args.put(R.id.order_deal_user_car_number_txt,
				String.format("车牌号:%s", data.optString("TruckNumber")));
        // car type
        final JSONArray carTypes = datas4AppDict("truckVType");
        // The truck type key in TruckType is shown by its display name from the truckVType
        // dictionary.
        String carMode = getValueByKey4Array(carTypes, data.optString("TruckType"));
		args.put(R.id.order_deal_user_car_type_txt, String.format("车型:%s", carMode));
        args.put(R.id.order_deal_user_car_long_txt, String.format("车长:%s", data.optString("TruckLength")));
		args.put(R.id.order_deal_user_haoping_txt,
				String.format("好评数:%s", data.optString("HighScoreCount")));
		args.put(R.id.order_deal_user_order_count_txt,
				String.format("历史成交:%s", data.optString("TaskDealCount")));

        String level = getValueByKey4Array(datas4AppDict("creditLevel"), data.optString("TruckLevel"));
        // A blank lookup, as from a missing or unknown TruckLevel, falls back to the default
        // member level label.
        if (!StringUtils.isNotBlank(level)) level = "初级会员";
        addTextViewByIdAndStr(R.id.user_vip_level_txt, level);

        // The insured badge shows only when IsInsured is true; optBoolean gives false when the key
        // is absent.
        if (data.optBoolean("IsInsured")) {
            showViewById(R.id.user_status_toubao_img);
        } else {
            hideViewId(R.id.user_status_toubao_img, true);
        }

        // 审核
        if (data.optInt("AuditStatus") == 0) {
            hideViewId(R.id.user_status_audit_img, false);
        } else {
            showViewById(R.id.user_status_audit_img);
        }

        addTextViewByIdAndStr(args);

    }

    @Override
    @OnClick({R.id.order_deal_layout, R.id.order_deal_call_img, R.id.order_deal_call_txt})
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.order_deal_layout) {
            alertWithCancel("确定要成交吗?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // doTask is called from the dialog's listener, so the deal request starts only
                    // from this confirmation.
                    doTask();
                }
            });
        } else {
            // Both call views reach this branch; nothing is dialled when TruckMobile is blank.
            String telphone = data.optString("TruckMobile");
            if (StringUtils.isNotBlank(telphone)) {
                tel(telphone);
            }
        }

    }

    @Override
    public HttpResult doTask(int flag, Object... params) throws Exception {
        // The deal pairs the driver's UserId from the data extra with the order id from its own
        // extra.
        return HttpService.taskDeal(data.optString("UserId"), getIntentString("orderId"));
    }

    @Override
    public void taskDone(int flag, HttpResult result) {
        super.taskDone(flag, result);
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
        } else if (result.isSuccess()) {
            toast("成交成功");
            // Result code 200 lets the opening screen see that the deal succeeded.
            setResult(200);
            goBack();
        } else {
            toast(result.returnMsg);
        }
    }

}
