package com.sp.here.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.sp.here.R;

/**
 * 数字小键盘：上方一条收起栏(layoutBack)，下方 3 列按键(GridView)。
 * 按键内容和点击由使用者通过 getGridView 设置。
 */
public class VirtualKeyboardView extends RelativeLayout {

    private GridView gridView;
    private RelativeLayout layoutBack;

    public VirtualKeyboardView(Context context) {
        this(context, null);
    }

    public VirtualKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = View.inflate(context, R.layout.layout_virtual_keyboard, this);
        gridView = (GridView) view.findViewById(R.id.virtual_keyboard_gv);
        layoutBack = (RelativeLayout) view.findViewById(R.id.virtual_keyboard_back_layout);
    }

    public GridView getGridView() {
        return gridView;
    }

    public RelativeLayout getLayoutBack() {
        return layoutBack;
    }
}
