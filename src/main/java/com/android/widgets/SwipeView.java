package com.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分屏滑动容器，每个子View占一屏，松手后停靠到最近的一屏
 */
public class SwipeView extends ViewGroup
{
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mCurrentScreen;
	private float mLastMotionX;
	private float mDownX;
	private boolean mDragging;
	private OnScreenSwitchListener mOnScreenSwitchListener;

	public interface OnScreenSwitchListener
	{
		/**
		 * @param screen 当前屏索引
		 * @param manual 是否由用户滑动
		 */
		void onScreenSwitched(int screen, boolean manual);
	}

	public SwipeView(Context context)
	{
		this(context, null);
	}

	public SwipeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnScreenSwitchListener(OnScreenSwitchListener listener)
	{
		mOnScreenSwitchListener = listener;
	}

	public int getCurrentScreen()
	{
		return mCurrentScreen;
	}

	public void setCurrentScreen(int screen, boolean animate, boolean manual)
	{
		screen = Math.max(0, Math.min(screen, getChildCount() - 1));
		if (screen < 0)
		{
			return;
		}
		mCurrentScreen = screen;
		int dx = screen * getWidth() - getScrollX();
		if (animate)
		{
			mScroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 2, 600));
			invalidate();
		} else
		{
			mScroller.abortAnimation();
			scrollTo(screen * getWidth(), 0);
		}
		if (mOnScreenSwitchListener != null)
		{
			mOnScreenSwitchListener.onScreenSwitched(screen, manual);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++)
		{
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		if (changed && mScroller.isFinished())
		{
			scrollTo(mCurrentScreen * width, 0);
		}
	}

	@Override
	public void computeScroll()
	{
		if (mScroller.computeScrollOffset())
		{
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastMotionX = ev.getX();
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop)
			{
				mDragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (mVelocityTracker == null)
		{
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished())
			{
				mScroller.abortAnimation();
			}
			mDownX = mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) (mLastMotionX - x);
			mLastMotionX = x;
			int max = Math.max(0, (getChildCount() - 1) * getWidth());
			scrollTo(Math.max(0, Math.min(getScrollX() + dx, max)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (Math.abs(x - mDownX) <= mTouchSlop && ev.getAction() == MotionEvent.ACTION_UP)
			{
				// 轻点当作点击
				performClick();
				int offset = mCurrentScreen * getWidth() - getScrollX();
				if (offset != 0)
				{
					mScroller.startScroll(getScrollX(), 0, offset, 0, Math.min(Math.abs(offset) * 2, 600));
					invalidate();
				}
			} else
			{
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocity = mVelocityTracker.getXVelocity();
				int screen;
				if (velocity > SNAP_VELOCITY && mCurrentScreen > 0)
				{
					screen = mCurrentScreen - 1;
				} else if (velocity < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1)
				{
					screen = mCurrentScreen + 1;
				} else
				{
					screen = getWidth() == 0 ? mCurrentScreen : (getScrollX() + getWidth() / 2) / getWidth();
				}
				setCurrentScreen(screen, true, true);
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		return true;
	}
}
