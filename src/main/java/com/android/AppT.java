package com.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.util.ActivityTaskManager;
import com.android.util.AndroidUtil;
import com.android.util.SimpleOperation;
import com.android.util.TaskDelegate;
import com.android.util.ToastUtil;
import com.android.widget.ClearEditText;
import com.android.widgets.DialogProgress;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.core.AppService;
import com.sp.here.http.HttpResult;
import com.sp.here.mode.LocationMode;
import com.sp.here.t.TabMainActivity;
import com.sp.here.t.sub.PhotoZoomPagerT;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 所有页面的基类：网络任务、页面跳转、控件与对话框等常用方法
 */
public class AppT extends AppCompatActivity implements TaskDelegate, View.OnClickListener
{
	public static final String NET_WORK_UNABLE = "网络不可用，请检查网络设置";
	public static final String DEFAULT_HTTP_ERROR = "网络请求失败，请稍后重试";
	public static final String DEFAULT_TASK_TEXT = "加载中...";

	/**
	 * 当前页面
	 */
	public static AppT INSTANCE;

	protected View view;

	private DialogProgress progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		INSTANCE = this;
		ActivityTaskManager.getInstance().putActivity(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		INSTANCE = this;
	}

	@Override
	protected void onDestroy()
	{
		ActivityTaskManager.getInstance().removeActivity(this);
		closeDialog();
		super.onDestroy();
	}

	/**
	 * 设置布局后注入 @ViewInject 控件和 @OnClick 事件
	 */
	@Override
	public void setContentView(int layoutResID)
	{
		super.setContentView(layoutResID);
		ViewUtils.inject(this);
	}

