/*
 * Shows one truck record for a driver to view, correct and resubmit, or delete. onCreate parses
 * the car JSON passed in the intent and, by AuditStatus, builds either a locked view (status 1 or
 * 3) or an editable form prefilled for resubmission (status 2). Dictionary fields share one
 * options picker that puts each entry's Name in a TextView and its Code in that view's tag. Image
 * slots go through uploadImg, which records uploadImgFlag so the photo callbacks know which
 * ImageView, tag and preview list to update. Submitting validates the form in order, doTask(0)
 * sends the texts and tags to updateTruck, and taskDone handles each request by the same flag
 * number, notifying the React Native side after a save or delete.
 */
package com.sp.here.t.siji;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SuperKotlin.pictureviewer.ImagePagerActivity;
import com.SuperKotlin.pictureviewer.PictureConfig;
import com.android.util.AppUtil;
import com.android.widget.ClearEditText;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.mode.TruckTypeBean;
import com.sp.here.optionspopupwindow.CarTypePopWindow;
import com.sp.here.t.BasePhotoT;
import com.sp.here.t.rn.CommModule;
import com.sp.here.util.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements CarTypePopWindow.InputCallBackListener so the plate-prefix popup opened from onClick
 * can hand its choice back through refreshInput.
 */
public class SiJiCarEdit extends BasePhotoT implements CarTypePopWindow.InputCallBackListener {
    /**
     * Each of these four lists is the image set for one photo slot, passed to openPhoto for
     * full-screen viewing. Each is seeded from a server URL at init and has slot 0 replaced by the
     * local file in setImageFile after a new pick.
     */
    private ArrayList<String> carPicList = new ArrayList<>();
    private ArrayList<String> vehicleLicenceList = new ArrayList<>();
    private ArrayList<String> vehicleReverseLicenceList = new ArrayList<>();
    private ArrayList<String> roadTransportPermitList = new ArrayList<>();
    /**
     * Picker row indices for the four dictionary fields. They are passed to setSelectOptions so a
     * reopened picker starts on the current choice, and they are updated in the picker's select
     * callback.
     */
    private int truckTypeSelectOption = 0;
    private int emissionStandSelectOption = 0;
    private int axleNumberSelectOption = 0;
    private int truckLengthSelectOption = 0;
    /**
     * Holds only the first character of the plate. It is filled from TruckNumber at init and
     * changed through the popup via refreshInput.
     */
    @ViewInject(R.id.siji_car_number_txt)
    private TextView carNumberTxt;
    /**
     * Holds the rest of the plate after the first character. Submit requires exactly 6 characters,
     * and CarNumberTextWatcher forces letters to upper case.
     */
    @ViewInject(R.id.siji_car_number_et)
    private ClearEditText carNumberEt;
    /**
     * The displayed text is the truck type Name, and the tag holds its Code. doTask(0) sends the
     * tag, not the text.
     */
    @ViewInject(R.id.siji_car_mode_txt)
    private TextView carModeTxt;
    @ViewInject(R.id.siji_emission_stand_txt)
    private TextView emissionStandTxt;
    @ViewInject(R.id.siji_axle_number_txt)
    private TextView axleNumberTxt;

    @ViewInject(R.id.siji_truck_length_txt)
    private TextView truckLengthTxt;

    @ViewInject(R.id.siji_ton_et)
    private ClearEditText tonEt;
    @ViewInject(R.id.siji_road_transport_permit_number_et)
    private ClearEditText roadTransportPermitNumberEt;
    /**
     * For every image slot, the ImageView's tag holds the uploaded image URL. Submit treats a
     * blank tag as "not uploaded", and doTask(0) sends the tag values.
     */
    @ViewInject(R.id.siji_road_transport_permit_img)
    private ImageView roadTransportPermitImg;
    @ViewInject(R.id.siji_road_transport_permit_layout)
    private RelativeLayout roadTransportPermitLayout;
    @ViewInject(R.id.siji_travel_img)
    private ImageView travelImg;
    @ViewInject(R.id.siji_travel_layout)
    private RelativeLayout travelLayout;
    @ViewInject(R.id.siji_travel_reverse_img)
    private ImageView travelReverseImg;
    @ViewInject(R.id.siji_travel_reverse_layout)
    private RelativeLayout travelReverseLayout;

    @ViewInject(R.id.siji_car_mode_layout)
    private LinearLayout carTypeLayout;

    @ViewInject(R.id.siji_emission_stand_layout)
    private LinearLayout emissionStandLayout;
    @ViewInject(R.id.siji_axle_number_layout)
    private LinearLayout axleLayout;
    @ViewInject(R.id.siji_truck_length_layout)
    private LinearLayout carLengthLayout;

    @ViewInject(R.id.siji_car_img)
    private ImageView carImg;
    @ViewInject(R.id.siji_car_layout)
    private RelativeLayout carLayout;
    /**
     * Banner at the top whose colours and text reflect AuditStatus. It is set in successInit or
     * failInit.
     */
    @ViewInject(R.id.siji_car_detail_status_layout)
    private RelativeLayout carStatusLayout;
    @ViewInject(R.id.siji_car_detail_status_txt)
    private TextView carStatusTxt;

