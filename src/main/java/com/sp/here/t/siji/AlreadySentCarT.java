/*
 * Shows one dispatched vehicle of an order. The order arrives as JSON text in the TaskOrderLT
 * extra, and the SubOrderIndex extra picks which sub-order is displayed. onCreate parses the order
 * into data; initShow fills the plate, driver, status log and photo lists from it, and the click
 * handlers read it again later. Re-dispatch opens the React Native PaiCar page, after overlay
 * permission is granted on API 23 and above, and passes the page name and order id through AppCc;
 * an OK result from that page calls back and asks JS to refresh. The locate button fetches traces
 * for the order through doTask and taskDone, then opens CarLocationT with them.
 */
package com.sp.here.t.siji;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.SuperKotlin.pictureviewer.ImagePagerActivity;
import com.SuperKotlin.pictureviewer.PictureConfig;
import com.android.AppCc;
import com.android.util.AppUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.bumptech.glide.Glide;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.adapter.StatusLogsAdapter;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.t.BaseT;
import com.sp.here.t.rn.CommModule;
import com.sp.here.t.rn.ReactNativeActivity;
import com.sp.here.util.Utility;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlreadySentCarT extends BaseT {
    /**
     * Request code for the overlay-permission settings screen, matched in onActivityResult and
     * kept apart from the 100 used for the RN page.
     */
    private  final  int OVERLAY_PERMISSION_REQ_CODE = 1;
    /**
     * Page name reported to MobclickAgent in onResume and onPause.
     */
    private  final String TAG = "已派车辆页面";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.already_sent_car);
        sv.smoothScrollTo(0,0);
        // initShow skips all filling when this parse leaves data null.
        data = AppUtil.toJsonObject(getIntentString("TaskOrderLT"));
        initShow();
    }

    @ViewInject(R.id.already_sent_car_sv) private ScrollView sv;
    @ViewInject(R.id.status_logs_listview) private ListView statusLogsListView;
    @ViewInject(R.id.photo_listview) private ListView photoListView;
    @ViewInject(R.id.photo_pickup_goods_listview) private ListView pickUpGoodsListView;
    /**
     * Parsed order shared by initShow, onClick, jumpPaiCarPages and doTask; each reads its fields
     * from here, not from the views.
     */
    private JSONObject data;

    private void initShow() {
        if(data == null){
            return;
        }
        JSONArray subOrderInfos = AppUtil.toJsonArray(data.optString("SubOrderInfos"));
        // The sub-order of the tapped row is shown (the first when none is named).
        JSONObject subOrderInfo = subOrderInfos.optJSONObject(getIntentInt("SubOrderIndex"));
        //司机信息
        JSONObject driverBaseInfo = AppUtil.toJsonObject(subOrderInfo.optString("DriverBaseInfo"));
        // For user type 4 the title and labels switch to the vessel wording, and the voyage row is
        // shown and filled.
        if(App.getUserType() == 4){
            addTextViewByIdAndStr(R.id.already_sent_car_title_tv,"已派船只");
            addTextViewByIdAndStr(R.id.already_send_car_number_title_tv,"船号:");
            addTextViewByIdAndStr(R.id.hint_name,"船长:");
            showViewById(R.id.already_sent_car_voyage_layout);
            addTextViewByIdAndStr(R.id.already_send_car_voyage_txt,subOrderInfo.optString("Voyage"));
        }
        //车牌号
        addTextViewByIdAndStr(R.id.already_send_car_number_txt,subOrderInfo.optString("TruckNumber"));
        //司机姓名
        addTextViewByIdAndStr(R.id.already_send_car_name_txt,driverBaseInfo.optString("Name"));
        //电话号码
        addTextViewByIdAndStr(R.id.already_send_car_phone_txt,driverBaseInfo.optString("MobileTel"));

        String dispatchStatus = subOrderInfo.optString("DispatchStatus");
        JSONArray statusLogs = AppUtil.toJsonArray(subOrderInfo.optString("Statuslogs"));
        // The adapter is attached before the logs are filled; the list's height is set only at the
        // end of initShow.
        StatusLogsAdapter statusLogsAdapter = new StatusLogsAdapter(this);
        statusLogsListView.setAdapter(statusLogsAdapter);
        statusLogsAdapter.fillNewData(statusLogs);
        JSONArray extInfos = AppUtil.toJsonArray(data.optString("ExtInfos"));
        // Defaults to false; only the first ExtInfos entry named IsVendor counts, and only the
        // exact text "true" makes it true.
        Boolean IsVendor = false;
        for (int i = 0; i < extInfos.length(); i++){
            JSONObject extInfo = extInfos.optJSONObject(i);
            if("IsVendor".equals(extInfo.optString("Name"))){
                IsVendor = "true".equals(extInfo.optString("Value")) ? true : false;
                break;
            }
        }
        // For the dispatched status the receipt section is hidden and the re-dispatch button is
        // shown to vendors only; any other status hides the button and shows the receipt section.
        if("已派车".equals(dispatchStatus)){
            hideViewId(R.id.aleady_sent_car_receipt_layout,true);
            if (IsVendor) {
                showViewById(R.id.already_send_car_afresh_btn);
            }
        }else{
            hideViewId(R.id.already_send_car_afresh_btn,true);
            showViewById(R.id.aleady_sent_car_receipt_layout);
        }
        //装货完成的图片
        JSONArray loadedPicList = AppUtil.toJsonArray(data.optString("LoadedPicList"));
        // The loaded-goods section becomes visible only when there is at least one picture.
        if (loadedPicList.length() > 0){
            showViewById(R.id.pickup_goods_photo_layout);
            ArrayList<String> list1 = new ArrayList<>();
            for (int j = 0; j < loadedPicList.length(); j++) {
                String picUrl = loadedPicList.optString(j);
                list1.add(picUrl);
            }
            // The adapter gets the URLs twice: as a string list for the full-screen viewer and as
            // the JSON array its rows are built from.
            PhotoAdapter photoAdapter1 = new PhotoAdapter(this,list1);
            pickUpGoodsListView.setAdapter(photoAdapter1);
            photoAdapter1.fillNewData(loadedPicList);
            // Called after the rows are filled, so the height is measured from the new data.
            Utility.setListViewHeightBasedOnChildren(pickUpGoodsListView);
        }
        //签收材料照片
        JSONObject signBaseInfo = AppUtil.toJsonObject(subOrderInfo.optString("SignBaseInfo"));
        JSONArray PhotoArray = AppUtil.toJsonArray(signBaseInfo.optString("SignMaterialPicList"));
        // With no sign photos only the section's text is hidden, and the list keeps no adapter.
        if(PhotoArray.length() < 1){
            hideViewId(R.id.already_sent_car_songda_text,true);
        }else{
            ArrayList<String> list = new ArrayList<>();
            for (int j = 0; j < PhotoArray.length(); j++) {
                String picUrl = PhotoArray.optString(j);
                list.add(picUrl);
            }
            PhotoAdapter photoAdapter = new PhotoAdapter(this,list);
            photoListView.setAdapter(photoAdapter);
            photoAdapter.fillNewData(PhotoArray);
            Utility.setListViewHeightBasedOnChildren(photoListView);
        }
        // Sized last, after fillNewData has filled the logs.
        Utility.setListViewHeightBasedOnChildren(statusLogsListView);
    }



    @Override
    @OnClick({R.id.already_send_car_afresh_btn,R.id.already_send_car_location_btn,R.id.already_sent_car_tel_layout,R.id.back_img})
    public void onClick(View v) {
        // super.onClick runs first, so the base class also handles every click before the switch.
        super.onClick(v);
        switch (v.getId()){
            case R.id.already_sent_car_tel_layout:
                if (data != null) {
                    // The phone number is read again from the shown sub-order, the same source
                    // initShow displays.
                    tel(AppUtil.toJsonObject(
                            AppUtil.toJsonArray(data.optString("SubOrderInfos")).optJSONObject(getIntentInt("SubOrderIndex")).optString("DriverBaseInfo")).optString("MobileTel")
                            ,"","拨打");
                }
                break;
            case R.id.already_send_car_afresh_btn:
                // From API 23 drawing over other apps needs explicit permission; without it the
                // settings screen opens, and the answer comes back in onActivityResult under
                // request code 1.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(this)) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
                    } else {
                        jumpPaiCarPages();
                    }
                } else {
                    jumpPaiCarPages();
                }
                break;
            case R.id.already_send_car_location_btn:
                // Flag 0 selects the trace request in doTask.
                doTask(0);
                break;
            case R.id.back_img:
                goBack();
                break;
        }
    }

    private void jumpPaiCarPages() {
        // CommModule reads these fields: page() returns "PaiCar" and orderId() returns this
        // order's id, so they are set before the RN screen opens.
        AppCc.paiCar = 1;
        AppCc.page = "PaiCar";      //RN页面中的跳转参数
        AppCc.orderId = data.optString("OrderID");
        // 100 is the request code that onActivityResult checks for the PaiCar result.
        open(ReactNativeActivity.class, 100, "page", "PaiCar");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            // On API 23 to 25 the permission is checked again, and a refusal only shows a toast;
            // from API 26 the page opens without a second check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if (!Settings.canDrawOverlays(this)) {
                    toast("请允许悬浮窗权限");
                } else {
                    jumpPaiCarPages();
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                jumpPaiCarPages();
            }
        } else if (requestCode == 100 && resultCode == RESULT_OK) {
            back("name", "AlreadySentCarT");
            // Without a registered RN context no event is sent; otherwise pageRefresh goes to JS
            // with an empty payload.
            if(CommModule.mContext != null) {
                CommModule.mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("pageRefresh", "");
            }
        }
    }

    @Override
    public HttpResult doTask(int taskFlag, Object... params) throws Exception {
        // Flag 0, sent by the locate button, fetches traces for this order; every other flag goes
        // to the base class.
        if(taskFlag == 0){
            return HttpService.getTraces(data.optString("OrderID"));
        }
        return super.doTask(taskFlag, params);
    }

    @Override
    public void taskDone(int taskFlag, HttpResult result) {
        super.taskDone(taskFlag, result);
        // A null result means no response at all and shows the default HTTP error; a failed result
        // shows the server's returnMsg.
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (taskFlag ==0) {
                Map<String, Object> args = new HashMap<String, Object>();
                args.put("AlreadySentCarT", result.payload.toString());
                // The same SubOrderIndex goes along, so CarLocationT can pick the sub-order shown
                // here out of the trace payload.
                args.put("SubOrderIndex", getIntentInt("SubOrderIndex"));
                open(CarLocationT.class, args);
            }
        } else {
            toast(result.returnMsg);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause bracket the time this page is visible under
        // TAG.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    /**
     * Builds one image row per URL from the JSON array and opens a full-screen pager at the tapped
     * image; photoList holds the same URLs as strings for the viewer.
     */
    private class PhotoAdapter extends JsonArrayAdapter implements  View.OnClickListener{

        private ArrayList<String> photoList;

        public PhotoAdapter(Activity context,ArrayList<String> list){
            super(context);
            this.photoList = list;
        }

        @Override
        public View getView(int pos, View conv, ViewGroup ViewGroup) {
            // A recycled row is reused, and only the image and its tag are reset for the new
            // position.
            if(conv == null){
                conv = mInflater.inflate(R.layout.already_sent_car_listview_item,null);
            }
            ImageView itemImg = (ImageView)ViewHolder.get(conv,R.id.photo_item_img);
            String url = (String)getItem(pos);
            Glide.with(context).load(url).into(itemImg);
            itemImg.setOnClickListener(this);
            // The tag carries the row position, so the shared click listener knows which image was
            // tapped.
            itemImg.setTag(pos);
            return conv;
        }

        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.photo_item_img:
                    int index = (int) v.getTag();
                    // Starts the viewer on the tapped image out of the whole list, shows the
                    // picture count, turns downloading off and uses img2 as the placeholder.
                    PictureConfig config = new PictureConfig.Builder().setListData(photoList).setPosition(index)
                            .setDownloadPath("pictureviewer").setIsShowNumber(true).needDownload(false)
                            .setPlacrHolder(R.drawable.img2).build();
                    ImagePagerActivity.startActivity(context, config);
                    break;
                default:
                    break;
            }
        }
    }

}
