// Stand-in for TwinklingRefreshLayout's IHeaderView (the library is not served): the view shown above the content while pulling down and refreshing.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IHeaderView {

    View getView();

    /** Called when the refresh starts. */
    void startAnim();

    /** Called when the refresh is finished or the pull is given up. */
    void reset();
}