    /**
     * Car record parsed from the "carDetail" intent extra. Every prefill and the ID used by update
     * and delete come from here.
     */
    private JSONObject carDetail;

    /**
     * Dictionary arrays whose entries are JSON objects with "Name" and "Code". They are loaded
     * once in onCreate, and each one is replaced in taskDone when it was empty and the server
     * returns data.
     */
    private JSONArray datas;
    private JSONArray emissionStandData;
    private JSONArray truckLengthData;
    private JSONArray axleNumberData;

    /**
     * Code of the image slot being picked: 2 is the vehicle licence, 14 its reverse page, 3 the
     * car photo and 7 the road transport permit. setBitmap, setImageResponse and setImageFile all
     * switch on it, so it must be set before pickPhoto runs.
     */
    private int uploadImgFlag;

    //返回时是否通知RN刷新数据
    private boolean rNRefresh = false;

    /**
     * Loads the four dictionaries before reading carDetail, because both init paths look up
     * display names in them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.siji_car_edit);
        datas = datas4AppDict("TruckType");
        emissionStandData = datasAppDict("EmissionStand", "EmissionStand", App.gEmissionStand);
        truckLengthData = datasAppDict("TruckLength", "TruckLength", App.gTruckLength);
        axleNumberData = datasAppDict("AxleNumber", "AxleNumber", App.gAxleNumber);
        // If the extra is missing or does not parse, the method returns right after
        // setContentView. The layout then stays unfilled and no plate text watcher is attached.
        carDetail = AppUtil.toJsonObject(getIntentString("carDetail"));
        if (carDetail == null)
            return;

        carNumberEt.addTextChangedListener(new CarNumberTextWatcher());
        // Status 1 and 3 share the locked layout, and status 2 gets the editable one. Any other
        // value leaves the form unfilled apart from the text watcher.
        int auditStatus = carDetail.optInt("AuditStatus");
        if (1 == auditStatus || 3 == auditStatus) {
            successInit(auditStatus);
        } else if (2 == auditStatus) {
            failInit();
        }
    }

    //审核成功和待审核界面初始化
    private void successInit(int auditStatus) {
        // Status 1 shows the approved, cannot-be-modified message, and status 3 shows the
        // pending-review message.
        if (1 == auditStatus) {
            carStatusLayout.setBackgroundColor(0xffe5e5e5);
            carStatusTxt.setTextColor(0xff666666);
            carStatusTxt.setText("您的车辆信息已经审核通过,不可修改");
        } else if (3 == auditStatus) {
            carStatusLayout.setBackgroundColor(0xffe6f9f6);
            carStatusTxt.setTextColor(0xff1eb4b4);
            carStatusTxt.setText("您的车辆信息正在审核中,需等待后台审核");
        }
        // Swaps each slot's placeholder text for its ImageView so the stored pictures from
        // carDetail become visible.
        hideViewId(R.id.siji_road_transport_permit_txt, true);
        showViewById(R.id.siji_road_transport_permit_img);
        hideViewId(R.id.siji_travel_txt, true);
        showViewById(R.id.siji_travel_img);

        hideViewId(R.id.siji_travel_reverse_txt, true);
        showViewById(R.id.siji_travel_reverse_img);
        hideViewId(R.id.siji_car_txt, true);
        showViewById(R.id.siji_car_img);
        // Makes the plate editor read-only before filling it. The ton and permit-number editors
        // are locked the same way below.
        carNumberEt.setShowText(false);
        carNumberEt.setEnabled(false);
        // Splits TruckNumber into a first-character prefix and the remainder. For example,
        // "PA12345" shows "P" in the text view and "A12345" in the editor. An empty TruckNumber
        // makes substring(0, 1) throw.
        addTextViewByIdAndStr(R.id.siji_car_number_txt, carDetail.optString("TruckNumber").substring(0, 1));
        addEditTextByStr(R.id.siji_car_number_et, carDetail.optString("TruckNumber").substring(1, carDetail.optString("TruckNumber").length()));

        // Looks up the truck type Name by Code only. No picker index or tag is stored here,
        // because the fields cannot be edited in this state.
        String carTypeStr = "";
        if (datas != null) {
            for (int i = 0; i < datas.length(); i++) {
                JSONObject object = datas.optJSONObject(i);
                if (carDetail.optString("TruckType").equals(object.optString("Code"))) {
                    carTypeStr = object.optString("Name");
                    break;
                }
            }
        }
        addTextViewByIdAndStr(R.id.siji_car_mode_txt, carTypeStr);
        //排放标准
        String emissionStandStr = "";
        // Accepts a match on either Name or Code. It also records the row index, and keeps the raw
        // value from carDetail as the tag.
        if (emissionStandData != null) {
            for (int i = 0; i < emissionStandData.length(); i++) {
                JSONObject object = emissionStandData.optJSONObject(i);
                if (carDetail.optString("EmissionStand").equals(object.optString("Name")) || carDetail.optString("EmissionStand").equals(object.optString("Code"))) {
                    emissionStandStr = object.optString("Name");
                    emissionStandSelectOption = i;
                    break;
                }
            }
        }
        addTextViewByIdAndStr(R.id.siji_emission_stand_txt, emissionStandStr);
        emissionStandTxt.setTag(carDetail.optString("EmissionStand"));

        //车轴数
        String axleStr = "";
        // Axle count is matched on Code only, and the matching row index is recorded.
        if (axleNumberData != null) {
            for (int i = 0; i < axleNumberData.length(); i++) {
                JSONObject object = axleNumberData.optJSONObject(i);
                if (carDetail.optString("AxleNumber").equals(object.optString("Code"))) {
                    axleStr = object.optString("Name");
                    axleNumberSelectOption = i;
                    break;
                }
            }
        }
        addTextViewByIdAndStr(R.id.siji_axle_number_txt, axleStr);
        //车长
        addTextViewByIdAndStr(R.id.siji_truck_length_txt, carDetail.optString("Length"));
        // Length is shown as the raw carDetail value with no dictionary lookup, unlike failInit.
        truckLengthTxt.setTag(carDetail.optString("Length"));

        tonEt.setShowText(false);
        tonEt.setEnabled(false);
        //车辆承重
        addEditTextByStr(R.id.siji_ton_et, carDetail.optString("Ton"));
        roadTransportPermitNumberEt.setShowText(false);
        roadTransportPermitNumberEt.setEnabled(false);
        addEditTextByStr(R.id.siji_road_transport_permit_number_et, carDetail.optString("TransportPermitNum"));
        //加载图片
        Glide.with(this).load(carDetail.optString("TransportPermitUrl")).into(roadTransportPermitImg);
        Glide.with(this).load(carDetail.optString("VehicleLicenceUrl")).into(travelImg);
        Glide.with(this).load(carDetail.optString("CarPicUrl")).into(carImg);

        // Adds a URL to a viewer list only when it is non-empty, so the viewer is never given a
        // blank entry. The reverse-page list is not seeded on this path.
        if (carDetail.optString("CarPicUrl").length() > 0)
            carPicList.add(carDetail.optString("CarPicUrl"));
        if (carDetail.optString("VehicleLicenceUrl").length() > 0)
            vehicleLicenceList.add(carDetail.optString("VehicleLicenceUrl"));
        if (carDetail.optString("TransportPermitUrl").length() > 0)
            roadTransportPermitList.add(carDetail.optString("TransportPermitUrl"));

        // Disables the field and slot layouts so nothing can be changed. The three image views
        // still get this as their click listener, so tapping them opens the viewer only.
        carNumberTxt.setClickable(false);
        carTypeLayout.setClickable(false);
        emissionStandLayout.setClickable(false);
        axleLayout.setClickable(false);
        carLengthLayout.setClickable(false);
        roadTransportPermitLayout.setClickable(false);
        travelLayout.setClickable(false);
        travelReverseLayout.setClickable(false);
        carLayout.setClickable(false);
        carImg.setOnClickListener(this);
        travelImg.setOnClickListener(this);
        roadTransportPermitImg.setOnClickListener(this);
        // Hides the bo_layout section in the locked state.
        hideViewId(R.id.bo_layout, true);
    }

    /**
     * Builds the editable form for a rejected record. The banner shows RejectReson, and every
     * field is prefilled with both its display text and its tag, so resubmitting without changes
     * passes validation.
     */
    private void failInit() {
        carStatusLayout.setBackgroundColor(0xfffcefef);
        carStatusTxt.setTextColor(0xffe15f61);
        carStatusTxt.setText(String.format("您的车辆信息被拒绝了,拒绝原因为:%s", carDetail.optString("RejectReson")));
        hideViewId(R.id.siji_road_transport_permit_txt, true);
        showViewById(R.id.siji_road_transport_permit_img);
        hideViewId(R.id.siji_travel_txt, true);
        showViewById(R.id.siji_travel_img);
        hideViewId(R.id.siji_car_txt, true);
        showViewById(R.id.siji_car_img);

        // Uses the same prefix/remainder split as successInit. For example, "PA12345" becomes "P"
        // and "A12345", which is 6 characters and so passes the submit length check.
        addTextViewByIdAndStr(R.id.siji_car_number_txt, carDetail.optString("TruckNumber").substring(0, 1));
        addEditTextByStr(R.id.siji_car_number_et, carDetail.optString("TruckNumber").substring(1, carDetail.optString("TruckNumber").length()));

        // Unlike the locked path, this also stores the matching row index and puts the Code in
        // carModeTxt's tag. The picker then opens on the current type, and doTask(0) sends the
        // code even if the type is never re-picked.
        String carTypeStr = "";
        if (datas != null) {
            for (int i = 0; i < datas.length(); i++) {
                JSONObject object = datas.optJSONObject(i);
                if (carDetail.optString("TruckType").equals(object.optString("Code"))) {
                    truckTypeSelectOption = i;
                    carTypeStr = object.optString("Name");
                    break;
                }
            }
        }
        addTextViewByIdAndStr(R.id.siji_car_mode_txt, carTypeStr);
        carModeTxt.setTag(carDetail.optString("TruckType"));
        //排放标准
        String emissionStandStr = "";
        if (emissionStandData != null) {
            for (int i = 0; i < emissionStandData.length(); i++) {
                JSONObject object = emissionStandData.optJSONObject(i);
                if (carDetail.optString("EmissionStand").equals(object.optString("Name")) || carDetail.optString("EmissionStand").equals(object.optString("Code"))) {
                    emissionStandStr = object.optString("Name");
                    emissionStandSelectOption = i;
                    break;
                }
            }
        }
        addTextViewByIdAndStr(R.id.siji_emission_stand_txt, emissionStandStr);
        emissionStandTxt.setTag(carDetail.optString("EmissionStand"));
        //车轴数
        String axleStr = "";
        if (axleNumberData != null) {
            for (int i = 0; i < axleNumberData.length(); i++) {
                JSONObject object = axleNumberData.optJSONObject(i);
                // Finds the axle entry whose Code equals AxleNumber and keeps its index for the
                // picker.
                if (carDetail.optString("AxleNumber").equals(object.optString("Code")) || carDetail.optString("AxleNumber").equals(object.optString("Code"))) {
                    axleStr = object.optString("Name");
                    axleNumberSelectOption = i;
                    break;
                }
            }
        }
        addTextViewByIdAndStr(R.id.siji_axle_number_txt, axleStr);
        axleNumberTxt.setTag(carDetail.optString("AxleNumber"));

        //车长
        String truckLengthStr = "";
        // Length is matched on Name or Code here, so the shown text is the dictionary Name. The
        // tag keeps carDetail's raw Length.
        if (truckLengthData != null) {
            for (int i = 0; i < truckLengthData.length(); i++) {
                JSONObject object = truckLengthData.optJSONObject(i);
                if (carDetail.optString("Length").equals(object.optString("Name")) || carDetail.optString("Length").equals(object.optString("Code"))) {
                    truckLengthStr = object.optString("Name");
                    truckLengthSelectOption = i;
                    break;
                }
            }

        }
        addTextViewByIdAndStr(R.id.siji_truck_length_txt, truckLengthStr);
        truckLengthTxt.setTag(carDetail.optString("Length"));

        //车辆承重
        addEditTextByStr(R.id.siji_ton_et, carDetail.optString("Ton"));
        addEditTextByStr(R.id.siji_road_transport_permit_number_et, carDetail.optString("TransportPermitNum"));

        //加载图片
        Glide.with(this).load(carDetail.optString("CarPicUrl")).into(carImg);
        Glide.with(this).load(carDetail.optString("VehicleLicenceUrl")).into(travelImg);
        Glide.with(this).load(carDetail.optString("TransportPermitUrl")).into(roadTransportPermitImg);

        // Both the image views, which open the viewer, and the slot layouts, which start a new
        // pick, react to taps here. This overlaps with the @OnClick binding on onClick.
        carImg.setOnClickListener(this);
        travelImg.setOnClickListener(this);
        travelReverseImg.setOnClickListener(this);
        roadTransportPermitImg.setOnClickListener(this);
        roadTransportPermitLayout.setOnClickListener(this);
        travelLayout.setOnClickListener(this);
        carLayout.setOnClickListener(this);

        // Prefills the image tags with the stored URLs so submit's blank-tag checks pass without
        // re-uploading. The same URLs seed the viewer lists.
        if (carDetail.optString("CarPicUrl").length() > 0) {
            String carPicUrl = carDetail.optString("CarPicUrl");
            carImg.setTag(carPicUrl);
            carPicList.add(carPicUrl);
        }
        if (carDetail.optString("VehicleLicenceUrl").length() > 0) {
            String vehicleLicenceUrl = carDetail.optString("VehicleLicenceUrl");
            travelImg.setTag(vehicleLicenceUrl);
            vehicleLicenceList.add(vehicleLicenceUrl);
        }
        //行驶证副页
        String vehicleReverseUrl = carDetail.optString("VehicleReverseUrl");
        // The reverse page is shown and counted as uploaded only for a non-empty URL that is not
        // the "/Contents/Images/none.png" placeholder. Otherwise its tag stays unset, and submit
        // asks the user to upload it.
        if (vehicleReverseUrl != null && vehicleReverseUrl.length() > 0 && !vehicleReverseUrl.equals("/Contents/Images/none.png")) {
            hideViewId(R.id.siji_travel_reverse_txt, true);
            showViewById(R.id.siji_travel_reverse_img);
            Glide.with(this).load(carDetail.optString("VehicleReverseUrl")).into(travelReverseImg);
            travelReverseLayout.setOnClickListener(this);
            travelReverseImg.setTag(vehicleReverseUrl);
            vehicleReverseLicenceList.add(vehicleReverseUrl);
        }

        if (carDetail.optString("TransportPermitUrl").length() > 0) {
            String transportPermitUrl = carDetail.optString("TransportPermitUrl");
            roadTransportPermitImg.setTag(transportPermitUrl);
            roadTransportPermitList.add(transportPermitUrl);
        }
    }

