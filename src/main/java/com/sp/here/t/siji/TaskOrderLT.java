/*
 * Shows one logistics order and drives its next step from the order's status. onCreate takes the
 * order id from the intent and runs task 0. When it succeeds, taskDone stores the JSON in data and
 * calls show(), which fills the labels, lists and button text for that status. Clicks then open
 * the dispatch, pick-up, sign-off or contract pages for a result; codes 301, 303 and 304 (with a
 * returned intent), 300 with RESULT_OK, and 302 reload the order through task 0, and all but 302
 * also set isRefresh so that leaving returns a refresh flag. For a rejected delivery receipt,
 * photos are picked, uploaded one by one as task 5, and their names are sent as task 6; navigation
 * first passes a location permission check and a GPS check.
 */
package com.sp.here.t.siji;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.SuperKotlin.pictureviewer.ImagePagerActivity;
import com.SuperKotlin.pictureviewer.PictureConfig;
import com.android.AppCc;
import com.android.util.AppUtil;
import com.android.util.DateUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.adapter.AddressCountAdapter;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.mode.PhotosUpload;
import com.sp.here.t.BasePhotoT;
import com.sp.here.t.adapter.PhotosUploadAdapter;
import com.sp.here.t.rn.ReactNativeActivity;
import com.sp.here.t.user.CargoCarriageAgreement;
import com.sp.here.t.user.ShippingDetailsT;
import com.sp.here.util.ScrollGridLayoutManager;
import com.sp.here.util.SpacesItemDecoration;
import com.sp.here.util.Utility;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * doTask builds the request for each task id and taskDone handles its result. Ids 0, 3, 5 and 6
 * are started from this class, and ids 2 and 4 also have handlers here.
 */
public class TaskOrderLT extends BasePhotoT {

    /**
     * Filled by listViewData. Because it sits inside the ScrollView, show recomputes its height
     * after every refill.
     */
    @ViewInject(R.id.task_order_paiListView)
    private ListView paiListView;//司机列表

    /**
     * Used only when the order has more than one pick-up or delivery address (AddressCount > 1);
     * otherwise its layout is hidden.
     */
    @ViewInject(R.id.task_order_free_address_cout_listview)
    private ListView addressCountListView;//地址列表

    /**
     * Its text also acts as state: the fetch-cargo click compares it with "派车"/"派船", "提货" or "送达"
     * to choose which page to open.
     */
    @ViewInject(R.id.order_state_txt)
    private TextView stateTxt;// 运单状态
    @ViewInject(R.id.task_order_free_sv)
    private ScrollView sv;

    /**
     * Shown as a three-column grid by getPhotosUploadAdapter. It only appears for a delivered
     * order whose receipt was rejected.
     */
    @ViewInject(R.id.sign_pick_up_recyclerview)
    private RecyclerView unloadPickUpRecyclerView;//签收凭证列表

    /**
     * Rebuilt each time show handles a rejected receipt. It stays null otherwise, which is why
     * task 5 checks it before notifying.
     */
    private PhotosUploadAdapter unPhotosUploadAdapter;

    private OrderAdapter orderAdapter;

    private AddressCountAdapter addressCountAdapter;

    /**
     * Comes from the intent and is used by tasks 0 and 4. The other tasks and the clicks use
     * data's OrderID instead.
     */
    private String orderId;
    /**
     * The latest detail payload, replaced on every successful task 0. It is null until the first
     * load finishes.
     */
    private JSONObject data;
    private String dispatchId;

    /**
     * Set in show from ExtInfos name/value pairs, where only the exact text "true" counts. A
     * status of "已成交" forces isVendor true and leaves isDriver as it was. Together they decide
     * whether the fixed price and the billing block are shown.
     */
    private boolean isVendor;
    private boolean isDriver;

    /**
     * Once set it stays true, so both back paths finish with an "isRefresh" result and the caller
     * can reload.
     */
    private boolean isRefresh = false;//是否跳转了别的页面

    /**
     * Holds the request code of the last child page whose result triggered a reload. taskDone
     * resets it to -1 for 300, 301 and 303, but keeps 304.
     */
    private int isRequestCode = -1;//值：300、301、303、304
    /**
     * The last photo picked, set in setImageFile. Task 5 uploads it, and the task 5 result stores
     * it in the grid.
     */
    private File unUploadFile;//未上传的文件

    /**
     * The items the grid shows. While there are fewer than five photos, the list ends with a
     * PhotosUpload(null, "") entry that works as the add button.
     */
    private List<PhotosUpload> unPhotosUploadList = new ArrayList<PhotosUpload>();
    /**
     * Uploaded file names that task 6 sends with the receipt update. Each name is the picture URL
     * without its first 28 characters, kept in the same order as the photos.
     */
    private List<String> unUploadList = new ArrayList<>();

    /**
     * Set in show to the first sub-order's non-empty SignMaterialPicList, or to an empty array
     * when no sub-order has one.
     */
    JSONArray signMaterialPicList = null;

