/*
 * Renders a JSON array of addresses as route rows: the first row shows a start icon, the last an
 * end icon, and every row between them a pass icon. Each row's text joins the province, city,
 * district and detail fields of its JSONObject. getView relies on the superclass for mInflater,
 * getItem and getLength, and calls formatShowAddress to build the text.
 */
package com.sp.here.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.sp.here.R;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class AddressCountAdapter extends JsonArrayAdapter {

    public AddressCountAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.order_free_address_cout_item, null);
        }

        ImageView starImg = ViewHolder.get(convertView, R.id.order_free_address_cout_address_img);
        TextView startTv = ViewHolder.get(convertView, R.id.order_free_address_cout_address_tv);

        JSONObject json = (JSONObject) getItem(position);

        // With a single item, position 0 is also the last position, and this first branch wins, so
        // that row gets the start icon.
        if (position == 0) {
            starImg.setImageResource(R.drawable.ic_start);
        } else if(position == getLength() - 1) {
            starImg.setImageResource(R.drawable.ic_end);
        } else {
            starImg.setImageResource(R.drawable.ic_pass);
        }

        startTv.setText(formatShowAddress(json, "DProvince", "DCity", "DCaton", "Address"));

        return convertView;
    }

    public String formatShowAddress(JSONObject json, String pKey, String cKey, String dKey, String aKey) {
        String pro   = json.optString(pKey);
        String cCity = json.optString(cKey);

        // When province equals city, the city is dropped so it isn't printed twice; for example
        // pro "A", city "A", district "B", address "C" gives "A B C" instead of "A A B C".
        // optString returns an empty string for missing keys, so absent fields leave extra spaces
        // rather than throwing.
        if(StringUtils.equals(pro, cCity)) {
            return String.format("%s %s %s", pro, json.optString(dKey), json.optString(aKey));
        }

        return String.format("%s %s %s %s", pro, cCity, json.optString(dKey), json.optString(aKey));
    }
}
