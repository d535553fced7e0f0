/*
 * Shows a JSONArray of objects as one scrolling wheel in a full-screen popup and reports the
 * chosen object to a WheelChangedListener. Each row is labelled with the object's "Value" field,
 * and the row whose "Key" equals the default value is preselected. Every selection goes through
 * changed(): a scroll, a click (which also closes the popup after 300 ms), or a tap above the
 * pop_layout panel (which commits the current row and closes). The adapter reads the shared datas
 * array directly, so the row count and labels come from that array.
 */
package com.sp.here.t.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.util.AndroidUtil;
import com.android.widgets.wheel.OnWheelChangedListener;
import com.android.widgets.wheel.OnWheelClickedListener;
import com.android.widgets.wheel.WheelView;
import com.android.widgets.wheel.adapters.AbstractWheelTextAdapter;
import com.sp.here.R;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WheelViewPicker extends PopupWindow {
	private View view;

	public WheelViewPicker(final Activity context,
			WheelChangedListener changedListener, JSONArray datas,
			String defaultValue) {
		super(context);

		this.changedListener = changedListener;
		this.datas = datas;
		this.defaultValue = defaultValue;

		view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.data_picker_wheelview, null);
		initDateWheelView(context);
		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// An ARGB colour with partial alpha, so the screen behind the popup shows through dimmed.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The content view fills the screen, so a finger lifted above the top of
				// pop_layout counts as a tap outside the panel. It commits the current row before
				// dismissing. Returning true consumes every touch on this view.
				int height = view.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						changed(mWheel.getCurrentItem());
						dismiss();
					}
				}
				return true;
			}
		});
	}

	protected void initDateWheelView(Activity context) {
		mWheel = (WheelView) view.findViewById(R.id.wheelview);
		mAdapter = new WheelAdapter(context);

		// getIndexOfItem returns 0 when no Key matches, so an unknown default opens the wheel on
		// the first row.
		int currentIndex = mAdapter.getIndexOfItem(defaultValue);
		mWheel.setViewAdapter(mAdapter);
		mWheel.setCurrentItem(currentIndex);

		mWheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				changed(newValue);
			}
		});
		mWheel.addClickingListener(new OnWheelClickedListener() {
			public void onItemClicked(WheelView wheel, int itemIndex) {
				mWheel.setCurrentItem(itemIndex);
				changed(itemIndex);
				// The delay keeps the clicked row visible briefly before the popup closes.
				mWheel.postDelayed(new Runnable() {
					public void run() {
						dismiss();
					}
				}, 300);
			}
		});
	}

	private void changed(int index) {
		if (changedListener != null) {
			// getItem gives null when datas is null or the index has no object, and that null is
			// passed on to the listener.
			changedListener.dataChanged(mAdapter.getItem(index));
		}
	}

	public interface WheelChangedListener {
		void dataChanged(JSONObject newData);
	}

	private WheelView mWheel;
	private WheelChangedListener changedListener;
	private String defaultValue;
	private WheelAdapter mAdapter;
	private JSONArray datas;

	private class WheelAdapter extends AbstractWheelTextAdapter {
		protected WheelAdapter(Context context) {
			super(context);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			TextView mTxt = new TextView(context);
			mTxt.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			mTxt.setTextColor(AndroidUtil.getColorStateList(R.color.black));
			mTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			mTxt.setGravity(Gravity.CENTER);
			// The label is the row object's "Value", or an empty string when the row has no
			// object.
			String each = (String) getItemText(index);
			mTxt.setText(each);
			mTxt.getPaint().setFakeBoldText(true);
			return mTxt;
		}

		@Override
		public int getItemsCount() {
			return datas == null ? 0 : datas.length();
		}

		@Override
		protected CharSequence getItemText(int index) {
			JSONObject each = getItem(index);
			return each == null ? "" : each.optString("Value");
		}

		public JSONObject getItem(int index) {
			return datas == null ? null : datas.optJSONObject(index);
		}

		/**
		 * Linear search by "Key". For keys [A, B] and txt "B" it returns 1. A null txt never
		 * equals optString's result, so it falls through to 0.
		 */
		public int getIndexOfItem(String txt) {
			for (int i = 0; datas != null && i < datas.length(); i++) {
				if (StringUtils.equals(txt,
						datas.optJSONObject(i).optString("Key"))) {
					return i;
				}
			}
			return 0;
		}
	}
}
