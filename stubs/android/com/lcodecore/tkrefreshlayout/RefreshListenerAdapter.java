// Stand-in for TwinklingRefreshLayout's RefreshListenerAdapter (the library is not served): callbacks of a pull-down refresh and a pull-up load-more.
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {

    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
