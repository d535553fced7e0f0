package com.sp.here.t.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.shizhefei.view.indicator.IndicatorViewPager;
import com.sp.here.R;

/**
 * 运单页的标签页：标签文字带运单数量，数量刷新后由 setFragmentsName 更新标签。
 */
public class TaskPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
    private Class[] fragmentsClass;
    private String[] fragmentsName;

    public TaskPagerAdapter(FragmentManager fragmentManager, Class[] fragmentsClass, String[] fragmentsName) {
        super(fragmentManager);
        this.fragmentsClass = fragmentsClass;
        this.fragmentsName = fragmentsName;
    }

    /**
     * 更新标签文字，如 "在途中(3)"
     */
    public void setFragmentsName(String[] fragmentsName) {
        this.fragmentsName = fragmentsName;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fragmentsClass.length;
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container) {
        if (convertView == null) {
            convertView = LayoutInflater.from(container.getContext()).inflate(R.layout.tab_top_item, container, false);
        }
        TextView textView = (TextView) convertView;
        textView.setText(fragmentsName[position]);
        return convertView;
    }

    @Override
    public Fragment getFragmentForPage(int position) {
        try {
            return (Fragment) fragmentsClass[position].newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Fragment();
    }
}
