/*
 * Lists Area entries showing the part of each name before the first hyphen, and marks the selected
 * row with a check image. A click on the text reads the row index from its tag and passes it to
 * setSelectedPosition, which stores the index and name and redraws the list. The click is then
 * reported to the OnItemClickListener. The selection match uses only the Area's full name.
 */
package com.sp.here.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sp.here.R;
import com.sp.here.mode.Area;
import com.sp.here.util.OnItemClickListener;

import java.util.List;

/*
 * 城市适配器
 */
public class OftenRightContentAdapter extends BaseAdapter {
    private Context context;
    private List<Area> alist;
    private LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;
    private View.OnClickListener onClickListener;

    /**
     * Starts at 0, while selectedText starts empty, so no row is checked unless an Area's name is
     * empty.
     */
    public int selectedPos = 0;
    private String selectedText = "";

    public OftenRightContentAdapter(Context context, List<Area> aList, OnItemClickListener onItemClickListener) {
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
     * Out-of-range positions are ignored. Otherwise the index and that Area's name are stored, and
     * notifyDataSetChanged redraws rows so the check mark moves.
     */
    public void setSelectedPosition(int pos){
        if(alist!=null&&pos<alist.size()){
        this.selectedPos = pos;
        this.selectedText = alist.get(pos).getName();
        notifyDataSetChanged();
        }
    }

    /**
     * Returns -1 when the list is null or selectedPos is not below the list size; for example, the
     * list was replaced with 2 items while selectedPos was 3.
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
        OftenRightContentAdapter.ViewHolder viewHolder = null;
        // findViewById runs only for newly inflated rows; recycled rows take their holder from the
        // view's tag.
        if (convertView == null) {
            viewHolder = new OftenRightContentAdapter.ViewHolder();
            convertView = mInflater.inflate(R.layout.choose_right_item, parent, false);
            viewHolder.tv_cityName = (TextView) convertView
                    .findViewById(R.id.tv_cityName);
            viewHolder.layout_choose = (RelativeLayout) convertView.findViewById(R.id.layout_choose);
            viewHolder.img_cityName = (ImageView) convertView.findViewById(R.id.img_cityName);
            viewHolder.img_current_position = (ImageView) convertView.findViewById(R.id.img_current_position);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OftenRightContentAdapter.ViewHolder) convertView.getTag();
        }
        // The index is written on every bind because recycled views are reused for different
        // positions.
        viewHolder.tv_cityName.setTag(position);

        Area area = alist.get(position);
        // "X-Y" displays as "X"; a name without a hyphen is shown whole.
        String[] city = area.getName().split("-");
        viewHolder.tv_cityName.setText(city[0]);
        // Both branches set the same background, so selection changes only img_cityName. Setting
        // visibility in both branches keeps recycled rows from showing a stale check mark.
        if(selectedText.equals(area.getName())){
            viewHolder.layout_choose.setBackgroundResource(R.color.bg_color);
            viewHolder.img_cityName.setVisibility(View.VISIBLE);
        }else {
            viewHolder.layout_choose.setBackgroundResource(R.color.bg_color);
            viewHolder.img_cityName.setVisibility(View.GONE);
        }
        viewHolder.tv_cityName.setOnClickListener(onClickListener);

        return convertView;
    }

    /**
     * Holds a row's looked-up child views so getView skips findViewById for recycled views.
     */
    class ViewHolder {
        TextView tv_cityName;
        RelativeLayout layout_choose;
        ImageView img_cityName;
        ImageView img_current_position;
    }
}
