/*
 * A screen for registering a new ship. It collects text fields, picker choices drawn from app
 * dictionaries, a build date and two photos, checks them, and submits them. Saving runs a chain of
 * tasks: the operation certificate is uploaded (id 2), then the ship photo (id 3), then the ship
 * record itself (id 1), with each step started from taskDone when the previous one succeeds. The
 * shared field uploadImgFlag sends the photo-picker callbacks to the right slot. The "back" intent
 * extra decides which buttons show and where the screen goes after saving or going back.
 */
package com.sp.here.t.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.SuperKotlin.pictureviewer.ImagePagerActivity;
import com.SuperKotlin.pictureviewer.PictureConfig;
import com.android.util.AppUtil;
import com.android.widget.ClearEditText;
import com.android.widgets.MyButton;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.mode.TruckTypeBean;
import com.sp.here.t.BasePhotoT;
import com.sp.here.t.TabMainActivity;
import com.sp.here.t.rn.CommModule;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddShip extends BasePhotoT {

    /**
     * Views are injected by the xUtils annotations, so they can only be used after setContentView
     * in onCreate.
     */
    @ViewInject(R.id.add_ship_back_img)
    private ImageView backImg;
    @ViewInject(R.id.add_ship_save_btn)
    private MyButton saveBtn;
    @ViewInject(R.id.add_ship_skip_txt)
    private TextView saveSkipTxt;
    @ViewInject(R.id.ship_number_et)
    private ClearEditText shipNumberEt;
    @ViewInject(R.id.ship_mode_txt)
    private TextView shipModeTxt;
    @ViewInject(R.id.ship_long_et)
    private ClearEditText longEt;
    @ViewInject(R.id.ship_width_et)
    private ClearEditText widthEt;
    @ViewInject(R.id.ship_ton_et)
    private ClearEditText tonEt;
    @ViewInject(R.id.ship_regnumber_et)
    private ClearEditText regnumberEt;
    @ViewInject(R.id.ship_inspection_nubmer_et)
    private ClearEditText inspectionNubmerEt;
    @ViewInject(R.id.ship_mmsi_et)
    private ClearEditText mmsiEt;
    @ViewInject(R.id.ship_location_rg)
    private RadioGroup locationRg;
    @ViewInject(R.id.battening_equipment_txt)
    private TextView batteningEquipmentTxt;
    @ViewInject(R.id.often_run_routes_txt)
    private TextView oftenRunRoutesTxt;
    @ViewInject(R.id.construction_time_txt)
    private TextView constructionTimeTxt;
    @ViewInject(R.id.ship_operation_certificate_img)
    private ImageView operationCertificateImg;
    @ViewInject(R.id.ship_photos_img)
    private ImageView shipPhotosImg;


    /**
     * Navigation mode from the "back" intent extra; "addback" and "MyCarT" are handled specially,
     * and any other value, including null, falls into the else branches.
     */
    private String back;
    private JSONObject editData;
    /**
     * ID from editData, or "" when editData is null; an empty value means add mode in onCreate.
     */
    private String id;

    /**
     * Last chosen row of each picker, passed to setSelectOptions so that reopening a picker starts
     * on the previous choice.
     */
    private int selectOptionShipMode = 0;
    /**
     * 0 when front_rb is checked, 1 when alter_rb is checked; doTask(1) sends it as an int.
     */
    private int shipLocation = 0;
    private int selectOptionBatteningEquipment = 0;
    private int selectOptionOftenRunRoutes = 0;

    /**
     * Dictionary arrays loaded in onCreate; each element is read for its "Name" and "Code" strings
     * when a picker is built.
     */
    private JSONArray shipTypeDatas;
    private JSONArray fcsbDatas;
    private JSONArray routeDatas;

    /**
     * Lists for the image viewer; setImageFile keeps each one at no more than one path.
     */
    private ArrayList<String> operationCertificateList;
    private ArrayList<String> shipPhotosList;

    private File operationCertificateFile;
    private File shipPhotosFile;
    /**
     * Set from the upload results of tasks 2 and 3 in taskDone, then read by doTask(1).
     */
    private String operationCertificateUrl;
    private String shipPhotosUrl;
    /**
     * 9 selects the operation-certificate slot and 10 the ship-photo slot in setBitmap and
     * setImageFile.
     */
    private int uploadImgFlag;
    private int tag;
    /**
     * Page name reported to analytics in onResume and onPause.
     */
    private final String TAG = "添加船只页面";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_ship);


        // The default is checked before the listener is attached, so the listener does not fire
        // for it; this matches shipLocation's initial value of 0.
        locationRg.check(R.id.front_rb);
        locationRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int id = group.getCheckedRadioButtonId();
                switch (id) {
                    case R.id.alter_rb:
                        shipLocation = 1;
                        break;
                    case R.id.front_rb:
                        shipLocation = 0;
                        break;

                    default:
                        break;
                }
            }
        });


        shipTypeDatas = datasAppDict("ShipType", "ShipType", App.gShipType);
        routeDatas = datasAppDict("Route", "Route", App.gRoute);
        fcsbDatas = datasAppDict("FCSB", "FCSB", App.gFcsb);
        // editData may come out null, which the next line handles by leaving id empty.
        editData = AppUtil.toJsonObject(getIntentString("editData"));
        id = editData == null ? "" : editData.optString("ID");
        back = getIntentString("back");
        initPhotoList();

        // Runs only in add mode (empty id): shows save, hides edit/delete, and always shows the
        // back image. The skip text is added only when back is neither "addback" nor "MyCarT".
        if (!StringUtils.isNotEmpty(id)) {
            saveBtn.setVisibility(View.VISIBLE);
            hideViewId(R.id.add_ship_editAndDel_layout, true);
            if ("addback".equals(back)) {
                showViewById(R.id.add_ship_back_img);
            } else if ("MyCarT".equals(back)) {
                showViewById(R.id.add_ship_back_img);
            } else {
                showViewById(R.id.add_ship_back_img);
                showViewById(R.id.add_ship_skip_txt);
            }
        }
    }

    private void initPhotoList() {
        operationCertificateList = new ArrayList<>();
        shipPhotosList = new ArrayList<>();
    }

    @OnClick({R.id.add_ship_back_img, R.id.ship_mode_layout, 2131230816, 2131230817, 2131230815,
            R.id.ship_operation_certificate_layout, R.id.ship_photos_layout,
            R.id.ship_operation_certificate_img, R.id.ship_photos_img,
            R.id.battening_equipment_layout, R.id.often_run_routes_layout, R.id.construction_time_layout})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        List<TruckTypeBean> options1Items;
        OptionsPickerView pvOptions;
        switch (v.getId()) {
            case R.id.add_ship_back_img:
                // The two known modes simply go back. Any other mode first requests a user-info
                // refresh (task 6, stored by taskDone) and then opens the main tabs.
                if ("addback".equals(back) || "MyCarT".equals(back)) {
                    goBack();
                } else {
                    executeWeb(6, null);
                    open(TabMainActivity.class, true);
                }
                break;
            case R.id.add_ship_save_btn:
                // Checks run in form order, and the first failure shows a toast and returns, so
                // one tap shows at most one message.
                if (etIsNull(shipNumberEt)) {
                    toast("请输入船号");
                    return;
                }
                String shipMode = shipModeTxt.getText().toString();
                // Picker-backed text views still show their prompt text until a choice is made, so
                // the prompt itself counts as empty.
                if (shipMode.equals("选择船型") || StringUtils.isEmpty(shipMode)) {
                    toast("请选择船型");
                    return;
                }
                if (etIsNull(longEt)) {
                    toast("请输入船只长度");
                    return;
                }
                if (etIsNull(widthEt)) {
                    toast("请输入船只宽度");
                    return;
                }
                if (etIsNull(tonEt)) {
                    toast("请输入船只吨位");
                    return;
                }
                if (etIsNull(regnumberEt)) {
                    toast("请输入船舶登记号");
                    return;
                }
                if (etIsNull(inspectionNubmerEt)) {
                    toast("请输入船检登记号");
                    return;
                }
                if (etIsNull(mmsiEt)) {
                    toast("请输入MMSI(九位码)");
                    return;
                } else if (StringUtils.isBlank((String) operationCertificateImg.getTag())) {
                    toast("请上传船舶营运证");
                    return;
                } else if (StringUtils.isBlank((String) shipPhotosImg.getTag())) {
                    toast("请上传船只照片");
                    return;
                }
                String batteningEquipmentTxt = this.batteningEquipmentTxt.getText().toString();
                if (batteningEquipmentTxt.equals("选择封舱设备") || StringUtils.isEmpty(batteningEquipmentTxt)) {
                    toast("请选择封舱设备");
                    return;
                }
                String oftenRunRoutesTxt = this.oftenRunRoutesTxt.getText().toString();
                if (oftenRunRoutesTxt.equals("选择常跑航线") || StringUtils.isEmpty(oftenRunRoutesTxt)) {
                    toast("请选择常跑航线");
                    return;
                }
                String constructionTimeTxt = this.constructionTimeTxt.getText().toString();
                if (constructionTimeTxt.equals("选择建造时间") || StringUtils.isEmpty(constructionTimeTxt)) {
                    toast("请选择建造时间");
                    return;
                }
                // Hides the keyboard, then starts the upload chain with the certificate upload.
                // Tasks 3 and 1 follow only from taskDone on success.
                hideKb();
                doTask(2);
                break;
            case R.id.add_ship_skip_txt:
                open(TabMainActivity.class, true);
                break;
            case R.id.ship_mode_layout:
                View view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // With an empty dictionary a toast is shown and no picker opens.
                if (shipTypeDatas.toString() == null || shipTypeDatas.length() <= 0) {
                    toast("车型显示出错,请返回上个页面重新加载");
                    break;
                }
                // Builds two lists in the same order: beans for looking up the chosen row and
                // names for the wheel. For example, choosing row 2 sets selectOptionShipMode to 2
                // and shows the third element's Name.
                options1Items = new ArrayList<>();
                final List<String> types = new ArrayList<>();
                for (int i = 0; i < shipTypeDatas.length(); i++) {
                    JSONObject optJSONObject = shipTypeDatas.optJSONObject(i);
                    options1Items.add(new TruckTypeBean(optJSONObject.optString("Name"), optJSONObject.optString("Code")));
                    types.add(optJSONObject.optString("Name"));
                }
                // options1Items is assigned again in other cases, so it cannot be captured by the
                // anonymous listener; this final copy is captured instead.
                final List<TruckTypeBean> finalOptions1Items = options1Items;
                //条件选择器初始化
                final OptionsPickerView shipModePvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        selectOptionShipMode = options1;
                        TruckTypeBean tagObj = finalOptions1Items.get(options1);
                        // Only the name is stored here; doTask(1) submits the displayed text.
                        shipModeTxt.setText(tagObj.getName());
                    }
                })
                        .setTitleText("选择船型")
                        .setContentTextSize(18)//设置滚轮文字大小
                        .setDividerColor(0xFFCCCCCC)//设置分割线的颜色
                        .setSubmitColor(0xFF1EB4B4)//确定按钮文字颜色
                        .setCancelColor(0xFF1EB4B4)//取消按钮文字颜色
                        .isRestoreItem(true)//切换时是否还原，设置默认选中第一项。
                        .setLineSpacingMultiplier(2.0f)
                        .setSelectOptions(selectOptionShipMode)//默认选中项
                        .build();
                shipModePvOptions.setPicker(types);//一级选择器
                shipModePvOptions.show();
                break;
            case R.id.battening_equipment_layout:
                view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                if (fcsbDatas.toString() == null || fcsbDatas.length() <= 0) {
                    toast("封舱设备显示出错,请返回上个页面重新加载");
                    break;
                }
                options1Items = new ArrayList<>();
                final List<String> fcsb = new ArrayList<>();
                for (int i = 0; i < fcsbDatas.length(); i++) {
                    JSONObject optJSONObject = fcsbDatas.optJSONObject(i);
                    options1Items.add(new TruckTypeBean(optJSONObject.optString("Name"), optJSONObject.optString("Code")));
                    fcsb.add(optJSONObject.optString("Name"));
                }
                final List<TruckTypeBean> finalOptions11Items = options1Items;
                //条件选择器初始化
                pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        selectOptionBatteningEquipment = options1;
                        TruckTypeBean tagObj = finalOptions11Items.get(options1);
                        AddShip.this.batteningEquipmentTxt.setText(tagObj.getName());
                        // The Code is kept in the tag, but doTask(1) submits the displayed name
                        // read through tvTxt.
                        AddShip.this.batteningEquipmentTxt.setTag(tagObj.getCode());
                    }
                })
                        .setTitleText("选择封舱设备")
                        .setContentTextSize(18)//设置滚轮文字大小
                        .setDividerColor(0xFFCCCCCC)//设置分割线的颜色
                        .setSubmitColor(0xFF1EB4B4)//确定按钮文字颜色
                        .setCancelColor(0xFF1EB4B4)//取消按钮文字颜色
                        .isRestoreItem(true)//切换时是否还原，设置默认选中第一项。
                        .setLineSpacingMultiplier(2.0f)
                        .setSelectOptions(selectOptionBatteningEquipment)//默认选中项
                        .build();
                pvOptions.setPicker(fcsb);//一级选择器
                pvOptions.show();
                break;
            case R.id.often_run_routes_layout:
                view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                if (routeDatas.toString() == null || routeDatas.length() <= 0) {
                    toast("常跑航线显示出错,请返回上个页面重新加载");
                    break;
                }
                options1Items = new ArrayList<>();
                final List<String> route = new ArrayList<>();
                for (int i = 0; i < routeDatas.length(); i++) {
                    JSONObject optJSONObject = routeDatas.optJSONObject(i);
                    options1Items.add(new TruckTypeBean(optJSONObject.optString("Name"), optJSONObject.optString("Code")));
                    route.add(optJSONObject.optString("Name"));
                }
                final List<TruckTypeBean> finalOptions111Items = options1Items;
                //条件选择器初始化
                pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        selectOptionOftenRunRoutes = options1;
                        TruckTypeBean tagObj = finalOptions111Items.get(options1);
                        AddShip.this.oftenRunRoutesTxt.setText(tagObj.getName());
                        // As with the sealing equipment, the tag holds the Code and the text holds
                        // the Name.
                        AddShip.this.oftenRunRoutesTxt.setTag(tagObj.getCode());
                    }
                })
                        .setTitleText("选择常跑航线")
                        .setContentTextSize(18)//设置滚轮文字大小
                        .setDividerColor(0xFFCCCCCC)//设置分割线的颜色
                        .setSubmitColor(0xFF1EB4B4)//确定按钮文字颜色
                        .setCancelColor(0xFF1EB4B4)//取消按钮文字颜色
                        .isRestoreItem(true)//切换时是否还原，设置默认选中第一项。
                        .setLineSpacingMultiplier(2.0f)
                        .setSelectOptions(selectOptionOftenRunRoutes)//默认选中项
                        .build();
                pvOptions.setPicker(route);//一级选择器
                pvOptions.show();
                break;

            case R.id.construction_time_layout:
                DatePickDialog dialog = new DatePickDialog(this);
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
                //设置点击确定按钮回调
                dialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        // Uses the same pattern as the dialog's message format, so the text
                        // replaces the prompt and passes the save check.
                        AddShip.this.constructionTimeTxt.setText(sdf.format(date));
                    }
                });
                dialog.show();
                break;
            case R.id.ship_operation_certificate_img:
                // Opens the viewer on the single-path list filled by setImageFile.
                openPhoto(operationCertificateList, 0, "", true, false, R.drawable.img2, AddShip.this);
                break;
            case R.id.ship_photos_img:
                openPhoto(shipPhotosList, 0, "", true, false, R.drawable.img2, AddShip.this);
                break;
            case R.id.ship_operation_certificate_layout:
                view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // Hides the keyboard before the picker appears, then picks a photo for the
                // certificate slot.
                uploadImg(9);
                break;
            case R.id.ship_photos_layout:
                view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                uploadImg(10);
                break;
        }
    }

    /**
     * The builder uses fixed download, counter, download-flag and placeholder values; only
     * listData, pos and context are actually read from the parameters.
     */
    private void openPhoto(ArrayList<String> listData, int pos, String downloadPath,
                           boolean isShowNumber, boolean isNeedDownload, int placrHolder, Context context) {

        PictureConfig pictureConfig = new PictureConfig.Builder()
                .setListData(listData)   // 图片数据List<String> list
                .setPosition(pos)   // 图片下标（从第position张图片开始浏览）
                .setDownloadPath("pictureviewer")  // 图片下载地址
                .setIsShowNumber(true)
                .needDownload(false)  // 配置是否需要下载功能
                .setPlacrHolder(R.drawable.img2)  // 占位图
                .build();
        ImagePagerActivity.startActivity(context, pictureConfig);

    }

    private void uploadImg(int flag) {
        // The flag must be set before pickPhoto, because setBitmap and setImageFile read it to
        // choose the slot. Only one pick can be pending at a time.
        uploadImgFlag = flag;
        pickPhoto(R.id.root_view, flag);
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        super.setBitmap(bitmap);
        // Swaps the slot's placeholder text for the image view showing the picked bitmap.
        switch (uploadImgFlag) {
            case 9:  //营运证图片
                hideViewId(R.id.ship_operation_certificate_txt, true);
                showViewById(R.id.ship_operation_certificate_img);
                operationCertificateImg.setImageBitmap(bitmap);
                break;
            case 10:  //船舶照片图片
                hideViewId(R.id.ship_photos_txt, true);
                showViewById(R.id.ship_photos_img);
                shipPhotosImg.setImageBitmap(bitmap);
                break;
        }
    }


    @Override
    public void setImageFile(File file) {
        super.setImageFile(file);
        // For each slot, keeps the File for upload, stores the path in the view tag for the save
        // check, and replaces entry 0 of the viewer list. Picking a certificate twice leaves the
        // list with one entry, the second path.
        switch (uploadImgFlag) {
            case 9:
                operationCertificateFile = file;
                operationCertificateImg.setTag(file.getAbsolutePath());
                if (null != operationCertificateList) {
                    if (operationCertificateList.size() > 0) {
                        operationCertificateList.set(0, file.getAbsolutePath());
                    } else {
                        operationCertificateList.add(file.getAbsolutePath());
                    }
                }

                break;
            case 10:
                shipPhotosFile = file;
                shipPhotosImg.setTag(file.getAbsolutePath());
                if (null != shipPhotosList) {
                    if (shipPhotosList.size() > 0) {
                        shipPhotosList.set(0, file.getAbsolutePath());
                    } else {
                        shipPhotosList.add(file.getAbsolutePath());
                    }
                }

                break;
        }
    }

    @Override
    public HttpResult doTask(int id, Object... args) throws Exception {
        // Id 1 submits the ship with both uploaded URLs, ids 2 and 3 upload the two photo files
        // under "shippic", and id 6 fetches full user info; any other id goes to the base class.
        if (1 == id) {
            return HttpService.addShip(etTxt(shipNumberEt), etTxt(tonEt), tvTxt(shipModeTxt), etTxt(regnumberEt),
                    etTxt(inspectionNubmerEt), etTxt(longEt), etTxt(widthEt), shipLocation, tvTxt(batteningEquipmentTxt),
                    tvTxt(oftenRunRoutesTxt), tvTxt(constructionTimeTxt), operationCertificateUrl, shipPhotosUrl, etTxt(mmsiEt));
        } else if (2 == id) {
            return HttpService.uploadImg("shippic", operationCertificateFile);
        } else if (3 == id) {
            return HttpService.uploadImg("shippic", shipPhotosFile);
        } else if (6 == id) {
            return HttpService.getFullInfo();
        }
        return super.doTask(id, args);

    }

    @Override
    public void taskDone(int id, HttpResult result) {

        // A null result means the request produced no response and shows the default HTTP error.
        // Otherwise isSuccess decides which branch runs.
        if (null != result) {
            if (result.isSuccess()) {
                if (1 == id) {
                    // Notifies the React Native side with "formDelCar" only when
                    // CommModule.mContext is set. User info is refreshed only when the stored user
                    // info has no entries in its "Trucks" array.
                    if ("MyCarT".equals(back)) {
                        toast("添加船只成功");
                        if (null != CommModule.mContext) {
                            CommModule.mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("formDelCar", "SiJiCarAddT");
                        }
                        if (App.getUserInfo().optJSONArray("Trucks").length() <= 0) {
                            //刷新用户信息
                            executeWeb(6, null);
                        }
                        back("tag", "SiJiCarAddT");
                    } else if ("addback".equals(back)) {
                        toast("添加船只成功");
                        if (null != CommModule.mContext) {
                            CommModule.mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("formDelCar", "SiJiCarAddT");
                        }
                        //刷新用户信息
                        executeWeb(6, null);
                        back("tag", "SiJiCarAddT");
                    } else {
                        executeWeb(6, null);
                        open(TabMainActivity.class);
                    }
                    // After a successful submission, the picked photo files are deleted; their
                    // paths are no longer needed once the URLs have been sent.
                    if (operationCertificateFile != null && operationCertificateFile.exists()) {
                        operationCertificateFile.delete();
                    }
                    if (shipPhotosFile != null && shipPhotosFile.exists()) {
                        shipPhotosFile.delete();
                    }
                } else if (2 == id) {
                    // The payload must be a String of at least 28 characters, or substring throws.
                    // The rest of the string becomes the certificate URL, and the chain moves on
                    // to the photo upload.
                    operationCertificateUrl = ((String) result.payload).substring(28);
                    doTask(3);
                } else if (3 == id) {
                    // Same trimming as for the certificate; this is the last upload before the
                    // ship record is submitted.
                    shipPhotosUrl = ((String) result.payload).substring(28);
                    //营运证和船只照片都上传成功后 开始提交添加船只
                    doTask(1);
                } else if (6 == id) {
                    // Replaces the app-wide user info with the fetched payload.
                    App.setUserInfo(result.payload.toString());
                }
            } else {
                // A failed result shows specific messages for ids 2 and 3. All other ids show the
                // server's returnMsg.
                if (2 == id) {
                    toast("船舶营运证上传失败,请重新提交");
                } else if (3 == id) {
                    toast("船只照片上传失败,请重新提交");
                } else {
                    toast(result.returnMsg);
                }
            }
        } else {
            toast(DEFAULT_HTTP_ERROR);
        }
        // The base handler runs after every outcome, including failures and null results.
        super.taskDone(id, result);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts page and duration tracking under TAG; onPause ends both.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);//统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
