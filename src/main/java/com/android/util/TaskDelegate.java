package com.android.util;

import com.sp.here.http.HttpResult;

public interface TaskDelegate
{
	public void taskDone(int flag, HttpResult result);

	public HttpResult doTask(int flag, Object... params) throws Exception;
}
