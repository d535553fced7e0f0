package com.sp.here.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.util.DateUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.sp.here.R;

import org.json.JSONObject;

/**
 * 派车单的状态记录：每行为状态(Status)和时间(CreateTime)，最新的第一行用绿色显示。
 */
public class StatusLogsAdapter extends JsonArrayAdapter {

    public StatusLogsAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.status_logs_item, null);
        }
        TextView statusTv = ViewHolder.get(convertView, R.id.status_logs_status_tv);
        TextView timeTv = ViewHolder.get(convertView, R.id.status_logs_time_tv);

        JSONObject json = (JSONObject) getItem(position);
        statusTv.setText(json.optString("Status"));
        timeTv.setText(DateUtil.formatShowDate(json.optString("CreateTime")));

        int color = position == 0 ? 0xff019804 : 0xff666666;
        statusTv.setTextColor(color);
        timeTv.setTextColor(color);
        return convertView;
    }
}
