package com.android.util;

import android.util.SparseArray;
import android.view.View;

import com.sp.here.R;

/**
 * 列表项控件缓存，缓存放在convertView以R.id.view_holder为键的tag中（页面常把数据放进列表项根视图的tag）
 */
public class ViewHolder
{
	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id)
	{
		SparseArray<View> holder = (SparseArray<View>) convertView.getTag(R.id.view_holder);
		if (holder == null)
		{
			holder = new SparseArray<View>();
			convertView.setTag(R.id.view_holder, holder);
		}
		View child = holder.get(id);
		if (child == null)
		{
			child = convertView.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}
}
