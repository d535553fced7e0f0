package com.sp.here.util;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格列表的间距：每列左右平分间距，除第一行外每行上方留出间距。
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;// 列数
    private int space;// 间距(px)

    public SpacesItemDecoration(int spanCount) {
        this.spanCount = spanCount;
        this.space = (int) (10 * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        outRect.left = column * space / spanCount;
        outRect.right = space - (column + 1) * space / spanCount;
        if (position >= spanCount) {
            outRect.top = space;
        }
    }
}
