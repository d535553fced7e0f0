// Stand-in for shizhefei ViewPagerIndicator's Indicator (the library is not served): a row of tab views, one per page,
// with one selected tab.
package com.shizhefei.view.indicator;

import android.view.View;
import android.view.ViewGroup;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

public interface Indicator {

    /** Builds one tab view per adapter item (again on each call, reusing the old tab views). */
    void setAdapter(IndicatorAdapter adapter);

    /** Selects the tab at the position without telling the item-selected listener. */
    void setCurrentItem(int item);

    /** Told when the user taps a tab. */
    void setOnItemSelectListener(OnItemSelectedListener onItemSelectedListener);

    /** Told for every tab whenever the selection changes (selectPercent 1 for the selected tab, 0 for the others). */
    void setOnTransitionListener(OnTransitionListener onTransitionListener);

    /** The bar drawn under the selected tab. */
    void setScrollBar(ScrollBar scrollBar);

    interface OnItemSelectedListener {
        void onItemSelected(View selectItemView, int select, int preSelect);
    }

    interface OnTransitionListener {
        void onTransition(View view, int position, float selectPercent);
    }

    abstract class IndicatorAdapter {

        private Indicator indicator;

        public abstract int getCount();

        public abstract View getView(int position, View convertView, ViewGroup parent);

        /** Rebuilds the tab views of the indicator this adapter is set on. */
        public void notifyDataSetChanged() {
            if (indicator != null) {
                indicator.setAdapter(this);
            }
        }

        void attach(Indicator indicator) {
            this.indicator = indicator;
        }
    }
}
