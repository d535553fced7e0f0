package com.android.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 已打开页面的登记表，名称为页面类的简单类名
 */
public class ActivityTaskManager
{
	private static ActivityTaskManager instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	private ActivityTaskManager()
	{
	}

	public static synchronized ActivityTaskManager getInstance()
	{
		if (instance == null)
		{
			instance = new ActivityTaskManager();
		}
		return instance;
	}

	public void putActivity(Activity activity)
	{
		activities.add(activity);
	}

	public void removeActivity(Activity activity)
	{
		activities.remove(activity);
	}

	/**
	 * 按名称移出登记表（不关闭页面）
	 */
	public void removeActivity(String name)
	{
		for (int i = activities.size() - 1; i >= 0; i--)
		{
			if (activities.get(i).getClass().getSimpleName().equals(name))
			{
				activities.remove(i);
			}
		}
	}

	public int size()
	{
		return activities.size();
	}

	/**
	 * 关闭所有页面
	 */
	public void closeAllActivity()
	{
		closeAllActivityExceptOne(null);
	}

	/**
	 * 关闭名称不是name的所有页面
	 */
	public void closeAllActivityExceptOne(String name)
	{
		for (Activity each : new ArrayList<Activity>(activities))
		{
			if (name == null || !each.getClass().getSimpleName().equals(name))
			{
				activities.remove(each);
				each.finish();
			}
		}
	}
}
