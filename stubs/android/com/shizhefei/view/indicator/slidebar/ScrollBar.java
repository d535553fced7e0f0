// Stand-in for shizhefei ViewPagerIndicator's ScrollBar (the library is not served): what an indicator draws at its selected tab.
package com.shizhefei.view.indicator.slidebar;

import android.graphics.Canvas;

public interface ScrollBar {

    /** Draws the bar for the selected tab, whose bounds are given in the indicator's coordinates. */
    void draw(Canvas canvas, int left, int top, int right, int bottom);
}
