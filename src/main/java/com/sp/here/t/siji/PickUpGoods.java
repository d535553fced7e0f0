/*
 * Lets a driver mark a dispatch as picked up ("Loaded"), optionally with photos. Each chosen photo
 * is uploaded at once through setImageFile and doTask(2); taskDone records the result both in the
 * grid's list and in a list of names sent with the status change. The save button runs doTask(5),
 * which sends the dispatch id and photo names; the first time, it first asks whether to turn on
 * location. Network work runs through the doTask/taskDone pair of the base class, keyed by an
 * integer id.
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
import com.sp.here.util.SpacesItemDecoration;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提货页面
 *
 */
public class PickUpGoods extends BasePhotoT {
	
	@ViewInject(R.id.photos_upload_recyclerview)
	private RecyclerView photosUploadRecyclerView; //图片显示
	/**
	 * Starts with one placeholder entry (null file, empty string) that stays last until the grid
	 * reaches five entries.
	 */
	private PhotosUploadAdapter photosUploadAdapter;
	private List<PhotosUpload> photosUploadList = new ArrayList<>();
	private JSONObject data;
	/**
	 * Holds shortened names of the uploaded photos in upload order, sent with the status change.
	 */
	private List<String> uploadList = new ArrayList<String>(); // 上传图片list
	/**
	 * The subdivision codes are filled by tasks 3 and 4 and keep "" until then; dispatchId comes
	 * from the first sub-order.
	 */
	private String dispatchId,startCountrySubdivisionCode="",endCountrySubdivisionCode="";//运单id
	private File uploadFile; // 要上传的文件
	private DialogProgress progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pick_up_goods);
		progressDialog = new DialogProgress(PickUpGoods.this, R.style.dialog, "请稍等...");
		
		data = AppUtil.toJsonObject(getIntentString("data"));
		JSONArray subOrderInfos = AppUtil.toJsonArray(data.optString("SubOrderInfos"));
		// Without sub-orders dispatchId stays null and is still sent on save.
		if (subOrderInfos !=null && subOrderInfos.length()>0) {
			JSONObject subOrderInfo = subOrderInfos.optJSONObject(0);
			dispatchId = subOrderInfo.optString("DispatchId");
		}
		
		final GridLayoutManager gridLayoutManager = new GridLayoutManager(this,3);
		photosUploadRecyclerView.setLayoutManager(gridLayoutManager);
		// The spacing decoration's argument must equal the grid's span count of 3.
		photosUploadRecyclerView.addItemDecoration(new SpacesItemDecoration(3));//参数需要和列表的列数一致
		photosUploadList.add(new PhotosUpload(null,""));
		photosUploadAdapter = new PhotosUploadAdapter(this, photosUploadList);
		photosUploadRecyclerView.setAdapter(photosUploadAdapter);
		photosUploadAdapter.setOnItemChooseCallback(
				new PhotosUploadAdapter.OnItemChooseCallback() {
					@Override
					public void choosePicture(int position) {
						// 自定义要拍照的相对布局
						pickPhoto(R.id.pickup_goods_view, 4);
					}
					
					@Override
					public void delPicture(int position,File tmpFile) {
						if (uploadList != null) {
							// Removal by adapter position assumes uploadList indexes line up with
							// photo positions in the grid; the temporary file is deleted as well.
							uploadList.remove(position);
							if (tmpFile != null && tmpFile.exists()) {
								tmpFile.delete();
							}
						}
					}
					
					@Override
					public void openPhoto(String filePath) {
						ArrayList<String> list = new ArrayList<>();
						list.add(filePath);
						PictureConfig config = new PictureConfig.Builder()
								.setListData(list)//图片数据List<String> ,传入图片路径或者URi
								.setPosition(0)//图片下标（将要展示的）
								.setDownloadPath("pictureviewer")//图片下载地址
								.setIsShowNumber(false)
								.needDownload(false)//是否支持图片下载
								.setPlacrHolder(R.drawable.ap_loading)//占位符
								.build();

						ImagePagerActivity.startActivity(PickUpGoods.this, config);
					}
				}
		);
		
		LocationPermissions();
	}
	
	@OnClick({R.id.back_img,R.id.pickup_goods_save_btn})
	@Override
	public void onClick(View v) {
	switch (v.getId()) {
		case R.id.back_img:// 返回
			goBack();
			break;
		case R.id.pickup_goods_save_btn:// 保存
			// Once the user has confirmed location access, saving runs directly with no dialog.
			if (getSp("SP_OPEN_LOACATION", false)) {
				doTask(5);
			} else {
				// 第一次问用户是否要开启定位功能
				CustomDialog.Builder builder = new CustomDialog.Builder(this);
				builder.setMessage(getResources().getString(R.string.open_loacation));
				builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Only confirming stores the flag; cancelling still saves but leaves the
						// question to be asked on the next save.
						setSp("SP_OPEN_LOACATION", true);
						// 开启高德定位服务
						App.startGaodeLocation();
						doTask(5);
					}
				});
	
				builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						doTask(5);
					}
				});
	
				builder.setpositiveButtonTextColor(0xff019804);
				builder.create().show();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void setImageFile(File imgFile) {
		super.setImageFile(imgFile);
		// Kept so that taskDone(2) can pair the server's reply with this file.
		uploadFile = imgFile;
		doTask(2); // 上传图片
	}

	@Override
	public HttpResult doTask(int id, Object... params) throws Exception{
		// Tasks 1 and 5 send the same "Loaded" status request with the joined photo names.
		if(1 == id){
			StringBuilder stringBuilder = getStringBuilder(uploadList);
			return HttpService.changeStatus(dispatchId, "Loaded",stringBuilder.toString());
		}else if (2 == id) { // 上传图片
			return HttpService.uploadImg("signpic", uploadFile);
		}else if (3 == id) { // 出发地
			return HttpService.findCityCode(data.optString("SProvince"));
		}else if (4 == id) { // 目的地
			return HttpService.findCityCode(data.optString("DProvince"));
		}else if(5 == id){ //提交保存
			StringBuilder stringBuilder = getStringBuilder(uploadList);
			return HttpService.changeStatus(dispatchId, "Loaded",stringBuilder.toString());
		}
		return super.doTask(id, params);
	}
	
	@Override
	public void taskDone(int id, HttpResult result) {
		// A null result shows the default error and returns before super.taskDone runs.
		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
			return;
		}
		if (result.isSuccess()) {
			if(1 == id){
				new App().uploadLocation2Server();
				back("page", "PickUpGoods");
				toast("运单提货成功");
			}else if (2 == id) { // 上传图片
				// The name stored for submission is the payload without its leading characters,
				// while the full payload goes into the grid entry.
				String name = ((String) result.payload).substring(28);
				// Example: starting from just the placeholder, four uploads give four photos plus
				// the placeholder (size 5). The fifth upload replaces the placeholder and appends
				// a fifth name, and a sixth upload overwrites both the last photo and the last
				// name.
				if (photosUploadList.size() < 5) {
					photosUploadList.add(photosUploadList.size() - 1, new PhotosUpload(uploadFile, ((String) result.payload)));
					uploadList.add(name);

				} else {
					if (uploadList.size() >= photosUploadList.size()) {
						uploadList.set(uploadList.size() - 1, name);
					} else {
						uploadList.add(name);
					}
					photosUploadList.set(photosUploadList.size() - 1, new PhotosUpload(uploadFile, ((String) result.payload)));
				}
				if(photosUploadAdapter != null){
					photosUploadAdapter.notifyDataSetChanged();
				}
			}else if (3 == id) { // 出发地
				if (result.payload != null && result.payload.toString() != "") {
					startCountrySubdivisionCode = result.payload.toString();
				}
			}else if (4 == id) { // 目的地
				if (result.payload != null && result.payload.toString() != "") {
					endCountrySubdivisionCode = result.payload.toString();
				}
			}else if (5 == id) { // 保存
				new App().uploadLocation2Server();
				back("page", "PickUpGoods");
				toast("运单提货成功");
			}
		} else if (2 == id) { // 上传图片
			toast("提货图片上传失败,请重新提交");
		}else if (3 == id || 4 == id) {
			// When either code lookup fails with "查询失败", that message is stored in both codes.
			if (result.returnMsg != null && result.returnMsg.equals("查询失败")) {
				startCountrySubdivisionCode = result.returnMsg;
				endCountrySubdivisionCode = result.returnMsg;
			}
		}else {
			// Other failures, including saves, show the server's message.
			toast(result.returnMsg);
		}
		
		super.taskDone(id, result);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
	
	private final String TAG = "提货页面";

}
