/*
 * Shows one ship's registration record, passed in as a JSON string through the intent, and lets
 * the user edit fields or delete the ship. onCreate parses the record into carDetail and picks
 * successInit or failInit by AuditStatus. Both methods fill paired text views: a normal set for
 * approved or pending records and a "fail" set for rejected ones. Tapping a row opens
 * UpdateBasicsT with a request code from 501 to 514; onActivityResult writes the returned value
 * into carDetail, sets rNRefresh and redraws the screen as pending. Deletion goes through a
 * confirmation dialog into doTask and taskDone, and leaving after a change or a deletion emits a
 * "formDelCar" event to the React Native side.
 */
package com.sp.here.t.siji;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.sp.here.t.BaseT;
import com.sp.here.t.rn.CommModule;
import com.sp.here.t.user.UpdateBasicsT;
import com.sp.here.util.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 船只详情页面
 */
public class ShipDetail extends BaseT{



    /**
     * Banner text and its background; successInit and failInit recolor and reword them for
     * statuses 1, 3 and 2.
     */
    @ViewInject(R.id.ship_detail_status_txt)//审核提示语
    private TextView statusTxt;

    @ViewInject(R.id.ship_detail_status_layout)//审核提示背景
    private RelativeLayout statusLayout;

    /**
     * The fourteen row layouts from here on match the fourteen row ids in onClick. successInit
     * marks each one non-clickable, and failInit gives each one a press-highlight background.
     */
    @ViewInject(R.id.ship_number_detail_layout)//船只编号
    private RelativeLayout shipNumberLayout;


    @ViewInject(R.id.ship_location_detail_layout)//驾驶舱位置
    private RelativeLayout shipLocatioinLayout;


    @ViewInject(R.id.ship_mode_detail_layout)//船型
    private RelativeLayout shipModeLayout;


    @ViewInject(R.id.ship_operation_certificate_detail_layout)//船舶营运证
    private RelativeLayout shipOperationCertificateLayout;


    @ViewInject(R.id.ship_photos_detail_layout)//船只照片
    private RelativeLayout shipPhotosLayout;

    @ViewInject(R.id.ship_regnumber_detail_layout)//船舶登记号
    private RelativeLayout shipRegnumberLayout;

    @ViewInject(R.id.ship_inspection_nubmer_detail_layout)//船检登记号
    private RelativeLayout shipInspectionNubmerLayout;

    @ViewInject(R.id.ship_long_detail_layout)//船长
    private RelativeLayout shipLongLayout;

    @ViewInject(R.id.ship_width_detail_layout)//船宽
    private RelativeLayout shipWidthLayout;

    @ViewInject(R.id.ship_ton_detail_layout)//船吨位
    private RelativeLayout shipTonLayout;

    @ViewInject(R.id.battening_equipment_detail_layout)//封舱设备
    private RelativeLayout batteningEquipmentLayout;

    @ViewInject(R.id.often_run_routes_detail_layout)//常跑航线
    private RelativeLayout oftenRunRoutesLayout;

    @ViewInject(R.id.construction_time_layout)//建造时间
    private RelativeLayout constructionTimeLayout;

    @ViewInject(R.id.ship_mmsi_detail_layout)//mmsi
    private RelativeLayout mmsiLayout;

    /**
     * 船只详情数据
     */
    private JSONObject carDetail;

    /**
     * Set to true by onActivityResult after any field edit (codes 501 to 514) and never cleared.
     * The back button and back key read it to choose between a plain goBack and returning with the
     * "SiJiCarDetailT" tag plus a JS event.
     */
    private boolean rNRefresh=false;

    //船型数据数组
    private JSONArray shipTypeDatas;
    //航线数据数组；
    private JSONArray routeDatas;
    //封舱设备
    private JSONArray fcsbDatas;


