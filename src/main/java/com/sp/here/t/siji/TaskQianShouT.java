/*
 * Screen for signing off an order by attaching receipt photos and submitting them against the
 * first sub-order's DispatchId. Each picked photo arrives in setImageFile and is uploaded at once
 * as task 2. On success its URL is added to the photo grid and a trimmed name is added to
 * uploadList. The save button needs at least one such name, may ask to enable location, and then
 * runs task 5, which sends the joined names with dispatchId. doTask picks the request for an
 * integer task code and taskDone handles the result for the same code: 1 and 5 sign, 2 uploads, 3
 * and 4 look up the start and end city codes into the two code fields.
 */
package com.sp.here.t.siji;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SuperKotlin.pictureviewer.ImagePagerActivity;
import com.SuperKotlin.pictureviewer.PictureConfig;
import com.android.util.AppUtil;
import com.android.widgets.DialogProgress;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.mode.PhotosUpload;
import com.sp.here.t.BasePhotoT;
import com.sp.here.t.adapter.PhotosUploadAdapter;
import com.sp.here.util.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 签收页面
 */
public class TaskQianShouT extends BasePhotoT {
    /**
     * Order JSON passed in under the "data" intent extra; its SProvince and DProvince values feed
     * the city lookups of tasks 3 and 4.
     */
    private JSONObject data;
    /**
     * DispatchId of the first entry in SubOrderInfos; it stays null when that array is missing or
     * empty, and is then passed as is to the sign request.
     */
    private String dispatchId;
    /**
     * Grid items, starting with one entry that has no file and an empty URL; uploaded photos are
     * inserted before that entry, so it stays last until the list reaches five.
     */
    private List<PhotosUpload> photosUploadList = new ArrayList<>();
    private PhotosUploadAdapter photosUploadAdapter;
    /**
     * Names of uploaded receipts in upload order; getStringBuilder joins them for the sign
     * request, and the save button requires the list to be non-empty.
     */
    private List<String> uploadList = new ArrayList<>();
    /**
     * Last picked file, held from setImageFile until the task 2 result so the new grid entry can
     * show it.
     */
    private File uploadFile;
    @ViewInject(R.id.photos_upload_recyclerview)
    private RecyclerView photosUploadRecyclerView;
    // 存储的是描述当前订单的始发城市编码
    private String startCountrySubdivisionCode = "";
    // 存储的是描述当前订单的目的地城市编码
    private String endCountrySubdivisionCode = "";
    private DialogProgress progressDialog = null;
    /**
     * Page name reported to the analytics calls in onResume and onPause.
     */
    private final String TAG = "送达页面";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_qianshou);
        new DialogProgress(this, R.style.dialog, "请稍等...");
        // The order JSON must be parsed here, before the sub-order lookup and the city tasks read
        // data.
        data = AppUtil.toJsonObject(getIntentString("data"));
        JSONArray subOrder = AppUtil.toJsonArray(data.optString("SubOrderInfos"));
        // Only the first sub-order is used, so a multi-part order is signed through that one
        // DispatchId.
        if (subOrder != null && subOrder.length() > 0) {
            JSONObject obj = subOrder.optJSONObject(0);
            dispatchId = obj.optString("DispatchId");
        }
        //=========================初始化配置 photosUpload ================================
        //创建三列的网格LayoutManager
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        // Three columns, so the add slot and up to five photos fit in two rows.
        photosUploadRecyclerView.setLayoutManager(layoutManager);
        //添加数据
        photosUploadList.add(new PhotosUpload(null, ""));
        //图片上传
        photosUploadAdapter = new PhotosUploadAdapter(this, photosUploadList);
        photosUploadRecyclerView.setAdapter(photosUploadAdapter);
        photosUploadAdapter.setOnItemChooseCallback(new PhotosUploadAdapter.OnItemChooseCallback() {
            @Override
            public void choosePicture(int position) {
                // Picking is handed to BasePhotoT with this view id and 4; the chosen file comes
                // back through setImageFile.
                pickPhoto(R.id.task_qianshou_view, 4);
            }

            @Override
            public void delPicture(int position, File file) {
                if (uploadList != null) {
                    // Removes by the same position used in the grid, which only matches because
                    // taskDone appends to uploadList in the same order it inserts photos before
                    // the trailing slot.
                    uploadList.remove(position);
                    if (file != null && file.exists()) {
                        // The local copy is deleted as well once the photo is removed.
                        file.delete();
                    }
                }
            }

            @Override
            public void openPhoto(String path) {
                ArrayList<String> datas = new ArrayList<>();
                datas.add(path);
                // The viewer shows just the tapped image, with page numbers and downloading turned
                // off.
                PictureConfig cfg = new PictureConfig.Builder()
                        .setListData(datas)  //数据
                        .setPosition(0)  //图片标的位置
                        .setDownloadPath("pictureviewer")  //下载到 sd 卡的文件名字
                        .setIsShowNumber(false)  // 是否显示 页码,
                        .needDownload(false)  // 是否 开启下载图片功能
                        .setPlacrHolder(R.drawable.ap_loading)  // 占位符图片
                        .build();
                ImagePagerActivity.startActivity(TaskQianShouT.this, cfg);

            }
        });
        // Location permission is requested after the grid and callbacks are ready.
        LocationPermissions();
    }

    @Override
    @OnClick({ R.id.back_img, R.id.task_save_btn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                goBack();
                break;
            case R.id.task_save_btn:
                // A sign-off needs at least one receipt name that came back from a successful
                // upload.
                if (uploadList.size() < 1) {
                    toast("请上传回单");
                    return;
                }
                // Both dialog buttons end in doTask(5), so the dialog only decides whether
                // location tracking is started and the flag saved, never whether signing goes
                // ahead.
                boolean openloaction = getSp("SP_OPEN_LOACATION", false);
                if (openloaction) {
                    doTask(5);
                } else {
                    CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
                    customBuilder.setMessage(getResources().getString(R.string.open_loacation));
                    customBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            setSp("SP_OPEN_LOACATION", true);
                            App.startGaodeLocation();
                            doTask(5);
                        }
                    });
                    customBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            doTask(5);
                        }
                    });
                    customBuilder.setpositiveButtonTextColor(0xff019804);
                    customBuilder.create().show();
                }
                break;
        }
    }

    @Override
    public void setImageFile(File f) {
        super.setImageFile(f);
        this.uploadFile = f;
        // Each pick is uploaded right away, so uploadList only ever holds names the server
        // accepted.
        doTask(2);
    }

    @Override
    public HttpResult doTask(int what, Object... params) throws Exception {
        if (1 == what) {
            // Codes 1 and 5 build the same sign request from the joined names, with an empty third
            // argument.
            StringBuilder imageWillBUpload = getStringBuilder(uploadList);
            return HttpService.subOrderSign(dispatchId, imageWillBUpload.toString(), "");
        } else if (2 == what) {
            return HttpService.uploadImg("signpic", uploadFile);
        } else if (3 == what) {
            // 查询起点城市的ID
            return HttpService.findCityCode(data.optString("SProvince"));
        } else if (4 == what) {
            // 查询终点城市的ID
            return HttpService.findCityCode(data.optString("DProvince"));
        } else if (5 == what) {
            StringBuilder imageWillBUpload = getStringBuilder(uploadList);
            return HttpService.subOrderSign(dispatchId, imageWillBUpload.toString(), "");
        }
        // Codes other than 1 to 5 are left to the base class.
        return super.doTask(what, params);
    }

    @Override
    public void taskDone(int what, HttpResult result) {
        // A null result means no response at all, so only the default error is shown and the base
        // handler is skipped.
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (1 == what) {
                // A successful sign reports the location, returns to the previous page with a page
                // marker of this class name, and confirms with a toast.
                new App().uploadLocation2Server();
                back("page", "TaskQianShouT");
                toast("运单送达成功");
            } else if (2 == what) {
                String url = (String) result.payload;
                // Drops the first 28 characters of the returned URL and keeps the rest as the name
                // sent with the sign request; a URL shorter than 28 characters throws here.
                String fileName = url.substring(28);
                // Example: [slot] has size 1, so the photo goes in at index 0, giving [p1, slot];
                // at [p1, p2, p3, p4, slot], size 5, the slot at index 4 is replaced, so the grid
                // holds at most five photos.
                if (photosUploadList.size() < 5) {
                    photosUploadList.add(photosUploadList.size() - 1, new PhotosUpload(uploadFile, url));
                } else {
                    photosUploadList.set(photosUploadList.size() - 1, new PhotosUpload(uploadFile, url));
                }
                // Appended after the grid change so the index of each name matches its photo's
                // grid position for delPicture.
                uploadList.add(fileName);
                if (photosUploadAdapter != null) {
                    photosUploadAdapter.notifyDataSetChanged();
                }
            } else if (3 == what) {
                // The returned code becomes the start city code.
                if (result.payload != null && result.payload.toString() != "") {
                    // 赋值当前运单的起点城市的ID
                    startCountrySubdivisionCode = result.payload.toString();
                }
            } else if (4 == what) {
                // The returned code becomes the end city code.
                if (result.payload != null && result.payload.toString() != "") {
                    // 赋值当前运单的终点城市的ID
                    endCountrySubdivisionCode = result.payload.toString();
                }
            } else if (5 == what) {
                new App().uploadLocation2Server();
                back("page", "TaskQianShouT");
                toast("运单送达成功");
            }
        } else if (2 == what) {
            toast("回单上传失败,请重新提交");
        } else if (3 == what || 4 == what) {
            // A city lookup that failed with "查询失败" writes that message into both code fields,
            // whichever of the two lookups it was.
            if (result.returnMsg != null && result.returnMsg.equals("查询失败")) {
                startCountrySubdivisionCode = result.returnMsg;
                endCountrySubdivisionCode = result.returnMsg;
            }
        } else {
            // Other failures, including a rejected sign request, show the server's message.
            toast(result.returnMsg);
        }
        // The base handler runs after this class's handling for every non-null result.
        super.taskDone(what, result);
    }

    //umeng 统计
    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are recorded under TAG so time on this screen is tracked separately.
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
