package com.sp.here.t.adapter;

import androidx.fragment.app.FragmentManager;

/**
 * 运单页的标签页：标签文字带运单数量，数量刷新后由 setFragmentsName 更新标签。
 */
public class TaskPagerAdapter extends MsgPagerAdapter {

    public TaskPagerAdapter(FragmentManager fragmentManager, Class[] fragmentsClass, String[] fragmentsName) {
        super(fragmentManager, fragmentsClass, fragmentsName);
    }

    /**
     * 更新标签文字，如 "在途中(3)"
     */
    public void setFragmentsName(String[] fragmentsName) {
        tabNames = fragmentsName;
        notifyDataSetChanged();
    }
}