    /**
     * Page name passed to the Umeng page start and end calls in onResume and onPause.
     */
    private final String TAG="船只详情页面";
    /**
     * Loads the lookup arrays, parses the incoming record and draws the screen for its audit
     * status.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ship_detail);

        // These three arrays are filled before the null check below, so they are set even when the
        // record cannot be parsed.
        shipTypeDatas = datasAppDict("ShipType", "ShipType", App.gShipType);
        routeDatas = datasAppDict("Route", "Route", App.gRoute);
        fcsbDatas = datasAppDict("FCSB", "FCSB", App.gFcsb);


        // The record arrives as a string under the intent extra "carDetail". If it cannot be
        // turned into a JSONObject, setup stops here and the layout keeps its default contents;
        // onClick then shows a toast instead of opening the editor.
        carDetail= AppUtil.toJsonObject(getIntentString("carDetail"));
        //未能获取到数据则不初始化画面
        if (carDetail==null){
            return;
        }
        //获取审核状态 (1,审核通过  2,审核未通过   3,待审核)

        int auditstatus=carDetail.optInt("AuditStatus");
        if (1==auditstatus){//已通过
            successInit(auditstatus);//审核通过画面
        }else if (2==auditstatus){//未通过
            failInit(auditstatus);//审核未通过画面
        }else if (3==auditstatus){//待审核
            successInit(auditstatus);//待审核画面
        }else {//其他状态
            // For an unexpected status such as 0, successInit matches neither of its status
            // branches. The banner and the status label keep their layout defaults, but the values
            // are still filled in and the rows are still disabled.
            successInit(auditstatus);
        }


    }

    /**
     * Handles the back arrow, the delete button and the fourteen editable rows, all bound through
     * the xUtils OnClick annotation.
     */
    @Override
    @OnClick({R.id.ship_detail_back_img,R.id.ship_detail_delete,
            R.id.ship_number_detail_layout,R.id.ship_location_detail_layout,
            R.id.ship_mode_detail_layout,R.id.ship_operation_certificate_detail_layout,
            R.id.ship_photos_detail_layout,R.id.ship_regnumber_detail_layout,
            R.id.ship_inspection_nubmer_detail_layout,R.id.ship_long_detail_layout,
            R.id.ship_width_detail_layout,R.id.ship_ton_detail_layout,
            R.id.battening_equipment_detail_layout,R.id.often_run_routes_detail_layout,
            R.id.construction_time_layout,R.id.ship_mmsi_detail_layout})
    public void onClick(View v) {
        super.onClick(v);
        // Same back logic as onKeyDown, so a change is reported whether the user taps the arrow or
        // presses the hardware back key.
        if (v.getId() == R.id.ship_detail_back_img) {//返回上个画面
            if (!rNRefresh) {//无修改直接返回基类
                goBack();
            }else {//如有修改则要带数据到父画面进行刷新
                // Returns with the tag "SiJiCarDetailT" so the previous screen can refresh. The JS
                // event is emitted only when CommModule has a React context; otherwise just the
                // native return happens.
                back("tag", "SiJiCarDetailT");
                if (CommModule.mContext != null) {
                    DeviceEventManagerModule.RCTDeviceEventEmitter mRCTDeviceEventEmitter = CommModule.mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
                    mRCTDeviceEventEmitter.emit("formDelCar", "SiJiCarDetailT");
                }
            }
        }else if (v.getId() == R.id.ship_detail_delete) {//删除船只

            // Deletion runs only after the user confirms in this dialog; "取消" just closes it.
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage("确定要删除此船只吗?");
            builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Tag 1 selects the delete-ship request in doTask.
                    doTask(1);
                }
            });

            builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.create().show();
        }else if (v.getId() == R.id.ship_number_detail_layout) {//船只编号
            if (carDetail!=null){
                open(UpdateBasicsT.class, 501, "ShipDetail_ship_number", carDetail);
            }else {
                toast("未能获取到数据,请返回上个页面重新进入");
            }
        }else if (v.getId() == R.id.ship_location_detail_layout) {//驾驶舱位置
            if (carDetail!=null){
                open(UpdateBasicsT.class, 502, "ShipDetail_ship_loaction", carDetail);
            }else {
                toast("未能获取到数据,请返回上个页面重新进入");
            }
        }else if (v.getId() == R.id.ship_mode_detail_layout) {//船型
            if (carDetail!=null){
                open(UpdateBasicsT.class, 503, "ShipDetail_ship_mode", carDetail);
            }else {
                toast("未能获取到数据,请返回上个页面重新进入");
            }
        }else if (v.getId() == R.id.ship_operation_certificate_detail_layout) {//船舶营运证
            if (carDetail!=null){
                open(UpdateBasicsT.class, 504, "ShipDetail_ship_operation_certificate", carDetail);
            }else {
                toast("未能获取到数据,请返回上个页面重新进入");
            }
        }else if (v.getId() == R.id.ship_photos_detail_layout) {//船只照片
            if (carDetail!=null){
                open(UpdateBasicsT.class, 505, "ShipDetail_ship_photos", carDetail);
            }else {
                toast("未能获取到数据,请返回上个页面重新进入");
            }
        }else if (v.getId() == R.id.ship_regnumber_detail_layout) {//船舶登记号
            if (carDetail!=null){
                open(UpdateBasicsT.class, 506, "ShipDetail_ship_regnumber", carDetail);
            }else {
                toast("未能获取到数据,请返回上个页面重新进入");
            }
        }else if (v.getId() == R.id.ship_inspection_nubmer_detail_layout) {//船检登记号
            if (carDetail!=null){
                open(UpdateBasicsT.class, 507, "ShipDetail_ship_inspection_nubmer", carDetail);
            }else {
                toast("未能获取到数据,请返回上个页面重新进入");
            }
        }else if (v.getId() == R.id.ship_long_detail_layout) {//船长
            if (carDetail!=null){
                open(UpdateBasicsT.class, 508, "ShipDetail_ship_long", carDetail);
            }else {
                toast("未能获取到数据,请返回上个页面重新进入");
            }
        }else if (v.getId() == R.id.ship_width_detail_layout) {//船宽
            if (carDetail!=null){
                open(UpdateBasicsT.class, 509, "ShipDetail_ship_width", carDetail);
            }else {
                toast("未能获取到数据,请返回上个页面重新进入");
            }
        }else if (v.getId() == R.id.ship_ton_detail_layout) {//船吨位
            if (carDetail!=null){
                open(UpdateBasicsT.class, 510, "ShipDetail_ship_ton", carDetail);
            }else {
                toast("未能获取到数据,请返回上个页面重新进入");
            }
        }else if (v.getId() == R.id.battening_equipment_detail_layout) {//封舱设备
            if (carDetail!=null){
                open(UpdateBasicsT.class, 511, "ShipDetail_battening_equipment", carDetail);
            }else {
                toast("未能获取到数据,请返回上个页面重新进入");
            }
        }else if (v.getId() == R.id.often_run_routes_detail_layout) {//常跑航线
            if (carDetail!=null){
                open(UpdateBasicsT.class, 512, "ShipDetail_often_run_routes", carDetail);
            }else {
                toast("未能获取到数据,请返回上个页面重新进入");
            }
        }else if (v.getId() == R.id.construction_time_layout) {//建造时间
            if (carDetail!=null){
                open(UpdateBasicsT.class, 513, "ShipDetail_construction_time", carDetail);
            }else {
                toast("未能获取到数据,请返回上个页面重新进入");
            }
        }else if (v.getId() == R.id.ship_mmsi_detail_layout) {//MMSI
            if (carDetail!=null){
                open(UpdateBasicsT.class, 514, "ShipDetail_mmsi", carDetail);
            }else {
                toast("未能获取到数据,请返回上个页面重新进入");
            }
        }


    }

    /**
     * 审核通过及待审核画面
     */
    private void successInit(int auditstatus) {
        // Used both for the first draw and after every edit (with status 3). Only statuses 1 and 3
        // change the banner colors, banner text and status label; any other value skips straight
        // to filling the fields.
        if (1==auditstatus){//已通过
            statusLayout.setBackgroundColor(0xFFe5e5e5);
            statusTxt.setTextColor(0xFF666666);
            statusTxt.setText("您的船只信息已经审核通过,不可修改");
            addTextViewByIdAndStr(R.id.ship_detail_car_prove_txt,"已审核");
        }else if (3==auditstatus){//待审核
            statusLayout.setBackgroundColor(0xFFe6f9f6);
            statusTxt.setTextColor(0xFF1eb4b4);
            statusTxt.setText("您的船只信息正在审核中,需等待后台审核");
            addTextViewByIdAndStr(R.id.ship_detail_car_prove_txt,"待审核");
        }

        // For each field, the normal text view is shown, its "fail" twin is hidden and the value
        // is copied in. This undoes what failInit did when a rejected record is redrawn as
        // pending.
        showViewById(R.id.ship_number_detail_txt);
        hideViewId(R.id.ship_number_detail_fail_txt, true);
        addTextViewByIdAndStr(R.id.ship_number_detail_txt,carDetail.optString("ShipNumber"));//编号



        // CockpitPosition 0 shows "前置" and any other value shows "后置". A value stored as the
        // string "1" is converted by optInt to 1, so it also gives "后置".
        String siteStr = carDetail.optInt("CockpitPosition")==0 ? "前置" : "后置";

        showViewById(R.id.ship_location_detail_txt);
        hideViewId(R.id.ship_location_detail_fail_txt, true);
        addTextViewByIdAndStr(R.id.ship_location_detail_txt,siteStr);

        showViewById(R.id.ship_mode_detail_txt);
        hideViewId(R.id.ship_mode_detail_fail_txt, true);
        addTextViewByIdAndStr(R.id.ship_mode_detail_txt,carDetail.optString("ShipType"));


        showViewById(R.id.ship_operation_certificate_detail_txt);
        hideViewId(R.id.ship_operation_certificate_detail_fail_txt, true);
        // The operating certificate and the photos always show the fixed text "已加密" rather than
        // any stored value, so edits 504 and 505 do not change what is displayed.
        addTextViewByIdAndStr(R.id.ship_operation_certificate_detail_txt,"已加密");

        showViewById(R.id.ship_photos_detail_txt);
        hideViewId(R.id.ship_photos_detail_fail_txt, true);
        addTextViewByIdAndStr(R.id.ship_photos_detail_txt,"已加密");

        showViewById(R.id.ship_regnumber_detail_txt);
        hideViewId(R.id.ship_regnumber_detail_fail_txt, true);
        addTextViewByIdAndStr(R.id.ship_regnumber_detail_txt,carDetail.optString("Regnumber"));

        showViewById(R.id.ship_inspection_nubmer_detail_txt);
        hideViewId(R.id.ship_inspection_nubmer_detail_fail_txt, true);
        addTextViewByIdAndStr(R.id.ship_inspection_nubmer_detail_txt,carDetail.optString("InspectionNubmer"));

        showViewById(R.id.ship_mmsi_detail_txt);
        hideViewId(R.id.ship_mmsi_detail_fail_txt, true);
        addTextViewByIdAndStr(R.id.ship_mmsi_detail_txt,carDetail.optString("MMSI"));

        showViewById(R.id.ship_long_detail_txt);
        hideViewId(R.id.ship_long_detail_fail_txt, true);
        // The raw string gets a unit suffix: Length "45.5" shows as "45.5米". A missing key gives
        // an empty optString, so only "米" is shown.
        addTextViewByIdAndStr(R.id.ship_long_detail_txt,String.format("%s米", carDetail.optString("Length")));

        showViewById(R.id.ship_width_detail_txt);
        hideViewId(R.id.ship_width_detail_fail_txt, true);
        addTextViewByIdAndStr(R.id.ship_width_detail_txt,String.format("%s米", carDetail.optString("Width")));


        showViewById(R.id.ship_ton_detail_txt);
        hideViewId(R.id.ship_ton_detail_fail_txt, true);
        addTextViewByIdAndStr(R.id.ship_ton_detail_txt,String.format("%s吨", carDetail.optString("Ton")));

        showViewById(R.id.battening_equipment_detail_txt);
        hideViewId(R.id.battening_equipment_detail_fail_txt, true);
        addTextViewByIdAndStr(R.id.battening_equipment_detail_txt,carDetail.optString("Equipment"));

        showViewById(R.id.often_run_routes_detail_txt);
        hideViewId(R.id.often_run_routes_detail_fail_txt, true);
        addTextViewByIdAndStr(R.id.often_run_routes_detail_txt,carDetail.optString("Route"));

        showViewById(R.id.construction_time_detail_txt);
        hideViewId(R.id.construction_time_detail_fail_txt, true);
        addTextViewByIdAndStr(R.id.construction_time_detail_txt,carDetail.optString("ConstructionTime"));



        // Every row is marked non-clickable. Because each edit redraws through successInit(3),
        // editing one row of a rejected record also disables all the others.
        shipNumberLayout.setClickable(false);
        shipLocatioinLayout.setClickable(false);
        shipModeLayout.setClickable(false);
        shipOperationCertificateLayout.setClickable(false);
        shipPhotosLayout.setClickable(false);
        shipRegnumberLayout.setClickable(false);
        shipInspectionNubmerLayout.setClickable(false);
        mmsiLayout.setClickable(false);
        shipLongLayout.setClickable(false);
        shipWidthLayout.setClickable(false);
        shipTonLayout.setClickable(false);
        batteningEquipmentLayout.setClickable(false);
        oftenRunRoutesLayout.setClickable(false);
        constructionTimeLayout.setClickable(false);
    }

    /**
     * 审核未通过画面
     */
    private void failInit(int auditstatus) {
        // Only status 2 sets the red banner, which includes RejectReson from the record, and the
        // "未通过" label. optString gives an empty reason if that key is missing.
        if (2 == auditstatus) {//未通过
            statusLayout.setBackgroundColor(0xFFfcefef);
            statusTxt.setTextColor(0xFFe15f61);
            statusTxt.setText(String.format("您的船只信息被拒绝了,拒绝原因为:%s",carDetail.optString("RejectReson")));
            addTextViewByIdAndStr(R.id.ship_detail_car_prove_txt,"未通过");
        }

        // Mirror of successInit: the "fail" text views are shown with the same values and the
        // normal ones are hidden.
        showViewById(R.id.ship_number_detail_fail_txt);
        hideViewId(R.id.ship_number_detail_txt, true);
        addTextViewByIdAndStr(R.id.ship_number_detail_fail_txt,carDetail.optString("ShipNumber"));


        // Same cockpit mapping as in successInit: 0 gives "前置" and any other value gives "后置".
        String siteStr = carDetail.optInt("CockpitPosition")==0 ? "前置" : "后置";

        showViewById(R.id.ship_location_detail_fail_txt);
        hideViewId(R.id.ship_location_detail_txt, true);
        addTextViewByIdAndStr(R.id.ship_location_detail_fail_txt,siteStr);

        showViewById(R.id.ship_mode_detail_fail_txt);
        hideViewId(R.id.ship_mode_detail_txt, true);
        addTextViewByIdAndStr(R.id.ship_mode_detail_fail_txt,carDetail.optString("ShipType"));


        showViewById(R.id.ship_operation_certificate_detail_fail_txt);
        hideViewId(R.id.ship_operation_certificate_detail_txt, true);
        addTextViewByIdAndStr(R.id.ship_operation_certificate_detail_fail_txt,"已加密");

        showViewById(R.id.ship_photos_detail_fail_txt);
        hideViewId(R.id.ship_photos_detail_txt, true);
        addTextViewByIdAndStr(R.id.ship_photos_detail_fail_txt,"已加密");

        showViewById(R.id.ship_regnumber_detail_fail_txt);
        hideViewId(R.id.ship_regnumber_detail_txt, true);
        addTextViewByIdAndStr(R.id.ship_regnumber_detail_fail_txt,carDetail.optString("Regnumber"));

        showViewById(R.id.ship_inspection_nubmer_detail_fail_txt);
        hideViewId(R.id.ship_inspection_nubmer_detail_txt, true);
        addTextViewByIdAndStr(R.id.ship_inspection_nubmer_detail_fail_txt,carDetail.optString("InspectionNubmer"));

        showViewById(R.id.ship_mmsi_detail_fail_txt);
        hideViewId(R.id.ship_mmsi_detail_txt, true);
        addTextViewByIdAndStr(R.id.ship_mmsi_detail_fail_txt,carDetail.optString("MMSI"));

        showViewById(R.id.ship_long_detail_fail_txt);
        hideViewId(R.id.ship_long_detail_txt, true);
        addTextViewByIdAndStr(R.id.ship_long_detail_fail_txt,String.format("%s米", carDetail.optString("Length")));

        showViewById(R.id.ship_width_detail_fail_txt);
        hideViewId(R.id.ship_width_detail_txt, true);
        addTextViewByIdAndStr(R.id.ship_width_detail_fail_txt,String.format("%s米", carDetail.optString("Width")));


        showViewById(R.id.ship_ton_detail_fail_txt);
        hideViewId(R.id.ship_ton_detail_txt, true);
        addTextViewByIdAndStr(R.id.ship_ton_detail_fail_txt,String.format("%s吨", carDetail.optString("Ton")));

        showViewById(R.id.battening_equipment_detail_fail_txt);
        hideViewId(R.id.battening_equipment_detail_txt, true);
        addTextViewByIdAndStr(R.id.battening_equipment_detail_fail_txt,carDetail.optString("Equipment"));

        showViewById(R.id.often_run_routes_detail_fail_txt);
        hideViewId(R.id.often_run_routes_detail_txt, true);
        addTextViewByIdAndStr(R.id.often_run_routes_detail_fail_txt,carDetail.optString("Route"));

        showViewById(R.id.construction_time_detail_fail_txt);
        hideViewId(R.id.construction_time_detail_txt, true);
        addTextViewByIdAndStr(R.id.construction_time_detail_fail_txt,carDetail.optString("ConstructionTime"));

        // Each row gets a white background that turns light gray when pressed. Clickability is not
        // changed here, and successInit does not reset these backgrounds, so they stay after a
        // later redraw as pending.
        shipNumberLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);
        shipLocatioinLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);
        shipModeLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);
        shipOperationCertificateLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);
        shipPhotosLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);
        shipRegnumberLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);
        shipInspectionNubmerLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);
        mmsiLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);
        shipLongLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);
        shipWidthLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);
        shipTonLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);
        batteningEquipmentLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);
        oftenRunRoutesLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);
        constructionTimeLayout.setBackgroundResource(R.drawable.style_list_cell_default_white_press_light_gray_selector);
    }
    /**
     * Opens the system contact picker with request code 0x0A. In this class it is only reached
     * from the permission result for request code 12.
     */
    private void callPhoneContacts() {
        Intent ContactsIntent = new Intent(
                Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI
        );
        startActivityForResult(ContactsIntent, 0x0A);
    }

    /**
     * 申请权限结果回调方法
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 12 is the contacts permission; all other codes go to the base class.
        switch (requestCode) {
            case 12:
                // An empty result array carries no grant decision, so nothing happens.
                if (grantResults.length == 0) break;
                // Only the first entry is checked, so the request is treated as covering a single
                // permission.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhoneContacts();
                } else {//权限拒绝
                    // If Android still allows a rationale, the user gets an explanation dialog
                    // with mode 0. Otherwise the dialog asks them to enable the permission in app
                    // settings, with mode 1 and the button "去打开".
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_CONTACTS")) {
                        PermissionsDialog("为保证您正常使用通讯录，需要获取您的通讯录使用权限，请允许。", "确定", 0);
                    } else {
                        PermissionsDialog("未取得您的通讯录使用权限，通讯录将不能使用，请前往应用权限设置打开权限。", "去打开", 1);
                    }
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * 调用http接口方法
     * 删除船只和查询船只定位注册状态
     */
    @Override
    public HttpResult doTask(int tag, Object... params) throws Exception {
        // Both requests are keyed by the record's ShipID; any other tag goes to BaseT.
        if (1==tag) {
            return HttpService.deleteShip(carDetail.optString("ShipID"));//删除船只
        }
        // Tag 3 asks whether the ship is registered for location tracking; taskDone shows or hides
        // the location row from the answer.
        if (3==tag) {
            return HttpService.getTruck(carDetail.optString("ShipID"));//查询船只定位注册状态
        }

        return super.doTask(tag, params);
    }

    /**
     * http接口完毕后回调方法
     * 以下是删除船只和船只定位注册状态回调
     */
    @Override
    public void taskDone(int tag, HttpResult result) {
        // A null result counts as a network failure: the default error toast is shown and
        // BaseT.taskDone is skipped.
        if (result==null){
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()){
            // After a successful delete, the screen returns with the same tag used for edits and
            // emits the same "formDelCar" event, so the previous screen refreshes whether a ship
            // was edited or removed.
            if (1==tag){//删除船只
                toast("删除船只成功");
                back("tag", "SiJiCarDetailT");

                if (CommModule.mContext != null) {
                    DeviceEventManagerModule.RCTDeviceEventEmitter mRCTDeviceEventEmitter = CommModule.mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
                    mRCTDeviceEventEmitter.emit("formDelCar", "SiJiCarDetailT");
                }

            }else if (3==tag){
                // The payload is parsed as JSON, and its Registered flag alone decides whether the
                // location row is visible; a missing flag counts as false.
                JSONObject rJson= AppUtil.toJsonObject(result.payload.toString());//注册状态
                if (rJson.optBoolean("Registered")){//已注册
                    showViewById(R.id.siji_car_detail_location_layout);
                }else {//未注册
                    hideViewId(R.id.siji_car_detail_location_layout, true);
                }
            }
        }else{
            // On failure the server's returnMsg is shown as is, whatever the tag.
            toast(result.returnMsg);
        }
        // Runs after both success and failure handling, but not for a null result because of the
        // early return above.
        super.taskDone(tag, result);
    }

    /**
     * 返回键监听事件方法
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same two paths as the back arrow in onClick.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!rNRefresh) {
                goBack();
            }else {//如有修改则要带数据到父画面进行刷新
                back("tag", "SiJiCarDetailT");

                if (CommModule.mContext != null) {
                    DeviceEventManagerModule.RCTDeviceEventEmitter mRCTDeviceEventEmitter = CommModule.mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
                    mRCTDeviceEventEmitter.emit("formDelCar", "SiJiCarDetailT");
                }

            }

            // Returning true consumes the key, so the base class does not also handle it.
            return true;
        } else {
            // Keys other than back are passed to the base class unchanged.
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 回调数据修改画面数据方法主要成员变量为carDetail (船只详情数据)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class runs first for every result, including ones this switch ignores.
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any returned Intent is processed, and a result with no
        // Intent is ignored.
        if (data == null) {
            return;
        }
        // Every edit code reads its new value from this one extra; the request code decides which
        // JSON key it updates.
        String result = data.getStringExtra("UpdateBasics_content");

        switch (requestCode) {
            case 501:
                toast("船号修改成功");
                // Any successful edit marks the record as changed, so leaving the screen later
                // notifies the parent screen.
                if (!rNRefresh) {
                    rNRefresh = true;
                }
                try {
                    carDetail.put("ShipNumber", result);//船号
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Redrawing with status 3 turns the screen into the pending state: a teal banner,
                // the normal text views, and all rows disabled, whatever the status was before.
                successInit(3);
                break;


            case 502:
                toast("驾驶舱位置修改成功");
                if (!rNRefresh) {
                    rNRefresh = true;
                }
                // This text is set early, but successInit(3) rewrites the same view from carDetail
                // straight after.
                addTextViewByIdAndStr(R.id.ship_location_detail_txt,result.equals("0") ? "前置" : "后置");
                try {
                    // The value is stored as a string; successInit converts it back with optInt,
                    // so "0" shows "前置" and "1" shows "后置".
                    carDetail.put("CockpitPosition", result);//驾驶舱位置
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                successInit(3);
                break;

            case 503:
                toast("船型修改成功");

                if (!rNRefresh) {
                    rNRefresh = true;
                }

                addTextViewByIdAndStr(R.id.ship_mode_detail_txt,result);
                try {
                    carDetail.put("ShipType", result);//船型
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                successInit(3);
                break;

            case 504:
                toast("船舶营运证修改成功");
                if (!rNRefresh) {
                    rNRefresh = true;
                }

                try {
                    // The certificate value goes under TaxiLicenseUrl, a key that successInit
                    // never reads.
                    carDetail.put("TaxiLicenseUrl", result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                successInit(3);
                break;

            case 505:
                toast("船只照片修改成功");
                if (!rNRefresh) {
                    rNRefresh = true;
                }

                try {
                    // Photo edits are stored under ShipPhotos; as with the certificate, the screen
                    // keeps showing "已加密".
                    carDetail.put("ShipPhotos", result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                successInit(3);
                break;
            case 506:
                toast("船舶登记号修改成功");
                if (!rNRefresh) {
                    rNRefresh = true;
                }
                // As with 502, this text is overwritten by successInit(3) from the updated
                // carDetail.
                addTextViewByIdAndStr(R.id.ship_regnumber_detail_txt,result);
                try {
                    carDetail.put("Regnumber", result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                successInit(3);
                break;
            case 507:
                toast("船检登记号修改成功");
                if (!rNRefresh) {
                    rNRefresh = true;
                }

                addTextViewByIdAndStr(R.id.ship_inspection_nubmer_detail_txt,result);
                try {
                    carDetail.put("InspectionNubmer", result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                successInit(3);
                break;
            case 508:
                toast("船长修改成功");
                if (!rNRefresh) {
                    rNRefresh = true;
                }
                try {
                    // Length, width and tonnage are stored as the raw returned strings;
                    // successInit adds the "米" or "吨" suffix when redrawing.
                    carDetail.put("Length", result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                successInit(3);
                break;
            case 509:
                toast("船宽修改成功");
                if (!rNRefresh) {
                    rNRefresh = true;
                }
                try {
                    carDetail.put("Width", result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                successInit(3);
                break;
            case 510:
                toast("吨位修改成功");
                if (!rNRefresh) {
                    rNRefresh = true;
                }
                try {
                    carDetail.put("Ton", result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                successInit(3);
                break;
            case 511:
                toast("封舱设备修改成功");
                if (!rNRefresh) {
                    rNRefresh = true;
                }
                try {
                    carDetail.put("Equipment", result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                successInit(3);
                break;
            case 512:
                toast("常跑航线修改成功");
                if (!rNRefresh) {
                    rNRefresh = true;
                }
                try {
                    carDetail.put("Route", result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                successInit(3);
                break;
            case 513:
                toast("建造时间修改成功");
                if (!rNRefresh) {
                    rNRefresh = true;
                }
                try {
                    carDetail.put("ConstructionTime", result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                successInit(3);
                break;
            case 514:
                // Same pattern as the other edits: the returned string replaces MMSI and the
                // pending redraw shows it in the normal text view.
                toast("MMSI(九位码)修改成功");
                if (!rNRefresh) {
                    rNRefresh = true;
                }
                try {
                    carDetail.put("MMSI", result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                successInit(3);
                break;
            // Code 300 closes this screen; rNRefresh is not checked and no JS event is sent.
            case 300:
                finish();
                break;

            default:
                break;
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts Umeng page tracking under TAG and its session timing each time the screen comes
        // to the front.
        MobclickAgent.onPageStart(TAG); //统计页面
        MobclickAgent.onResume(this); //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page and session timing started in onResume; the calls pair up so each visit is
        // counted once.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this); //统计时长
    }

}
