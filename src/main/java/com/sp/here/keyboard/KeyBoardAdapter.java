package com.sp.here.keyboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.util.ViewHolder;
import com.sp.here.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 小键盘的 12 个按键：每项的 "name" 为按键文字，最后一个(第 12 个)是删除键。
 */
public class KeyBoardAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Map<String, String>> valueList;

    public KeyBoardAdapter(Context mContext, ArrayList<Map<String, String>> valueList) {
        this.mContext = mContext;
        this.valueList = valueList;
    }

    @Override
    public int getCount() {
        return valueList.size();
    }

    @Override
    public Object getItem(int position) {
        return valueList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_virtual_keyboard, null);
        }
        TextView keyTv = ViewHolder.get(convertView, R.id.virtual_keyboard_key_tv);
        ImageView deleteImg = ViewHolder.get(convertView, R.id.virtual_keyboard_delete_img);

        if (position == 11) {
            keyTv.setVisibility(View.INVISIBLE);
            deleteImg.setVisibility(View.VISIBLE);
        } else {
            keyTv.setVisibility(View.VISIBLE);
            deleteImg.setVisibility(View.INVISIBLE);
            keyTv.setText(valueList.get(position).get("name"));
        }
        return convertView;
    }
}
