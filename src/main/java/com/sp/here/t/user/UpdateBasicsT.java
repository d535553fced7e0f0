/*
 * Edits a single field of the user's profile, a truck record or a ship record on one screen. The
 * field is chosen by whichever known intent extra is non-blank, tested in a fixed order that
 * onCreate, onClick, doTask and taskDone repeat. onCreate shows and fills the matching widget:
 * text box, plate pair, photo, radio group, list picker or date picker. For truck and ship modes
 * it also parses the extra as a JSON record into data. Any edit, pick or new photo enables save
 * through saveTxt or setBitmap. Saving validates, sends a numbered task, and taskDone chains photo
 * uploads into record updates before handing the new value back under UpdateBasics_content.
 */
package com.sp.here.t.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.SuperKotlin.pictureviewer.ImagePagerActivity;
import com.SuperKotlin.pictureviewer.PictureConfig;
import com.android.util.AppUtil;
import com.android.widget.ClearEditText;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.mode.TruckTypeBean;
import com.sp.here.optionspopupwindow.CarTypePopWindow;
import com.sp.here.t.BasePhotoT;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description:修改信息
 */
public class UpdateBasicsT extends BasePhotoT implements CarTypePopWindow.InputCallBackListener {

    /**
     * Screen title; onCreate sets it to name the one field being edited, so it also tells the user
     * which mode was matched.
     */
    @ViewInject(R.id.update_basics_title_tv)
    private TextView titleTv;

    /**
     * Save button. onCreate makes it non-clickable, and saveTxt or setBitmap makes it clickable
     * with white text once something changes. onClick then validates the mode's input before any
     * request is sent.
     */
    @ViewInject(R.id.update_basics_save_tv)
    private TextView saveTv;

     //信息内容
    @ViewInject(R.id.update_basics_content_et)
    private ClearEditText contentEt;


    /**
     * First character of a plate, kept apart from carNumberEt. onCreate fills it from the stored
     * TruckNumber, and refreshInput fills it from CarTypePopWindow. Task 5 and taskDone put it in
     * front of the box text to rebuild the full plate.
     */
    @ViewInject(R.id.update_basics_car_number_tv)
    private TextView carNumberTv;

    //车牌号
    @ViewInject(R.id.update_basics_car_number_et)
    private ClearEditText carNumberEt;

    /**
     * Caption beside carModeTv; onCreate sets it per mode so the one row serves every list mode
     * and the build-date mode.
     */
    @ViewInject(R.id.update_basics_car_mode_left_tv)
    private TextView carModeLeftTv;

    /**
     * Shows the stored value or the latest pick for the list and date modes, and most of these
     * modes send this text. For vehicle type and axle, the tag holds the dictionary code, and task
     * 5 sends the tag instead of the text.
     */
    @ViewInject(R.id.update_basics_car_mode_tv)
    private TextView carModeTv;

    /**
     * Cockpit position choice; its listener turns the front button into 0 and the other button
     * into 1 in shipLocation.
     */
    @ViewInject(R.id.update_basics_ship_location_rg)
    private RadioGroup locationRg;

    /**
     * Shows the current document photo and, after a pick, the new bitmap. Its tag starts as the
     * remote URL and becomes the local file path once setImageFile runs. Tapping it opens the
     * full-screen viewer through onClick.
     */
    @ViewInject(R.id.update_basics_photo_img)
    private ImageView photoImg;

    @ViewInject(R.id.update_basics_photo_tv)
    private TextView photoTv;

    /**
     * Current value of a profile text field or profile photo URL, taken from the matching intent
     * extra in onCreate; inputContent and photoShow read it.
     */
    private String content;

    /**
     * User type read once in onCreate from App.getUserType(); task 0 passes it unchanged to
     * updateAuditInfo.
     */
    private int identity;//身份

    /**
     * Local image returned by the picker through setImageFile. The upload tasks send it, and
     * taskDone deletes it after the record update succeeds.
     */
    private File photoFile;//选择的图片文件

    /**
     * Truck or ship record parsed from the JSON extra. Its ID or ShipID names the record to
     * change, and task 12 copies every field not being edited from it.
     */
    private JSONObject data;
    /**
     * Dictionary entries for the list modes; every loop reads each entry through its Code and Name
     * fields.
     */
    private JSONArray datas;

    /**
     * Server path of the latest upload, cut from the response in taskDone. The following update
     * task sends it, and the handed-back value joins it to a fixed image address.
     */
    private String photoUrl;//存储图片路径


    /**
     * Preview list for the image viewer. photoShow and setImageFile overwrite index 0 instead of
     * appending, so it holds at most one path.
     */
    private ArrayList<String> photoList;//预览图片列表

    /**
     * Filled alongside selectList from the same dictionary loop, so index i of the picker maps to
     * the bean carrying item i's Code.
     */
    List<TruckTypeBean> truckTypeBeanList;
    /**
     * Names shown as the single column of the options picker, in dictionary order.
     */
    List<String> selectList;

    /**
     * Written only by the radio listener, which is attached after the stored position is checked,
     * so loading a record never changes it.
     */
    private int shipLocation = 0;//驾驶舱位置（0：前部；1：后部）

    private boolean photoFlag = false;

    /**
     * Index in selectList of the record's current value, found in onCreate and updated on every
     * pick. It seeds setSelectOptions so the picker reopens on it. For example, when the stored
     * value matches the third dictionary entry it becomes 2.
     */
    private int selectOption = 0;//当前选择项

