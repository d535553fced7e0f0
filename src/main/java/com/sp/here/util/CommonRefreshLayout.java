/*
 * Refresh layout whose constructors all install the same progress header and loading footer, so
 * instances built in code and those inflated from XML look alike.
 */
package com.sp.here.util;

import android.content.Context;
import android.util.AttributeSet;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

public class CommonRefreshLayout extends TwinklingRefreshLayout {
    public CommonRefreshLayout(Context context) {
        super(context);
        init(context);
    }

    public CommonRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * New header and footer views are built per instance, because one view cannot be attached to
     * two layouts.
     */
    private void init(Context context){
        ProgressLayout headerView = new ProgressLayout(context);
        LoadingView loadingView = new LoadingView(context);
        setHeaderView(headerView);
        setBottomView(loadingView);
    }
}
