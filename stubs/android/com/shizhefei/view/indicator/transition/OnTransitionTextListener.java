// Stand-in for shizhefei ViewPagerIndicator's OnTransitionTextListener (the library is not served): colours the selected
// tab's text with one colour and the other tabs' with another.
package com.shizhefei.view.indicator.transition;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.shizhefei.view.indicator.Indicator;

public class OnTransitionTextListener implements Indicator.OnTransitionListener {

    private int selectColor;
    private int unSelectColor;

    /** Colour resource ids, read now. */
    public OnTransitionTextListener setColorId(Context context, int selectColorId, int unSelectColorId) {
        selectColor = ContextCompat.getColor(context, selectColorId);
        unSelectColor = ContextCompat.getColor(context, unSelectColorId);
        return this;
    }

    /** The tab view itself is the tab's TextView. */
    @Override
    public void onTransition(View view, int position, float selectPercent) {
        ((TextView) view).setTextColor(selectPercent >= 0.5f ? selectColor : unSelectColor);
    }
}
