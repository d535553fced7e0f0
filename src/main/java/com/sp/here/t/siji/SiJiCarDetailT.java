/*
 * Shows one truck's registration record, which arrives as a JSON string extra, and lets the driver
 * edit its fields while the record stands rejected. onCreate parses the record and, by its
 * AuditStatus, draws every row either read-only through successInit or editable through failInit.
 * Each row tap opens UpdateBasicsT with its own request code, and onActivityResult writes the
 * returned value back into carDetail, sets rNRefresh and redraws the page through successInit(3).
 * Network work runs as numbered tasks: doTask maps a number to an HttpService call and taskDone
 * reacts to the result with the same number. Leaving by the back image or the back key either just
 * goes back or, once an edit has come back, also emits the formDelCar event to the React Native
 * side.
 */
package com.sp.here.t.siji;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.android.util.AppUtil;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.mode.Linkman;
import com.sp.here.t.BaseT;
import com.sp.here.t.rn.CommModule;
import com.sp.here.t.user.UpdateBasicsT;
import com.sp.here.util.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is shared across the methods below: carDetail is read by both init methods, every row
 * handler and doTask, and is overwritten key by key in onActivityResult, so the keys written there
 * must match the keys the init methods read.
 */
public class SiJiCarDetailT extends BaseT {


    /**
     * Set true by the first edit result in onActivityResult and never reset; when true, leaving
     * the page calls back with a tag and emits formDelCar instead of the plain goBack.
     */
    private boolean rNRefresh = false;

    /**
     * The record taken from the carDetail intent extra; its ID, DriverMobile, TruckNumber and
     * field keys feed both the display and every request, and edits overwrite its keys in place.
     */
    private JSONObject carDetail;
    /**
     * Truck type dictionary of Code and Name entries, used to turn the record's TruckType code
     * into the name shown on the page.
     */
    private JSONArray datas;
    /**
     * Axle dictionary; the record's AxleNumber is matched against each entry's Code.
     */
    private JSONArray axleNumberDatas;
    /**
     * Emission standard dictionary; successInit accepts a match on either an entry's Name or its
     * Code.
     */
    private JSONArray emissionStandData;
    //车牌号
    @ViewInject(R.id.siji_car_detail_car_number_layout)
    private RelativeLayout carNumberLayout;
    //行驶证
    @ViewInject(R.id.siji_car_detail_travel_layout)
    private RelativeLayout travelLayout;
    //车头照
    @ViewInject(R.id.siji_car_detail_car_layout)
    private RelativeLayout carLayout;
    //道路运输许可证
    @ViewInject(R.id.siji_car_detail_road_transport_permit_layout)
    private RelativeLayout roadTransportPermitLayout;
    //许可证号
    @ViewInject(R.id.siji_car_detail_road_transport_permit_number_layout)
    private RelativeLayout roadTransportPermitNumberLayout;
    //车轴
    @ViewInject(R.id.siji_car_detail_axle_layout)
    private RelativeLayout axleLayout;
    //车型
    @ViewInject(R.id.siji_car_detail_car_type_layout)
    private RelativeLayout carTypeLayout;
    //车长度
    @ViewInject(R.id.siji_car_detail_car_length_layout)
    private RelativeLayout carLengthLayout;
    //载重
    @ViewInject(R.id.siji_car_detail_car_weight_layout)
    private RelativeLayout carWeightLayout;
    //排放标准
    @ViewInject(R.id.siji_car_detail_emission_stand_layout)
    private RelativeLayout emissionStandLayout;
    //审核进度布局
    @ViewInject(R.id.siji_car_detail_status_layout)
    private RelativeLayout carStatusLayout;
    //审核进度text
    @ViewInject(R.id.siji_car_detail_status_txt)
    private TextView carStatusTxt;

    /**
     * Contact picked through request 10 in onActivityResult; task 0 sends its name and phone, so a
     * contact must be picked before that task runs.
     */
    private Linkman linkman;

