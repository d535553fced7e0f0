/*
 * Lets the user pick a province, a city or a district, depending on the intent int "flag" (0, 1 or
 * 2). The list's first nine rows are fixed: a title, seven rows of up to four letter buttons, and
 * a divider. Each later row holds up to four place entries loaded from AppService. Tapping a
 * letter stores it in selectLetter and reloads the entries filtered by that letter. Tapping an
 * entry stores its name and id, redraws the list so the entry turns orange, and 200 ms later
 * finishes with result code 200.
 */
package com.sp.here.t.sub;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.android.util.AppUtil;
import com.android.widgets.MyButton;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sp.here.R;
import com.sp.here.core.AppService;
import com.sp.here.core.Constants;
import com.sp.here.t.BaseT;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddressPickerT extends BaseT {

	/**
	 * Name and id of the tapped entry; selectValue holds only the part of the name before the
	 * first "-".
	 */
	private String selectValue,selectId;
	private JSONArray datas;
	/**
	 * Level taken from the intent extra "flag". It chooses the data source in loadDatas and the
	 * word used in the missing-selection toast.
	 */
	private int flag;
	
	@ViewInject(R.id.listview)private ListView mListView;
	
	private MyAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signle_listview);
		initNaviHeadView();
		
		flag = getIntentInt("flag");
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setDivider(null);
		// No letter filter at start, and selectLetter is still null, so no letter button is
		// highlighted.
		loadDatas(null);
	}
	
	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "选位置");
	}
	
	/**
	 * flag 0 loads provinces, 1 loads the cities of the intent's "province", and 2 loads the
	 * districts of the intent's "city" inside that province; filtering by letter is left to
	 * AppService.
	 */
	private void loadDatas(String letter) {
		if(flag==0) {
			datas = AppService.getProvincesByLetter(letter);
		} else if(flag==1) {
			JSONObject provice = AppService.getProvinceByName(getIntentString("province"));
			datas = AppService.getSubItemsByParentAndLetter(provice, letter);
		} else if(flag==2) {
			JSONObject provice = AppService.getProvinceByName(getIntentString("province"));
			JSONObject city = AppService.getSubItemByParentName(provice, getIntentString("city"));
			datas = AppService.getSubItemsByParentAndLetter(city, letter);
		}
		
		// getCount and getItem read datas, so the list must be refreshed after every reload.
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onNaviRightClick(View v) {
		super.onNaviRightClick(v);
		if(StringUtils.isBlank(selectValue)) {
			// The level word follows flag: 0 gives province, 1 gives city, and any other value
			// gives district.
			toast(String.format("请选择%s", flag==0?"省":(flag==1?"市":"区")));
			return;
		} else {
			callBack();
		}
	}

	private void callBack() {
		Intent intent = new Intent();
		intent.putExtra("id", selectId);
		intent.putExtra("result", selectValue);
		// Result code 200 and the "id" and "result" extras are the values
		// AddressSelectT.onActivityResult reads.
		setResult(200, intent);
		goBack();
	}

	private class MyAdapter extends BaseAdapter {

		private final int FLAG_TEXT = 10;
		private final int FLAG_LAYOUT = 11;
		private final int FLAG_LINE = 12;
		
		private String selectLetter;
		
		@Override
		public int getViewTypeCount() {
			// Must stay above every value getItemViewType returns (10 to 12), because the list
			// treats view types as indexes below this count.
			return 13;
		}
		
		// row 0: title, rows 1-7: letters, row 8: divider line, rows 9+: data items
		@Override
		public int getItemViewType(int position) {
			return position==0?FLAG_TEXT:(position==8?FLAG_LINE:FLAG_LAYOUT);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int viewType = getItemViewType(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				switch (viewType) {
				case FLAG_TEXT:
					convertView = inflateView(R.layout.address_picker_title_cell);
					break;

				case FLAG_LAYOUT:
					convertView = inflateView(R.layout.address_picker_cell);
					viewHolder.btn0 = (MyButton) convertView.findViewById(R.id.btn0);
					viewHolder.btn1 = (MyButton) convertView.findViewById(R.id.btn1);
					viewHolder.btn2 = (MyButton) convertView.findViewById(R.id.btn2);
					viewHolder.btn3 = (MyButton) convertView.findViewById(R.id.btn3);
					break;
					
				case FLAG_LINE:
					convertView = inflateView(R.layout.address_picker_line_cell);
					break;
				}

				// Title and line rows get a holder whose buttons are null; only FLAG_LAYOUT rows
				// read the buttons.
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			if(viewType == FLAG_LAYOUT) {
				JSONArray each = (JSONArray) getItem(position);
				final MyButton[] btns = new MyButton[]{viewHolder.btn0,viewHolder.btn1,viewHolder.btn2,viewHolder.btn3};
				ColorStateList defaultColor = AppUtil.getColorStateList(R.color.dark_gray);
				ColorStateList selectColor = AppUtil.getColorStateList(R.color.white);
				for (int i=0; i<4; i++) {
					// Hide each button first, so a recycled row that had four buttons shows only
					// as many as this row has entries.
					btns[i].setVisibility(View.GONE);
					if(i<each.length()) {
						btns[i].setVisibility(View.VISIBLE);
						String txt = "";
						// Positions 1 to 7 are letter rows; position 0 is a title row and never
						// reaches this branch.
						if(position<8) {
							txt = each.optString(i);
							
							final String value = txt;
							final boolean selected = StringUtils.equals(selectLetter, txt);
							btns[i].setBackgroundResource(selected?R.drawable.pv_orange_btn:R.drawable.pv_gray_btn);
							btns[i].setTextColor(selected?selectColor:defaultColor);
							btns[i].setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									selectLetter = value;
									loadDatas(value);
								}
							});
						}
						if(position>8) {
							final JSONObject eachObj = each.optJSONObject(i);
							// Only the part of "name" before the first "-" is shown and compared
							// with selectValue, so "A-B" displays "A".
							String[] names = StringUtils.split(eachObj.optString("name"), "-");
							txt = names!=null&&names.length>0?names[0]:"";
							
							final String value = txt;
							final boolean selected = StringUtils.equals(selectValue, txt);
							final MyButton btn = btns[i];
							btn.setBackgroundResource(selected?R.drawable.pv_orange_btn:R.drawable.pv_gray_btn);
							btn.setTextColor(selected?selectColor:defaultColor);
							btn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									selectValue = value;
									selectId = eachObj.optString("id");
									// Redraw first so the tapped entry turns orange before the
									// delayed callBack closes the page.
									notifyDataSetChanged();
									btn.postDelayed(new Runnable() {
										@Override
										public void run() {
											callBack();
										}
									}, 200);
								}
							});
						}
						btns[i].setText(txt);
						
					}
				}
				
			}
			return convertView;
		}

		@Override
		public int getCount() {
			// Nine fixed rows plus one row per four entries, rounded up; 10 entries give 9 +
			// ceil(2.5) = 12 rows.
			return (int) (9+(datas==null?0:Math.ceil(datas.length()/4f)));
		}

		@Override
		public Object getItem(int position) {
			JSONArray each = new JSONArray();
			int index = 0;
			if(position>0&&position<8) {
				for (int i = 0; i < 4; i++) {
					// Letter row p takes letters (p-1)*4 to (p-1)*4+3, so row 3 takes 8 to 11.
					// Indexes past the end of Constants.letters are skipped, so the last rows may
					// be short or empty.
					index = (position-1)*4+i;
					if(Constants.letters.length>index)
						each.put(Constants.letters[index]);
				}
			} else if(position>8) {
				for (int i = 0; i < 4; i++) {
					// Data row p takes entries from (p-9)*4; with 10 entries, row 11 gets only
					// indexes 8 and 9.
					index = (position-9)*4+i;
					if(datas.length()>index) {
						each.put(datas.optJSONObject(index));
					}
				}
			}
			// Rows 0 and 8 get an empty array.
			return each;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
	}
	
	private class ViewHolder {
		MyButton btn0,btn1,btn2,btn3;
	}

}