    @Override
    @OnClick({R.id.siji_car_mode_layout, R.id.siji_car_number_txt, R.id.siji_car_detail_delete, R.id.siji_car_edit_btn,
            R.id.siji_road_transport_permit_layout, R.id.siji_road_transport_permit_img, R.id.siji_travel_img,
            R.id.siji_travel_layout, R.id.siji_car_img, R.id.siji_car_layout,
            R.id.back_img, R.id.siji_emission_stand_layout, R.id.siji_truck_length_layout,R.id.siji_axle_number_layout,
            R.id.siji_travel_reverse_img, R.id.siji_travel_reverse_layout})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Back only emits the "formDelCar" refresh event when rNRefresh is true. Otherwise it
            // just calls goBack.
            case R.id.back_img:
                if (rNRefresh) {
                    back("tag", "SiJiCarDetailT");
                    // 通过RCTDeviceEventEmitter通知RN刷新
                    if (null != CommModule.mContext) {
                        CommModule.mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("formDelCar", "SiJiCarDetailT");

                    }
                } else
                    goBack();
                break;

            case R.id.siji_car_detail_delete://删除车辆
                // Asks for confirmation first. Only the positive button starts doTask(1), whose
                // result arrives in taskDone under flag 1.
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setMessage("确定要删除此车辆吗?");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        doTask(1);
                    }
                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
                break;
            case R.id.siji_car_number_txt:
                // Hides the soft keyboard before opening the popup or a picker, so the bottom
                // sheet is not covered by it. The same step repeats before every picker and upload
                // below.
                View view1 = getWindow().peekDecorView();
                if (view1 != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                }
                // Passes this as the callback and the current prefix to the popup. The chosen
                // value comes back through refreshInput.
                CarTypePopWindow carTypePopWindow = new CarTypePopWindow(SiJiCarEdit.this, this, tvTxt(carNumberTxt));
                carTypePopWindow.showAtLocation(findViewById(R.id.root_view),
                        Gravity.BOTTOM, 0, 0);

                break;
            case R.id.siji_emission_stand_layout: //排放标准
                View view51 = getWindow().peekDecorView();
                if (view51 != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view51.getWindowToken(), 0);
                }

                // Opens the picker right away when the dictionary is loaded. Otherwise it fetches
                // the dictionary with flag 11, and taskDone opens the picker once the data
                // arrives. Flags 14, 13 and 12 below follow the same pattern for truck type,
                // length and axle.
                if (emissionStandData != null && emissionStandData.length() > 0) {
                    getEmissionStandPicker(emissionStandData, 0, emissionStandSelectOption, "选择排放标准");
                } else {
                    doTask(11);
                }
                break;
            case R.id.siji_car_mode_layout: //选择车型
                View view5 = getWindow().peekDecorView();
                if (view5 != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view5.getWindowToken(), 0);
                }

                if (datas != null && datas.length() > 0) {
                    getEmissionStandPicker(datas, 3, truckTypeSelectOption, "选择车型");
                } else {
                    doTask(14);
                }
                break;
            case R.id.siji_truck_length_layout: //选择车长
                View view41 = getWindow().peekDecorView();
                if (view41 != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view41.getWindowToken(), 0);
                }

                if (truckLengthData != null && truckLengthData.length() > 0) {
                    getEmissionStandPicker(truckLengthData, 2, truckLengthSelectOption, "选择车长");
                } else {
                    doTask(13);
                }
                break;
            case R.id.siji_axle_number_layout: //选择车轴
                View view42 = getWindow().peekDecorView();
                if (view42 != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view42.getWindowToken(), 0);
                }
                if (axleNumberData != null && axleNumberData.length() > 0) {
                    getEmissionStandPicker(axleNumberData, 1, axleNumberSelectOption, "选择车轴");
                } else {
                    doTask(12);
                }
                break;

            case R.id.siji_travel_layout:
                View view4 = getWindow().peekDecorView();
                if (view4 != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view4.getWindowToken(), 0);
                }
                // Each slot layout starts a pick with that slot's code (2, 14, 3 or 7), and each
                // slot image opens the viewer on that slot's list.
                uploadImg(2);
                break;
            case R.id.siji_travel_img:
                // Opens the viewer on the licence list at index 0.
                openPhoto(vehicleLicenceList, 0, "", true, false, R.drawable.img2, this);
                break;
            case R.id.siji_travel_reverse_layout:
                View viewReverse = getWindow().peekDecorView();
                if (viewReverse != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(viewReverse.getWindowToken(), 0);
                }
                uploadImg(14);
                break;
            case R.id.siji_travel_reverse_img:
                openPhoto(vehicleReverseLicenceList, 0, "", true, false, R.drawable.img2, this);
                break;
            case R.id.siji_car_layout:
                View view6 = getWindow().peekDecorView();
                if (view6 != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view6.getWindowToken(), 0);
                }
                uploadImg(3);
                break;
            case R.id.siji_car_img:
                openPhoto(carPicList, 0, "", true, false, R.drawable.img2, this);
                break;


            case R.id.siji_road_transport_permit_layout://道路运输许可证
                View view7 = getWindow().peekDecorView();
                if (view7 != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view7.getWindowToken(), 0);
                }
                uploadImg(7);
                break;
            case R.id.siji_road_transport_permit_img:
                openPhoto(roadTransportPermitList, 0, "", true, false, R.drawable.img2, this);
                break;


            // Checks the fields in the order they appear on screen and stops at the first failure
            // with a toast. doTask(0) runs only when all checks pass.
            case R.id.siji_car_edit_btn:
                if (etIsNull(carNumberEt)) {
                    toast("请输入车牌号");
                    return;
                } else if (carNumberEt.length() != 6) {
                    toast("请输入车牌号后6位字母或数字");
                    return;
                }
                String carTypeStr = carModeTxt.getText().toString();
                // A picker field counts as unset while it is empty or still shows its prompt text,
                // which is the same string passed as the picker title.
                if (!"选择车型".equals(carTypeStr) && !StringUtils.isEmpty(carTypeStr)) {
                } else {
                    toast("请选择车型");
                    return;
                }
                String emissionStandStr = emissionStandTxt.getText().toString();
                if (emissionStandStr.equals("选择排放标准") || StringUtils.isEmpty(emissionStandStr)) {
                    toast("请选择排放标准");
                    return;
                }
                String axleStr = axleNumberTxt.getText().toString();
                if (axleStr.equals("选择车轴") || StringUtils.isEmpty(axleStr)) {
                    toast("请选择车轴");
                    return;
                }
                String truckLengthStr = truckLengthTxt.getText().toString();
                if (truckLengthStr.equals("选择车长") || StringUtils.isEmpty(truckLengthStr)) {
                    toast("请选择车长");
                    return;
                }

                if (etIsNull(tonEt)) {
                    toast("请输入车辆承重");
                    return;
                }

                if (etIsNull(roadTransportPermitNumberEt)) {
                    toast("请输入道路运输许可证号");
                    return;
                }

                // Images are judged by tag rather than by what is displayed. A picked bitmap
                // without a completed upload still has a blank tag and fails this check.
                if (StringUtils.isBlank((String) roadTransportPermitImg.getTag())) {
                    toast("请上传道路运输许可证");
                    return;
                }

                if (StringUtils.isBlank((String) travelImg.getTag())) {
                    toast("请上传行驶证");
                    return;
                }
                if (StringUtils.isBlank((String) travelReverseImg.getTag())) {
                    toast("请上传行驶证反面年检页");
                    return;
                }
                if (StringUtils.isBlank((String) carImg.getTag())) {
                    toast("请上传车头照");
                    return;
                }
                // Hides the keyboard before starting the update request.
                hideKb();
                doTask(0);
                break;
        }
    }

    @Override
    public HttpResult doTask(int taskFalg, Object... params) throws Exception {
        // Builds the request for each flag. 0 updates the truck, 1 deletes it, and 11–14 fetch one
        // dictionary each. Any other flag goes to the superclass.
        if (taskFalg == 0) {
            // Joins the prefix and the editor text into the full plate, for example "P" + "A12345"
            // = "PA12345". Dictionary fields send their tag codes, and images send their tag URLs.
            return HttpService.updateTruck(String.format("%s%s", tvTxt(carNumberTxt), etTxt(carNumberEt))
                    , (String) carModeTxt.getTag(), (String) emissionStandTxt.getTag(), (String) truckLengthTxt.getTag()
                    , etTxt(tonEt), (String) travelImg.getTag(), (String) carImg.getTag()
                    , carDetail.optString("ID"), "", "", (String) axleNumberTxt.getTag(), etTxt(roadTransportPermitNumberEt)
                    , (String) roadTransportPermitImg.getTag(), (String) travelReverseImg.getTag());
        } else if (1 == taskFalg) { //删除车辆
            // Deletes the record by carDetail's ID.
            return HttpService.deleteTruck(carDetail.optString("ID"));
        } else if (11 == taskFalg) { //排放标准
            // Each dictionary request passes its type name with a trailing comma as the query
            // value.
            return HttpService.getAppDictType("EmissionStand,");
        } else if (12 == taskFalg) { //车轴
            return HttpService.getAppDictType("AxleNumber,");
        } else if (13 == taskFalg) { //车长
            return HttpService.getAppDictType("TruckLength,");
        } else if (14 == taskFalg) { //车型
            return HttpService.getAppDictType("TruckType,");
        }
        return super.doTask(taskFalg, params);
    }

    @Override
    public void taskDone(int taskFalg, HttpResult result) {
        // A null result shows the default HTTP error and returns early, skipping the superclass
        // taskDone. A failed result shows the server's returnMsg.
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (taskFalg == 0) {
                toast("修改车辆成功");
                // After a successful update, navigates back with tag "SiJiCarEdit". Then, if
                // CommModule.mContext exists, it emits "formDelCar" so the React Native screen
                // reloads its list. A successful delete does the same.
                back("tag", "SiJiCarEdit");
                //通知RN刷新数据
                if (null != CommModule.mContext) {
                    CommModule.mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("formDelCar", "SiJiCarEdit");
                }
            } else if (1 == taskFalg) { //删除车辆
                toast("删除车辆成功");
                back("tag", "SiJiCarEdit");
                if (null != CommModule.mContext)
                    CommModule.mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("formDelCar", "SiJiCarEdit");
            } else if (11 == taskFalg) { //排放标准
                // Parses the payload as a JSON array. Only a non-empty array replaces the
                // in-memory dictionary and is cached with setSp under its own key. The picker then
                // opens with whatever the field holds at that point. The branches for flags 12, 13
                // and 14 work the same way.
                JSONArray jsonArray = AppUtil.toJsonArray((String) result.payload);
                if (jsonArray != null && jsonArray.length() > 0) {
                    emissionStandData = datasAppDict("EmissionStand", "EmissionStand", jsonArray);
                    setSp("SP_APP_DICT_EMISSIONSTAND", jsonArray.toString());
                }
                this.getEmissionStandPicker(emissionStandData, 0, emissionStandSelectOption, "选择排放标准");
            } else if (12 == taskFalg) { //车轴
                JSONArray jsonArray = AppUtil.toJsonArray((String) result.payload);
                if (jsonArray != null && jsonArray.length() > 0) {
                    axleNumberData = datasAppDict("AxleNumber", "AxleNumber", jsonArray);
                    setSp("SP_APP_DICT_AXLENUMBER", jsonArray.toString());
                }
                this.getEmissionStandPicker(axleNumberData, 1, axleNumberSelectOption, "选择车轴");
            } else if (13 == taskFalg) { //车长
                JSONArray jsonArray = AppUtil.toJsonArray((String) result.payload);
                if (jsonArray != null && jsonArray.length() > 0) {
                    truckLengthData = datasAppDict("TruckLength", "TruckLength", jsonArray);
                    setSp("SP_APP_DICT_TRUCKLENGTH", jsonArray.toString());
                }
                this.getEmissionStandPicker(truckLengthData, 2, truckLengthSelectOption, "选择车长");
            } else if (14 == taskFalg) { //车型
                JSONArray jsonArray = AppUtil.toJsonArray((String) result.payload);
                if (jsonArray != null && jsonArray.length() > 0) {
                    datas = datasAppDict("TruckType", "TruckType", jsonArray);
                    setSp("SP_APP_DICT", jsonArray.toString());
                }
                this.getEmissionStandPicker(datas, 3, truckTypeSelectOption, "选择车型");
            }
        } else {
            toast(result.returnMsg);
        }
        // The superclass handler runs after every non-null result, whether it succeeded or failed.
        super.taskDone(taskFalg, result);
    }

    /**
     * Keeps the plate remainder in upper case and rejects input whose first character is not a
     * letter.
     */
    private class CarNumberTextWatcher implements TextWatcher {
        private String mBefore;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Saves the text before each change so a rejected edit can be rolled back in
            // afterTextChanged.
            mBefore = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Rebuilds the whole text on every change. For example, "a1b" becomes "A1B", because
            // 'a' and 'b' are above 0x60 and are upper-cased, while digits and upper-case letters
            // are below 0x60 and are kept as they are.
            if (s.length() > 0) {
                String carNumber = carNumberEt.getText().toString();
                StringBuffer sb = new StringBuffer();
                char[] cha = carNumber.toCharArray();
                for (int i = 0; i < cha.length; i++)
                    if (carNumber.substring(0, 1).matches("[a-zA-Z]")) {
                        if (cha[i] > 0x60) {
                            sb.append(("" + cha[i]).toUpperCase());
                        } else {
                            sb.append(cha[i]);
                        }
                    } else {
                        carNumberEt.setText(mBefore);
                        toast("车牌首位必须为字母");
                        return;
                    }
                // Removes the watcher around its own setText. Otherwise the rewrite would re-enter
                // afterTextChanged over and over.
                carNumberEt.removeTextChangedListener(this);
                carNumberEt.setText(sb.toString());
                carNumberEt.addTextChangedListener(this);
                // Puts the cursor at the end after the text is replaced.
                carNumberEt.setSelection(s.length());
            }
        }
    }

    /**
     * Shows the picked bitmap in the slot chosen by uploadImgFlag and swaps out that slot's
     * placeholder text. The tag is left untouched here, so validation still waits for
     * setImageResponse.
     */
    @Override
    public void setBitmap(Bitmap bp) {
        super.setBitmap(bp);
        switch (uploadImgFlag) {
            case 2: //行驶证
                hideViewId(R.id.siji_travel_txt, true);
                showViewById(R.id.siji_travel_img);
                travelImg.setImageBitmap(bp);
                break;
            case 14: //行驶证副页
                hideViewId(R.id.siji_travel_reverse_txt, true);
                showViewById(R.id.siji_travel_reverse_img);
                travelReverseImg.setImageBitmap(bp);
                break;
            case 3: //车
                hideViewId(R.id.siji_car_txt, true);
                showViewById(R.id.siji_car_img);

                carImg.setImageBitmap(bp);
                break;
            case 7: //道路运输许可证
                hideViewId(R.id.siji_road_transport_permit_txt, true);
                showViewById(R.id.siji_road_transport_permit_img);
                roadTransportPermitImg.setImageBitmap(bp);
                break;
        }
    }

    /**
     * Stores the uploaded image URL as the tag of the slot chosen by uploadImgFlag. Submit's
     * checks and the doTask(0) request both read these tags, and the superclass handler runs
     * afterwards.
     */
    @Override
    public void setImageResponse(String url) {
        switch (uploadImgFlag) {
            case 2: //行驶证
                travelImg.setTag(url);
                break;
            case 14: //行驶证副页
                travelReverseImg.setTag(url);
                break;
            case 3://车
                carImg.setTag(url);
                break;
            case 7: //道路运输许可证
                roadTransportPermitImg.setTag(url);
                break;
        }
        super.setImageResponse(url);
    }

    /**
     * Points the slot's viewer list at the new local file. The list's first entry is replaced if
     * present, or the file is added if the list is empty, so each list keeps at most one item from
     * this path.
     */
    @Override
    public void setImageFile(File file) {
        super.setImageFile(file);
        switch (uploadImgFlag) {
            case 2: //行驶证
                if (vehicleLicenceList != null) {
                    if (vehicleLicenceList.size() > 0)
                        vehicleLicenceList.set(0, file.getAbsolutePath());
                    else
                        vehicleLicenceList.add(file.getAbsolutePath());
                }
                break;
            case 14: //行驶证副页
                if (vehicleReverseLicenceList != null) {
                    if (vehicleReverseLicenceList.size() > 0)
                        vehicleReverseLicenceList.set(0, file.getAbsolutePath());
                    else
                        vehicleReverseLicenceList.add(file.getAbsolutePath());
                }
                break;
            case 3:
                if (carPicList != null) {
                    if (carPicList.size() > 0)
                        carPicList.set(0, file.getAbsolutePath());
                    else
                        carPicList.add(file.getAbsolutePath());
                }
                break;
            case 7: //道路运输许可证
                if (roadTransportPermitList != null) {
                    if (roadTransportPermitList.size() > 0)
                        roadTransportPermitList.set(0, file.getAbsolutePath());
                    else
                        roadTransportPermitList.add(file.getAbsolutePath());
                }
                break;
        }
    }


    /**
     * Shared options picker for all four dictionaries. pickerType selects the field: 0 is emission
     * standard, 1 is axle count, 2 is truck length and 3 is truck type. truckTypeOption is the row
     * shown first.
     */
    public void getEmissionStandPicker(final JSONArray data, final int pickerType, int truckTypeOption, String title) {
        final List<TruckTypeBean> truckTypeBeanList = new ArrayList<>();
        List<String> truckTypeList = new ArrayList<>();
        // Builds a bean list and a name list in the same order, so the index the picker returns
        // selects the matching bean.
        for (int i = 0; i < data.length(); i++) {
            JSONObject object = data.optJSONObject(i);
            truckTypeBeanList.add(new TruckTypeBean(object.optString("Name"), object.optString("Code")));
            truckTypeList.add(object.optString("Name"));
        }
        // On selection, stores the index and puts the bean's Name in the field's text and its Code
        // in the tag. For example, choosing row 1 of [{Name:N1, Code:C1}, {Name:N2, Code:C2}]
        // shows N2, tags C2, and reopens the picker at row 1.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                TruckTypeBean bean = truckTypeBeanList.get(options1);
                if (pickerType == 0) {
                    emissionStandSelectOption = options1;
                    emissionStandTxt.setText(bean.getName());
                    emissionStandTxt.setTag(bean.getCode());
                } else if (pickerType == 1) {
                    axleNumberSelectOption = options1;
                    axleNumberTxt.setText(bean.getName());
                    axleNumberTxt.setTag(bean.getCode());
                } else if (pickerType == 2) {
                    truckLengthSelectOption = options1;
                    truckLengthTxt.setText(bean.getName());
                    truckLengthTxt.setTag(bean.getCode());
                } else if (pickerType == 3) {
                    truckTypeSelectOption = options1;
                    carModeTxt.setText(bean.getName());
                    carModeTxt.setTag(bean.getCode());
                }

            }
        })
                .setTitleText(title)
                .setContentTextSize(18)
                .setDividerColor(0xffcccccc)
                .setSubmitColor(0xff1eb4b4)
                .setCancelColor(0xff1eb4b4)
                .isRestoreItem(true)
                .setLineSpacingMultiplier(2f)
                .setSelectOptions(truckTypeOption)
                .build();
        pvOptions.setPicker(truckTypeList);
        pvOptions.show();

    }


    /**
     * Opens the image pager on listData starting at position. The number indicator is on,
     * downloading is off, and img2 is the placeholder.
     */
    private void openPhoto(ArrayList<String> listData, int position, String downloadPath, boolean isShowNumber, boolean needDownload, int placrHolder, Context mContext) {
        ImagePagerActivity.startActivity(mContext, new PictureConfig.Builder().setListData(listData)
                .setPosition(position)
                .setDownloadPath("pictureviewer")
                .setIsShowNumber(true)
                .needDownload(false)
                .setPlacrHolder(R.drawable.img2)
                .build());
    }


    /**
     * Records the slot code before calling pickPhoto, because the photo callbacks switch on
     * uploadImgFlag to decide which slot to update.
     */
    private void uploadImg(int id) {
        uploadImgFlag = id;
        pickPhoto(R.id.root_view, id);
    }

    /**
     * Called back by CarTypePopWindow with the chosen prefix, which becomes the first part of the
     * plate sent in doTask(0).
     */
    @Override
    public void refreshInput(String str) {
        carNumberTxt.setText(str);
    }


}
