package com.android.widgets.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.android.widgets.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：上下拖动或快速滑动切换，松手后停靠到最近的一项，中间两条线之间为当前项
 */
public class WheelView extends View
{
	private static final int VISIBLE_ITEMS = 5;
	private static final int SCROLL_STEP_DELAY = 16;

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private boolean isCyclic;
	private int itemHeight;
	private final int minItemHeight;

	/** 当前项偏离中心的像素（向下为正） */
	private int scrollingOffset;
	private Scroller scroller;
	private int lastScrollY;
	private GestureDetector gestureDetector;
	private final Paint linePaint = new Paint();

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	public WheelView(Context context)
	{
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		minItemHeight = (int) (36 * getResources().getDisplayMetrics().density);
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e)
			{
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
			{
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
			{
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
				startScrolling();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e)
			{
				int h = getItemHeight();
				if (h > 0)
				{
					int row = Math.round((e.getY() - getHeight() / 2f - scrollingOffset) / h);
					int index = toValidIndex(currentItem + row);
					if (index >= 0)
					{
						for (OnWheelClickedListener listener : new ArrayList<OnWheelClickedListener>(clickingListeners))
						{
							listener.onItemClicked(WheelView.this, index);
						}
					}
				}
				return true;
			}
		});
	}

	private final Runnable scrollStep = new Runnable()
	{
		@Override
		public void run()
		{
			if (scroller.computeScrollOffset())
			{
				int y = scroller.getCurrY();
				int delta = y - lastScrollY;
				lastScrollY = y;
				if (delta != 0)
				{
					doScroll(delta);
				}
				if (!scroller.isFinished())
				{
					postDelayed(this, SCROLL_STEP_DELAY);
					return;
				}
			}
			justify();
		}
	};

	public void setViewAdapter(WheelViewAdapter viewAdapter)
	{
		this.viewAdapter = viewAdapter;
		itemHeight = 0;
		scrollingOffset = 0;
		int count = getItemsCount();
		if (count > 0 && currentItem >= count)
		{
			setCurrentItem(count - 1);
		}
		requestLayout();
		invalidate();
	}

	public WheelViewAdapter getViewAdapter()
	{
		return viewAdapter;
	}

	public void setCyclic(boolean isCyclic)
	{
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem()
	{
		return currentItem;
	}

	public void setCurrentItem(int index)
	{
		setCurrentItem(index, false);
	}

	/**
	 * 设置当前项，项变化时通知changing监听；新的当前项立即生效
	 */
	public void setCurrentItem(int index, boolean animated)
	{
		index = toValidIndex(index);
		if (index < 0)
		{
			return;
		}
		scrollingOffset = 0;
		if (index != currentItem)
		{
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener)
	{
		changingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener)
	{
		clickingListeners.add(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue)
	{
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners))
		{
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private int getItemsCount()
	{
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/**
	 * 循环时取模，否则越界返回-1
	 */
	private int toValidIndex(int index)
	{
		int count = getItemsCount();
		if (count == 0)
		{
			return -1;
		}
		if (isCyclic)
		{
			return ((index % count) + count) % count;
		}
		return index < 0 || index >= count ? -1 : index;
	}

	private int getItemHeight()
	{
		if (itemHeight == 0 && getItemsCount() > 0)
		{
			View item = viewAdapter.getItem(0, null, null);
			if (item != null)
			{
				item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				itemHeight = Math.max(item.getMeasuredHeight(), minItemHeight);
			}
		}
		return itemHeight == 0 ? minItemHeight : itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
		{
			width = 0;
			for (int i = 0; i < getItemsCount() && i < VISIBLE_ITEMS; i++)
			{
				View item = viewAdapter.getItem(i, null, null);
				if (item != null)
				{
					item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					width = Math.max(width, item.getMeasuredWidth());
				}
			}
			width += getPaddingLeft() + getPaddingRight();
		}
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int h = getItemHeight();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int center = getHeight() / 2;
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++)
		{
			int index = toValidIndex(currentItem + i);
			if (index < 0)
			{
				continue;
			}
			View item = viewAdapter.getItem(index, null, null);
			if (item == null)
			{
				continue;
			}
			item.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			item.layout(0, 0, w, h);
			canvas.save();
			canvas.translate(getPaddingLeft(), center - h / 2 + i * h + scrollingOffset);
			item.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, center - h / 2, getWidth(), center - h / 2, linePaint);
		canvas.drawLine(0, center + h / 2, getWidth(), center + h / 2, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!isEnabled() || getItemsCount() == 0)
		{
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			if (getParent() != null)
			{
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			removeCallbacks(scrollStep);
			scroller.forceFinished(true);
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished())
		{
			justify();
		}
		return true;
	}

	/**
	 * 滚动delta像素，越过整项时切换当前项；不循环时停在首尾
	 */
	private void doScroll(int delta)
	{
		int h = getItemHeight();
		scrollingOffset += delta;
		int count = scrollingOffset / h;
		int offset = scrollingOffset - count * h;
		int pos = currentItem - count;
		int itemsCount = getItemsCount();
		boolean clamped = false;
		if (isCyclic)
		{
			pos = ((pos % itemsCount) + itemsCount) % itemsCount;
		} else
		{
			if (pos < 0 || (pos == 0 && offset > 0))
			{
				pos = 0;
				offset = 0;
				clamped = true;
			} else if (pos >= itemsCount - 1 && (pos > itemsCount - 1 || offset < 0))
			{
				pos = itemsCount - 1;
				offset = 0;
				clamped = true;
			}
		}
		if (clamped)
		{
			scroller.forceFinished(true);
		}
		scrollingOffset = offset;
		if (pos != currentItem)
		{
			int old = currentItem;
			currentItem = pos;
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
	}

	/**
	 * 停靠到最近的一项
	 */
	private void justify()
	{
		if (scrollingOffset == 0)
		{
			return;
		}
		int h = getItemHeight();
		int dy;
		if (Math.abs(scrollingOffset) > h / 2)
		{
			dy = scrollingOffset > 0 ? h - scrollingOffset : -h - scrollingOffset;
		} else
		{
			dy = -scrollingOffset;
		}
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, dy, 300);
		startScrolling();
	}

	private void startScrolling()
	{
		removeCallbacks(scrollStep);
		postDelayed(scrollStep, SCROLL_STEP_DELAY);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		removeCallbacks(scrollStep);
		super.onDetachedFromWindow();
	}
}