    /**
     * The branches below pick one mode. The first extra that is non-blank wins, and later extras
     * are ignored even if present. Text modes keep contentEt, while every other mode hides it and
     * shows its own layout. If no extra matches, no field is filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_basics);
        // Clicks on save do nothing until saveTxt or setBitmap turns this back on, so an untouched
        // value is not resent.
        saveTv.setClickable(false);
        photoList = new ArrayList<String>();
        identity = App.getUserType();
        // Profile text modes: the extra itself is the current value, not a JSON record.
        if (StringUtils.isNotBlank(getIntentString("BasicsT_name"))) {
            content = getIntentString("BasicsT_name");
            titleTv.setText("修改姓名");
            inputContent();
            contentEt.setHint("请输入修改的姓名");
        } else if (StringUtils.isNotBlank(getIntentString("BasicsT_company_name"))) {
            content = getIntentString("BasicsT_company_name");
            titleTv.setText("修改公司名称");
            inputContent();
            contentEt.setHint("请输入修改的公司名称");
        } else if (StringUtils.isNotBlank(getIntentString("BasicsT_enterprise_name"))) {
            content = getIntentString("BasicsT_enterprise_name");
            titleTv.setText("修改企业法人");
            inputContent();
            contentEt.setHint("请输入修改的企业法人");
        } else if (StringUtils.isNotBlank(getIntentString("BasicsT_company_address"))) {
            content = getIntentString("BasicsT_company_address");
            titleTv.setText("修改公司地址");
            // The address may wrap over several lines; the other text modes keep the box's default
            // line setting.
            contentEt.setSingleLine(false);
            inputContent();
            contentEt.setHint("请输入修改的公司地址");
        } else if (StringUtils.isNotBlank(getIntentString("BasicsT_id_card"))) {
            content = getIntentString("BasicsT_id_card");
            titleTv.setText("修改身份证");
            // Profile photo modes: the extra is the image URL itself. photoShow loads it and
            // places it in the preview list.
            hideViewId(R.id.update_basics_content_et, true);

            showViewById(R.id.update_basics_photo_layout);
            photoShow(content, photoImg);
        } else if (StringUtils.isNotBlank(getIntentString("BasicsT_driver_licence"))) {
            content = getIntentString("BasicsT_driver_licence");
            titleTv.setText("修改驾驶证");
            photoTv.setText("驾驶证");
            hideViewId(R.id.update_basics_content_et, true);
            showViewById(R.id.update_basics_photo_layout);
            photoShow(content, photoImg);
        } else if (StringUtils.isNotBlank(getIntentString("BasicsT_ business_license"))) {
            content = getIntentString("BasicsT_ business_license");
            titleTv.setText("修改营业执照");
            photoTv.setText("营业执照");
            hideViewId(R.id.update_basics_content_et, true);
            showViewById(R.id.update_basics_photo_layout);
            photoShow(content, photoImg);
        } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_car_number"))) {
            showViewById(R.id.update_basics_license_plate_number_layout);
            hideViewId(R.id.update_basics_content_et, true);
            // Plate mode: the extra is a JSON truck record whose TruckNumber is split at its first
            // character.
            data = AppUtil.toJsonObject(getIntentString("SiJiCarDetailT_car_number"));
            titleTv.setText("修改车牌号");
            // For example, a 7-character plate puts 1 character in carNumberTv and 6 in
            // carNumberEt, which is the length onClick requires. The cursor is moved to the end of
            // the box.
            if (StringUtils.isNotBlank(data.optString("TruckNumber")) && data.optString("TruckNumber").length() >= 1) {
                carNumberTv.setText(data.optString("TruckNumber").substring(0, 1));
                carNumberEt.setText(data.optString("TruckNumber").substring(1));
                carNumberEt.setSelection(carNumberEt.length());
            }
            // The watcher is added after setText, so loading the stored plate does not enable
            // save; only a later edit does.
            carNumberEt.addTextChangedListener(new TextChange());
            carNumberEt.setHint("请输入修改的车牌号");
            // Opens the keyboard on the plate box after the delay built into popKeyboard.
            popKeyboard(carNumberEt);
        } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_travel"))) {
            hideViewId(R.id.update_basics_content_et, true);
            showViewById(R.id.update_basics_photo_layout);
            // Truck photo modes read the image URL from a field of the JSON record instead of
            // taking the extra directly.
            data = AppUtil.toJsonObject(getIntentString("SiJiCarDetailT_detail_travel"));
            titleTv.setText("修改行驶证");
            photoTv.setText("行驶证");
            photoShow(data.optString("VehicleLicenceUrl"), photoImg);
        } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car"))) {
            hideViewId(R.id.update_basics_content_et, true);
            showViewById(R.id.update_basics_photo_layout);
            data = AppUtil.toJsonObject(getIntentString("SiJiCarDetailT_detail_car"));
            titleTv.setText("修改车头照");
            photoTv.setText("车头照");
            photoShow(data.optString("CarPicUrl"), photoImg);
        } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_type"))) {
            hideViewId(R.id.update_basics_content_et, true);
            showViewById(R.id.update_basics_car_mode_layout);
            carModeLeftTv.setText("车型");
            titleTv.setText("修改车型");
            data = AppUtil.toJsonObject(getIntentString("SiJiCarDetailT_detail_car_type"));
            // Vehicle types come from the TruckType dictionary. The caption shows the Name whose
            // Code equals the record's TruckType, and stays empty when no entry matches.
            datas = datas4AppDict("TruckType");
            String carType = "";
            for (int i = 0; datas != null && i < datas.length(); i++) {//获取车类型Name
                JSONObject item = datas.optJSONObject(i);
                if (data.optString("TruckType").equals(item.optString("Code"))) {
                    carType = item.optString("Name");
                    break;
                }
            }
            carModeTv.setText(carType);
            // The code goes into the tag because task 5 sends carModeTv's tag for this mode, not
            // its text.
            carModeTv.setTag(data.optString("TruckType"));
            truckTypeBeanList = new ArrayList<>();
            selectList = new ArrayList<>();
            // Builds both picker lists in dictionary order and remembers the index whose Code
            // matches the record, so the picker opens on it.
            for (int i = 0; i < datas.length(); i++) {
                JSONObject item = datas.optJSONObject(i);
                TruckTypeBean bean = new TruckTypeBean(item.optString("Name"), item.optString("Code"));
                truckTypeBeanList.add(bean);
                selectList.add(item.optString("Name"));
                if (data.optString("TruckType").equals(item.optString("Code"))) {
                    selectOption = i;
                }
            }
        } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_length"))) {
            hideViewId(R.id.update_basics_content_et, true);
            showViewById(R.id.update_basics_car_mode_layout);
            carModeLeftTv.setText("车长(米)");
            titleTv.setText("修改车长");
            data = AppUtil.toJsonObject(getIntentString("SiJiCarDetailT_detail_car_length"));
            // The record's Length is compared against each Name, not Code. The caption shows the
            // stored text itself, no tag is set, and task 5 sends the caption text.
            datas = datasAppDict("TruckLength", "TruckLength", App.gTruckLength);
            carModeTv.setText(data.optString("Length"));
            truckTypeBeanList = new ArrayList<>();
            selectList = new ArrayList<>();
            for (int i = 0; datas != null && i < datas.length(); i++) {
                JSONObject item = datas.optJSONObject(i);
                TruckTypeBean bean = new TruckTypeBean(item.optString("Name"), item.optString("Code"));
                truckTypeBeanList.add(bean);
                selectList.add(item.optString("Name"));
                if (data.optString("Length").equals(item.optString("Name"))) {
                    selectOption = i;
                }
            }

        } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_weight"))) {
            //载重(吨)
            titleTv.setText("修改载重");
            data = AppUtil.toJsonObject(getIntentString("SiJiCarDetailT_detail_car_weight"));
            // inputCar prefills the box from the record's Ton field, opens the keyboard and
            // attaches the watcher.
            inputCar(data.optString("Ton"));
            // Numeric keyboard with a decimal point; weight, ship length, width and tonnage use
            // the same input type.
            contentEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            contentEt.setHint("请输入修改的载重");
        } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_driver"))) {
            //随车司机
            titleTv.setText("修改随车司机");
            data = AppUtil.toJsonObject(getIntentString("SiJiCarDetailT_detail_car_driver"));
            inputCar(data.optString("DriverName"));
            contentEt.setHint("请输入修改的随车司机");
        } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_tel"))) {
            //联系电话
            titleTv.setText("修改手机号");
            data = AppUtil.toJsonObject(getIntentString("SiJiCarDetailT_detail_car_tel"));
            inputCar(data.optString("DriverMobile"));
            // Phone keyboard; onClick later checks the length, not the characters.
            contentEt.setInputType(InputType.TYPE_CLASS_PHONE);
            contentEt.setHint("请输入修改的手机号");
        } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_road_transport_permit"))) {
            //道路运输许可证
            hideViewId(R.id.update_basics_content_et, true);
            showViewById(R.id.update_basics_photo_layout);
            data = AppUtil.toJsonObject(getIntentString("SiJiCarDetailT_detail_car_road_transport_permit"));
            titleTv.setText("修改道路运输许可证");
            photoTv.setText("道路运输许可证");
            photoShow(data.optString("TransportPermitUrl"), photoImg);
        } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_road_transport_permit_number"))) {
            //道路运输许可证号
            titleTv.setText("修改道路运输许可证号");
            data = AppUtil.toJsonObject(getIntentString("SiJiCarDetailT_detail_car_road_transport_permit_number"));
            inputCar(data.optString("TransportPermitNum"));
            // Limits typed characters to the set held in the qualificationcode_et string resource.
            contentEt.setKeyListener(DigitsKeyListener.getInstance(getString(R.string.qualificationcode_et)));
            contentEt.setHint("请输入道路运输许可证号");
        } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_axle"))) {
            //车轴
            hideViewId(R.id.update_basics_content_et, true);
            showViewById(R.id.update_basics_car_mode_layout);
            carModeLeftTv.setText("车轴");
            titleTv.setText("修改车轴");
            data = AppUtil.toJsonObject(getIntentString("SiJiCarDetailT_detail_car_axle"));
            // Axle mode mirrors vehicle type: the caption shows the Name for the record's
            // AxleNumber code, and the tag holds the code that task 5 sends.
            datas = datasAppDict("AxleNumber", "AxleNumber", App.gAxleNumber);
            String axle = "";
            for (int i = 0; datas != null && i < datas.length(); i++) {//获取车轴Name
                JSONObject item = datas.optJSONObject(i);
                if (data.optString("AxleNumber").equals(item.optString("Code"))) {
                    axle = item.optString("Name");
                    break;
                }
            }
            carModeTv.setText(axle);
            carModeTv.setTag(data.optString("AxleNumber"));
            truckTypeBeanList = new ArrayList<>();
            selectList = new ArrayList<>();
            for (int i = 0; datas != null && i < datas.length(); i++) {
                JSONObject item = datas.optJSONObject(i);
                TruckTypeBean bean = new TruckTypeBean(item.optString("Name"), item.optString("Code"));
                truckTypeBeanList.add(bean);
                selectList.add(item.optString("Name"));
                if (data.optString("AxleNumber").equals(item.optString("Code"))) {
                    selectOption = i;
                }
            }
        } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_number"))) {
            //船号
            titleTv.setText("修改船号");
            data = AppUtil.toJsonObject(getIntentString("ShipDetail_ship_number"));
            inputCar(data.optString("ShipNumber"));
            contentEt.setHint("请输入修改的船号");
        } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_loaction"))) {
            //驾驶舱位置
            titleTv.setText("修改驾驶舱位置");
            showViewById(R.id.update_basics_ship_location_layout);
            hideViewId(R.id.update_basics_content_et, true);
            data = AppUtil.toJsonObject(getIntentString("ShipDetail_ship_loaction"));
            // optInt gives 0 for a missing CockpitPosition, so a missing value or 0 checks the
            // front button, and any other value checks the other button.
            if (data.optInt("CockpitPosition") == 0) {
                locationRg.check(R.id.update_basics_front_rb);
            } else {
                locationRg.check(R.id.update_basics_alter_rb);
            }
            // Attached after the initial check, so showing the stored position neither sets
            // shipLocation nor enables save; only a user change does both.
            locationRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {//单选radiobutton
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Reads the group's checked id, which is the same as checkedId here; ids other
                    // than the two buttons are ignored.
                    switch (group.getCheckedRadioButtonId()) {
                        case R.id.update_basics_front_rb:
                            shipLocation = 0;
                            saveTxt();
                            break;
                        case R.id.update_basics_alter_rb:
                            shipLocation = 1;
                            saveTxt();
                            break;
                        default:
                            break;
                    }
                }
            });
        } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_mode"))) {
            //船型
            hideViewId(R.id.update_basics_content_et, true);
            showViewById(R.id.update_basics_car_mode_layout);
            carModeLeftTv.setText("船型");
            titleTv.setText("修改船型");
            data = AppUtil.toJsonObject(getIntentString("ShipDetail_ship_mode"));
            // Ship type, sealing equipment, route and emission standard all match the record's
            // text against dictionary Names. They show that text in the caption without a tag, and
            // their save paths send the caption text.
            datas = datasAppDict("ShipType", "ShipType", App.gShipType);
            carModeTv.setText(data.optString("ShipType"));
            truckTypeBeanList = new ArrayList<>();
            selectList = new ArrayList<>();
            for (int i = 0; datas != null && i < datas.length(); i++) {
                JSONObject item = datas.optJSONObject(i);
                TruckTypeBean bean = new TruckTypeBean(item.optString("Name"), item.optString("Code"));
                truckTypeBeanList.add(bean);
                selectList.add(item.optString("Name"));
                if (data.optString("ShipType").equals(item.optString("Name"))) {
                    selectOption = i;
                }
            }
        } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_operation_certificate"))) {
            //船运证
            hideViewId(R.id.update_basics_content_et, true);
            showViewById(R.id.update_basics_photo_layout);
            data = AppUtil.toJsonObject(getIntentString("ShipDetail_ship_operation_certificate"));
            titleTv.setText("修改船舶运营证");
            photoTv.setText("船舶运营证");
            photoShow(data.optString("TaxiLicenseUrl"), photoImg);
        } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_photos"))) {
            //船只照片
            hideViewId(R.id.update_basics_content_et, true);
            showViewById(R.id.update_basics_photo_layout);
            data = AppUtil.toJsonObject(getIntentString("ShipDetail_ship_photos"));
            titleTv.setText("修改船只照片");
            photoTv.setText("船只照片");
            photoShow(data.optString("ShipPhotos"), photoImg);
        } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_regnumber"))) {
            //船舶登记号
            titleTv.setText("修改船舶登记号");
            data = AppUtil.toJsonObject(getIntentString("ShipDetail_ship_regnumber"));
            inputCar(data.optString("Regnumber"));
            contentEt.setHint("请输入修改的船舶登记号");
        } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_inspection_nubmer"))) {
            //船检登记号
            titleTv.setText("修改船检登记号");
            data = AppUtil.toJsonObject(getIntentString("ShipDetail_ship_inspection_nubmer"));
            inputCar(data.optString("InspectionNubmer"));
            contentEt.setHint("请输入修改的船检登记号");
        } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_long"))) {
            //船长
            titleTv.setText("修改船长");
            data = AppUtil.toJsonObject(getIntentString("ShipDetail_ship_long"));
            inputCar(data.optString("Length"));
            contentEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            contentEt.setHint("请输入修改的船长");
        } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_width"))) {
            //船宽
            titleTv.setText("修改船宽");
            data = AppUtil.toJsonObject(getIntentString("ShipDetail_ship_width"));
            inputCar(data.optString("Width"));
            contentEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            contentEt.setHint("请输入修改的船宽");
        } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_ton"))) {
            //船吨位
            titleTv.setText("修改吨位");
            data = AppUtil.toJsonObject(getIntentString("ShipDetail_ship_ton"));
            inputCar(data.optString("Ton"));
            contentEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            contentEt.setHint("请输入修改的吨位");
        } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_battening_equipment"))) {
            //船封舱设备
            hideViewId(R.id.update_basics_content_et, true);
            showViewById(R.id.update_basics_car_mode_layout);
            carModeLeftTv.setText("封舱设备");
            titleTv.setText("修改封舱设备");
            data = AppUtil.toJsonObject(getIntentString("ShipDetail_battening_equipment"));
            datas = datasAppDict("FCSB", "FCSB", App.gFcsb);
            carModeTv.setText(data.optString("Equipment"));
            truckTypeBeanList = new ArrayList<>();
            selectList = new ArrayList<>();
            for (int i = 0; datas != null && i < datas.length(); i++) {
                JSONObject item = datas.optJSONObject(i);
                TruckTypeBean bean = new TruckTypeBean(item.optString("Name"), item.optString("Code"));
                truckTypeBeanList.add(bean);
                selectList.add(item.optString("Name"));
                if (data.optString("Equipment").equals(item.optString("Name"))) {
                    selectOption = i;
                }
            }
        } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_often_run_routes"))) {
            //常跑航线
            hideViewId(R.id.update_basics_content_et, true);
            showViewById(R.id.update_basics_car_mode_layout);
            carModeLeftTv.setText("常跑航线");
            titleTv.setText("修改常跑航线");
            data = AppUtil.toJsonObject(getIntentString("ShipDetail_often_run_routes"));
            datas = datasAppDict("Route", "Route", App.gRoute);
            carModeTv.setText(data.optString("Route"));
            truckTypeBeanList = new ArrayList<>();
            selectList = new ArrayList<>();
            for (int i = 0; datas != null && i < datas.length(); i++) {
                JSONObject item = datas.optJSONObject(i);
                TruckTypeBean bean = new TruckTypeBean(item.optString("Name"), item.optString("Code"));
                truckTypeBeanList.add(bean);
                selectList.add(item.optString("Name"));
                if (data.optString("Route").equals(item.optString("Name"))) {
                    selectOption = i;
                }
            }
        } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_construction_time"))) {
            //建造时间
            hideViewId(R.id.update_basics_content_et, true);
            showViewById(R.id.update_basics_car_mode_layout);
            carModeLeftTv.setText("建造时间");
            titleTv.setText("修改建造时间");
            data = AppUtil.toJsonObject(getIntentString("ShipDetail_construction_time"));
            // Build date has no dictionary; the date dialog opened from onClick writes the
            // caption.
            carModeTv.setText(data.optString("ConstructionTime"));
        } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_mmsi"))) {
            //MMSI
            titleTv.setText("修改MMSI");
            data = AppUtil.toJsonObject(getIntentString("ShipDetail_mmsi"));
            inputCar(data.optString("MMSI"));
            // MMSI accepts digits only. setFilters replaces any earlier filters with a single
            // 9-character cap, so typing stops at nine.
            contentEt.setInputType(InputType.TYPE_CLASS_NUMBER);
            contentEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
            contentEt.setHint("请输入修改的MMSI(九位码)");
        } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_emission_stand"))) {
            //排放标准
            hideViewId(R.id.update_basics_content_et, true);
            showViewById(R.id.update_basics_car_mode_layout);
            carModeLeftTv.setText("排放标准");
            titleTv.setText("修改排放标准");
            data = AppUtil.toJsonObject(getIntentString("SiJiCarDetailT_detail_car_emission_stand"));
            datas = datasAppDict("EmissionStand", "EmissionStand", App.gEmissionStand);
            carModeTv.setText(data.optString("EmissionStand"));
            truckTypeBeanList = new ArrayList<>();
            selectList = new ArrayList<>();
            for (int i = 0; datas != null && i < datas.length(); i++) {
                JSONObject item = datas.optJSONObject(i);
                TruckTypeBean bean = new TruckTypeBean(item.optString("Name"), item.optString("Code"));
                truckTypeBeanList.add(bean);
                selectList.add(item.optString("Name"));
                if (data.optString("EmissionStand").equals(item.optString("Name"))) {
                    selectOption = i;
                }
            }

        }
    }

    /**
     * Loads the URL into the view with Glide, routes taps to this activity's onClick, keeps the
     * URL as the tag, and makes it the preview list's only entry at index 0.
     */
    private void photoShow(String url, ImageView photoImg) {
        Glide.with(getApplicationContext()).load(url).into(photoImg);
        photoImg.setOnClickListener(this);
        photoImg.setTag(url);
        if (photoList != null) {
            if (photoList.size() > 0) {
                photoList.set(0, url);
            } else {
                photoList.add(url);
            }
        }
    }

