/*
 * Lists Area entries with a check mark on the selected row, and shows the province name when an
 * entry's own name is blank. Clicks on the row text go through the shared onClickListener, which
 * stores the tagged index via setSelectedPosition and then notifies the OnItemClickListener.
 * getView styles rows whose first label part equals one of three fixed strings in a fixed color
 * and size and makes them unclickable. A position arrow can appear on row 1, but only while
 * AppCc.eProPos is 1.
 */
package com.sp.here.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.AppCc;
import com.sp.here.R;
import com.sp.here.mode.Area;
import com.sp.here.util.OnItemClickListener;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/*
 * 结束地区适配器
 */
public class EndRightContentAdapter extends BaseAdapter {
    private Context context;
    private List<Area> alist;
    private LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;
    private View.OnClickListener onClickListener;

    /**
     * Starts at 0, but nothing is marked until setSelectedPosition fills selectedText.
     */
    public int selectedPos = 0;
    private String selectedText = "";

    public EndRightContentAdapter(Context context, List<Area> aList, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.alist = aList;
        this.mOnItemClickListener=onItemClickListener;
        mInflater = LayoutInflater.from(context);
        init();
    }

    private void init() {
        onClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                selectedPos = (Integer) v.getTag();
                setSelectedPosition(selectedPos);

                if(mOnItemClickListener != null){
                    mOnItemClickListener.onItemClick(v, selectedPos);
                }
            }
        };
    }

    /**
     * The match key is the Area's name, or its province name when the name is blank, so
     * province-only entries can still be marked. getView compares against both fields.
     */
    public void setSelectedPosition(int pos){
        if(alist!=null&&pos<alist.size()){
        this.selectedPos = pos;
        String regionName = alist.get(pos).getName();
        String provinceName = alist.get(pos).getProName();
            if(StringUtils.isNotBlank(regionName)) {
                this.selectedText = regionName;
            }else{
                this.selectedText = provinceName;
            }
        notifyDataSetChanged();
        }
    }

    /**
     * Returns -1 when the list is null or the stored index is no longer below the list size.
     */
    public int getSelectedPosition(){
        if(alist!=null&&selectedPos<alist.size()){
            return  selectedPos;
        }else{
            return -1;
        }
    }

    @Override
    public int getCount() {
        return alist.size();
    }

    @Override
    public Object getItem(int position) {
        return alist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EndRightContentAdapter.ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new EndRightContentAdapter.ViewHolder();
            convertView = mInflater.inflate(R.layout.choose_right_item, parent, false);
            viewHolder.tv_cityName = (TextView) convertView
                    .findViewById(R.id.tv_cityName);
            viewHolder.layout_choose = (RelativeLayout) convertView.findViewById(R.id.layout_choose);
            viewHolder.img_cityName = (ImageView) convertView.findViewById(R.id.img_cityName);
            viewHolder.img_current_position = (ImageView) convertView.findViewById(R.id.img_current_position);
            // The layout's own colors and pixel size are captured once per inflated row. This lets
            // label styling on one row be undone when the view is recycled for an ordinary row.
            viewHolder.defaultTextColors = viewHolder.tv_cityName.getTextColors();
            viewHolder.defaultTextSize = viewHolder.tv_cityName.getTextSize();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EndRightContentAdapter.ViewHolder) convertView.getTag();
        }
        viewHolder.tv_cityName.setTag(position);

        Area area = alist.get(position);
        // For a blank name, city[0] is that blank string, and the province name is displayed
        // instead.
        String[] city = area.getName().split("-");
        if(StringUtils.isNotBlank(area.getName())) {
            viewHolder.tv_cityName.setText(city[0]);
        }else{
            viewHolder.tv_cityName.setText(area.getProName());
        }
        // Every row gets the same background; selection shows only through img_cityName.
        viewHolder.layout_choose.setBackgroundResource(R.color.bg_color);
        // A row is checked when its non-blank name equals the selection or its province name does;
        // selecting province-only entry "P" sets selectedText to "P", which matches through
        // getProName. The blank check keeps an empty selectedText from matching rows whose name is
        // also empty.
        if((selectedText.equals(area.getName())&&StringUtils.isNotBlank(area.getName()))||selectedText.equals(area.getProName())){
            viewHolder.img_cityName.setVisibility(View.VISIBLE);
        }else {
            viewHolder.img_cityName.setVisibility(View.GONE);
        }
        // setOnClickListener makes the TextView clickable again. It must therefore run before the
        // checks below, which turn clicking off for the fixed label rows.
        viewHolder.tv_cityName.setOnClickListener(onClickListener);

        // Each of the three fixed strings gets the ARGB color 0xFF1EB4B4, size 14 in scaled pixels
        // (the unit setTextSize(float) uses), and no click handling.
        if("\u5F53\u524D\u4F4D\u7F6E".equals(city[0])) {
            viewHolder.tv_cityName.setTextColor(0xFF1EB4B4);
            viewHolder.tv_cityName.setTextSize(14);
            viewHolder.tv_cityName.setClickable(false);
        }else if("\u5E38\u8DD1\u57CE\u5E02".equals(city[0])){
            viewHolder.tv_cityName.setTextColor(0xFF1EB4B4);
            viewHolder.tv_cityName.setTextSize(14);
            viewHolder.tv_cityName.setClickable(false);
        }else if("\u641C\u7D22\u8BB0\u5F55".equals(city[0])){
            viewHolder.tv_cityName.setTextColor(0xFF1EB4B4);
            viewHolder.tv_cityName.setTextSize(14);
            viewHolder.tv_cityName.setClickable(false);
        }else{
            viewHolder.tv_cityName.setTextColor(viewHolder.defaultTextColors);
            // The restore uses COMPLEX_UNIT_PX because getTextSize reported pixels; passing the
            // value to setTextSize(float) would read it as scaled pixels.
            viewHolder.tv_cityName.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.defaultTextSize);
        }
        //显示当前位置的箭头
        if(1 == AppCc.eProPos && 1 == position) {
            // On row 1, while AppCc.eProPos is 1, the arrow shows only if the displayed label part
            // is non-empty.
            if(StringUtils.isNotEmpty(city[0])) {
                viewHolder.img_current_position.setVisibility(View.VISIBLE);
            }else{
                viewHolder.img_current_position.setVisibility(View.GONE);
            }
            // If row 1 holds this fixed string, both the check mark and the arrow are hidden,
            // overriding the choices made above.
            if("\u5E38\u8DD1\u57CE\u5E02".equals(city[0])) {
                viewHolder.img_cityName.setVisibility(View.GONE);
                viewHolder.img_current_position.setVisibility(View.GONE);
            }
        }else{
            // All other rows hide the arrow explicitly so a recycled view never keeps it.
            viewHolder.img_current_position.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches a row's child views plus the TextView's original colors and pixel size, read once at
     * inflation.
     */
    class ViewHolder {
        TextView tv_cityName;
        RelativeLayout layout_choose;
        ImageView img_cityName;
        ImageView img_current_position;
        ColorStateList defaultTextColors;
        float defaultTextSize;
    }
}
