package com.android.widgets.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新的ListView，最后一项可见时通知 OnLastItemVisibleListener（用于加载更多）
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener
{
	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	private boolean mLastItemVisible;
	private int mScrollState = SCROLL_STATE_IDLE;

	public PullToRefreshListView(Context context)
	{
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context)
	{
		ListView listView = new ListView(context);
		listView.setOnScrollListener(this);
		return listView;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener)
	{
		mOnLastItemVisibleListener = listener;
	}

	@Override
	protected boolean isReadyForPull()
	{
		ListView listView = getRefreshableView();
		if (listView.getCount() == 0 || listView.getChildCount() == 0)
		{
			return true;
		}
		View first = listView.getChildAt(0);
		return listView.getFirstVisiblePosition() == 0 && first.getTop() >= listView.getPaddingTop();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		boolean lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		if (lastItemVisible && !mLastItemVisible && mScrollState == SCROLL_STATE_IDLE && mOnLastItemVisibleListener != null)
		{
			mOnLastItemVisibleListener.onLastItemVisible();
		}
		mLastItemVisible = lastItemVisible;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		mScrollState = scrollState;
		if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible && mOnLastItemVisibleListener != null)
		{
			mOnLastItemVisibleListener.onLastItemVisible();
		}
	}
}
