/*
 * Shows one order's route, goods and cost from the JSON passed in the intent's "data" extra, and
 * lets the driver attach a receipt photo and submit the sign-off. The photo flow inherited from
 * BasePhotoT calls setBitmap with the preview and setImageResponse with the uploaded URL, which is
 * kept as the ImageView's tag. Submission is refused until that tag holds a URL. The flag-0 task
 * sends TaskID, photo URL and remark, and taskDone closes the screen with result 200 on success.
 */
package com.sp.here.t.siji;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.sp.here.http.HttpResult;
import com.android.util.AppUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.t.BasePhotoT;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 司机端/签收回单
 */
public class SignOrderT extends BasePhotoT
{
	@ViewInject(R.id.task_sign_img)
	private ImageView mImageView;
	@ViewInject(R.id.order_free_remark_et)
	private EditText remarkEt;

	/**
	 * Parsed order; its TaskID is read again when the sign-off is sent.
	 */
	private JSONObject data;

	@Override
	protected void initNaviHeadView()
	{
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "签收");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_sgin);
		initNaviHeadView();
		data = AppUtil.toJsonObject(getIntentString("data"));
		initOrderInfo();
	}

	private void initOrderInfo()
	{
		// Without data no labels are filled.
		if (data != null)
		{
			Map<Integer, String> args = new HashMap<Integer, String>();
			args.put(R.id.order_free_start_address_txt,
					formatShowAddress(data, "SProvince", "SCity", "SCaton", "SAddress"));
			args.put(R.id.order_free_end_address_txt, formatShowAddress(data, "DProvince", "DCity", "DCaton", "DAddress"));
			args.put(R.id.order_free_cargo_type_txt, data.optString("GoodsName"));
			args.put(R.id.order_free_expect_fee_txt, data.optString("RealCost"));
			addTextViewByIdAndStr(args);
		}
	}

	@Override
	@OnClick({ R.id.task_sign_img_layout, R.id.task_sign_submit_btn })
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.task_sign_img_layout:
			pickPhoto(R.id.root_view);
			break;
		case R.id.task_sign_submit_btn:
			// The tag is null until an upload answers, and isBlank treats null as blank, so submit
			// needs a finished upload, not just a picked photo.
			if (StringUtils.isBlank((String) mImageView.getTag()))
			{
				toast("请上传回单照片");
			}
			else
			{
				hideKb();
				doTask();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void setBitmap(Bitmap bitmap)
	{
		super.setBitmap(bitmap);
		mImageView.setImageBitmap(bitmap);
	}

	@Override
	public void setImageResponse(String url)
	{
		super.setImageResponse(url);
		mImageView.setTag(url);
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception
	{
		return flag == 0 ? HttpService.taskSign(data.optString("TaskID"), (String) mImageView.getTag(), etTxt(remarkEt))
				: super.doTask(flag, params);
	}

	@Override
	public void taskDone(int flag, HttpResult result)
	{
		if (flag == 0)
		{
			// A null result means no response; this branch returns before super.taskDone runs.
			if (result == null)
			{
				toast(DEFAULT_HTTP_ERROR);
				return;
			}
			else
			{
				if (result.isSuccess())
				{
					toast("操作成功");
					setResult(200);
					goBack();
				}
				else
				{
					toast(result.returnMsg);
				}
			}
		}
		super.taskDone(flag, result);
	}
}
