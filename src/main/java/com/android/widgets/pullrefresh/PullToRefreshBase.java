package com.android.widgets.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新基类：内容视图在顶部时下拉露出头部，松手超过头部高度即刷新
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout
{
	private static final float FRICTION = 2.0f;

	/**
	 * 刷新监听
	 */
	public interface OnRefreshListener<V extends View>
	{
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * 列表最后一项可见监听
	 */
	public interface OnLastItemVisibleListener
	{
		void onLastItemVisible();
	}

	protected T mRefreshableView;
	private LinearLayout mHeaderLayout;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderText;
	private int mHeaderHeight;
	private int mTouchSlop;

	private boolean mRefreshing;
	private boolean mIsBeingDragged;
	private float mInitialMotionY;
	private float mLastMotionY;
	private OnRefreshListener<T> mOnRefreshListener;

	public PullToRefreshBase(Context context)
	{
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);

		mHeaderLayout = new LinearLayout(context);
		mHeaderLayout.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderLayout.addView(mHeaderProgress);
		mHeaderText = new TextView(context);
		mHeaderText.setPadding(mHeaderHeight / 6, 0, 0, 0);
		mHeaderText.setText("下拉刷新");
		mHeaderLayout.addView(mHeaderText);
		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		headerParams.topMargin = -mHeaderHeight;
		super.addView(mHeaderLayout, -1, headerParams);

		T refreshableView = createRefreshableView(context);
		super.addView(refreshableView, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		mRefreshableView = refreshableView;
	}

	/**
	 * 创建可刷新的内容视图
	 */
	protected abstract T createRefreshableView(Context context);

	/**
	 * 内容视图是否已在顶部
	 */
	protected abstract boolean isReadyForPull();

	/**
	 * 布局中写在本控件里的子视图放入内容视图
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params)
	{
		if (mRefreshableView instanceof ViewGroup)
		{
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else
		{
			super.addView(child, index, params);
		}
	}

	public T getRefreshableView()
	{
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener)
	{
		mOnRefreshListener = listener;
	}

	public boolean isRefreshing()
	{
		return mRefreshing;
	}

	/**
	 * 显示刷新头部并通知刷新监听
	 */
	public void setRefreshing(boolean doScroll)
	{
		if (!mRefreshing)
		{
			startRefreshing();
		}
	}

	/**
	 * 刷新结束，收起头部
	 */
	public void onRefreshComplete()
	{
		mRefreshing = false;
		mIsBeingDragged = false;
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText("下拉刷新");
		setHeaderOffset(0);
	}

	private void startRefreshing()
	{
		mRefreshing = true;
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderText.setText("正在刷新...");
		setHeaderOffset(mHeaderHeight);
		if (mOnRefreshListener != null)
		{
			mOnRefreshListener.onRefresh(this);
		}
	}

	/**
	 * 头部露出的高度
	 */
	private void setHeaderOffset(int offset)
	{
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHeaderLayout.getLayoutParams();
		params.topMargin = offset - mHeaderHeight;
		mHeaderLayout.setLayoutParams(params);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (mRefreshing)
		{
			return false;
		}
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			mInitialMotionY = mLastMotionY = event.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mInitialMotionY;
			if (dy > mTouchSlop && isReadyForPull())
			{
				mLastMotionY = event.getY();
				mIsBeingDragged = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (mRefreshing)
		{
			return false;
		}
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			mInitialMotionY = mLastMotionY = event.getY();
			return isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			mLastMotionY = event.getY();
			mIsBeingDragged = true;
			int pull = Math.max(0, Math.round((mLastMotionY - mInitialMotionY) / FRICTION));
			setHeaderOffset(pull);
			mHeaderText.setText(pull >= mHeaderHeight ? "松开刷新" : "下拉刷新");
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged)
			{
				mIsBeingDragged = false;
				if ((mLastMotionY - mInitialMotionY) / FRICTION >= mHeaderHeight)
				{
					startRefreshing();
				} else
				{
					setHeaderOffset(0);
					mHeaderText.setText("下拉刷新");
				}
				return true;
			}
			break;
		}
		return false;
	}
}
