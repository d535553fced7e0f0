/*
 * Collects a new shipping order on a form and submits it through HttpService.createTask. Start and
 * end addresses come back from AddressSelectT under request codes 300 and 301, chosen drivers from
 * FindNearByT under 302, the truck type from a WheelViewPicker through dataChanged, and both times
 * from a DateTimePicker through dateTimePickerChanged. The submit button checks required fields in
 * order, then doTask builds the request body from these fields, and a successful publish closes
 * the screen.
 */
package com.sp.here.t.hz;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sp.here.http.HttpResult;
import com.android.util.AppUtil;
import com.android.widgets.DateTimePicker;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.mode.LocationMode;
import com.sp.here.t.BaseT;
import com.sp.here.t.dialog.WheelViewPicker;
import com.sp.here.t.sub.AddressSelectT;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发布订单
 */
public class OrderPublishT extends BaseT implements DateTimePicker.DateTimePickerChangedListener,
        WheelViewPicker.WheelChangedListener {

    @ViewInject(R.id.order_goods_name_et)
    private EditText goodsNameEt;// 货物名称
    @ViewInject(R.id.order_weight_et)
    private EditText weightEt;// 重量
    @ViewInject(R.id.order_expect_fee_et)
    private EditText feeEt;// 期望运费
    @ViewInject(R.id.order_capacity_et)
    private EditText capacityEt;// 体积
    @ViewInject(R.id.order_mobile_et)
    private EditText mobileEt;// 收件人
    @ViewInject(R.id.order_remark_et)
    private EditText remarkEt;// 备注

    @ViewInject(R.id.order_car_type_txt)
    private TextView carTypeTxt;
    @ViewInject(R.id.order_take_time_txt)
    private TextView takeTimeTxt;
    @ViewInject(R.id.order_arrvire_time_txt)
    private TextView arrvireTimeTxt;
    @ViewInject(R.id.order_pick_driver_txt)
    private TextView driverTxt;
    @ViewInject(R.id.order_start_address_txt)
    private TextView startAddressTxt;
    @ViewInject(R.id.order_end_address_txt)
    private TextView enAddressTxt;

    /**
     * Set only from a 300 result; submit needs a non-blank provinceId here.
     */
    private LocationMode startLocation;
    /**
     * Set from a 301 result and also handed to FindNearByT when drivers are picked.
     */
    private LocationMode endLocation;

    /**
     * Entries of the truckVType dictionary, used as the wheel picker's choices.
     */
    private JSONArray carTypes;
    /**
     * Entry picked in the wheel; its Key is sent and its Value shown.
     */
    private JSONObject carType;// 车型
    /**
     * Driver ids as strings, from the "carIds" extra of the starting intent or of a 302 result;
     * each must parse as an int at submit.
     */
    private ArrayList<String> carIds;
    /**
     * Drivers passed in the "cars" extra; when present, the driver row opens FindNearByT with them
     * and type 2 instead of asking for a selection result.
     */
    private JSONArray carsDatas;
    /**
     * Which time field the open date picker fills: 0 for pickup, 1 for arrival; set just before
     * datePicker runs and read back in dateTimePickerChanged.
     */
    private int datePickerFlag;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt, "发布订单");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_publish);
        initNaviHeadView();

        carTypes = datas4AppDict("truckVType");
        carsDatas = AppUtil.toJsonArray(getIntentString("cars"));
        // Shows any drivers already chosen before this screen was opened, using the starting
        // intent's "carIds".
        updateSelectCar(getIntent());
    }

    @Override
    @OnClick({
            R.id.order_start_address_layout, R.id.order_end_address_layout,
            R.id.order_car_type_layout, R.id.order_take_time_layout,
            R.id.order_per_arrvire_time_layout, R.id.order_pick_driver_layout,
            R.id.order_publish_submit_btn})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.order_start_address_layout: {
                open(AddressSelectT.class, 300, "pickMode", false);
                break;
            }

            case R.id.order_end_address_layout: {
                open(AddressSelectT.class, 301, "pickMode", false);
                break;
            }

            case R.id.order_car_type_layout: {
                hideKb();
                WheelViewPicker carTypePicker = new WheelViewPicker(INSTANCE, this, carTypes,
                        carType == null ? "" : carType.optString("Key"));
                carTypePicker.showAtLocation(findViewById(R.id.root_view), Gravity.BOTTOM, 0, 0);
                break;
            }

            case R.id.order_take_time_layout: {
                datePickerFlag = 0;
                datePicker();
                break;
            }

            case R.id.order_per_arrvire_time_layout: {
                datePickerFlag = 1;
                datePicker();
                break;
            }

            case R.id.order_pick_driver_layout: {
                // With no preset drivers a selection screen opens for result 302, getting the
                // chosen truck type as a JSON string and the destination; with preset drivers it
                // opens without a result, so carIds is not changed here.
                if (AppUtil.isNull(carsDatas)) {
                    Intent intent = new Intent(this, FindNearByT.class);
                    intent.putExtra("carType", carType == null ? "" : carType.toString());
                    intent.putExtra("endLocation", endLocation);
                    startActivityForResult(intent, 302);
                    openTransition();

                } else {
                    Map<String, Object> args = new HashMap<>();
                    args.put("type", 2);
                    args.put("datas", carsDatas);
                    open(FindNearByT.class, args);
                }
                break;
            }


            case R.id.order_publish_submit_btn: {
                // Checks run in form order and stop at the first failure, whose message is the
                // only one shown; goods name, volume and remark are optional.
                if (startLocation == null || StringUtils.isBlank(startLocation.provinceId)) {
                    toast("请选择出发地"); break;
                }

                if (endLocation == null || StringUtils.isBlank(endLocation.provinceId)) {
                    toast("请选择目的地");break;
                }

                if (carType == null) { toast("请选择车型"); break; }
                if (etIsNull(weightEt)) { toast("请输入重量"); break; }
                if (etIsNull(feeEt)) { toast("请输入期望费用"); break; }
                if (tvIsNull(takeTimeTxt)) { toast("请选择提货时间"); break; }
                if (tvIsNull(arrvireTimeTxt)) { toast("请选择到达时间"); break; }
                if (etIsNull(mobileEt)) { toast("请输入收件人电话"); break; }

                hideKb();
                doTask();
                break;
            }
        }
    }

    @Override
    public void dataChanged(JSONObject data) {
        // Called by the wheel picker with the chosen dictionary entry.
        carType = data;
        carTypeTxt.setText(carType.optString("Value"));
    }

    private void datePicker() {
        hideKb();
        DateTimePicker dateTimePicker = new DateTimePicker(INSTANCE, this,
                datePickerFlag == 0 ? tvTxt(takeTimeTxt) : tvTxt(arrvireTimeTxt));
        dateTimePicker.showAtLocation(findViewById(R.id.root_view), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void dateTimePickerChanged(String date) {
        if (datePickerFlag == 0) {
            takeTimeTxt.setText(date);
        } else {
            arrvireTimeTxt.setText(date);
        }
    }

    @Override
    public HttpResult doTask(int flag, Object... params) throws Exception {
        JSONObject data = new JSONObject();
        JSONArray carArray = new JSONArray();
        // With no selection RecIds is an empty array; ids ["12", "7"] become [12, 7], and a
        // non-numeric id makes Integer.parseInt throw out of doTask.
        if (carIds != null) {
            for (String carId : carIds) {
                carArray.put(Integer.parseInt(carId));
            }
        }
        addKeyValue2JsonObject(data, "RecIds", carArray);// 选择的车ID
        JSONObject task = new JSONObject();
        // Location blocks are skipped when unset, though submit already requires both.
        if (startLocation != null) {
            addKeyValue2JsonObject(task, "SProvince", startLocation.provinceId);
            addKeyValue2JsonObject(task, "SCity", startLocation.cityId);
            addKeyValue2JsonObject(task, "SCaton", startLocation.districtId);
            addKeyValue2JsonObject(task, "SAddress", startLocation.address);// address
            addKeyValue2JsonObject(task, "Slat", startLocation.lat);// 纬度
            addKeyValue2JsonObject(task, "Slng", startLocation.lng);// 经度
        }

        if (endLocation != null) {
            addKeyValue2JsonObject(task, "DProvince", endLocation.provinceId);
            addKeyValue2JsonObject(task, "DCity", endLocation.cityId);
            addKeyValue2JsonObject(task, "DCaton", endLocation.districtId);
            addKeyValue2JsonObject(task, "DAddress", endLocation.address);// address
            addKeyValue2JsonObject(task, "Dlat", endLocation.lat);// 纬度
            addKeyValue2JsonObject(task, "Dlng", endLocation.lng);// 经度
        }
	    // Times are sent as the text shown in the fields, in whatever format the picker wrote.
	    addKeyValue2JsonObject(task, "PrePickUpTime", tvTxt(takeTimeTxt));// 提货时间
        addKeyValue2JsonObject(task, "PreArrTime", tvTxt(arrvireTimeTxt));// 到达时间
        addKeyValue2JsonObject(task, "PreCost", etTxt(feeEt));// 期望费用
        addKeyValue2JsonObject(task, "Source", "APP");// 来源
        addKeyValue2JsonObject(task, "Volume", etTxt(capacityEt));// 体积
        addKeyValue2JsonObject(task, "GoodsName", etTxt(goodsNameEt));// 货物名称
        addKeyValue2JsonObject(task, "Ton", etTxt(weightEt));// 重量 
        addKeyValue2JsonObject(task, "PreTruckTypeIdID", carType == null ? "" : carType.optString("Key"));// 车型
        // The owner id is read from the stored user info at send time; optInt gives 0 when UserId
        // is absent.
        addKeyValue2JsonObject(task, "UserID", App.getUserInfo().optInt("UserId"));// 货主
        addKeyValue2JsonObject(task, "RecipientMobile", etTxt(mobileEt));// 收件人电话
        addKeyValue2JsonObject(task, "Remark", etTxt(remarkEt));// 备注

        // TaskInfo
        addKeyValue2JsonObject(data, "TaskInfo", task);
        // The body has two keys, RecIds and TaskInfo, with every order field nested under
        // TaskInfo.
        return HttpService.createTask(data);
    }

    @Override
    public void taskDone(int flag, HttpResult result) {
        super.taskDone(flag, result);
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
        } else if (result.isSuccess()) {
            toast("发布成功");
            // Success only toasts and closes; no result code is set for the caller.
            goBack();
        } else {
            toast(result.returnMsg);
        }
    }


    private void updateSelectCar(Intent intent) {
        // A null intent or a missing extra clears the selection and the driver label; three ids
        // show the label with the count 3.
        carIds = intent == null ? null : intent.getStringArrayListExtra("carIds");
        addTextViewByIdAndStr(R.id.order_pick_driver_txt, carIds != null ? String.format("已选择%d名司机",
                carIds.size()) : "");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result code other than 200 leaves the form unchanged.
        if (resultCode == 200) {
            if (requestCode == 302) {
                updateSelectCar(intent);
            } else {
                // For the address pickers the chosen place arrives as a serializable "location"
                // extra; a missing one is ignored.
                LocationMode location = (LocationMode) intent.getSerializableExtra("location");
                if (location != null) {
                    String showAddress = fromartShowAddress(location);
                    // Request code 300 fills the start and 301 the destination; other codes read
                    // the extra but change nothing.
                    switch (requestCode) {
                        case 300: {
                            startLocation = location;
                            startAddressTxt.setText(showAddress);
                            break;
                        }

                        case 301: {
                            endLocation = location;
                            enAddressTxt.setText(showAddress);
                            break;
                        }
                    }
                }
            }
        }
    }
}