    /**
     * Prefills contentEt with content and moves the cursor to its end; a blank content leaves the
     * hint showing. The keyboard request comes next, and the watcher is attached last so the
     * prefill does not enable save.
     */
    private void inputContent() {
        if (StringUtils.isNotBlank(content)) {
            contentEt.setText(content);
            contentEt.setSelection(content.length());
        }
        popKeyboard(contentEt);
        contentEt.addTextChangedListener(new TextChange());
    }

    /**
     * Same steps as inputContent, but the value comes from a field of the JSON record passed as an
     * argument; shadowing the field named content keeps that field untouched.
     */
    private void inputCar(String content) {
        if (StringUtils.isNotBlank(content)) {
            contentEt.setText(content);
            contentEt.setSelection(content.length());
        }
        popKeyboard(contentEt);
        contentEt.addTextChangedListener(new TextChange());
    }

    /**
     * Waits 500 ms on a Timer thread before asking the input method service to show the keyboard
     * for the field, giving the screen time to come up. Each call starts its own Timer.
     */
    private void popKeyboard(final EditText editText) {//弹出软键盘
        new Timer().schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        }, 500);
    }

    /**
     * Turns save on and whitens its text. The check makes repeated calls, such as one per
     * keystroke, do nothing after the first.
     */
    private void saveTxt() {//保存点击
        if (!saveTv.isClickable()) {
            saveTv.setClickable(true);
            saveTv.setTextColor(Color.WHITE);
        }
    }

    @OnClick({R.id.back_img, R.id.update_basics_save_tv, R.id.update_basics_photo_layout, R.id.update_basics_photo_img,
            R.id.update_basics_car_mode_layout, R.id.update_basics_car_number_tv})
    @Override
    public void onClick(View v) {
        // The base handler runs first for every tapped view, before the switch below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_img://返回
                goBack();
                break;
            case R.id.update_basics_save_tv://保存
                // Save repeats the mode order of onCreate. Text modes refuse blank input with a
                // toast and return before any request.
                if (StringUtils.isNotBlank(getIntentString("BasicsT_name"))) {
                    if (StringUtils.isBlank(etTxt(contentEt))) {
                        toast("请填写姓名");
                        return;
                    }
                    doTask();
                } else if (StringUtils.isNotBlank(getIntentString("BasicsT_company_name"))) {
                    if (StringUtils.isBlank(etTxt(contentEt))) {
                        toast("请填写公司名称");
                        return;
                    }
                    doTask();
                } else if (StringUtils.isNotBlank(getIntentString("BasicsT_enterprise_name"))) {
                    if (StringUtils.isBlank(etTxt(contentEt))) {
                        toast("请填写企业法人");
                        return;
                    }
                    doTask();
                } else if (StringUtils.isNotBlank(getIntentString("BasicsT_company_address"))) {
                    if (StringUtils.isBlank(etTxt(contentEt))) {
                        toast("请填写公司地址");
                        return;
                    }
                    doTask();
                } else if (StringUtils.isNotBlank(getIntentString("BasicsT_id_card"))) {
                    // Profile photo modes begin with an upload: 2 for ID card, 3 for driving
                    // licence, 4 for business licence. On success taskDone chains to task 0.
                    doTask(2);
                } else if (StringUtils.isNotBlank(getIntentString("BasicsT_driver_licence"))) {
                    doTask(3);
                } else if (StringUtils.isNotBlank(getIntentString("BasicsT_ business_license"))) {
                    doTask(4);
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_car_number"))) {
                    // carNumber is only the part after the prefix label. It must be non-empty,
                    // start with a letter, and be exactly 6 characters long; for example a1b234
                    // passes all three checks.
                    String carNumber = carNumberEt.getText().toString();
                    if (etIsNull(carNumberEt)) {
                        toast("请输入车牌号");
                        return;
                    }
                    if (!carNumber.substring(0, 1).matches("[a-zA-Z]")) {
                        toast("车牌首位必须为字母");
                        return;
                    }
                    if (carNumberEt.length() != 6) {
                        toast("请输入车牌号后6位字母或数字");
                        return;
                    }

                    // Uppercases letters: any character at or above 'a' passes through toUpperCase
                    // and the rest are kept, so a1b234 becomes A1B234. The box is rewritten before
                    // task 5 reads it.
                    if (StringUtils.isNotBlank(carNumber)) {
                        StringBuffer sb = new StringBuffer();
                        char[] chars = carNumber.toCharArray();
                        for (int i = 0; i < chars.length; i++) {
                            if (chars[i] >= 'a') {
                                String tempChar = "" + chars[i];
                                sb.append(tempChar.toUpperCase());
                            } else {
                                sb.append(chars[i]);
                            }
                        }
                        carNumberEt.setText(sb.toString());
                    }
                    doTask(5);
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_travel"))) {
                    // Truck photo modes upload first: 6 for travel licence, 7 for front photo, and
                    // 9 below for the road transport permit. taskDone then runs task 5 with the
                    // new path.
                    doTask(6);
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car"))) {
                    doTask(7);
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_type"))) {
                    //车型
                    String truckTypeText = carModeTv.getText().toString();
                    // A caption that is empty or still shows the type prompt counts as no choice.
                    if (truckTypeText.equals("选择车型") || StringUtils.isEmpty(truckTypeText)) {
                        toast("请选择车型");
                    } else {
                        doTask(5);
                    }
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_length"))) {
                    //车长(米)
                    if (StringUtils.isBlank(tvTxt(carModeTv))) {
                        toast("请选择车长");
                        return;
                    }
                    doTask(5);
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_weight"))) {
                    //车载重(吨)
                    if (StringUtils.isBlank(etTxt(contentEt))) {
                        toast("请填写载重");
                        return;
                    }
                    doTask(5);
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_driver"))) {
                    //随车司机
                    if (StringUtils.isBlank(etTxt(contentEt))) {
                        toast("请填写随车司机");
                        return;
                    }
                    // Driver name and phone go through task 8, the driver change, instead of the
                    // truck update.
                    doTask(8);
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_tel"))) {
                    //联系电话
                    if (StringUtils.isBlank(etTxt(contentEt))) {
                        toast("请填写手机号");
                        return;
                    } else if (!(contentEt.getText().length() == 11) && !(contentEt.getText().toString().startsWith("+86") && contentEt.getText().length() == 14)) {
                        toast("请输入正确格式的手机号码");
                        return;
                    }
                    doTask(8);
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_road_transport_permit"))) {
                    //道路运输许可证
                    doTask(9);
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_road_transport_permit_number"))) {
                    //道路运输许可证号
                    if (StringUtils.isBlank(etTxt(contentEt))) {
                        toast("请填写道路运输许可证号");
                        return;
                    }
                    doTask(5);
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_axle"))) {
                    //车轴
                    if (StringUtils.isBlank(tvTxt(carModeTv))) {
                        toast("请选择车轴");
                        return;
                    }
                    doTask(5);
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_number"))) {
                    //船号
                    if (StringUtils.isBlank(etTxt(contentEt))) {
                        toast("请填写船号");
                        return;
                    }
                    // Only the ship number is checked for blank input here; every other ship text
                    // or list mode goes straight to task 12.
                    doTask(12);
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_loaction"))) {
                    //驾驶舱位置
                    doTask(12);
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_mode"))) {
                    //船型
                    doTask(12);
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_operation_certificate"))) {
                    //船舶运营证
                    doTask(10);
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_photos"))) {
                    //船只照片
                    doTask(11);
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_regnumber"))) {
                    //船舶登记号
                    doTask(12);
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_inspection_nubmer"))) {
                    //船检登记号
                    doTask(12);
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_long"))) {
                    //船长
                    doTask(12);
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_width"))) {
                    //船宽
                    doTask(12);
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_ton"))) {
                    //船吨位
                    doTask(12);
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_battening_equipment"))) {
                    //船封舱设备
                    doTask(12);
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_often_run_routes"))) {
                    //常跑航线
                    doTask(12);
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_construction_time"))) {
                    //建造时间
                    doTask(12);
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_mmsi"))) {
                    //MMSI
                    doTask(12);
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_emission_stand"))) {
                    //排放标准
                    doTask(5);
                }
                break;
            case R.id.update_basics_photo_layout:
                // Hides the keyboard before the photo picker opens so it does not cover the
                // picker.
                if (null != v) {//一键操作输入法不弹出
                    InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // The codes passed to uploadImg are picker codes for pickPhoto, separate from the
                // task numbers: 0, 1 and 6 for profile documents, 2, 3 and 7 for truck documents,
                // 9 and 10 for ship documents.
                if (StringUtils.isNotBlank(getIntentString("BasicsT_id_card"))) {
                    uploadImg(0);
                } else if (StringUtils.isNotBlank(getIntentString("BasicsT_driver_licence"))) {
                    uploadImg(1);
                } else if (StringUtils.isNotBlank(getIntentString("BasicsT_ business_license"))) {
                    uploadImg(6);
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_travel"))) {
                    uploadImg(2);
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car"))) {
                    uploadImg(3);
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_road_transport_permit"))) {
                    uploadImg(7);
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_operation_certificate"))) {
                    uploadImg(9);
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_photos"))) {
                    uploadImg(10);
                }
                break;
            case R.id.update_basics_car_number_tv:
                // Hides the keyboard using the decor view's window token. It then opens
                // CarTypePopWindow at the bottom of root_view with the current prefix, and the
                // choice comes back through refreshInput.
                View view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                CarTypePopWindow popWindow = new CarTypePopWindow(UpdateBasicsT.this, UpdateBasicsT.this, tvTxt(carNumberTv));
                popWindow.showAtLocation(findViewById(R.id.root_view), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.update_basics_car_mode_layout: {
                View v1 = getWindow().peekDecorView();
                if (v1 != null) {
                    InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v1.getWindowToken(), 0);
                }
                // Build-date mode uses a date dialog; every other list mode falls through to the
                // options picker below.
                if (StringUtils.isNotBlank(getIntentString("ShipDetail_construction_time"))) {//时间选择器
                    final DatePickDialog dialog = new DatePickDialog(UpdateBasicsT.this);
//设置上下年分限制
                    dialog.setYearLimt(30);
//设置标题
                    dialog.setTitle("选择时间");
//设置类型
                    dialog.setType(DateType.TYPE_YMD);
//设置消息体的显示格式，日期格式
                    dialog.setMessageFormat("yyyy-MM-dd");
//设置选择回调
                    dialog.setOnChangeLisener(null);
                    dialog.setOnSureLisener(new OnSureLisener() {
                        @Override
                        public void onSure(final Date date) {
                            // The picked date is written as yyyy-MM-dd. Task 12 sends that same
                            // text as ConstructionTime, and taskDone hands it back.
                            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            carModeTv.setText(sdf.format(date));
                            saveTxt();
                        }
                    });
                    dialog.show();
                } else {//选择器使用
                    // The title defaults to the vehicle-type text, which also covers the
                    // vehicle-type mode; the branches only override it for the other list modes.
                    String title = "修改车型";
                    if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_mode"))) {//船型
                        title = "修改船型";
                    } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_battening_equipment"))) {
                        title = "修改封舱设备";
                    } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_often_run_routes"))) {
                        title = "修改常跑航线";
                    } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_emission_stand"))) {
                        //排放标准
                        title = "修改排放标准";
                    } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_axle"))) {
                        //车轴
                        title = "修改车轴";
                    } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_length"))) {
                        //车长
                        title = "修改车长";
                    }
                    // options1 is a valid index into truckTypeBeanList and selectList, since both
                    // were filled by the same loop in onCreate. It is saved in selectOption for
                    // the next opening.
                    OptionsPickerView pvOptions = new OptionsPickerBuilder(UpdateBasicsT.this, new OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3, View v) {
                            selectOption = options1;
                            //返回的分别是三个级别的选中位置
                            TruckTypeBean bean = truckTypeBeanList.get(options1);

                                // For user type 4 only the caption changes and the tag keeps its
                                // value from onCreate. For everyone else the picked code is also
                                // stored in the tag, which the type and axle modes send.
                                if (App.getUserType() == 4) {
                                    carModeTv.setText(bean.getName());
                                }else {
                                    carModeTv.setText(bean.getName());
                                    carModeTv.setTag(bean.getCode());
                                }
                                saveTxt();

                        }
                    }).setTitleText(title)
                            .setContentTextSize(18)
                            .setDividerColor(Color.LTGRAY)
                            .setSubmitColor(0xFF1EB4B4)
                            .setCancelColor(0xFF1EB4B4)
                            .isRestoreItem(true)
                            .setLineSpacingMultiplier(2f)
                            .setSelectOptions(selectOption)
                            .build();
                    // selectList is given as the only level, so the picker shows one column.
                    pvOptions.setPicker(selectList);

                    pvOptions.show();
                }
            }
            break;
            case R.id.update_basics_photo_img:
                // Opens the viewer on photoList at position 0, which holds the stored URL or the
                // newly picked file path; downloading is turned off.
                ImagePagerActivity.startActivity(this, new PictureConfig.Builder().setListData(photoList).setPosition(0)
                        .setDownloadPath("pictureviewer").setIsShowNumber(true).needDownload(false).setPlacrHolder(R.drawable.img2).build());
                break;
        }
    }

    /**
     * Called by CarTypePopWindow with the chosen plate prefix; showing it also enables save, since
     * the box itself may be unchanged.
     */
    @Override
    public void refreshInput(String inputContent) {
        carNumberTv.setText(inputContent);
        saveTxt();
    }

    /**
     * Starts the photo picker anchored on root_view with the picker code. The result comes back
     * through setBitmap and setImageFile.
     */
    private void uploadImg(int who) {
        pickPhoto(R.id.root_view, who);
    }

    /**
     * Shows the picked bitmap at once and enables save after the base class has handled it.
     */
    @Override
    public void setBitmap(Bitmap bm) {
        super.setBitmap(bm);
        saveTv.setClickable(true);
        saveTv.setTextColor(Color.WHITE);
        photoImg.setImageBitmap(bm);
    }

    @Override
    public void setImageFile(File file) {
        // Keeps the picked file for the upload tasks. Its absolute path becomes both the view's
        // tag and the viewer's only entry, replacing the remote URL.
        super.setImageFile(file);
        photoFile = file;
        photoImg.setTag(file.getAbsolutePath());
        if (!photoFlag) {
            photoFlag = true;
        }
        if (photoList != null) {
            if (photoList.size() > 0) {
                photoList.set(0, file.getAbsolutePath());
            } else {
                photoList.add(file.getAbsolutePath());
            }
        }
    }

    /**
     * Watcher shared by the text boxes: every completed edit enables save, and the other two
     * callbacks do nothing.
     */
    class TextChange implements TextWatcher {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            saveTxt();
        }

    }

    /**
     * Task numbers: 0 saves the edited profile field; 1 fetches user info; 2, 3, 4, 6, 7, 9, 10
     * and 11 upload photoFile; 5 updates the truck; 8 changes the driver; 12 updates the ship.
     */
    @Override
    public HttpResult doTask(int nTask, Object... args) throws Exception {
        // Sends the full profile. edited() takes the screen's value only for the field whose extra
        // opened this screen and the stored App.getUserInfo() value for every other field. For
        // example, when opened for BasicsT_company_name, the company argument is the typed text
        // while name, address and document URLs keep their stored values.
        if (nTask == 0) {//提交修改的基本信息，其余项沿用已保存的资料
            JSONObject user = App.getUserInfo();
            return HttpService.updateAuditInfo(user.optString("Avatar"), edited("BasicsT_name", etTxt(contentEt), user.optString("Name")),
                    user.optString("IdCard"), edited("BasicsT_id_card", photoUrl, user.optString("IdCardUrl")), user.optString("IdCardreverseUrl"),
                    edited("BasicsT_driver_licence", photoUrl, user.optString("DriverLicenceUrl")), identity,
                    edited("BasicsT_company_name", etTxt(contentEt), user.optString("Company")),
                    edited("BasicsT_enterprise_name", etTxt(contentEt), user.optString("LegalPerson")),
                    edited("BasicsT_ business_license", photoUrl, user.optString("BizLicneseUrl")),
                    edited("BasicsT_company_address", etTxt(contentEt), user.optString("CompanyAddress")),
                    user.optString("QualificationsNum"), user.optString("QualificationsUrl"), user.optString("PermitNumberUrl"));
        } else if (nTask == 1) {//获取用户信息接口
            return HttpService.getFullInfo();
        } else if (nTask == 2) {//上传身份证图片接口
            // Uploads photoFile under a category string per document; tasks 10 and 11 use the same
            // category.
            return HttpService.uploadImg("idcard", photoFile);
        } else if (nTask == 3) {//上传驾驶证接口
            return HttpService.uploadImg("drivecard", photoFile);
        } else if (nTask == 4) {//上传营业执照接口
            return HttpService.uploadImg("yycard", photoFile);
        } else if (nTask == 5) {//更新车辆信息接口
            // updateTruck takes positional fields. Each branch fills only its mode's slot, puts
            // empty text or "0" in the others, and passes the record ID in the eighth position.
            if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_car_number"))) {
                // The plate is the prefix label followed by the box text; for example, prefix X
                // and A1B234 give XA1B234.
                return HttpService.updateTruck(String.format("%s%s", tvTxt(carNumberTv), etTxt(carNumberEt)), "", "", "0", "0", "", "", data.optString("ID"), "", "", "0", "", "", "");
            } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_travel"))) {
                return HttpService.updateTruck("", "", "", "0", "0", photoUrl, "", data.optString("ID"), "", "", "0", "", "", "");
            } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car"))) {
                return HttpService.updateTruck("", "", "", "0", "0", "", photoUrl, data.optString("ID"), "", "", "0", "", "", "");
            } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_type"))) {
                // Vehicle type and axle send the dictionary code from the tag; length and emission
                // standard send the caption text.
                return HttpService.updateTruck("", carModeTv.getTag().toString(), "", "0", "0", "", "", data.optString("ID"), "", "", "0", "", "", "");
            } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_length"))) {
                return HttpService.updateTruck("", "", "", tvTxt(carModeTv), "0", "", "", data.optString("ID"), "", "", "0", "", "", "");
            } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_weight"))) {
                return HttpService.updateTruck("", "", "", "0", etTxt(contentEt), "", "", data.optString("ID"), "", "", "0", "", "", "");
            } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_driver"))) {
                return HttpService.updateTruck("", "", "", "0", "0", "", "", data.optString("ID"), etTxt(contentEt), "", "0", "", "", "");
            } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_tel"))) {
                return HttpService.updateTruck("", "", "", "0", "0", "", "", data.optString("ID"), "", etTxt(contentEt), "0", "", "", "");
            } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_road_transport_permit"))) {
                return HttpService.updateTruck("", "", "", "0", "0", "", "", data.optString("ID"), "", "", "0", "", photoUrl, "");
            } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_road_transport_permit_number"))) {
                return HttpService.updateTruck("", "", "", "0", "0", "", "", data.optString("ID"), "", "", "0", etTxt(contentEt), "", "");
            } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_axle"))) {
                return HttpService.updateTruck("", "", "", "0", "0", "", "", data.optString("ID"), "", "", carModeTv.getTag().toString(), "", "", "");
            } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_emission_stand"))) {
                return HttpService.updateTruck("", "", tvTxt(carModeTv), "0", "0", "", "", data.optString("ID"), "", "", "0", "", "", "");
            }
        } else if (nTask == 6) {//上传行驶证图片接口
            return HttpService.uploadImg("carcard", photoFile);
        } else if (nTask == 7) {//上传车头照接口
            return HttpService.uploadImg("carpic", photoFile);
        } else if (nTask == 8) {//修改随车司机接口
            // Only one of name or phone is sent, chosen by mode, with empty text in the other
            // position.
            if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_driver"))) {
                return HttpService.changeDriver(data.optString("ID"), etTxt(contentEt), "");
            } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_tel"))) {
                return HttpService.changeDriver(data.optString("ID"), "", etTxt(contentEt));
            }
        } else if (nTask == 9) {//上传道路许可证图片接口
            return HttpService.uploadImg("yscard", photoFile);
        } else if (nTask == 10) {//上传船舶运营证图片接口
            return HttpService.uploadImg("shippic", photoFile);
        } else if (nTask == 11) {//上传船只照片图片接口
            return HttpService.uploadImg("shippic", photoFile);
        } else if (nTask == 12) {//上传船运信息接口
            // updateShip takes the whole ship record. Each branch rebuilds it from data and
            // replaces only the edited field with the box text, the caption, shipLocation or
            // photoUrl.
            if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_number"))) {//船号
                return HttpService.updateShip(data.optString("ShipID"), etTxt(contentEt), data.optString("Ton"), data.optString("ShipType")
                        , data.optString("Regnumber"), data.optString("InspectionNubmer"), data.optString("Length"), data.optString("Width")
                        , data.optInt("CockpitPosition"), data.optString("Equipment"), data.optString("Route"), data.optString("ConstructionTime")
                        , data.optString("TaxiLicensePic"), data.optString("ShipPhotosPic"), data.optString("MMSI"));
            } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_loaction"))) {//驾驶舱位置
                return HttpService.updateShip(data.optString("ShipID"), data.optString("ShipNumber"), data.optString("Ton"), data.optString("ShipType")
                        , data.optString("Regnumber"), data.optString("InspectionNubmer"), data.optString("Length"), data.optString("Width")
                        , shipLocation, data.optString("Equipment"), data.optString("Route"), data.optString("ConstructionTime")
                        , data.optString("TaxiLicensePic"), data.optString("ShipPhotosPic"), data.optString("MMSI"));
            } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_mode"))) {//船型
                return HttpService.updateShip(data.optString("ShipID"), data.optString("ShipNumber"), data.optString("Ton"), tvTxt(carModeTv)
                        , data.optString("Regnumber"), data.optString("InspectionNubmer"), data.optString("Length"), data.optString("Width")
                        , data.optInt("CockpitPosition"), data.optString("Equipment"), data.optString("Route"), data.optString("ConstructionTime")
                        , data.optString("TaxiLicensePic"), data.optString("ShipPhotosPic"), data.optString("MMSI"));
            } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_operation_certificate"))) {//船运证
                return HttpService.updateShip(data.optString("ShipID"), data.optString("ShipNumber"), data.optString("Ton"), data.optString("ShipType")
                        , data.optString("Regnumber"), data.optString("InspectionNubmer"), data.optString("Length"), data.optString("Width")
                        , data.optInt("CockpitPosition"), data.optString("Equipment"), data.optString("Route"), data.optString("ConstructionTime")
                        , photoUrl, data.optString("ShipPhotosPic"), data.optString("MMSI"));
            } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_photos"))) {//船只照片
                return HttpService.updateShip(data.optString("ShipID"), data.optString("ShipNumber"), data.optString("Ton"), data.optString("ShipType")
                        , data.optString("Regnumber"), data.optString("InspectionNubmer"), data.optString("Length"), data.optString("Width")
                        , data.optInt("CockpitPosition"), data.optString("Equipment"), data.optString("Route"), data.optString("ConstructionTime")
                        , data.optString("TaxiLicensePic"), photoUrl, data.optString("MMSI"));
            } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_regnumber"))) {//船舶登记号
                return HttpService.updateShip(data.optString("ShipID"), data.optString("ShipNumber"), data.optString("Ton"), data.optString("ShipType")
                        , etTxt(contentEt), data.optString("InspectionNubmer"), data.optString("Length"), data.optString("Width")
                        , data.optInt("CockpitPosition"), data.optString("Equipment"), data.optString("Route"), data.optString("ConstructionTime")
                        , data.optString("TaxiLicensePic"), data.optString("ShipPhotosPic"), data.optString("MMSI"));
            } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_inspection_nubmer"))) {//船检登记号
                return HttpService.updateShip(data.optString("ShipID"), data.optString("ShipNumber"), data.optString("Ton"), data.optString("ShipType")
                        , data.optString("Regnumber"), etTxt(contentEt), data.optString("Length"), data.optString("Width")
                        , data.optInt("CockpitPosition"), data.optString("Equipment"), data.optString("Route"), data.optString("ConstructionTime")
                        , data.optString("TaxiLicensePic"), data.optString("ShipPhotosPic"), data.optString("MMSI"));
            } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_long"))) {//船长
                return HttpService.updateShip(data.optString("ShipID"), data.optString("ShipNumber"), data.optString("Ton"), data.optString("ShipType")
                        , data.optString("Regnumber"), data.optString("InspectionNubmer"), etTxt(contentEt), data.optString("Width")
                        , data.optInt("CockpitPosition"), data.optString("Equipment"), data.optString("Route"), data.optString("ConstructionTime")
                        , data.optString("TaxiLicensePic"), data.optString("ShipPhotosPic"), data.optString("MMSI"));
            } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_width"))) {//船宽
                return HttpService.updateShip(data.optString("ShipID"), data.optString("ShipNumber"), data.optString("Ton"), data.optString("ShipType")
                        , data.optString("Regnumber"), data.optString("InspectionNubmer"), data.optString("Length"), etTxt(contentEt)
                        , data.optInt("CockpitPosition"), data.optString("Equipment"), data.optString("Route"), data.optString("ConstructionTime")
                        , data.optString("TaxiLicensePic"), data.optString("ShipPhotosPic"), data.optString("MMSI"));
            } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_ton"))) {//吨位
                return HttpService.updateShip(data.optString("ShipID"), data.optString("ShipNumber"), etTxt(contentEt), data.optString("ShipType")
                        , data.optString("Regnumber"), data.optString("InspectionNubmer"), data.optString("Length"), data.optString("Width")
                        , data.optInt("CockpitPosition"), data.optString("Equipment"), data.optString("Route"), data.optString("ConstructionTime")
                        , data.optString("TaxiLicensePic"), data.optString("ShipPhotosPic"), data.optString("MMSI"));
            } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_battening_equipment"))) {//封舱设备
                return HttpService.updateShip(data.optString("ShipID"), data.optString("ShipNumber"), data.optString("Ton"), data.optString("ShipType")
                        , data.optString("Regnumber"), data.optString("InspectionNubmer"), data.optString("Length"), data.optString("Width")
                        , data.optInt("CockpitPosition"), tvTxt(carModeTv), data.optString("Route"), data.optString("ConstructionTime")
                        , data.optString("TaxiLicensePic"), data.optString("ShipPhotosPic"), data.optString("MMSI"));
            } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_often_run_routes"))) {//航线
                return HttpService.updateShip(data.optString("ShipID"), data.optString("ShipNumber"), data.optString("Ton"), data.optString("ShipType")
                        , data.optString("Regnumber"), data.optString("InspectionNubmer"), data.optString("Length"), data.optString("Width")
                        , data.optInt("CockpitPosition"), data.optString("Equipment"), tvTxt(carModeTv), data.optString("ConstructionTime")
                        , data.optString("TaxiLicensePic"), data.optString("ShipPhotosPic"), data.optString("MMSI"));
            } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_construction_time"))) {//建造时间
                return HttpService.updateShip(data.optString("ShipID"), data.optString("ShipNumber"), data.optString("Ton"), data.optString("ShipType")
                        , data.optString("Regnumber"), data.optString("InspectionNubmer"), data.optString("Length"), data.optString("Width")
                        , data.optInt("CockpitPosition"), data.optString("Equipment"), data.optString("Route"), tvTxt(carModeTv)
                        , data.optString("TaxiLicensePic"), data.optString("ShipPhotosPic"), data.optString("MMSI"));
            } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_mmsi"))) {//mmsi
                return HttpService.updateShip(data.optString("ShipID"), data.optString("ShipNumber"), data.optString("Ton"), data.optString("ShipType")
                        , data.optString("Regnumber"), data.optString("InspectionNubmer"), data.optString("Length"), data.optString("Width")
                        , data.optInt("CockpitPosition"), data.optString("Equipment"), data.optString("Route"), data.optString("ConstructionTime")
                        , data.optString("TaxiLicensePic"), data.optString("ShipPhotosPic"), etTxt(contentEt));
            }
        }
        // Reached for any task or mode without a branch above.
        return super.doTask(nTask, args);
    }

    /**
     * The value edited on this screen when it was opened for key, else the stored one.
     */
    private String edited(String key, String value, String stored) {
        // Example: edited("BasicsT_name", typed, stored) returns typed only when this screen was
        // opened to change the name; otherwise it returns stored.
        return StringUtils.isNotBlank(getIntentString(key)) ? value : stored;
    }

    @Override
    public void taskDone(int nTask, HttpResult result) {
        // The base class sees every result first. A null result means no response, so only the
        // default error toast is shown.
        super.taskDone(nTask, result);
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            // Profile saved. Photo modes only reload the profile, and the task-1 branch then hands
            // back the image address. Text modes hand back the typed text first and then reload.
            if (nTask == 0) {
                if (StringUtils.isNotBlank(getIntentString("BasicsT_id_card"))
                        || StringUtils.isNotBlank(getIntentString("BasicsT_driver_licence"))
                        || StringUtils.isNotBlank(getIntentString("BasicsT_ business_license"))) {
                    // Calls executeWeb with task 1, the profile fetch.
                    executeWeb(1, null);
                } else {
                    back("UpdateBasics_content", etTxt(contentEt));
                    executeWeb(1, null);
                }
            } else if (1 == nTask) {
                // Stores the fresh profile in App, so a later task 0 builds on the updated values;
                // the payload is read as a JSON string.
                JSONObject jo = AppUtil.toJsonObject((String) result.payload);
                App.setUserInfo(jo.toString());
                if (StringUtils.isNotBlank(getIntentString("BasicsT_id_card"))
                        || StringUtils.isNotBlank(getIntentString("BasicsT_driver_licence"))
                        || StringUtils.isNotBlank(getIntentString("BasicsT_ business_license"))
                        ) {
                    // Hands back the uploaded path joined to the fixed image address, then deletes
                    // the local file if it still exists.
                    back("UpdateBasics_content", "http://image.example/" + photoUrl);
                }
                if (photoFile != null && photoFile.exists())
                    photoFile.delete();
            } else if (2 == nTask || 3 == nTask || 4 == nTask || 6 == nTask
                    || 7 == nTask || 9 == nTask || 10 == nTask || 11 == nTask) {
                // Drops the first 28 characters of the upload response and keeps the rest as
                // photoUrl for the next request. Then 6, 7 and 9 update the truck, 10 and 11
                // update the ship, and 2, 3 and 4 update the profile.
                photoUrl = result.payload.toString().substring(28);
                if (6 == nTask || 7 == nTask || 9 == nTask) {
                    doTask(5);
                } else if (nTask == 10 || nTask == 11) {
                    doTask(12);
                } else {
                    doTask(0);
                }
            } else if (5 == nTask) {
                // The handed-back value follows the mode's display form: the full plate, the full
                // image address, name-code, the caption, or the typed text.
                if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_car_number"))) {
                    back("UpdateBasics_content", String.format("%s%s", tvTxt(carNumberTv), etTxt(carNumberEt)));
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_travel"))
                        || StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car"))
                        || StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_road_transport_permit"))
                        ) {
                    back("UpdateBasics_content", "http://image.example/" + photoUrl);
                    if (photoFile != null && photoFile.exists()) photoFile.delete();
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_type"))
                        || StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_axle"))) {
                    // For example, caption X with tag 3 hands back X-3, so the caller gets both
                    // the shown name and the code.
                    back("UpdateBasics_content", String.format("%s-%s", carModeTv.getText().toString(), carModeTv.getTag().toString()));
                } else if (StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_emission_stand"))
                        || StringUtils.isNotBlank(getIntentString("SiJiCarDetailT_detail_car_length"))) {
                    back("UpdateBasics_content", tvTxt(carModeTv));
                } else {
                    back("UpdateBasics_content", etTxt(contentEt));
                }

            } else if (12 == nTask) {
                if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_operation_certificate"))
                        || StringUtils.isNotBlank(getIntentString("ShipDetail_ship_photos"))
                        ) {
                    // Ship photos hand back the full image address and remove the local file, as
                    // the truck photo modes do.
                    back("UpdateBasics_content", "http://image.example/" + photoUrl);
                    if (photoFile != null && photoFile.exists()) photoFile.delete();
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_mode"))//船型
                        || StringUtils.isNotBlank(getIntentString("ShipDetail_battening_equipment"))//封舱设备
                        || StringUtils.isNotBlank(getIntentString("ShipDetail_often_run_routes"))//航线
                        || StringUtils.isNotBlank(getIntentString("ShipDetail_construction_time"))//建造时间
                        ) {
                    back("UpdateBasics_content", tvTxt(carModeTv));
                } else if (StringUtils.isNotBlank(getIntentString("ShipDetail_ship_loaction"))) {//驾驶舱位置
                    // Hands back the cockpit position as the text 0 or 1.
                    back("UpdateBasics_content", String.valueOf(shipLocation));
                } else {
                    back("UpdateBasics_content", etTxt(contentEt));
                }
            } else if (8 == nTask) {
                // Driver changes hand back the typed name or phone number.
                back("UpdateBasics_content", etTxt(contentEt));
            }
        } else if (2 == nTask) {
            // Failed uploads show a message naming the document, so the user knows which picture
            // to resend.
            toast("身份证上传失败,请重新提交");
        } else if (3 == nTask) {
            toast("驾驶证上传失败,请重新提交");
        } else if (4 == nTask) {
            toast("营业执照上传失败,请重新提交");
        } else if (6 == nTask) {
            toast("行驶证上传失败,请重新提交");
        } else if (7 == nTask) {
            toast("车头照上传失败,请重新提交");
        } else if (9 == nTask) {
            toast("道路运营许可证上传失败,请重新提交");
        } else if (10 == nTask) {
            toast("船舶营运证上传失败,请重新提交");
        } else if (11 == nTask) {
            toast("船只照片上传失败,请重新提交");
        } else {
            // Failures of the profile, fetch, truck, driver and ship tasks show the server's
            // returnMsg.
            toast(result.returnMsg);
        }
    }
}
