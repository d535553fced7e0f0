package com.sp.here.optionspopupwindow;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.sp.here.R;

/**
 * 车牌省份简称选择：点选一个简称后回调并关闭，当前简称显示为选中状态。
 */
public class CarTypePopWindow extends BottomPopWindow {
    private static final String[] PROVINCES = { "京", "津", "冀", "晋", "蒙", "辽", "吉", "黑", "沪", "苏", "浙",
            "皖", "闽", "赣", "鲁", "豫", "鄂", "湘", "粤", "桂", "琼", "渝", "川", "贵", "云", "藏", "陕", "甘", "青",
            "宁", "新" };

    private View view;
    private InputCallBackListener listener;
    private String current;

    public CarTypePopWindow(final Activity context, InputCallBackListener listener, String current) {
        super(context);
        this.listener = listener;
        this.current = current;

        view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.car_type_pop_window, null);
        GridView gridView = (GridView) view.findViewById(R.id.car_type_pop_gv);
        gridView.setAdapter(new ProvinceAdapter(context));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                CarTypePopWindow.this.listener.refreshInput(PROVINCES[position]);
                dismiss();
            }
        });
        view.findViewById(R.id.car_type_pop_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setBottomContent(view);
    }

    private class ProvinceAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        ProvinceAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return PROVINCES.length;
        }

        @Override
        public Object getItem(int position) {
            return PROVINCES[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.car_type_pop_item, parent, false);
            }
            TextView tv = (TextView) convertView;
            tv.setText(PROVINCES[position]);
            tv.setSelected(PROVINCES[position].equals(current));
            return convertView;
        }
    }

    public interface InputCallBackListener {
        /**
         * 选中的车牌省份简称
         */
        void refreshInput(String inputContent);
    }
}
