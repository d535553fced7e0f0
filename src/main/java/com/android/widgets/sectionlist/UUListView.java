/*
 * ListView subclass whose three standard constructors pass straight through, plus one public view
 * field.
 */
package com.android.widgets.sectionlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class UUListView extends ListView {

    /**
     * Public and initially null; nothing in this class reads or assigns it, so any use comes from
     * callers.
     */
    public View group = null;

    public UUListView(Context context) {
        super(context);
    }
    
    public UUListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UUListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
