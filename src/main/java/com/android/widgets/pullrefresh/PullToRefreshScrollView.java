package com.android.widgets.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 下拉刷新的ScrollView，布局中写在本控件里的内容放入ScrollView
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView>
{
	public PullToRefreshScrollView(Context context)
	{
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context)
	{
		return new ScrollView(context);
	}

	@Override
	protected boolean isReadyForPull()
	{
		return getRefreshableView().getScrollY() == 0;
	}
}
