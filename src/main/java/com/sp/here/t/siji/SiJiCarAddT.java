/*
 * Runs the screen where a driver adds a truck: a plate number made of a prefix chosen in a popup
 * plus a typed suffix, four picker choices (truck type, emission standard, axle count, length),
 * tonnage, a transport permit number, and four uploaded photos. Picker lists come from cached app
 * dictionaries at creation; when a list is empty, tapping its row fetches it through doTask and
 * taskDone opens the picker. Photo uploads share the uploadImgFlag field: uploadImg sets it, and
 * setBitmap and setImageResponse use it to decide which preview, view tag and viewer list receive
 * the result. Saving validates every field and sends task 0, and taskDone then chooses where to go
 * based on the "back" intent extra.
 */
package com.sp.here.t.siji;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.SuperKotlin.pictureviewer.ImagePagerActivity;
import com.SuperKotlin.pictureviewer.PictureConfig;
import com.android.util.AppUtil;
import com.android.widget.ClearEditText;
import com.android.widgets.MyButton;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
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
import com.sp.here.t.TabMainActivity;
import com.sp.here.t.rn.CommModule;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加车辆
 */
public class SiJiCarAddT extends BasePhotoT implements CarTypePopWindow.InputCallBackListener {

    @ViewInject(R.id.siji_car_number_et)
    private ClearEditText carNumberEt;
    @ViewInject(R.id.siji_car_number_txt)
    private TextView carNumberTxt;
    @ViewInject(R.id.siji_car_mode_txt)
    private TextView carModeTxt;
    @ViewInject(R.id.siji_emission_stand_txt)
    private TextView emissionStandTxt;
    @ViewInject(R.id.siji_truck_length_txt)
    private TextView truckLengthTxt;
    @ViewInject(R.id.siji_travel_img)
    private ImageView travelImg;
    @ViewInject(R.id.siji_car_img)
    private ImageView carImg;
    @ViewInject(R.id.siji_save_skip_txt)
    private TextView saveSkipTxt;
    @ViewInject(R.id.back_img)
    private ImageView backImg;
    @ViewInject(R.id.siji_ton_et)
    private ClearEditText tonEt;
    @ViewInject(R.id.siji_car_save_btn)
    private MyButton carSaveBtn;
    @ViewInject(R.id.siji_road_transport_permit_number_et)
    private ClearEditText roadTransportPermitNumberEt;
    @ViewInject(R.id.siji_road_transport_permit_img)
    private ImageView roadTransportPermitImg;
    @ViewInject(R.id.siji_axle_number_txt)
    private TextView axleNumberTxt;
    @ViewInject(R.id.siji_travel_reverse_img)
    private ImageView travelReverseImg;
    @ViewInject(R.id.root_view)
    private View rootView;

