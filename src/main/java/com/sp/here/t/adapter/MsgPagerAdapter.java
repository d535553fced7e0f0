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
 * 消息页的标签页：每页一个 Fragment 类，标签文字取 tabNames。
 */
public class MsgPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
    private Class<?>[] fragmentsClass;
    protected String[] tabNames;

    public MsgPagerAdapter(FragmentManager fragmentManager, Class<?>[] fragmentsClass, String[] tabNames) {
        super(fragmentManager);
        this.fragmentsClass = fragmentsClass;
        this.tabNames = tabNames;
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
        textView.setText(tabNames[position]);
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
