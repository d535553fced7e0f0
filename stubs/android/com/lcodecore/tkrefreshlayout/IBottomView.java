// Stand-in for TwinklingRefreshLayout's IBottomView (the library is not served): the view shown below the content while pulling up and loading more.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IBottomView {

    View getView();

    /** Called when loading more starts. */
    void startAnim();

    /** Called when loading is finished or the pull is given up. */
    void reset();
}