	@Override
	public void setContentView(View view)
	{
		super.setContentView(view);
		ViewUtils.inject(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params)
	{
		super.setContentView(view, params);
		ViewUtils.inject(this);
	}

	/**
	 * 返回View（非泛型），页面代码按View使用，如 showAtLocation(findViewById(...), ...)
	 */
	@Override
	public View findViewById(int id)
	{
		return super.findViewById(id);
	}

	/**
	 * 导航栏：左侧返回，右侧按钮
	 */
	protected void initNaviHeadView()
	{
		View left = findViewById(R.id.navi_left_layout);
		if (left != null)
		{
			left.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					goBack();
				}
			});
		}
		View right = findViewById(R.id.navi_right_layout);
		if (right != null)
		{
			right.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onNaviRightClick(v);
				}
			});
		}
	}

	/**
	 * 导航栏右侧按钮点击
	 */
	public void onNaviRightClick(View v)
	{
		// Need Override
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.navi_left_layout)
		{
			goBack();
		} else if (v.getId() == R.id.navi_right_layout)
		{
			onNaviRightClick(v);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回上一页
	 */
	public void goBack()
	{
		hideKb();
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	/*************************************** 网络任务 ***************************************/

	@Override
	public HttpResult doTask(int id, Object... args) throws Exception
	{
		return null;
	}

	@Override
	public void taskDone(int id, HttpResult result)
	{
	}

	/**
	 * 有网络时在后台执行doTask，完成后在主线程回调taskDone；progressText为null时不显示进度框
	 */
	protected void executeWeb(int taskId, String progressText, Object... args)
	{
		if (AndroidUtil.netOk(this))
		{
			SimpleOperation.execute(this, this, taskId, progressText, args);
		} else
		{
			ToastUtil.centerToast(this, NET_WORK_UNABLE);
		}
	}

	public void doTask(int taskId)
	{
		executeWeb(taskId, DEFAULT_TASK_TEXT);
	}

	public void doTask()
	{
		executeWeb(0, DEFAULT_TASK_TEXT);
	}

	public boolean isNetOk()
	{
		return AndroidUtil.netOk(this);
	}

	/**
	 * 有网络时执行一个不显示进度框的任务
	 */
	public void tryDoHttpTaskByFlag(int flag)
	{
		if (!isNetOk())
		{
			return;
		}
		SimpleOperation.execute(this, this, flag, null, null);
	}

	/**
	 * 关闭所有页面
	 */
	protected void closeAllActivity()
	{
		ActivityTaskManager.getInstance().closeAllActivity();
	}

	/**
	 * 关闭所有页面,除某个页面外
	 */
	protected void closeAllActivityExceptOne(String name)
	{
		ActivityTaskManager.getInstance().closeAllActivityExceptOne(name);
	}

	/*************************************** 页面跳转 ***************************************/

	public void open(Class<? extends Activity> cls)
	{
		open(cls, false);
	}

	public void open(Class<? extends Activity> cls, boolean isFinish)
	{
		startActivity(new Intent(this, cls));
		if (isFinish)
		{
			finish();
		}
		openTransition();
	}

	public void open(Class<? extends Activity> cls, int requestCode)
	{
		startActivityForResult(new Intent(this, cls), requestCode);
		openTransition();
	}

	public void open(Class<? extends Activity> cls, String key, Object val)
	{
		open(cls, key, val, false);
	}

	public void open(Class<? extends Activity> cls, String key, Object val, boolean isFinish)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(key, val);
		startActivity(openWithMap(cls, map));
		if (isFinish)
		{
			finish();
		}
		openTransition();
	}

	public void open(Class<? extends Activity> cls, int requestCode, String key, Object val)
	{
		open(cls, requestCode, key, val, false);
	}

	public void open(Class<? extends Activity> cls, int requestCode, String key, Object val, boolean isFinish)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(key, val);
		startActivityForResult(openWithMap(cls, map), requestCode);
		if (isFinish)
		{
			finish();
		}
		openTransition();
	}

	public void open(Class<? extends Activity> cls, Map<String, Object> map)
	{
		startActivity(openWithMap(cls, map));
		openTransition();
	}

	public void open(Class<? extends Activity> cls, int requestCode, Map<String, Object> map)
	{
		startActivityForResult(openWithMap(cls, map), requestCode);
		openTransition();
	}

	/**
	 * Boolean/Integer/Long/String/Short 存为基本类型，其它Serializable原样存入，Bundle合并，
	 * 其余（如JSONObject、JSONArray）存为字符串；null跳过
	 */
	private Intent openWithMap(Class<? extends Activity> cls, Map<String, Object> map)
	{
		Intent intent = new Intent(this, cls);
		for (Entry<String, Object> entry : map.entrySet())
		{
			putExtra(intent, entry.getKey(), entry.getValue());
		}
		return intent;
	}

	private void putExtra(Intent intent, String key, Object value)
	{
		if (value == null)
			return;

		if (value instanceof Boolean)
			intent.putExtra(key, (boolean) (Boolean) value);
		else if (value instanceof Integer)
			intent.putExtra(key, (int) (Integer) value);
		else if (value instanceof Long)
			intent.putExtra(key, (long) (Long) value);
		else if (value instanceof String)
			intent.putExtra(key, (String) value);
		else if (value instanceof Short)
			intent.putExtra(key, (short) (Short) value);
		else if (value instanceof Serializable)
			intent.putExtra(key, (Serializable) value);
		else if (value instanceof Bundle)
			intent.putExtras((Bundle) value);
		else
			intent.putExtra(key, String.valueOf(value));
	}

	public void openTransition()
	{
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	/**
	 * 渐变打开页面
	 */
	public void alphaOpen(Class<? extends Activity> cls, boolean isFinish)
	{
		startActivity(new Intent(this, cls));
		if (isFinish)
		{
			finish();
		}
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * 带结果返回（resultCode 200）
	 */
	public void back(String key, Object value)
	{
		Intent intent = new Intent();
		putExtra(intent, key, value);
		setResult(200, intent);
		goBack();
	}

	/**
	 * 回到首页
	 */
	public void openIndex()
	{
		Intent intent = new Intent(this, TabMainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
		openTransition();
	}

	/**
	 * 退出程序
	 */
	public void exit()
	{
		closeAllActivity();
		finish();
	}

	public String getIntentString(String key)
	{
		return getIntent().getStringExtra(key);
	}

	public int getIntentInt(String key)
	{
		return getIntent().getIntExtra(key, 0);
	}

	public boolean getIntentBoolean(String key)
	{
		return getIntent().getBooleanExtra(key, false);
	}

	/*************************************** 控件 ***************************************/

	public void addTextViewByIdAndStr(int id, String text)
	{
		((TextView) findViewById(id)).setText(text);
	}

	public void addTextViewByIdAndStr(Map<Integer, String> map)
	{
		for (Entry<Integer, String> entry : map.entrySet())
		{
			addTextViewByIdAndStr(entry.getKey(), entry.getValue());
		}
	}

	public void addEditTextByStr(int id, String text)
	{
		((EditText) findViewById(id)).setText(text);
	}

	/**
	 * isGone为true时GONE，否则INVISIBLE
	 */
	public void hideViewId(int id, boolean isGone)
	{
		hideView(findViewById(id), isGone);
	}

	public void showViewById(int id)
	{
		showView(findViewById(id));
	}

	public void hideView(View v, boolean isGone)
	{
		v.setVisibility(isGone ? View.GONE : View.INVISIBLE);
	}

	public void showView(View v)
	{
		v.setVisibility(View.VISIBLE);
	}

	public void setImageResByResId(int viewId, int resId)
	{
		((ImageView) findViewById(viewId)).setImageResource(resId);
	}

	public View inflateView(int layoutId)
	{
		return getLayoutInflater().inflate(layoutId, null);
	}

	/**
	 * 加载网络图片
	 */
	public void display(ImageView iv, String url)
	{
		Glide.with(this).load(url).into(iv);
	}

	/**
	 * 全屏查看图片，url为逗号分隔的地址
	 */
	public void lookImg(int index, String url)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("data", url);
		map.put("selectedIndex", index);
		open(PhotoZoomPagerT.class, map);
	}

	public String etTxt(EditText et)
	{
		return et.getText().toString();
	}

	public boolean etIsNull(EditText et)
	{
		// 只有空白字符也算空
		return StringUtils.isBlank(etTxt(et));
	}

	public String tvTxt(TextView tv)
	{
		return tv.getText().toString();
	}

	public boolean tvIsNull(TextView tv)
	{
		return StringUtils.isBlank(tvTxt(tv));
	}

	public String clearEtTxt(ClearEditText et)
	{
		return et.getText().toString();
	}

	public void hideKb()
	{
		try
		{
			if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
			{
				if (getCurrentFocus() != null)
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		} catch (Exception e)
		{

		}
	}

	/*************************************** 对话框 ***************************************/

	public void toast(String msg)
	{
		ToastUtil.centerToast(this, msg);
	}

	/**
	 * 居中提示，duration为毫秒（超过2秒按长提示）
	 */
	public void toast(String msg, int duration)
	{
		Toast toast = Toast.makeText(this, msg, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public void alert(String msg)
	{
		alert(msg, null);
	}

	public void alert(String msg, DialogInterface.OnClickListener listener)
	{
		new AlertDialog.Builder(this).setMessage(msg).setPositiveButton("确定", listener).show();
	}

	public void alertDialog(String msg)
	{
		new AlertDialog.Builder(this).setTitle("提示").setMessage(msg).setPositiveButton("确定", null).show();
	}

	/**
	 * 确认/取消对话框
	 */
	public void alertWithCancel(String msg, DialogInterface.OnClickListener listener)
	{
		new AlertDialog.Builder(this).setMessage(msg).setPositiveButton("确定", listener)
				.setNegativeButton("取消", null).show();
	}

	public void showDialog()
	{
		if (progressDialog == null)
		{
			progressDialog = new DialogProgress(this, R.style.dialog, DEFAULT_TASK_TEXT);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.show();
	}

	public void closeDialog()
	{
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}

	public void tel(String phone)
	{
		tel(phone, "", "拨打");
	}

	/**
	 * 确认后拨打电话
	 */
	public void tel(final String phone, String msg, String confirmText)
	{
		new AlertDialog.Builder(this).setMessage(msg + phone)
				.setPositiveButton(confirmText, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
					}
				}).setNegativeButton("取消", null).show();
	}

	/*************************************** 其它 ***************************************/

	public boolean getSp(String key, boolean defaultValue)
	{
		return AppCc.getSp(key, defaultValue);
	}

	public String getSp(String key, String defaultValue)
	{
		return AppCc.getSp(key, defaultValue);
	}

	public void setSp(String key, String value)
	{
		AppCc.setSp(key, value);
	}

	public void setSp(String key, boolean value)
	{
		AppCc.setSp(key, value);
	}

	/**
	 * 是否承运人（注册类型 0 货主，1 承运人）
	 */
	public boolean isUserDriver()
	{
		return App.getUserType() == 1;
	}

	/**
	 * 字典中Key对应的Value，没有时返回""
	 */
	public String getValueByKey4Array(JSONArray dict, String key)
	{
		for (int i = 0; dict != null && i < dict.length(); i++)
		{
			JSONObject each = dict.optJSONObject(i);
			if (each != null && StringUtils.equals(key, each.optString("Key")))
			{
				return each.optString("Value");
			}
		}
		return "";
	}

	/**
	 * 省市区和地址拼接，直辖市不重复城市
	 */
	public String fromartShowAddress(LocationMode location)
	{
		return location == null ? "" : String.format("%s%s%s%s",
				location.province,
				AppService.isMunicipality(location.city) ? "" : location.city,
				location.district, location.address);
	}
}
