// Stand-in for TwinklingRefreshLayout (the library is not served): a layout around one content view; pulling down at its top
// refreshes, pulling up at its bottom loads more.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {

    /** Drag distance is halved, so the finger travels twice the header height to trigger. */
    private static final float DRAG_RATE = 0.5f;

    private final int headHeight;
    private final int bottomHeight;
    private final int touchSlop;

    private IHeaderView headerView;
    private IBottomView bottomView;
    private RefreshListenerAdapter refreshListener;

    private boolean enableLoadmore = true;
    private boolean floatRefresh;

    private float downY;
    private boolean pullingDown;
    private boolean pullingUp;
    private boolean refreshing;
    private boolean loadingMore;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        headHeight = (int) (60 * density);
        bottomHeight = (int) (50 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(RefreshListenerAdapter refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setHeaderView(IHeaderView header) {
        if (headerView != null) {
            removeView(headerView.getView());
        }
        headerView = header;
        header.getView().setVisibility(GONE);
        addView(header.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, headHeight, Gravity.TOP));
    }

    public void setBottomView(IBottomView bottom) {
        if (bottomView != null) {
            removeView(bottomView.getView());
        }
        bottomView = bottom;
        bottom.getView().setVisibility(GONE);
        addView(bottom.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, bottomHeight, Gravity.BOTTOM));
    }

    public void setEnableLoadmore(boolean enableLoadmore) {
        this.enableLoadmore = enableLoadmore;
    }

    /** With a floating refresh the header is drawn over the content, which stays in place. */
    public void setFloatRefresh(boolean floatRefresh) {
        this.floatRefresh = floatRefresh;
    }

    /** The bounce after a fling at either end is not drawn here, so there is nothing to switch off. */
    public void setEnableOverScroll(boolean enableOverScroll) {
    }

    /** See setEnableOverScroll: no fling bounce is drawn, with or without the refresh views. */
    public void setOverScrollRefreshShow(boolean showRefreshingWhenOverScroll) {
    }

    public void finishRefreshing() {
        refreshing = false;
        if (headerView != null) {
            headerView.reset();
            headerView.getView().setVisibility(GONE);
        }
        moveContent(0);
    }

    public void finishLoadmore() {
        loadingMore = false;
        if (bottomView != null) {
            bottomView.reset();
            bottomView.getView().setVisibility(GONE);
        }
        moveContent(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullingDown = false;
                pullingUp = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startsPull(ev.getY() - downY)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing || loadingMore || getContentView() == null) {
            return super.onTouchEvent(ev);
        }
        float offset = (ev.getY() - downY) * DRAG_RATE;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!pullingDown && !pullingUp) {
                    startsPull(ev.getY() - downY);
                }
                if (pullingDown) {
                    offset = Math.max(0, offset);
                    showHeader(offset);
                    moveContent(floatRefresh ? 0 : offset);
                } else if (pullingUp) {
                    offset = Math.min(0, offset);
                    showBottom(offset);
                    moveContent(offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (up && pullingDown && offset >= headHeight) {
                    startRefresh();
                } else if (up && pullingUp && -offset >= bottomHeight) {
                    startLoadMore();
                } else if (pullingDown) {
                    finishRefreshing();
                } else if (pullingUp) {
                    finishLoadmore();
                }
                pullingDown = false;
                pullingUp = false;
                return true;
            default:
                return true;
        }
    }

    /** Decides from the drag so far whether a pull starts: down at the content's top, or up at its bottom. */
    private boolean startsPull(float dy) {
        View content = getContentView();
        if (refreshing || loadingMore || content == null) {
            return false;
        }
        if (dy > touchSlop && !content.canScrollVertically(-1)) {
            pullingDown = true;
        } else if (dy < -touchSlop && enableLoadmore && !content.canScrollVertically(1)) {
            pullingUp = true;
        }
        return pullingDown || pullingUp;
    }

    private void startRefresh() {
        refreshing = true;
        showHeader(headHeight);
        moveContent(floatRefresh ? 0 : headHeight);
        if (headerView != null) {
            headerView.startAnim();
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        loadingMore = true;
        showBottom(-bottomHeight);
        moveContent(-bottomHeight);
        if (bottomView != null) {
            bottomView.startAnim();
        }
        if (refreshListener != null) {
            refreshListener.onLoadMore(this);
        }
    }

    private void showHeader(float offset) {
        if (headerView != null) {
            View view = headerView.getView();
            view.setVisibility(VISIBLE);
            view.bringToFront();
            view.setTranslationY(Math.min(offset, headHeight) - headHeight);
        }
    }

    private void showBottom(float offset) {
        if (bottomView != null) {
            View view = bottomView.getView();
            view.setVisibility(VISIBLE);
            view.bringToFront();
            view.setTranslationY(bottomHeight + Math.max(offset, -bottomHeight));
        }
    }

    private void moveContent(float offset) {
        View content = getContentView();
        if (content != null) {
            content.setTranslationY(offset);
        }
    }

    /** The wrapped content: the first child that is neither the header nor the bottom view. */
    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((headerView == null || child != headerView.getView()) && (bottomView == null || child != bottomView.getView())) {
                return child;
            }
        }
        return null;
    }
}
