/*
 * Subclass of PinnedHeaderListView that adds no behaviour and only forwards the (context,
 * attributes) inflation constructor.
 */
package com.android.widgets.sectionlist;

import android.content.Context;
import android.util.AttributeSet;

public class FlowHeaderListView extends PinnedHeaderListView {

    public FlowHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
