/*
 * Makes an ImageView's height follow its width: when a nonzero height_width_ratio attribute is
 * read, onMeasure forces the height to exactly width times ratio.
 */
package com.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 根据图片的宽度 设置一个比例
 * <pre>
 *     float ratio 表示ImageView 高度和ImageView的宽度的比例
 *      height_width_ratio = height / width;
 *
 * </pre>
 */
public class AdapterHeightImageView extends ImageView {

	private float ratio;

	public AdapterHeightImageView(Context context) {
		super(context);
	}

	public AdapterHeightImageView(Context context, AttributeSet attrs
									) {
		super(context, attrs);
		// Read with a null namespace, so the attribute is written without a prefix; when it is
		// absent, ratio stays 0 and normal measuring applies.
		ratio = attrs.getAttributeFloatValue(null, "height_width_ratio", 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (ratio != 0) {
			 int width = MeasureSpec.getSize(widthMeasureSpec);
			// Example: width 300 with ratio 0.5 gives an exact height of 150; the cast drops any
			// fraction.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec((int)(width * ratio), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
