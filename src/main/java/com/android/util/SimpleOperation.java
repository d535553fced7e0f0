package com.android.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.android.widgets.DialogProgress;
import com.sp.here.R;
import com.sp.here.http.HttpResult;

/**
 * AsyncTask封装，支持普通操作
 *
 */
public class SimpleOperation extends AsyncTask<Object, Void, HttpResult>
{
	public static final String DEFAULT_PROGRESS_TEXT = "获取数据中 ...";

	private final TaskDelegate delegate;
	private final Context activity;
	private final int flag;
	private final boolean showProgress;
	public String progressText = DEFAULT_PROGRESS_TEXT;
	private DialogProgress progressDialog;

	private SimpleOperation(TaskDelegate delegate, Context activity, int flag, String progressText)
	{
		this.delegate = delegate;
		this.activity = activity;
		this.flag = flag;

		if (progressText == null)
		{
			this.showProgress = false;
		} else
		{
			this.showProgress = true;
			this.progressText = progressText;
		}

	}

	@Override
	protected void onPreExecute()
	{
		if (showProgress && (this.activity instanceof Activity))
		{
			progressDialog = new DialogProgress(this.activity, R.style.dialog, this.progressText);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
	}

	@Override
	protected void onCancelled()
	{
		super.onCancelled();

		if (showProgress && progressDialog != null)
		{
			this.progressDialog.dismiss();
		}
	}

	public static void execute(TaskDelegate delegate, Context activity)
	{
		SimpleOperation.execute(delegate, activity, 0, DEFAULT_PROGRESS_TEXT, null);
	}

	public static void execute(TaskDelegate delegate, Context activity, int what,
							   String progressText, Object param)
	{
		new SimpleOperation(delegate, activity, what, progressText).execute(param);
	}

	@Override
	protected HttpResult doInBackground(Object... params)
	{
		try
		{
			return delegate.doTask(flag, params);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(HttpResult result)
	{
		if (progressDialog != null && activity != null)
		{
			progressDialog.dismiss();
		}
		this.delegate.taskDone(flag, result);
	}
}
