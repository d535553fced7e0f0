package com.android.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import org.json.JSONArray;

/**
 * 以JSONArray为数据源的Adapter
 */
public abstract class JsonArrayAdapter extends BaseAdapter
{
	protected Activity context;
	protected LayoutInflater mInflater;
	private JSONArray datas;

	public JsonArrayAdapter(Activity activity)
	{
		this.context = activity;
		this.mInflater = LayoutInflater.from(activity);
	}

	/**
	 * 替换数据并刷新
	 */
	public void fillNewData(JSONArray datas)
	{
		this.datas = datas;
		notifyDataSetChanged();
	}

	/**
	 * 当前数据（同一个对象，追加后调用notifyDataSetChanged）
	 */
	public JSONArray getDatas()
	{
		return datas;
	}

	public int getLength()
	{
		return datas == null ? 0 : datas.length();
	}

	@Override
	public int getCount()
	{
		return getLength();
	}

	@Override
	public Object getItem(int position)
	{
		return datas == null ? null : datas.opt(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
}
