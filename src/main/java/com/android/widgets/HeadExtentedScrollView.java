/*
 * ScrollView that stretches a header ImageView while the user drags downward, then animates it
 * back to its original height. dispatchTouchEvent records the touch start and the header's natural
 * height on ACTION_DOWN and grows the header on ACTION_MOVE. On ACTION_UP it notifies the pull
 * listener if the stretch passed 80dp and starts mScroller, and computeScroll then applies the
 * scroller's current value as the header height. Nothing stretches until setHeadImageView supplies
 * a header, whose parent must be a RelativeLayout because its layout params are cast to that type.
 */
package com.android.widgets;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

public class HeadExtentedScrollView extends ScrollView {
	private Context mContext;
	private ImageView headImgView;
	/**
	 * The header's natural height, captured on the first ACTION_DOWN that measures a positive
	 * height and kept after that.
	 */
	private float headImgViewOrigHeight;
	private Scroller mScroller;
	private final PointF mTouchPoint = new PointF();

	private OnHeadExtentedPulledListener mObserver;

	public HeadExtentedScrollView(Context context) {
		super(context);
		init(context);
	}

	public HeadExtentedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HeadExtentedScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
		return 0;
	}

	public void computeScroll() {
		super.computeScroll();
		if (mScroller != null) {
			if (mScroller.computeScrollOffset()) {
				// The scroller's y value runs from the stretched height down to
				// headImgViewOrigHeight and is used directly as the header height.
				int i = mScroller.getCurrY();
				if (headImgView != null) {
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headImgView
							.getLayoutParams();
					layoutParams.height = i;
					headImgView.setLayoutParams(layoutParams);
				}
			}
		}
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (headImgView == null) {
			return super.dispatchTouchEvent(ev);
		}

		if (getChildCount() > 0) {
			// When scrolled exactly to the bottom, events other than the touch-down skip the
			// stretching logic.
			if (ev.getAction() != MotionEvent.ACTION_DOWN && getChildAt(0).getMeasuredHeight() - getMeasuredHeight() == getScrollY()) {
				return super.dispatchTouchEvent(ev);
			}
		}

		float touchedX = ev.getX();
		float touchedY = ev.getY();

		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			mTouchPoint.x = touchedX;
			mTouchPoint.y = touchedY;
			if (headImgViewOrigHeight <= 0) {
				// It is read only while still unset, so a later touch-down cannot capture an
				// already stretched height.
				headImgViewOrigHeight = headImgView.getMeasuredHeight();
			}
		}

		if (action == MotionEvent.ACTION_MOVE) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headImgView.getLayoutParams();
			// The drag distance is damped by 2.5: with an original height of 300px, a finger moved
			// 250px down gives 300 + 100 = 400.
			int height = (int) (headImgViewOrigHeight + (touchedY - mTouchPoint.y)/2.5f);
			// An upward drag would give less than the original height, so the header never shrinks
			// below it.
			height = (int) Math.max(headImgViewOrigHeight, height);
			layoutParams.height = height;
			headImgView.setLayoutParams(layoutParams);
		} else if (action == MotionEvent.ACTION_UP) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headImgView.getLayoutParams();
			// The 80dp threshold is converted to pixels; at density 2 a stretch of more than 160px
			// counts as a pull.
			if (mObserver != null
					&& (layoutParams.height - headImgViewOrigHeight) > toPixels(
							mContext, 80)) {
				mObserver.onPulled();
			}
			// Animates over 400 ms from the current height by minus the stretch, ending at the
			// original height.
			mScroller.startScroll(0, layoutParams.height, 0,
					-(int) (layoutParams.height - headImgViewOrigHeight), 400);
		}
		// The event is always passed on, so normal scrolling continues alongside the stretch.
		return super.dispatchTouchEvent(ev);
	}

	private int toPixels(Context context, int dips) {
		int px = dips;
		try {
			final float scale = context.getResources().getDisplayMetrics().density;
			// Adding 0.5 rounds to the nearest pixel: 80dp at density 1.5 gives 120.5, truncated
			// to 120. If reading the display metrics throws, the dip value is returned unchanged.
			px = (int) (dips * scale + 0.5f);
		} catch (Exception e) {

		}
		return px;
	}

	protected void init(Context context) {
		mContext = context;
		// Accelerate-decelerate easing shapes the header's return animation.
		mScroller = new Scroller(mContext, new AccelerateDecelerateInterpolator());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * Passing null turns stretching off, because dispatchTouchEvent then hands every event
	 * straight to ScrollView.
	 */
	public void setHeadImageView(ImageView imageView) {
		this.headImgView = imageView;
	}

	public static interface OnHeadExtentedPulledListener {
		public void onPulled();
	}

	public void setOnHeadExtentedPulled(OnHeadExtentedPulledListener listener) {
		mObserver = listener;
	}
}
