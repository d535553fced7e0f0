package com.android.widgets.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 可缩放的ImageView：双指缩放、双击放大/还原、放大后拖动，单击触发点击事件
 */
public class PhotoView extends ImageView
{
	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private Matrix baseMatrix;
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final float[] values = new float[9];
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public PhotoView(Context context)
	{
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		baseMatrix = new Matrix();
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				float scale = getScale();
				float factor = detector.getScaleFactor();
				float target = Math.max(1f, Math.min(scale * factor, MAX_SCALE));
				factor = target / scale;
				suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		// 双击只做放大/还原，不用双击拖动缩放
		scaleDetector.setQuickScaleEnabled(false);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e)
			{
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy)
			{
				if (!scaleDetector.isInProgress() && getScale() > 1f)
				{
					suppMatrix.postTranslate(-dx, -dy);
					applyMatrix();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				if (getScale() > 1f)
				{
					suppMatrix.reset();
				} else
				{
					suppMatrix.setScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				applyMatrix();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				return performClick();
			}
		});
	}

	/**
	 * 始终以MATRIX方式绘制，初始显示为居中适应（FIT_CENTER）
	 */
	@Override
	public void setScaleType(ScaleType scaleType)
	{
		super.setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
		resetMatrix();
	}

	@Override
	public void setImageResource(int resId)
	{
		super.setImageResource(resId);
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		ViewParent parent = getParent();
		if (parent != null && (event.getActionMasked() == MotionEvent.ACTION_DOWN
				|| event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN))
		{
			// 放大或双指操作时不让ViewPager翻页
			parent.requestDisallowInterceptTouchEvent(getScale() > 1f || event.getPointerCount() > 1);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	private float getScale()
	{
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private void resetMatrix()
	{
		Drawable d = getDrawable();
		// 父类构造时可能已调用setImageDrawable
		if (baseMatrix == null || d == null || getWidth() == 0 || getHeight() == 0)
		{
			return;
		}
		RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		RectF dst = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		baseMatrix.reset();
		if (src.width() > 0 && src.height() > 0)
		{
			baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		suppMatrix.reset();
		applyMatrix();
	}

	private void applyMatrix()
	{
		Drawable d = getDrawable();
		if (d != null)
		{
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(suppMatrix);
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			drawMatrix.mapRect(rect);
			// 图片小于控件时居中，大于控件时不留空白
			float dx = 0, dy = 0;
			int w = getWidth(), h = getHeight();
			if (rect.width() <= w)
			{
				dx = (w - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0)
			{
				dx = -rect.left;
			} else if (rect.right < w)
			{
				dx = w - rect.right;
			}
			if (rect.height() <= h)
			{
				dy = (h - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0)
			{
				dy = -rect.top;
			} else if (rect.bottom < h)
			{
				dy = h - rect.bottom;
			}
			suppMatrix.postTranslate(dx, dy);
		}
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		setImageMatrix(drawMatrix);
	}
}