    /**
     * Last chosen index for each picker, passed back as the initial selection so a reopened picker
     * starts on the previous choice; 0 selects the first entry before any choice.
     */
    private int truckTypeSelectOption = 0;
    private int emissionStandSelectOption = 0;
    private int axleNumberSelectOption = 0;
    private int truckLengthSelectOption = 0;
    /**
     * Photo slot being uploaded: 3 is the truck head photo, 2 the licence front, 7 the road
     * transport permit and 14 the licence reverse page. It is written by uploadImg and read by
     * setBitmap and setImageResponse.
     */
    private int uploadImgFlag;
    /**
     * Dictionary arrays of objects with "Name" and "Code" keys, one array per picker. Each is
     * replaced in taskDone when a fetch returns a non-empty list.
     */
    private JSONArray datas;
    private JSONArray emissionStandData;
    private JSONArray truckLengthData;
    private JSONArray axleNumberData;
    /**
     * One list per photo slot, holding at most one uploaded response string; the full-screen
     * viewer opens on it.
     */
    private ArrayList<String> carPicList;
    private ArrayList<String> vehicleLicenceList;
    private ArrayList<String> vehicleReverseLicenceList;
    private ArrayList<String> roadTransportPermitList;
    /**
     * Value of the "back" intent extra. "addback" and "MyCarT" mean the screen was opened to add a
     * truck and should return to its caller; any other value, including null, treats it as a step
     * the user may skip to reach the main tabs.
     */
    private String back;
    private final String TAG = "添加车辆页面";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.siji_car_add);
        // Loads each picker's list from locally held dictionary data, so the pickers can open
        // without a network call when that data is present.
        datas = datas4AppDict("TruckType");
        emissionStandData = datasAppDict("EmissionStand", "EmissionStand", App.gEmissionStand);
        truckLengthData = datasAppDict("TruckLength", "TruckLength", App.gTruckLength);
        axleNumberData = datasAppDict("AxleNumber", "AxleNumber", App.gAxleNumber);
        back = getIntentString("back");
        // The photo lists must exist before any upload response arrives, because setImageResponse
        // reads their size.
        initPhotoList();
        // Installs the watcher that forces a letter as the first character and upper-cases the
        // suffix as it is typed.
        carNumberEt.addTextChangedListener(new CarNumberTextWatcher());
        carSaveBtn.setVisibility(View.VISIBLE);
        // Hides the edit/delete controls, which are not used when adding a new truck.
        hideViewId(R.id.siji_car_editAndDel_layout, true);
        // Every branch shows the back button; only the default branch also shows the skip text,
        // since a caller-launched add has a page to return to.
        if ("addback".equals(back)) {
            showViewById(R.id.back_img);
        } else if ("MyCarT".equals(back)) {
            showViewById(R.id.back_img);
        } else {
            showViewById(R.id.back_img);
            showViewById(R.id.siji_save_skip_txt);
        }
    }

    private void initPhotoList() {
        carPicList = new ArrayList<String>();
        vehicleLicenceList = new ArrayList<String>();
        vehicleReverseLicenceList = new ArrayList<String>();
        roadTransportPermitList = new ArrayList<String>();
    }

    @Override
    @OnClick({R.id.siji_car_layout, R.id.siji_travel_layout, R.id.siji_car_mode_layout,
            R.id.siji_car_number_txt, R.id.siji_save_skip_txt,
            R.id.back_img, R.id.siji_car_img, R.id.siji_travel_img, R.id.siji_emission_stand_layout, R.id.siji_truck_length_layout,
            R.id.siji_road_transport_permit_layout, R.id.siji_road_transport_permit_img, R.id.siji_car_save_btn,
            R.id.siji_axle_number_layout, R.id.siji_travel_reverse_layout, R.id.siji_travel_reverse_img})
    public void onClick(View view) {
        super.onClick(view);
        // The input method manager is looked up only when the window has a decor view, so each
        // case checks for null before hiding the keyboard.
        InputMethodManager imm = null;
        View focusView = getWindow().peekDecorView();
        if (null != focusView) {
            imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        }
        switch (view.getId()) {
            case R.id.siji_car_number_txt:
                if (null != imm) {
                    // Hides the keyboard before the prefix popup appears at the bottom of the root
                    // view, so the keyboard does not cover it. The chosen prefix comes back
                    // through refreshInput.
                    imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                }
                CarTypePopWindow carTypePopWindow = new CarTypePopWindow(this, this, tvTxt(carNumberTxt));
                carTypePopWindow.showAtLocation(findViewById(R.id.root_view), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.siji_car_layout:
                if (null != imm) {
                    imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                }
                // Slot 3 is the truck head photo; the flag tells the later callbacks which preview
                // and list to fill.
                this.uploadImg(3);
                break;
            case R.id.siji_travel_layout:
                if (null != imm) {
                    imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                }
                this.uploadImg(2);
                break;
            case R.id.back_img:
                // When a caller launched the screen, this simply returns. Otherwise it refreshes
                // the user info through task 6 and opens the main tabs.
                if ("addback".equals(back) || "MyCarT".equals(back)) {
                    goBack();
                } else {
                    executeWeb(6, null);
                    open(TabMainActivity.class, true);
                }
                break;
            case R.id.siji_save_skip_txt:
                open(TabMainActivity.class, true);
                break;
            case R.id.siji_car_mode_layout:
                if (null != imm) {
                    imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                }
                // Uses the cached truck types when present; otherwise it falls back to task 14,
                // whose success branch in taskDone caches the fetched list and opens this same
                // picker with flag 3.
                if (datas != null && datas.length() > 0) {
                    getCommonPicker(datas, 3, truckTypeSelectOption, "选择车型");
                } else {
                    doTask(14);
                }
                break;
            case R.id.siji_car_img:
                // Shows the uploaded truck head photo full screen from its one-entry list; before
                // an upload the list is empty.
                openPhoto(carPicList, 0, "", true, false, R.drawable.img2, this);
                break;
            case R.id.siji_travel_img:
                openPhoto(vehicleLicenceList, 0, "", true, false, R.drawable.img2, this);
                break;
            case R.id.siji_emission_stand_layout:
                if (null != imm) {
                    imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                }
                if (emissionStandData != null && emissionStandData.length() > 0) {
                    getCommonPicker(emissionStandData, 0, emissionStandSelectOption, "选择排放标准");
                } else {
                    doTask(11);
                }
                break;
            case R.id.siji_truck_length_layout:
                if (null != imm) {
                    imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                }
                if (truckLengthData != null && truckLengthData.length() > 0) {
                    getCommonPicker(truckLengthData, 2, truckLengthSelectOption, "选择车长");
                } else {
                    doTask(13);
                }
                break;
            case R.id.siji_road_transport_permit_layout:
                if (null != imm) {
                    imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                }
                this.uploadImg(7);
                break;
            case R.id.siji_road_transport_permit_img:
                openPhoto(roadTransportPermitList, 0, "", true, false, R.drawable.img2, this);
                break;
            case R.id.siji_car_save_btn:
                // Checks run in form order, and the first failure shows its toast and stops the
                // save. For example, a filled plate with no truck type stops at the truck type
                // message.
                if (etIsNull(carNumberEt)) {
                    toast("请输入车牌号");
                    return;
                }
                // Only the suffix length is checked here. For example, "AB1234" passes, while
                // "AB123" or "AB12345" fails.
                if (carNumberEt.length() != 6) {
                    toast("请输入车牌号后6位字母或数字");
                    return;
                }
                String carMode = carModeTxt.getText().toString();
                // The picker rows still show their placeholder prompt until a choice is made, so
                // either the prompt text or an empty value counts as unset.
                if ("选择车型".equals(carMode) || StringUtils.isEmpty(carMode)) {
                    toast("请选择车型");
                    return;
                }
                String emissionStand = emissionStandTxt.getText().toString();
                if (emissionStand.equals("选择排放标准") || StringUtils.isEmpty(emissionStand)) {
                    toast("请选择排放标准");
                    return;
                }
                String axleNumber = axleNumberTxt.getText().toString();
                if (axleNumber.equals("选择车轴") || StringUtils.isEmpty(axleNumber)) {
                    toast("请选择车轴");
                    return;
                }
                String truckLength = truckLengthTxt.getText().toString();
                if (truckLength.equals("选择车长") || StringUtils.isEmpty(truckLength)) {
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
                // Each image view's tag holds the upload response string set in setImageResponse.
                // An unset tag is null, which isBlank treats as blank, so that photo is reported
                // as missing.
                Object roadTransportPermitTag = roadTransportPermitImg.getTag();
                if (StringUtils.isBlank((String) roadTransportPermitTag)) {
                    toast("请上传道路运输许可证");
                    return;
                }
                Object travelTag = travelImg.getTag();
                if (StringUtils.isBlank((String) travelTag)) {
                    toast("请上传行驶证");
                    return;
                }
                Object travelReverseTag = travelReverseImg.getTag();
                if (StringUtils.isBlank((String) travelReverseTag)) {
                    toast("请上传行驶证反面年检页");
                    return;
                }
                Object carTag = carImg.getTag();
                if (StringUtils.isBlank((String) carTag)) {
                    toast("请上传车头照");
                    return;
                }
                hideKb();
                // Task 0 submits the truck; its result is handled by taskDone.
                doTask(0);
                break;
            case R.id.siji_axle_number_layout:
                if (null != imm) {
                    imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                }
                if (axleNumberData != null && axleNumberData.length() > 0) {
                    getCommonPicker(axleNumberData, 1, axleNumberSelectOption, "选择车轴");
                } else {
                    doTask(12);
                }
                break;
            case R.id.siji_travel_reverse_layout:
                if (null != imm) {
                    imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                }
                // Slot 14 is the reverse page of the licence. This flag value is separate from
                // task id 14 used for truck types.
                this.uploadImg(14);
                break;
            case R.id.siji_travel_reverse_img:
                openPhoto(vehicleReverseLicenceList, 0, "", true, false, R.drawable.img2, this);
                break;
        }
    }

    /**
     * Builds two parallel lists from the dictionary: options1Items keeps name and code pairs, and
     * options2Items keeps the names that the single-column wheel displays. The selected index
     * therefore points to the same entry in both lists.
     */
    public void getCommonPicker(final JSONArray dataJa, int flag, int selectOption, String title) {
        final List<TruckTypeBean> options1Items = new ArrayList<>();
        final List<String> options2Items = new ArrayList<>();
        for (int i = 0; i < dataJa.length(); i++) {
            JSONObject jo = dataJa.optJSONObject(i);
            options1Items.add(new TruckTypeBean(jo.optString("Name"), jo.optString("Code")));
            options2Items.add(jo.optString("Name"));
        }
        OptionsPickerView pickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // The flag chooses which row receives the choice. The row's text gets the name,
                // its tag gets the code, and the index is remembered. For example, picking the
                // third length stores index 2 in truckLengthSelectOption and shows that entry's
                // name.
                TruckTypeBean tx = options1Items.get(options1);
                if (flag == 0) {
                    //排放标准
                    emissionStandSelectOption = options1;
                    emissionStandTxt.setText(tx.getName());
                    emissionStandTxt.setTag(tx.getCode());
                } else if (flag == 1) {
                    //车轴
                    axleNumberSelectOption = options1;
                    axleNumberTxt.setText(tx.getName());
                    axleNumberTxt.setTag(tx.getCode());
                } else if (flag == 2) {
                    //车长
                    truckLengthSelectOption = options1;
                    truckLengthTxt.setText(tx.getName());
                    truckLengthTxt.setTag(tx.getCode());
                } else if (flag == 3) {
                    truckTypeSelectOption = options1;
                    carModeTxt.setText(tx.getName());
                    carModeTxt.setTag(tx.getCode());
                }
            }
        })
                .setTitleText(title)
                .setContentTextSize(18)//设置滚轮文字大小
                .setDividerColor(0xFFCCCCCC)//设置分割线的颜色
                .setSubmitColor(0xFF1EB4B4)//确定按钮文字颜色
                .setCancelColor(0xFF1EB4B4)//取消按钮文字颜色
                .isRestoreItem(true)//切换时是否还原，设置默认选中第一项。
                .setLineSpacingMultiplier(2.0f)
                .setSelectOptions(selectOption)
                .build();
        // Only one column is set, so the options2 and options3 indexes in the callback are
        // ignored.
        pickerView.setPicker(options2Items);
        pickerView.show();
    }

    /**
     * 大图查看
     */
    private void openPhoto(ArrayList<String> photoViewList, int position, String downloadPath, boolean show, boolean needDownload, int placrHolder, Context context) {
        // Opens the image pager on the given list at the given position, with a page counter
        // shown, downloading disabled and img2 as the placeholder.
        ImagePagerActivity.startActivity(context,
                new PictureConfig.Builder().setListData(photoViewList).setPosition(position).setDownloadPath("pictureviewer")
                        .setIsShowNumber(true).needDownload(false).setPlacrHolder(R.drawable.img2).build());
    }

    private void callPhoneContacts() {
        // Opens the contacts picker with request code 10, so its result can be told apart in the
        // activity result callback.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, 10);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 12 is the contacts permission. When it is granted, the contact picker
            // opens. When it is denied and a rationale can still be shown, a dialog explains and
            // offers to ask again (mode 0). Otherwise the user has blocked further prompts, and
            // mode 1 points them to the app permission settings.
            case 12:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhoneContacts();
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                        // 向用户解释为什么需要这个权限
                        PermissionsDialog("为保证您正常使用通讯录，需要获取您的通讯录使用权限，请允许。", "确定", 0);
                    } else {
                        // 用户选择了禁止不再询问
                        PermissionsDialog("未取得您的通讯录使用权限，通讯录将不能使用，请前往应用权限设置打开权限。", "去打开", 1);
                    }
                }
                break;
            default:
                // Other request codes are left to the base class, which handles its own photo
                // permissions.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * 上传图片
     */
    private void uploadImg(int flag) {
        // The flag must be stored before the picker starts, because the bitmap and response
        // callbacks that follow rely on it to pick the slot.
        uploadImgFlag = flag;
        pickPhoto(R.id.root_view, uploadImgFlag);
    }

    @Override
    public void setBitmap(Bitmap b) {
        super.setBitmap(b);
        // Hides the slot's placeholder text and shows the chosen image in its preview. The same
        // flag values as uploadImg select the slot.
        if (uploadImgFlag == 3) {
            //车头照
            hideViewId(R.id.siji_car_txt, true);
            showViewById(R.id.siji_car_img);
            carImg.setImageBitmap(b);
        } else if (uploadImgFlag == 2) {
            //行驶证
            hideViewId(R.id.siji_travel_txt, true);
            showViewById(R.id.siji_travel_img);
            travelImg.setImageBitmap(b);
        } else if (uploadImgFlag == 7) {
            //道路运输许可证
            hideViewId(R.id.siji_road_transport_permit_txt, true);
            showViewById(R.id.siji_road_transport_permit_img);
            roadTransportPermitImg.setImageBitmap(b);
        } else if (uploadImgFlag == 14) {
            //车辆反面年检页
            hideViewId(R.id.siji_travel_reverse_txt, true);
            showViewById(R.id.siji_travel_reverse_img);
            travelReverseImg.setImageBitmap(b);
        }
    }

    @Override
    public void setImageResponse(String response) {
        super.setImageResponse(response);
        // The response string becomes the view's tag, which the save check reads and task 0 sends.
        // The slot's list keeps a single entry: the first upload adds it, and each re-upload
        // replaces index 0, so the viewer always shows the latest upload.
        if (uploadImgFlag == 3) {
            carImg.setTag(response);
            if (carPicList.size() > 0)
                carPicList.set(0, response);
            else
                carPicList.add(response);
        } else if (uploadImgFlag == 2) {
            travelImg.setTag(response);
            if (vehicleLicenceList.size() > 0)
                vehicleLicenceList.set(0, response);
            else
                vehicleLicenceList.add(response);
        } else if (uploadImgFlag == 7) {
            roadTransportPermitImg.setTag(response);
            if (roadTransportPermitList.size() > 0)
                roadTransportPermitList.set(0, response);
            else
                roadTransportPermitList.add(response);
        } else if (uploadImgFlag == 14) {
            travelReverseImg.setTag(response);
            if (vehicleReverseLicenceList.size() > 0)
                vehicleReverseLicenceList.set(0, response);
            else
                vehicleReverseLicenceList.add(response);
        }
    }


    @Override
    public HttpResult doTask(int taskId, Object... objs) throws Exception {
        // Joins the popup prefix and the typed suffix into the full plate, so a prefix "P" with
        // suffix "AB1234" sends "PAB1234". Truck type and axle count send the picked codes from
        // the view tags; emission standard and length send the displayed names. The two empty
        // strings fill two request fields that this screen leaves blank.
        if (taskId == 0) {
            // 添加车辆
            return HttpService.addTruck(String.format("%s%s", tvTxt(carNumberTxt),
                    etTxt(carNumberEt))
                    , (String) carModeTxt.getTag(), tvTxt(emissionStandTxt),
                    tvTxt(truckLengthTxt),
                    etTxt(tonEt), (String) travelImg.getTag(), (String) carImg.getTag(),
                    "", "", (String) axleNumberTxt.getTag(), etTxt(roadTransportPermitNumberEt),
                    (String) roadTransportPermitImg.getTag(), (String) travelReverseImg.getTag());
        } else if (6 == taskId) {
            // Task 6 reloads the full user profile, which taskDone stores as the app's user info.
            return HttpService.getFullInfo();
        } else if (11 == taskId) {
            // Tasks 11 to 14 fetch one dictionary type each, for emission standard, axle count,
            // truck length and truck type respectively.
            return HttpService.getAppDictType("EmissionStand,");
        } else if (12 == taskId) {
            return HttpService.getAppDictType("AxleNumber,");
        } else if (13 == taskId) {
            return HttpService.getAppDictType("TruckLength,");
        } else if (14 == taskId) {
            return HttpService.getAppDictType("TruckType,");
        }
        // Any other task id is handled by the base class, which covers photo upload tasks.
        return super.doTask(taskId, objs);
    }

    @Override
    public void taskDone(int taskId, HttpResult result) {
        // A null result is treated as a network failure, shows the default error text, and skips
        // the base handling below.
        if (null == result) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (taskId == 0) {
                // For the "MyCarT" caller, the app notifies the React Native side with a
                // "formDelCar" event when its context is available. It refreshes the profile only
                // when the cached user had no trucks, then returns a "tag" result to the caller.
                if ("MyCarT".equals(back)) {
                    toast("添加车辆成功");
                    if (CommModule.mContext != null) {
                        CommModule.mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit("formDelCar", "SiJiCarAddT");
                    }
                    JSONArray trucksArr = App.getUserInfo().optJSONArray("Trucks");
                    if (trucksArr.length() <= 0)
                        executeWeb(6, null);
                    back("tag", "SiJiCarAddT");
                } else if ("addback".equals(back)) {
                    toast("添加车辆成功");
                    if (CommModule.mContext != null) {
                        CommModule.mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit("formDelCar", "SiJiCarAddT");
                    }
                    executeWeb(6, null);
                    back("tag", "SiJiCarAddT");
                } else {
                    // Without a caller, the app refreshes the profile and opens the main tabs.
                    executeWeb(6, null);
                    open(TabMainActivity.class);
                }
            } else if (6 == taskId) {
                App.setUserInfo(result.payload.toString());
            } else if (11 == taskId) {
                // The fetched list replaces the in-memory copy and the stored copy only when it is
                // non-empty. The picker opens either way, so an empty fetch shows whatever data
                // was already held.
                JSONArray dataJa = AppUtil.toJsonArray((String) result.payload);
                if (dataJa != null && dataJa.length() > 0) {
                    emissionStandData = datasAppDict("EmissionStand", "EmissionStand", dataJa);
                    setSp("SP_APP_DICT_EMISSIONSTAND", dataJa.toString());
                }
                getCommonPicker(emissionStandData, 0, emissionStandSelectOption, "选择排放标准");
            } else if (12 == taskId) {
                JSONArray dataJa = AppUtil.toJsonArray((String) result.payload);
                if (dataJa != null && dataJa.length() > 0) {
                    axleNumberData = datasAppDict("AxleNumber", "AxleNumber", dataJa);
                    setSp("SP_APP_DICT_AXLENUMBER", dataJa.toString());
                }
                getCommonPicker(axleNumberData, 1, axleNumberSelectOption, "选择车轴");
            } else if (13 == taskId) {
                JSONArray dataJa = AppUtil.toJsonArray((String) result.payload);
                if (dataJa != null && dataJa.length() > 0) {
                    truckLengthData = datasAppDict("TruckLength", "TruckLength", dataJa);
                    setSp("SP_APP_DICT_TRUCKLENGTH", dataJa.toString());
                }
                getCommonPicker(truckLengthData, 2, truckLengthSelectOption, "选择车长");
            } else if (14 == taskId) {
                JSONArray dataJa = AppUtil.toJsonArray((String) result.payload);
                if (dataJa != null && dataJa.length() > 0) {
                    datas = datasAppDict("TruckType", "TruckType", dataJa);
                    setSp("SP_APP_DICT", dataJa.toString());
                }
                getCommonPicker(datas, 3, truckTypeSelectOption, "选择车型");
            }
        } else {
            // On a failed request, the server's message is shown and no state changes.
            toast(result.returnMsg);
        }
        // The base class sees every non-null result after this screen has handled it.
        super.taskDone(taskId, result);
    }

    @Override
    public void refreshInput(String inputContent) {
        // The popup calls this with the chosen prefix, which becomes the first part of the plate
        // in task 0.
        carNumberTxt.setText(inputContent);
    }

    private class CarNumberTextWatcher implements TextWatcher {

        /**
         * Text as it stood before the current edit, kept so that an edit starting with a
         * non-letter can be rolled back.
         */
        private String mBefore;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            mBefore = s.toString();

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Rebuilds the text with lower-case letters upper-cased; characters below 'a', such as
            // digits and capitals, pass through unchanged. For example, "ab12" becomes "AB12". If
            // the first character is not a letter, the previous text is restored and a toast is
            // shown; for example, typing "1" into an empty field restores "".
            if (s.length() > 0) {
                String str = carNumberEt.getText().toString();
                StringBuffer buffer = new StringBuffer();
                char[] ch = str.toCharArray();
                for (int i = 0; i < ch.length; i++) {
                    if (str.substring(0, 1).matches("[a-zA-Z]")) {
                        if (ch[i] >= 'a') {
                            String temp = "" + ch[i];
                            buffer.append(temp.toUpperCase());
                        } else {
                            buffer.append(ch[i]);
                        }
                    } else {
                        carNumberEt.setText(mBefore);
                        toast("车牌首位必须为字母");
                        return;
                    }
                }
                // The watcher is detached around setText, because setText would otherwise trigger
                // afterTextChanged again and recurse.
                carNumberEt.removeTextChangedListener(this);
                carNumberEt.setText(buffer.toString());
                carNumberEt.addTextChangedListener(this);
                // Puts the cursor at the end. Upper-casing ASCII letters keeps the length, so the
                // original length still matches the new text.
                carNumberEt.setSelection(s.length());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts Umeng analytics tracking for this page; onPause ends it with the same page name,
        // so the two calls must stay paired.
        MobclickAgent.onPageStart("添加车辆页面"); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("添加车辆页面");
        MobclickAgent.onPause(this);
    }
}
