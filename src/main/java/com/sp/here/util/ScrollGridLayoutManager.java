/*
 * Grid layout manager whose vertical scrolling can be switched off at runtime with
 * setScrollEnabled; horizontal scrolling is left to the parent class.
 */
package com.sp.here.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public class ScrollGridLayoutManager extends GridLayoutManager {

    /**
     * Starts enabled, so the manager behaves like a plain GridLayoutManager until told otherwise.
     */
    private boolean isScrollEnabled = true;

    public ScrollGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public ScrollGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public ScrollGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 设置RecyclerView是否可以滚动
     */
    public void setScrollEnabled(boolean enable){
        this.isScrollEnabled = enable;
    }

    /**
     * Vertical scrolling needs both this flag and the parent's own check to allow it.
     */
    @Override
    public boolean canScrollVertically() {
        //是否允许竖直滑动
        return isScrollEnabled && super.canScrollVertically();
    }
}