    /**
     * Page name reported to the analytics calls in onResume and onPause.
     */
    private final String TAG = "车辆详情页面";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.siji_car_detail);
        // The dictionaries are loaded before the record is drawn because both init methods look
        // names up in them; a null array makes the lookup loops leave that row's name empty.
        datas = datas4AppDict("TruckType");
        axleNumberDatas = datasAppDict("AxleNumber", "AxleNumber", App.gAxleNumber);
        emissionStandData = datasAppDict("EmissionStand", "EmissionStand", App.gEmissionStand);
        // A null record stops onCreate here, so no row is filled and every row tap falls to the
        // toast asking the user to go back and re-enter.
        carDetail = AppUtil.toJsonObject(getIntentString("carDetail"));
        if (carDetail == null) return;
        // Status 1 means approved and 3 pending review, both drawn read-only; 2 means rejected and
        // is drawn editable; any other value leaves the layout as inflated.
        int status = carDetail.optInt("AuditStatus");
        if (1 == status || 3 == status) {
            //已审核或待审核
            successInit(status);
        } else if (2 == status) {
            //失败
            failInit(status);
        }
    }

    //已审核或待审核显示
    private void successInit(int status) {
        // Each row has a normal text and a fail text; read-only mode shows the normal one and
        // hides the fail one, which is the reverse of what failInit does.
        showViewById(R.id.siji_car_detail_car_prove_txt);
        hideViewId(R.id.siji_car_detail_car_prove_fail_txt, true);
        // Only the banner and the prove label depend on the status; the row filling below runs the
        // same way for both statuses.
        if (1 == status) {
            carStatusLayout.setBackgroundColor(0xffe5e5e5);
            carStatusTxt.setTextColor(0xff666666);
            carStatusTxt.setText("您的车辆信息已经审核通过,不可修改");
            addTextViewByIdAndStr(R.id.siji_car_detail_car_prove_txt, "已审核");
        } else if (3 == status) {
            carStatusLayout.setBackgroundColor(0xffe6f9f6);
            carStatusTxt.setTextColor(0xff1eb4b4);
            carStatusTxt.setText("您的车辆信息正在审核中,需等待后台审核");
            addTextViewByIdAndStr(R.id.siji_car_detail_car_prove_txt, "待审核");
        }
        //车牌号
        showViewById(R.id.siji_car_detail_car_number_txt);
        hideViewId(R.id.siji_car_detail_car_number_fail_txt, true);
        addTextViewByIdAndStr(R.id.siji_car_detail_car_number_txt, carDetail.optString("TruckNumber"));

        //行驶证
        showViewById(R.id.siji_car_detail_travel_txt);
        hideViewId(R.id.siji_car_detail_travel_fail_txt, true);
        // Document images are never shown on this page; the row only states that they are stored,
        // so the image URLs written back by requests 502, 503 and 507 do not change this text.
        addTextViewByIdAndStr(R.id.siji_car_detail_travel_txt, "已加密");


        //行驶证反面
        showViewById(R.id.siji_car_detail_travel_reverse_txt);
        hideViewId(R.id.siji_car_detail_travel_reverse_fail_txt, true);
        addTextViewByIdAndStr(R.id.siji_car_detail_travel_reverse_txt, "已加密");
        //车头照
        showViewById(R.id.siji_car_detail_car_txt);
        hideViewId(R.id.siji_car_detail_car_fail_txt, true);
        addTextViewByIdAndStr(R.id.siji_car_detail_car_txt, "已加密");

        //道路运输许可证
        showViewById(R.id.siji_car_detail_road_transport_permit_txt);
        hideViewId(R.id.siji_car_detail_road_transport_permit_fail_txt, true);
        addTextViewByIdAndStr(R.id.siji_car_detail_road_transport_permit_txt, "已加密");

        //道路运输许可证号
        showViewById(R.id.siji_car_detail_road_transport_permit_number_txt);
        hideViewId(R.id.siji_car_detail_road_transport_permit_number_fail_txt, true);
        // optString yields an empty string rather than null for a missing key, so a record without
        // a permit number fills this field with empty text.
        if (carDetail.optString("TransportPermitNum") != null)
            addEditTextByStr(R.id.siji_car_detail_road_transport_permit_number_txt, carDetail.optString("TransportPermitNum"));

        //车轴
        String axleNumberName = "";
        // Linear search for the first dictionary entry whose Code equals the record's AxleNumber.
        // For example, AxleNumber "b" against entries with Codes "a" and "b" takes the second
        // entry's Name; no match leaves the row blank.
        for (int i = 0; axleNumberDatas != null && i < axleNumberDatas.length(); i++) {
            JSONObject tmpObj = axleNumberDatas.optJSONObject(i);
            if (carDetail.optString("AxleNumber").equals(tmpObj.optString("Code"))) {
                axleNumberName = tmpObj.optString("Name");
                break;
            }
        }
        showViewById(R.id.siji_car_detail_axle_txt);
        hideViewId(R.id.siji_car_detail_axle_fail_txt, true);
        addTextViewByIdAndStr(R.id.siji_car_detail_axle_txt, axleNumberName);
        //车型
        String truckTypeName = "";
        // Same first-match search by Code, applied to the truck type dictionary.
        for (int i = 0; datas != null && i < datas.length(); i++) {
            JSONObject tmpObj = datas.optJSONObject(i);
            if (carDetail.optString("TruckType").equals(tmpObj.optString("Code"))) {
                truckTypeName = tmpObj.optString("Name");
                break;
            }
        }
        showViewById(R.id.siji_car_detail_car_type_txt);
        hideViewId(R.id.siji_car_detail_car_type_fail_txt, true);
        addTextViewByIdAndStr(R.id.siji_car_detail_car_type_txt, truckTypeName);

        //排放标准
        String emissionStandName = "";
        for (int i = 0; emissionStandData != null && i < emissionStandData.length(); i++) {
            JSONObject tmpObj = emissionStandData.optJSONObject(i);
            // A match on either Name or Code is accepted, so the record may carry either form and
            // the page still shows the dictionary's Name.
            if (carDetail.optString("EmissionStand").equals(tmpObj.optString("Name"))
                    || carDetail.optString("EmissionStand").equals(tmpObj.optString("Code"))) {
                emissionStandName = tmpObj.optString("Name");
                break;
            }
        }
        showViewById(R.id.siji_car_detail_emission_stand_txt);
        hideViewId(R.id.siji_car_detail_emission_stand_fail_txt, true);
        addTextViewByIdAndStr(R.id.siji_car_detail_emission_stand_txt, emissionStandName);

        //车长
        showViewById(R.id.siji_car_detail_car_length_txt);
        hideViewId(R.id.siji_car_detail_car_length_fail_txt, true);
        // Length and Ton are printed as stored with a unit suffix; a missing key prints only the
        // unit, because optString gives an empty string.
        addTextViewByIdAndStr(R.id.siji_car_detail_car_length_txt, String.format("%s米", carDetail.optString("Length")));
        //载重
        showViewById(R.id.siji_car_detail_car_weight_txt);
        hideViewId(R.id.siji_car_detail_car_weight_fail_txt, true);
        addTextViewByIdAndStr(R.id.siji_car_detail_car_weight_txt, String.format("%s吨", carDetail.optString("Ton")));


        //车牌号
        carNumberLayout.setClickable(false);
        //行驶证
        travelLayout.setClickable(false);
        //车头照
        carLayout.setClickable(false);
        //道路运输许可证
        roadTransportPermitLayout.setClickable(false);
        //道路运输许可证号
        roadTransportPermitNumberLayout.setClickable(false);
        //车轴
        axleLayout.setClickable(false);
        //车型
        carTypeLayout.setClickable(false);
        //车长度
        carLengthLayout.setClickable(false);
        //载重
        carWeightLayout.setClickable(false);
        //排放标准
        emissionStandLayout.setClickable(false);
    }

    //审核失败显示
    private void failInit(int status) {
        // Only status 2 sets the rejection banner with the record's RejectReson text and the 未通过
        // label; the row filling below runs for any status passed in.
        if (2 == status) {
            carStatusLayout.setBackgroundColor(0xfffcefef);
            carStatusTxt.setTextColor(0xffe15f61);
            carStatusTxt.setText(String.format("您的车辆信息被拒绝了,拒绝原因为:%s", carDetail.optString("RejectReson")));
            addTextViewByIdAndStr(R.id.siji_car_detail_car_prove_txt, "未通过");
        }
        //车牌号
        hideViewId(R.id.siji_car_detail_car_number_txt, true);
        showViewById(R.id.siji_car_detail_car_number_fail_txt);
        addTextViewByIdAndStr(R.id.siji_car_detail_car_number_fail_txt, carDetail.optString("TruckNumber"));
        //行驶证
        hideViewId(R.id.siji_car_detail_travel_txt, true);
        showViewById(R.id.siji_car_detail_travel_fail_txt);
        addTextViewByIdAndStr(R.id.siji_car_detail_travel_fail_txt, "可修改");
        //车头照
        hideViewId(R.id.siji_car_detail_car_txt, true);
        showViewById(R.id.siji_car_detail_car_fail_txt);
        addTextViewByIdAndStr(R.id.siji_car_detail_car_fail_txt, "可修改");

        //道路运输许可证
        hideViewId(R.id.siji_car_detail_road_transport_permit_txt, true);
        showViewById(R.id.siji_car_detail_road_transport_permit_fail_txt);
        addTextViewByIdAndStr(R.id.siji_car_detail_road_transport_permit_fail_txt, "可修改");
        //道路运输许可证号
        hideViewId(R.id.siji_car_detail_road_transport_permit_number_txt, true);
        showViewById(R.id.siji_car_detail_road_transport_permit_number_fail_txt);
        if (carDetail.optString("TransportPermitNum") != null)
            addTextViewByIdAndStr(R.id.siji_car_detail_road_transport_permit_number_fail_txt, carDetail.optString("TransportPermitNum"));
        //车轴
        String axleNumberName = "";
        // Same first-match lookup by Code as in successInit; no match leaves the axle row empty.
        for (int i = 0; axleNumberDatas != null && i < axleNumberDatas.length(); i++) {
            JSONObject tmpObj = axleNumberDatas.optJSONObject(i);
            if (carDetail.optString("AxleNumber").equals(tmpObj.optString("Code"))) {
                axleNumberName = tmpObj.optString("Name");
                break;
            }
        }
        addTextViewByIdAndStr(R.id.siji_car_detail_axle_fail_txt, axleNumberName);
        hideViewId(R.id.siji_car_detail_axle_txt, true);
        showViewById(R.id.siji_car_detail_axle_fail_txt);
        //车型
        hideViewId(R.id.siji_car_detail_car_type_txt, true);
        showViewById(R.id.siji_car_detail_car_type_fail_txt);
        String truckTypeName = "";
        for (int i = 0; datas != null && i < datas.length(); i++) {
            JSONObject tmpObj = datas.optJSONObject(i);
            if (carDetail.optString("TruckType").equals(tmpObj.optString("Code"))) {
                truckTypeName = tmpObj.optString("Name");
                break;
            }
        }
        addTextViewByIdAndStr(R.id.siji_car_detail_car_type_fail_txt, truckTypeName);

        //排放标准
        hideViewId(R.id.siji_car_detail_emission_stand_txt, true);
        showViewById(R.id.siji_car_detail_emission_stand_fail_txt);
        // Unlike successInit, the emission standard is shown here as the raw stored value, with no
        // dictionary lookup.
        addTextViewByIdAndStr(R.id.siji_car_detail_emission_stand_fail_txt, carDetail.optString("EmissionStand"));
        //车长
        hideViewId(R.id.siji_car_detail_car_length_txt, true);
        showViewById(R.id.siji_car_detail_car_length_fail_txt);
        addTextViewByIdAndStr(R.id.siji_car_detail_car_length_fail_txt, String.format("%s米", carDetail.optString("Length")));
        //载重
        hideViewId(R.id.siji_car_detail_car_weight_txt, true);
        showViewById(R.id.siji_car_detail_car_weight_fail_txt);
        addTextViewByIdAndStr(R.id.siji_car_detail_car_weight_fail_txt, String.format("%s吨", carDetail.optString("Ton")));

        // Switches each editable row to the selector background named for a pressed state; the
        // location row keeps its own background.
        carNumberLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);
        travelLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);
        roadTransportPermitLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);
        roadTransportPermitNumberLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);
        axleLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);
        carTypeLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);
        carLengthLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);
        carWeightLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);
        emissionStandLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);
    }

    @Override
    @OnClick({R.id.back_img
            , R.id.siji_car_detail_delete
            , R.id.siji_car_detail_car_number_layout
            , R.id.siji_car_detail_travel_layout
            , R.id.siji_car_detail_car_layout
            , R.id.siji_car_detail_road_transport_permit_layout
            , R.id.siji_car_detail_road_transport_permit_number_layout
            , R.id.siji_car_detail_axle_layout
            , R.id.siji_car_detail_car_type_layout
            , R.id.siji_car_detail_car_length_layout
            , R.id.siji_car_detail_car_weight_layout
            , R.id.siji_car_detail_emission_stand_layout
            , R.id.siji_car_detail_location_layout
    })
    public void onClick(View v) {
        // The base handler runs first for every tap, and the branches below then act by view id.
        super.onClick(v);
        if (v.getId() == R.id.back_img) {
            // With no edit made a plain goBack is enough. After an edit, the page returns with a
            // tag and notifies the React Native side, and it skips the emit when CommModule holds
            // no context.
            if (!rNRefresh) {
                goBack();
            } else {
                back("tag", "SiJiCarDetailT");
                if (CommModule.mContext != null) {
                    CommModule.mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("formDelCar", "SiJiCarDetailT");
                }
            }
        } else if (v.getId() == R.id.siji_car_detail_delete) {
            // 删除车辆
            CustomDialog.Builder mBuilder = new CustomDialog.Builder(this);
            // Deletion needs confirmation. Only the positive button requests task 1, which doTask
            // maps to deleteTruck; taskDone then shows the toast, leaves the page and emits the
            // event.
            mBuilder.setMessage("确定要删除此车辆吗?");
            mBuilder.setPositiveButton("确定"
                    , new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            doTask(1);
                        }
                    });

            mBuilder.setNegativeButton("取消"
                    , new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            mBuilder.create().show();
        } else if (v.getId() == R.id.siji_car_detail_location_layout) {
            // Task 2 fetches the driver's traces by DriverMobile, and taskDone opens the map page
            // with the first trace.
            doTask(2);
        } else if (v.getId() == R.id.siji_car_detail_car_number_layout) {
            //修改车牌号
            if (carDetail != null) {
                // Each row opens UpdateBasicsT with its own request code from 501 to 510 and a tag
                // naming the field, passing the whole record. onActivityResult uses the same code
                // to choose which key the returned content replaces, so the codes here and there
                // must stay paired.
                open(UpdateBasicsT.class, 501, "SiJiCarDetailT_car_number", carDetail);
            } else {
                toast("未能获取到数据,请返回上个页面重新进入");
            }
        } else if (v.getId() == R.id.siji_car_detail_travel_layout) {
            //修改行驶证
            if (carDetail != null) {
                open(UpdateBasicsT.class, 502, "SiJiCarDetailT_detail_travel", carDetail);
            } else {
                toast("未能获取到数据,请返回上个页面重新进入");
            }
        } else if (v.getId() == R.id.siji_car_detail_car_layout) {
            //修改车头照
            if (carDetail != null) {
                open(UpdateBasicsT.class, 503, "SiJiCarDetailT_detail_car", carDetail);
            } else {
                toast("未能获取到数据,请返回上个页面重新进入");
            }
        } else if (v.getId() == R.id.siji_car_detail_car_type_layout) {
            //修改车型
            if (carDetail != null) {
                open(UpdateBasicsT.class, 504, "SiJiCarDetailT_detail_car_type", carDetail);
            } else {
                toast("未能获取到数据,请返回上个页面重新进入");
            }
        } else if (v.getId() == R.id.siji_car_detail_car_length_layout) {
            //修改车长
            if (carDetail != null) {
                open(UpdateBasicsT.class, 505, "SiJiCarDetailT_detail_car_length", carDetail);
            } else {
                toast("未能获取到数据,请返回上个页面重新进入");
            }
        } else if (v.getId() == R.id.siji_car_detail_car_weight_layout) {
            //修改载重
            if (carDetail != null) {
                open(UpdateBasicsT.class, 506, "SiJiCarDetailT_detail_car_weight", carDetail);
            } else {
                toast("未能获取到数据,请返回上个页面重新进入");
            }
        } else if (v.getId() == R.id.siji_car_detail_road_transport_permit_layout) {
            //修改道路运输许可证
            if (carDetail != null) {
                open(UpdateBasicsT.class, 507, "SiJiCarDetailT_detail_car_road_transport_permit", carDetail);
            } else {
                toast("未能获取到数据,请返回上个页面重新进入");
            }
        } else if (v.getId() == R.id.siji_car_detail_road_transport_permit_number_layout) {
            //修改道路运输许可证号
            if (carDetail != null) {
                open(UpdateBasicsT.class, 508, "SiJiCarDetailT_detail_car_road_transport_permit_number", carDetail);
            } else {
                toast("未能获取到数据,请返回上个页面重新进入");
            }
        } else if (v.getId() == R.id.siji_car_detail_axle_layout) {
            //修改车轴
            if (carDetail != null) {
                open(UpdateBasicsT.class, 509, "SiJiCarDetailT_detail_car_axle", carDetail);
            } else {
                toast("未能获取到数据,请返回上个页面重新进入");
            }
        } else if (v.getId() == R.id.siji_car_detail_emission_stand_layout) {
            //修改排放标准
            if (carDetail != null) {
                open(UpdateBasicsT.class, 510, "SiJiCarDetailT_detail_car_emission_stand", carDetail);
            } else {
                toast("未能获取到数据,请返回上个页面重新进入");
            }
        }
    }


    /**
     * Opens the system contact picker; request code 10 brings the chosen contact back to
     * onActivityResult.
     */
    private void callPhoneContacts() {
        Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(pickContactIntent, 10);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request 12 is the contacts permission; every other request code goes to the base class.
        switch (requestCode) {
            case 12:
                // The platform delivers empty result arrays when the request is interrupted, so
                // nothing is done in that case.
                if (grantResults.length == 0) {
                    break;
                }
                // A grant goes straight to the picker. A denial with a rationale available gets
                // the explaining dialog; a denial without one, which the platform reports once the
                // user has chosen not to be asked again, gets the dialog pointing to the app's
                // permission settings.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhoneContacts();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_CONTACTS)) {
                    PermissionsDialog("为保证您正常使用通讯录，需要获取您的通讯录使用权限，请允许。", "确定", 0);
                } else {
                    PermissionsDialog("未取得您的通讯录使用权限，通讯录将不能使用，请前往应用权限设置打开权限。", "去打开", 1);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public HttpResult doTask(int taskType, Object... objs) throws Exception {
        // Each task number selects one HttpService call built from carDetail, and taskDone below
        // handles the result by the same number. Task 0 reads linkman, so it fails if no contact
        // has been picked; unknown numbers go to the base class.
        if (taskType == 0) {
            return HttpService.changeDriver(carDetail.optString("ID"), linkman.getName(), linkman.getPhone());
        } else if (1 == taskType) {
            return HttpService.deleteTruck(carDetail.optString("ID"));
        } else if (2 == taskType) {
            return HttpService.getDriverTraces(carDetail.optString("DriverMobile"));
        } else if (3 == taskType) {
            return HttpService.getTruck(carDetail.optString("ID"));
        }
        return super.doTask(taskType, objs);
    }

    @Override
    public void taskDone(int taskType, HttpResult hr) {
        // A null result means no response came back. It toasts the default error and returns
        // before super.taskDone, unlike the success and failure paths, which both reach the base
        // call.
        if (hr == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        } else if (hr.isSuccess()) {
            // A successful task 0 gets no handling here beyond the base call at the end.
            if (taskType == 0) {

            } else if (1 == taskType) {
                // The exit after a successful delete is the same as the back-with-refresh path, so
                // the list side hears formDelCar either way.
                toast("删除车辆成功");
                back("tag", "SiJiCarDetailT");
                if (CommModule.mContext != null) {
                    CommModule.mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("formDelCar", "SiJiCarDetailT");
                }
            } else if (2 == taskType) {
                //获取当前 车辆定位
                JSONObject location = null;
                // The payload is parsed as an array of trace objects and only the first one is
                // used, tagged with this record's TruckNumber. An empty array leaves location
                // null, and CarLocationT is still opened with it.
                JSONArray locations = AppUtil.toJsonArray(hr.payload.toString());
                if (locations.length() > 0) {
                    location = locations.optJSONObject(0);
                    try {
                        location.put("TruckNumber", carDetail.optString("TruckNumber"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                open(CarLocationT.class, "SiJiCarDetailT", location);
            } else if (3 == taskType) {
                JSONObject jo = AppUtil.toJsonObject(hr.payload.toString());
                // The location row is shown only when the truck payload has Registered set to
                // true; a missing flag counts as false and hides the row.
                if (jo.optBoolean("Registered")) {
                    showViewById(R.id.siji_car_detail_location_layout);
                } else {
                    hideViewId(R.id.siji_car_detail_location_layout, true);
                }
            }
        } else {
            // A response that is not a success shows the server's returnMsg, then still reaches
            // the base call.
            toast(hr.returnMsg);
        }
        super.taskDone(taskType, hr);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same two paths as the back image and returns true, so
        // the default back handling in the superclass does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!rNRefresh) {
                goBack();
            } else {
                back("tag", "SiJiCarDetailT");
                if (CommModule.mContext != null) {
                    CommModule.mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("formDelCar", "SiJiCarDetailT");
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor or picker returns no data, so nothing is changed and rNRefresh stays
        // as it was.
        if (data == null) {
            return;
        }
        //回填
        String content = data.getStringExtra("UpdateBasics_content");
        switch (requestCode) {
            case 501:
                //车牌号码
                toast("车牌号码修改成功");
                // The fail text is set first, but successInit(3) then hides the fail texts and
                // redraws the normal texts from carDetail, so the put below decides what the page
                // ends up showing.
                addTextViewByIdAndStr(R.id.siji_car_detail_car_number_fail_txt, content);
                if (!rNRefresh) {
                    // Marking rNRefresh makes a later exit notify the list side, whichever row was
                    // edited.
                    rNRefresh = true;
                }
                try {
                    carDetail.put("TruckNumber", content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // After any edit the page redraws as pending review with status 3 and locks every
                // row.
                successInit(3);
                break;
            case 502:
                // 行驶证
                toast("行驶证修改成功");
                if (!rNRefresh) {
                    rNRefresh = true;
                }
                try {
                    carDetail.put("VehicleLicenceUrl", content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                successInit(3);
                break;
            case 503:
                // 车头照
                toast("车头照修改成功");
                if (!rNRefresh) {
                    rNRefresh = true;
                }
                try {
                    carDetail.put("CarPicUrl", content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                successInit(3);
                break;
            case 504:
                //车型
                String[] truckTypes = content.split("-");
                toast("车型修改成功");
                addTextViewByIdAndStr(R.id.siji_car_detail_car_type_fail_txt, truckTypes[0]);
                if (!rNRefresh) {
                    rNRefresh = true;
                }
                try {
                    carDetail.put("TruckType", truckTypes[1]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                successInit(3);
                break;
            case 505:
                //车长
                toast("车长修改成功");
                if (!rNRefresh) {
                    rNRefresh = true;
                }
                try {
                    carDetail.put("Length", content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                successInit(3);
                break;
            case 506:
                //载重
                toast("载重修改成功");
                // Rounds the returned load to two decimals, half up. For example, "12.345" becomes
                // 12.35 and is shown as "12.35吨"; "10" becomes 10.0 and is shown as "10.0吨",
                // because doubleValue drops the trailing zeros. Content that is not a number makes
                // parseDouble throw.
                double transit = Double.parseDouble(content);
                BigDecimal bd = BigDecimal.valueOf(transit);
                bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
                double ton = bd.doubleValue();
                addTextViewByIdAndStr(R.id.siji_car_detail_car_weight_fail_txt, String.format("%s吨", ton));
                if (!rNRefresh) {
                    rNRefresh = true;
                }
                try {
                    // The rounded value is stored as a number, and successInit prints it back
                    // through optString with the unit.
                    carDetail.put("Ton", ton);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                successInit(3);
                break;
            case 507:
                //道路运输许可证
                toast("道路运输许可证修改成功");
                if (!rNRefresh) {
                    rNRefresh = true;
                }
                try {
                    carDetail.put("TransportPermitUrl", content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                successInit(3);
                break;
            case 508:
                //道路运输许可证号
                toast("道路运输许可证号修改成功");
                addTextViewByIdAndStr(R.id.siji_car_detail_axle_fail_txt, content);
                if (!rNRefresh) {
                    rNRefresh = true;
                }
                try {
                    carDetail.put("TransportPermitNum", content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                successInit(3);
                break;
            case 509:
                //车轴
                if (content != null && content != "" && content.length() > 1) {
                    String[] axle = content.split("-");
                    toast("车轴修改成功");
                    addTextViewByIdAndStr(R.id.siji_car_detail_car_type_fail_txt, axle[0]);
                    if (!rNRefresh) {
                        rNRefresh = true;
                    }
                    try {
                        carDetail.put("AxleNumber", axle[1]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                successInit(3);
                break;
            case 510:
                //排放标准
                toast("排放标准修改成功");
                if (!rNRefresh) {
                    rNRefresh = true;
                }
                try {
                    carDetail.put("EmissionStand", content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                successInit(3);
                break;
            case 10:
                //选择联系人
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactsUri = data.getData();
                    Cursor cursor = getContentResolver().query(contactsUri, null, null, null, null);
                    cursor.moveToFirst();
                    linkman = getContactPhone(cursor);
                    cursor.close();
                    // Checks run in order: both missing, then phone missing, then name missing,
                    // then length. A contact with no mobile-type number leaves both name and phone
                    // null and stops at the first check.
                    if ((linkman.getName() == null && linkman.getPhone() == null) || "".equals(linkman.getName()) && "".equals(linkman.getPhone())) {
                        toast("联系人和电话号码有误");
                        return;
                    }
                    if (linkman.getPhone() == null || "".equals(linkman.getPhone())) {
                        toast("手机号码未添加");
                        return;
                    }
                    if (linkman.getName() == null || "".equals(linkman.getName())) {
                        toast("联系人未添加");
                        return;
                    }
                    // The phone must be exactly 11 characters after getContactPhone has stripped
                    // the spaces and the country prefix.
                    if (linkman.getPhone().length() != 11) {
                        toast("请添加11位数的手机号码");
                        return;
                    }
                    // Only a contact that passes every check reaches this request.
                    doTask();
                }
                break;
            // Request 300 closes this page when it comes back carrying data.
            case 300:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the picked contact's phone rows and returns a Linkman holding the last mobile-type
     * number and its display name. A contact without phone numbers, or without a mobile-type
     * number, returns a Linkman with neither field set.
     */
    private Linkman getContactPhone(Cursor cursor) {
        Linkman linkman = new Linkman();
        int phoneCount = cursor
                .getInt(cursor
                        .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
        // HAS_PHONE_NUMBER gates the second query, so contacts with no numbers never query the
        // phone table.
        if (phoneCount > 0) {
            String contactId = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts._ID));
            // Phone rows are selected by the contact's _ID, and every row of that contact is
            // visited.
            Cursor phones = getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[]{contactId}, null);
            if (phones.moveToFirst()) {
                while (!phones.isAfterLast()) {
                    int nameFieldColum = phones
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    int phoneFieldColum = phones
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int phoneType = phones
                            .getInt(phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    // 当前联系人的电话号码，以及联系人名称
                    String phoneNumber = phones.getString(phoneFieldColum)
                            .replaceAll(" +", "");
                    String contactName = phones.getString(nameFieldColum)
                            .replaceAll(" +", "");
                    // Type 2 is the contacts provider's mobile type. Other number types are
                    // skipped, and each later mobile row overwrites the one before, so the last
                    // one wins.
                    if (phoneType == 2) {// 手机联系人
                        // A number such as "+86 1xx xxxx xxxx" first loses its spaces and then its
                        // three-character prefix, leaving 11 digits for the length check. A number
                        // starting with "86" loses two characters instead.
                        if (phoneNumber.startsWith("+86")) {
                            linkman.setPhone(phoneNumber.substring(3,
                                    phoneNumber.length()));
                        } else if (phoneNumber.startsWith("86")) {
                            linkman.setPhone(phoneNumber.substring(2,
                                    phoneNumber.length()));
                        } else {
                            linkman.setPhone(phoneNumber);
                        }
                        linkman.setName(contactName);
                    }
                    phones.moveToNext();
                }
            }
            // The phones cursor is closed after the rows are read.
            if (!phones.isClosed()) {
                // The phones cursor is closed only when it is still open; the contact cursor is
                // closed by the caller.
                phones.close();
            }
        }
        return linkman;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end, and session resume and pause, are reported to the analytics library
        // in matching pairs under TAG, so onPause must mirror these calls.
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