    /**
     * Request codes for the overlay-permission settings screen. On return, onActivityResult checks
     * the permission again through judgeVersion.
     */
    private final int JUMP_RN_PAICAR = 21;
    private final int JUMP_RN_CARGO_CARRIAGE_AGREEMENT = 22;

    /**
     * Matched in onRequestPermissionsResult to recognise the coarse-location request made by
     * openLocationPermissions.
     */
    private int LOCATION_REQUEST_CODE = 10;
    private final int GPS_REQUEST_CODE = 11;

    /**
     * Page name passed to the analytics page start and end calls in onResume and onPause.
     */
    private final String TAG = "运单详情页面";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_order_free);
        // Resets the scroll to the top before any data arrives.
        sv.smoothScrollTo(0, 0);
        // Prefers the "taskData" extra and falls back to "contentUrl" only when taskData is blank.
        if (StringUtils.isBlank(getIntentString("taskData"))) {
            orderId = getIntentString("contentUrl");
        } else {
            orderId = getIntentString("taskData");
        }
        // Everything visible is filled later, once task 0 returns and show runs.
        doTask(0);
    }

    //---------------------------------------------------------------------------------------------
    //签收凭证
    private void getPhotosUploadAdapter(RecyclerView recyclerView, List<String> unPhotoLists, PhotosUploadAdapter adapter) {
        // show calls this again every time the receipt grid is rebuilt, so the layout manager is
        // replaced each time.
        recyclerView.setLayoutManager(new ScrollGridLayoutManager(this, 3));
        // The spacing decoration is added only once. Adding it on every rebuild would stack the
        // gaps.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new SpacesItemDecoration(3));
        }
        recyclerView.setAdapter(adapter);

        adapter.setOnItemChooseCallback(new PhotosUploadAdapter.OnItemChooseCallback() {
            @Override
            public void choosePicture(int postion) {
                // The callback's position is not used; every choose tap starts the same photo
                // pick, and the picked file comes back through setImageFile.
                pickPhoto(R.id.task_order_relative_layout, 4);// 拍照
            }

            @Override
            public void delPicture(int position, File file) {
                // Only the name list passed in is changed here, removed by grid position. An empty
                // or null list ignores the delete, and the local file is deleted only when it
                // still exists.
                if (unPhotoLists != null && unPhotoLists.size() > 0) {
                    unPhotoLists.remove(position);
                    if (file != null)
                        if (file.exists()) {
                            file.delete();
                        }
                }
            }

            @Override
            public void openPhoto(String url) {
                // Opens the viewer on this single image, with no page counter and no download
                // option.
                ArrayList<String> imageUrls = new ArrayList<>();
                imageUrls.add(url);
                PictureConfig config = new PictureConfig.Builder().setListData(imageUrls)
                        .setPosition(0)
                        .setDownloadPath("pictureviewer")
                        .setIsShowNumber(false)
                        .needDownload(false)
                        .setPlacrHolder(R.drawable.ap_loading)
                        .build();
                ImagePagerActivity.startActivity(TaskOrderLT.this, config);

            }
        });
    }

    @Override
    public void setImageFile(File file) {
        // Keeps the file for the upload and its result, then starts task 5 at once. Picking a
        // photo therefore always triggers an upload.
        super.setImageFile(file);
        unUploadFile = file;
        doTask(5);
    }


    private void show() {
        // The bottom action bar is shown first; the branches below for delivered-but-not-rejected
        // and signed orders hide it again.
        showViewById(R.id.task_order_free_bottom_layout);
        String orderStatus = data.optString("OrderStatus");
        JSONArray items = null;
        // A newly closed deal ("已成交") has no dispatched vehicles, so items stays null and ExtInfos
        // is not read.
        if ("已成交".equals(orderStatus)) {
            isVendor = true;
            items = null;
        } else {

            // Names other than IsVendor and IsDriver are ignored. When a name is absent, the flag
            // keeps its previous value.
            JSONArray extInfos = AppUtil.toJsonArray(data.optString("ExtInfos"));
            for (int i = 0; i < extInfos.length(); i++) {
                JSONObject infos = extInfos.optJSONObject(i);

                String isVendor = "IsVendor";
                if (isVendor.equals(infos.optString("Name"))) {
                    if ("true".equals(infos.optString("Value"))) {
                        this.isVendor = true;
                    } else {
                        this.isVendor = false;
                    }
                }
                String isDriver = "IsDriver";
                if (isDriver.equals(infos.optString("Name"))) {
                    if ("true".equals(infos.optString("Value"))) {
                        this.isDriver = true;
                    } else {
                        this.isDriver = false;
                    }
                }
            }
            items = data.optJSONArray("SubOrderInfos");
        }

        // orderStatus2 is only the displayed copy of the status. For user type 4 it shows "已派船" in
        // place of "已派车", and dispatchText becomes the ship wording for the button.
        String orderStatus2 = data.optString("OrderStatus");
        String dispatchText = "派船";
        // 判断是司机调度还是船主调度
        if (App.getUserType() == 4) {
            if (orderStatus2.equals("已派车")) {
                orderStatus2 = "已派船";
            }
        } else {
            dispatchText = "派车";
        }

        // Each status sets the action text that onClick later reads. For example, "已派车" shows
        // "提货", and tapping it opens PickUpGoods for result 303; "已提货" shows "送达" and opens
        // TaskQianShouT for 301.
        if ("已成交".equals(orderStatus)) {
            stateTxt.setText(dispatchText);
            showViewById(R.id.task_start_fetch_cargo_layout);
            hideViewId(R.id.task_order_tihuo_layout, true);
        } else if ("已派车".equals(orderStatus)) {
            stateTxt.setText("提货");
            carData(items);
            showViewById(R.id.task_order_tihuo_layout);
        } else if ("已提货".equals(orderStatus)) {
            stateTxt.setText("送达");
            // After pick-up, the contact label switches to the recipient, matching the phone
            // number chosen in onClick.
            addTextViewByIdAndStr(R.id.task_cargo_contact, "收货人");
            carData(items);
        } else if ("已送达".equals(orderStatus)) {
            int unloadingStatus = data.optInt("UnloadingStatus");
            if (unloadingStatus == 3) { // 签收被驳回
                showViewById(R.id.sign_layout);
                showViewById(R.id.sign_reasons_for_rejection_tv); // 驳回原因
                addTextViewByIdAndStr(R.id.sign_reasons_for_rejection_tv, "驳回原因：" + data.optString("UnloadingReason"));
                // Both lists are cleared so that a reload does not duplicate photos or names.
                unPhotosUploadList.clear();
                unUploadList.clear();

                JSONArray suborderinfos = AppUtil.toJsonArray(data.optString("SubOrderInfos"));
                signMaterialPicList = new JSONArray();
                // Only the first sub-order with a non-empty picture list is used, and the loop
                // breaks there.
                for (int i = 0; i < suborderinfos.length(); i++) { // 签收材质图片
                    JSONObject sign = suborderinfos.optJSONObject(i);
                    JSONObject signb = AppUtil.toJsonObject(sign.optString("SignBaseInfo"));
                    if (signb != null && StringUtils.isNotEmpty(signb.optString("SignMaterialPicList"))) {
                        signMaterialPicList = AppUtil.toJsonArray(signb.optString("SignMaterialPicList"));
                        break;
                    }
                }
                // optString(0) on an empty array returns "", so an empty list and an entry of "[]"
                // or "" all lead to a grid that holds only the add button.
                String picUrl = signMaterialPicList.optString(0);
                if (signMaterialPicList.length() < 1 || "[]".equals(picUrl) || "".equals(picUrl)) {
                    unPhotosUploadList.add(new PhotosUpload(null, ""));
                    unPhotosUploadAdapter = new PhotosUploadAdapter(this, unPhotosUploadList);
                    getPhotosUploadAdapter(unloadPickUpRecyclerView, unUploadList, unPhotosUploadAdapter);
                } else {
                    for (int i = 0; i < signMaterialPicList.length(); i++) {
                        String picUrls = signMaterialPicList.optString(i);
                        unPhotosUploadList.add(new PhotosUpload(picUrls));
                        // Keeps the name without the first 28 characters of the URL, the same cut
                        // that task 5 makes on new uploads.
                        unUploadList.add(picUrls.substring(28));
                    }
                    // Example: three stored pictures give three photos plus the add slot, four
                    // items in all. Five pictures leave no add slot.
                    if (signMaterialPicList.length() < 5) { // 签收材质图片最多上传5张，小于5张，最后一个显示为选择  图片
                        unPhotosUploadList.add(new PhotosUpload(null, ""));
                    }
                    unPhotosUploadAdapter = new PhotosUploadAdapter(this, unPhotosUploadList);
                    getPhotosUploadAdapter(unloadPickUpRecyclerView, unUploadList, unPhotosUploadAdapter);
                }
                showViewById(R.id.task_confirm_modification_layout);
            } else {
                // A delivered order whose receipt is not rejected has no action, so the whole
                // bottom bar is hidden.
                hideViewId(R.id.task_order_free_bottom_layout, true);
            }
            listViewData(items);
        } else if ("已签收".equals(orderStatus)) {
            // The billing block is hidden only for a driver who is not the vendor; every other
            // combination shows it.
            if (!isVendor && isDriver) {
                hideViewId(R.id.task_billing_info_layout, true);//账单详情布局
            } else {
                showViewById(R.id.task_billing_info_layout);//账单详情布局
            }
            notCarData(items);
        }

        addTextViewByIdAndStr(R.id.task_order_number_state, orderStatus2);
        // Collects the text for each view id so that all of it is applied in a single call after
        // every branch has run.
        Map<Integer, String> maps = new HashMap<Integer, String>();
        maps.put(R.id.task_order_number_txt, data.optString("OrderID"));
        if (StringUtils.isNotBlank(data.optString("PrePickUpTime"))) {
            maps.put(R.id.task_ti_cargo_time_txt, DateUtil.formatShowDate(data.optString("PrePickUpTime")));
        }

        // With several addresses the list replaces the single pick-up and delivery pair, and the
        // adapter is recreated with LogisticOrderAddressInfoList.
        if (data.optInt("AddressCount") > 1) {//多个提货地址、送货地址
            showViewById(R.id.task_order_free_address_count_layout);
            hideViewId(R.id.task_order_free_address_two_layout, true);

            addressCountAdapter = new AddressCountAdapter(this);
            addressCountListView.setAdapter(addressCountAdapter);

            addressCountAdapter.fillNewData(data.optJSONArray("LogisticOrderAddressInfoList"));

        } else {//一个提货地址、送货地址，
            showViewById(R.id.task_order_free_address_two_layout);
            hideViewId(R.id.task_order_free_address_count_layout, true);

            // When the combined address is empty the field shows "未知"; otherwise the formatted
            // address is used.
            if (StringUtils.isEmpty(formatShowAddress(data, "SProvince", "SCity", "SCaton", "SAddress"))) {
                maps.put(R.id.task_zhuang_cargo_address_txt, "未知");
            } else {
                maps.put(R.id.task_zhuang_cargo_address_txt, formatShowAddress1(data, "SProvince", "SCity", "SCaton", "SAddress", true));
            }
            if (StringUtils.isEmpty(formatShowAddress(data, "DProvince", "DCity", "DCaton", "DAddress"))) {
                maps.put(R.id.task_song_cargo_address_txt, "未知");
            } else {
                maps.put(R.id.task_song_cargo_address_txt, formatShowAddress1(data, "DProvince", "DCity", "DCaton", "DAddress", true));
            }
        }

        // The fixed price shows only when PriceType is 1 and the user is the vendor, so isVendor
        // must already be set above.
        if (data.optInt("PriceType") == 1 && this.isVendor) {
            showViewById(R.id.task_order_free_price_tv);
            maps.put(R.id.task_order_free_price_tv, String.format("一口价：%s元", data.optString("TotalMoney")));
        } else {
            hideViewId(R.id.task_order_free_price_tv, true);
        }

        // 运单信息
        if (data.optInt("Dist") == 0) {
            maps.put(R.id.task_look_mileage_txt, "预估里程：未知");
        } else {
            // Keeps the text before the first dot, e.g. "123.45" shows 123. Without a dot the
            // whole text is shown.
            String dist = data.optString("Dist");
            maps.put(R.id.task_look_mileage_txt, String.format("预估里程：%s公里", dist.indexOf(".") >= 0 ? dist.substring(0, dist.indexOf(".")) : dist));
        }

        // Spaces are removed first so that values like "0 " still match the empty and zero checks.
        String s = data.optString("PreNum").replaceAll(" ", "");
        if (StringUtils.isBlank(s) || "0".equals(s) || "0.0".equals(s)) {
            maps.put(R.id.task_cargo_txt, data.optString("GoodsType"));
        } else {
            // This takes the digits after the first dot, or the whole text when there is no dot,
            // because -1 + 1 = 0. For example, "12.00" gives "00", which is all zeros, so the
            // count shows as the integer 12. "12.5" gives "5" and shows "12.5" as sent.
            String numd = s.substring(s.indexOf(".") + 1);
            if (StringUtils.containsOnly(numd, "0")) {
                // Weight in tons is added only when the unit is not already tons and the weight is
                // positive, for example "GoodsType 12箱(3.5吨)".
                if (!data.optString("Unit").equals("吨") && data.optDouble("Weight") > 0) {
                    maps.put(R.id.task_cargo_txt, String.format("%s %s%s(%s吨)", data.optString("GoodsType"), data.optInt("PreNum"), data.optString("Unit"), data.optString("Weight")));
                } else {
                    maps.put(R.id.task_cargo_txt, String.format("%s %s%s", data.optString("GoodsType"), data.optInt("PreNum"), data.optString("Unit")));
                }
            } else {
                if (!data.optString("Unit").equals("吨") && data.optDouble("Weight") > 0) {
                    maps.put(R.id.task_cargo_txt, String.format("%s %s%s(%s吨)", data.optString("GoodsType"), data.optString("PreNum"), data.optString("Unit"), data.optString("Weight")));
                } else {
                    maps.put(R.id.task_cargo_txt, String.format("%s %s%s", data.optString("GoodsType"), data.optString("PreNum"), data.optString("Unit")));
                }
            }
        }

        if (StringUtils.isBlank(data.optString("GoodsName"))) {
            maps.put(R.id.task_cargo_details_txt, "无");
        } else {
            maps.put(R.id.task_cargo_details_txt, data.optString("GoodsName"));
        }
        String carName = "";
        // The truck type name is looked up by Code in the TruckType dictionary. carName stays ""
        // when nothing matches or the dictionary is null.
        JSONArray jsonArray = datas4AppDict("TruckType");
        for (int j = 0; jsonArray != null && j < jsonArray.length(); j++) {
            JSONObject jsonObject = jsonArray.optJSONObject(j);
            if (data.optString("PreTruckType").equals(jsonObject.optString("Code"))) {
                carName = jsonObject.optString("Name");
                break;
            }
        }

        // For user type 4 only the type is shown, and the need-car row is hidden when no type is
        // set. Other users also get the length.
        if (App.getUserType() == 4) {
            if (StringUtils.isBlank(data.optString("PreTruckType"))) {
                hideViewId(R.id.task_need_car_layout, true);
            } else {
                maps.put(R.id.task_car_txt, carName);
            }
        } else {
            // A numeric length gets the "米" suffix, while "不限车长" is shown as it is. A blank type
            // shows "不限车型", for example "不限车型 9.6米".
            if (StringUtils.isNotBlank(data.optString("PreTruckLength")) && !"0".equals(data.optString("PreTruckLength"))) {
                if ("不限车长".equals(data.optString("PreTruckLength"))) {
                    if (StringUtils.isBlank(data.optString("PreTruckType"))) {
                        maps.put(R.id.task_car_txt, String.format("不限车型 %s", data.optString("PreTruckLength")));
                    } else {
                        maps.put(R.id.task_car_txt, String.format("%s %s", carName, data.optString("PreTruckLength")));
                    }
                } else {
                    if (StringUtils.isBlank(data.optString("PreTruckType"))) {
                        maps.put(R.id.task_car_txt, String.format("不限车型 %s米", data.optString("PreTruckLength")));
                    } else {
                        maps.put(R.id.task_car_txt, String.format("%s %s米", carName, data.optString("PreTruckLength")));
                    }
                }
            } else if (StringUtils.isBlank(data.optString("PreTruckLength")) || "0".equals(data.optString("PreTruckLength"))) {
                if (StringUtils.isBlank(data.optString("PreTruckType"))) {
                    maps.put(R.id.task_car_txt, "不限车型");
                } else {
                    maps.put(R.id.task_car_txt, carName);
                }
            }
        }

        if (StringUtils.isBlank(data.optString("Remark"))) {
            maps.put(R.id.task_request_txt, "无");
        } else {
            maps.put(R.id.task_request_txt, data.optString("Remark"));
        }

        if (StringUtils.isNotBlank(data.optString("PickConName"))) {
            maps.put(R.id.task_ti_cargo_contacts_txt, String.format("%s %s", data.optString("PickConName"), data.optString("PickConTel")));
        }
        if (StringUtils.isNotBlank(data.optString("RecipientName"))) {
            maps.put(R.id.task_shou_cargo_people_txt, String.format("%s %s", data.optString("RecipientName"), data.optString("RecipientMobile")));
        }

        // Formats with two decimals, for example 1234.5 becomes "1234.50".
        DecimalFormat df = new DecimalFormat("######0.00");
        // 账单信息
        if ("待对账".equals(data.optString("PayStatus"))) {
            maps.put(R.id.task_billing_info_txt, "待对账");
        } else if ("待付款".equals(data.optString("PayStatus"))) {
            // The zero check uses optInt, so amounts below 1, such as 0.5, also show "0元".
            if (data.optInt("TotalLogisticMoney") == 0) {
                maps.put(R.id.task_billing_info_txt, "0元");
            } else {
                maps.put(R.id.task_billing_info_txt, String.format("%s元", df.format(data.optDouble("TotalLogisticMoney"))));
            }
        } else if ("已付款".equals(data.optString("PayStatus")) || "部分付款".equals(data.optString("PayStatus"))) {
            if (data.optInt("TotalLogisticMoney") == 0) {
                maps.put(R.id.task_billing_info_txt, "0元");
            } else {
                maps.put(R.id.task_billing_info_txt, String.format("%s元", df.format(data.optDouble("TotalLogisticMoney"))));
            }
        } else if (StringUtils.isNotBlank(data.optString("PayStatus"))) {
            maps.put(R.id.task_billing_info_txt, "0元");
        }

        // The contract row appears only when the contract has a non-blank Status, which is shown
        // as its text.
        JSONObject contractInfo = AppUtil.toJsonObject(data.optString("ContractInfo"));
        if (StringUtils.isNotBlank(contractInfo.optString("Status"))) {
            showViewById(R.id.task_cargo_carriage_agreement_layout);
            maps.put(R.id.task_cargo_carriage_agreement_txt, contractInfo.optString("Status"));
        }
        addTextViewByIdAndStr(maps);

        // 在已添加到ScrollView中的ListView重新加载数据之后，需要修改其布局中的高度
        Utility.setListViewHeightBasedOnChildren(paiListView);
        // The address list needs the same height fix, since it also sits inside the ScrollView.
        Utility.setListViewHeightBasedOnChildren(addressCountListView);
    }


    // 展示下面的 确提货，再次派车 布局
    private void carData(JSONArray items) {
        // Used for the dispatched and picked-up states, where the action button stays available.
        listViewData(items);
        showViewById(R.id.task_start_fetch_cargo_layout);
    }

    private void notCarData(JSONArray items) {
        // Used for signed orders, where no further action exists, so the bottom bar is hidden.
        listViewData(items);
        hideViewId(R.id.task_order_free_bottom_layout, true);
    }

    private void listViewData(JSONArray items) {
        // A new adapter is made on every call, so the rows always come from the latest items.
        orderAdapter = new OrderAdapter(INSTANCE);//派车列表
        paiListView.setAdapter(orderAdapter);
        orderAdapter.fillNewData(items);
    }

    @OnClick({R.id.back_img, R.id.task_cargo_people_layout,
            R.id.task_start_fetch_cargo_layout, R.id.task_order_navi_layout,
            R.id.task_confirm_modification_layout, R.id.task_billing_info_layout, R.id.task_cargo_carriage_agreement_layout})
    @Override
    public void onClick(View view) {
        // The base class handles the click first, then the cases below run.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back_img: // 判断跳转返回键返回上一页
                // With isRefresh set, going back returns a refresh flag so that the previous page
                // can reload.
                if (isRefresh) {
                    this.back("isRefresh", true);
                } else {
                    goBack();
                }
                break;
            case R.id.task_billing_info_layout:
                // Task 3 fetches the bills, and its result opens ShippingDetailsT.
                doTask(3);
                break;
            case R.id.task_confirm_modification_layout:
                // Task 6 is sent only when at least one receipt name has been uploaded.
                if (this.unUploadList != null && this.unUploadList.size() < 1) {
                    toast("请上传驳回的回单");
                    return;
                }
                doTask(6);
                break;
            case R.id.task_start_fetch_cargo_layout: // 启动提货
                String pai = "派车";
                String star = "派船";
                // Both dispatch labels lead to the React Native dispatch page; jumpRn may first
                // send the user to the overlay-permission settings.
                if (pai.equals(stateTxt.getText().toString()) || star.equals(stateTxt.getText().toString())) { // 重新派车
                    jumpRn("PaiCar", data.optString("OrderID"), JUMP_RN_PAICAR);
                } else if ("提货".equals(stateTxt.getText().toString())) {
                    // The child page receives the whole order as a JSON string; its result code
                    // makes onActivityResult reload the order.
                    open(PickUpGoods.class, 303, "data", data.toString());
                } else if ("送达".equals(stateTxt.getText().toString())) {
                    open(TaskQianShouT.class, 301, "data", data.toString());
                }
                break;

            case R.id.task_cargo_people_layout: // 打电话
                if (data == null) {
                    return;
                } else {
                    // Location tracking starts before the call. Once the goods are picked up
                    // ("已提货") the recipient is called, otherwise ConTel is called.
                    App.startGaodeLocation();
                    String dText = data.optString("OrderStatus");
                    if ("已提货".equals(data.optString("OrderStatus"))) {
                        callPhonePermissions(data.optString("RecipientMobile"), "", "拨打");
                    } else {
                        callPhonePermissions(data.optString("ConTel"), "", "拨打");
                    }
                }
                break;

            case R.id.task_order_navi_layout: // 导航

                // A zero destination latitude or longitude is treated as a bad address, and no
                // permission check follows.
                if (data.optDouble("Dlat") == 0.0 || data.optDouble("Dlng") == 0.0) {
                    this.toast("地址有误");
                    return;
                }
                // This starts the coarse-location permission check, which is followed by the GPS
                // check in openGPSSettings.
                openLocationPermissions();
                break;


            case R.id.task_cargo_carriage_agreement_layout:
                // Returns with code 304, which reloads the order and marks the page for refresh.
                open(CargoCarriageAgreement.class, 304, "OrderID", data.optString("OrderID"));
                break;


        }
    }

    /**
     * 判断版本是否大于6.0
     */
    public void jumpRn(String page, String orderid, int requestCode) {
        // From API 23 on, a missing overlay permission opens its settings screen under
        // requestCode. onActivityResult then retries through judgeVersion. Older versions open the
        // page directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, requestCode);
            } else {
                jumpPaiCarPages(page, orderid);
            }
        } else {
            jumpPaiCarPages(page, orderid);
        }
    }

    private void jumpPaiCarPages(String page, String orderid) {
        // The page name and order id pass to the React Native screen through static AppCc fields,
        // so they must be set before the activity opens.
        AppCc.page = page;
        AppCc.orderId = orderid;
        open(ReactNativeActivity.class, 300, "page", page);
    }


    //--------------------------        获取定位权限和GPS的开关状态             start --------------

    /**
     * 获取定位权限
     */
    public void openLocationPermissions() {
        // Only coarse location is requested. Below API 23 the permission is granted at install, so
        // the code goes straight to the GPS check.
        String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                /** 检测GPS是否打开  */
                openGPSSettings();
            } else {
                //启动Android动态获取权限申请
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        LOCATION_REQUEST_CODE);
            }
        } else {
            /** 检测GPS是否打开  */
            openGPSSettings();
        }
    }

    /**
     * 获取定位权限的回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_REQUEST_CODE) {
            // The first denied permission stops the loop and shows a dialog. The message and mode
            // depend on whether the system would still show a rationale, that is, whether the user
            // has not chosen "don't ask again".
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        PermissionsDialog("为保证您正常使用导航功能，需要获取您的定位权限，请允许。", "确定", 0);
                    } else {
                        PermissionsDialog("未取得您的定位权限，将不能使用导航功能，请前往应用权限设置打开权限。", "去打开", 1);
                    }
                    return;
                }
            }
            /** 检测GPS是否打开  */
            openGPSSettings();
        }
    }


    /**
     * 判断GPS是否开启
     *
     * @return true 表示开启
     */
    private boolean checkGPSIsOpen() {
        // Only the GPS provider counts; network-based location being on does not pass this check.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 检测GPS是否打开
     */
    private void openGPSSettings() {
        // When GPS is already on, nothing else happens here. The dialog cannot be dismissed by
        // tapping outside, and the settings button opens the location settings for
        // GPS_REQUEST_CODE.
        if (!checkGPSIsOpen()) {
            //没有打开则弹出对话框
            new AlertDialog.Builder(this)
                    .setTitle(R.string.notifyTitle)
                    .setMessage(R.string.gpsNotifyMsg)
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                // 取消按钮
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            })
                    .setPositiveButton(R.string.setting,
                            new DialogInterface.OnClickListener() {
                                // 确定按钮
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // 跳转到手机打开GPS页面
                                    Intent intent = new Intent(
                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    // On return, onActivityResult calls openGPSSettings again, so
                                    // the dialog comes back until GPS is on or the user cancels.
                                    startActivityForResult(intent, GPS_REQUEST_CODE);
                                }
                            })
                    .setCancelable(false)
                    .show();
        }
    }


    public void judgeVersion(String page, String orderid) {
        // On API 23 to 25 the overlay permission is checked again after the settings screen, while
        // API 26 and later skip the check. Below API 23 this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (!Settings.canDrawOverlays(this)) {
                toast("请允许悬浮窗权限");
            } else {
                jumpPaiCarPages(page, orderid);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            jumpPaiCarPages(page, orderid);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The overlay codes ignore resultCode, because the settings screen does not return a
        // meaningful result.
        if (requestCode == JUMP_RN_PAICAR) { // 跳转向rn派车界面时，判断用户有没有设置悬浮窗权限
            judgeVersion("PaiCar", data.optString("OrderID"));
        } else if (requestCode == JUMP_RN_CARGO_CARRIAGE_AGREEMENT) { // 跳转向rn货运合同界面时，判断用户有没有设置悬浮窗权限
            judgeVersion("CargoCarriageAgreement", data.optString("OrderID"));
        } else if (requestCode == 300 && resultCode == RESULT_OK) { // rn派车页面返回过来
            isRequestCode = requestCode;
            if (!isRefresh) {
                isRefresh = true;
            }
            doTask(0);
        } else if (intent != null || requestCode == GPS_REQUEST_CODE) {
            if (requestCode == 301 || requestCode == 303 || requestCode == 304) { // 301:签收页面应答码  、 303:提货应答码  、304 :货运合同页面应答码
                isRequestCode = requestCode;
                if (!isRefresh) {
                    isRefresh = true;
                }
                doTask(0);
            } else if (requestCode == 302) { // 司机返回调度车辆
                doTask(0);
            } else if (requestCode == GPS_REQUEST_CODE) {
                openGPSSettings();
            }
        }
    }

    //----------------------------         判断GPS开关状态和请求定位权限  end  ----------------


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This mirrors the back_img click. The repeat-count check makes a held key act only once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isRefresh) {
                this.back("isRefresh", true);
            } else {
                goBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public HttpResult doTask(int taskId, Object... params) throws Exception {
        if (taskId == 0) {
            // Task 0 uses the intent's orderId, so it works before data exists.
            return HttpService.getDetail(orderId);
        } else if (2 == taskId) {
            return HttpService.getTraces(data.optString("OrderID"));
        } else if (3 == taskId) {
            // The order id is sent as a long here but as a string to the other services.
            return HttpService.getLogisticBills(data.optLong("OrderID"));
        } else if (4 == taskId) {
            return HttpService.getLogisticAddress(orderId);
        } else if (5 == taskId) {
            return HttpService.uploadImg("signpic", this.unUploadFile);
        } else if (6 == taskId) {
            // The names in unUploadList are joined by getStringBuilder. The dispatch id comes from
            // the first sub-order only.
            StringBuilder sb = getStringBuilder(unUploadList);
            return HttpService.updateOrderStatusArrived(AppUtil.toJsonArray(data.optString("SubOrderInfos")).optJSONObject(0).optString("DispatchId"), sb.toString());
        } else {
            return super.doTask(taskId, params);
        }
    }

    @Override
    public void taskDone(int taskId, HttpResult result) {
        // A null result shows the default error and returns before super.taskDone runs.
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        } else if (result.isSuccess()) {
            if (taskId == 0) {
                // The payload replaces data entirely, and show redraws every field from it.
                this.data = AppUtil.toJsonObject((String) result.payload);
                show();
                // Reloads from codes 300, 301 and 303 clear the marker; 304 leaves it in place.
                if (this.isRequestCode == 300 || this.isRequestCode == 301 || this.isRequestCode == 303) {
                    this.isRequestCode = -1;
                }
            } else if (2 == taskId) {
                JSONObject jsonObject = AppUtil.toJsonObject(result.payload.toString());
                JSONArray jsonArray = jsonObject.optJSONArray("SubOrderInfos");
                // The location page opens unless the first sub-order's driver has no first trace.
                // An empty sub-order list still opens it.
                boolean isLocation = true;
                if (jsonArray.length() > 0) {
                    JSONObject json = jsonArray.optJSONObject(0);
                    JSONObject driverBaseInfo = AppUtil.toJsonObject(json.optString("DriverBaseInfo"));
                    JSONArray traces = AppUtil.toJsonArray(driverBaseInfo.optString("Traces"));
                    if (traces.optJSONObject(0) == null) {
                        isLocation = false;
                    } else {
                        isLocation = true;
                    }
                }
                if (isLocation) {
                    open(CarLocationT.class, "carLocatinoData", result.payload.toString());
                } else {
                    toast("暂无车辆位置");
                }
            } else if (3 == taskId) {
                this.open(ShippingDetailsT.class, "TaskOrderLT", AppUtil.toJsonObject(result.payload.toString()));
            } else if (4 == taskId) {
                JSONArray jsonArray = AppUtil.toJsonArray((String) result.payload);
                try {
                    // The address list is stored inside data under "addressCountList", and then
                    // the page is redrawn.
                    this.data.put("addressCountList", jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                show();
            } else if (5 == taskId) {
                //裁剪上传图片名称
                String picUrl = (String) result.payload;
                // The same 28-character cut as in show, so stored and new names match.
                String fileName = picUrl.substring(28);
                // While the grid has fewer than five items, the photo goes before the add slot; at
                // five it replaces the add slot. For example, [p1,p2,p3,+] becomes
                // [p1,p2,p3,new,+], and [p1..p4,+] becomes [p1..p5].
                if (unPhotosUploadList.size() < 5) {
                    unPhotosUploadList.add(unPhotosUploadList.size() - 1, new PhotosUpload(unUploadFile, picUrl));
                } else {
                    unPhotosUploadList.set(unPhotosUploadList.size() - 1, new PhotosUpload(unUploadFile, picUrl));
                }

                unUploadList.add(fileName);
                if (unPhotosUploadAdapter != null) {
                    unPhotosUploadAdapter.notifyDataSetChanged();
                }
            } else if (6 == taskId) {
                // A successful receipt update reloads the order, so the rejection layout is
                // rebuilt from the new status.
                toast("送达回单修改成功");
                doTask(0);
            }
        } else {
            // A failed upload gets its own message; any other task shows the server's returnMsg.
            if (5 == taskId) {
                toast("回单上传失败,请重新提交");
            } else {
                toast(result.returnMsg);
            }
        }
        super.taskDone(taskId, result);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing starts here and ends in onPause under the same TAG.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }


    //---------------------------------------------------------------------------------------------


    //---------------------------------------------------------------------------------------------
    private class OrderAdapter extends JsonArrayAdapter implements View.OnClickListener {

        public OrderAdapter(Activity a) {
            super(a);
        }

        /**
         * Each row shows one dispatched vehicle from SubOrderInfos, with "无车牌号" as the fallback
         * when TruckNumber is blank.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so every field below is set again on each call.
            if (convertView == null) {
                convertView = this.mInflater.inflate(R.layout.task_order_free_cell, null);
            }
            RelativeLayout siji_car_layout = ViewHolder.get(convertView, R.id.siji_car_layout);
            TextView siji_car_number_txt = ViewHolder.get(convertView, R.id.siji_car_number_txt);
            TextView siji_car_pai_txt = ViewHolder.get(convertView, R.id.siji_car_pai_txt);

            JSONObject json = (JSONObject) getItem(position);
            String carName = "无车牌号";

            // For user type 4 the fallback becomes "无船号" and the label uses the ship wording.
            if (App.getUserType() == 4) {// 调度的是司机还是船主
                carName = "无船号";
                siji_car_pai_txt.setText("已派船只");
            }

            if (StringUtils.isBlank(json.optString("TruckNumber"))) {
                siji_car_number_txt.setText(carName);
            } else {
                siji_car_number_txt.setText(json.optString("TruckNumber"));
            }

            // The row position is stored as the tag so that onClick can pass it as SubOrderIndex.
            siji_car_layout.setTag(position);
            siji_car_layout.setOnClickListener(this);

            return convertView;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.siji_car_layout) {
                // Opens with the full order data and the tapped row's position (its tag); 302
                // reloads the detail on return.
                Map<String, Object> args = new HashMap<String, Object>();
                args.put("TaskOrderLT", data);
                args.put("SubOrderIndex", v.getTag());
                open(AlreadySentCarT.class, 302, args);
            }
        }
    }
}
