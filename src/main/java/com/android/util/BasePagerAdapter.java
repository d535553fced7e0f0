package com.android.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * 以View为页面的PagerAdapter基类
 */
public abstract class BasePagerAdapter extends PagerAdapter
{
	protected Context context;
	protected LayoutInflater mInflater;

	public BasePagerAdapter(Context context)
	{
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}
}
