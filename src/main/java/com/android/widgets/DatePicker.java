/*
 * A full-screen popup with year, month and day wheels for picking one date, which it reports to a
 * listener as a year-month-day string with two-digit month and day. The constructor parses the
 * initial date, builds the wheels and attaches one change listener to all three. That listener
 * sets the day wheel's length for the month, optionally moves the date forward to tomorrow or back
 * to today, and reports each change. Tapping the finish button or the area above the inner layout
 * reports the current date once more and closes the popup.
 */
package com.android.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.util.DateUtil;
import com.android.widgets.wheel.OnWheelChangedListener;
import com.android.widgets.wheel.WheelView;
import com.android.widgets.wheel.adapters.NumericWheelAdapter;
import com.sp.here.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 单日选择器弹出窗口
 */
public class DatePicker extends PopupWindow implements OnClickListener {

	/**
	 * The year wheel covers 1900 through 2200; item i stands for year START_YEAR + i.
	 */
	private int START_YEAR = 1900, END_YEAR = 2200;
	/**
	 * Starts at the current time and is overwritten by defaultDate when that parses.
	 */
	private Calendar cal = Calendar.getInstance();
	/**
	 * 回调监听
	 * 
	 */
	public interface DatePickerChangedListener {
		/**
		 * 根据用户选择的时间调用的函数
		 * 
		 * @param currentDate
		 *            选择好的时间
		 */
		void datePickerChanged(String currentDate);
	}

	/**
	 * May be null, in which case every report is skipped.
	 */
	private DatePickerChangedListener mDateChangedListener;

	/**
	 * Delegates with regMode false.
	 */
	public DatePicker(Activity context, DatePickerChangedListener dateChangedListener,String defaultDate,boolean afterMode) {
		this(context, dateChangedListener, defaultDate, afterMode, false);
	}
	
	/**
	 * afterMode moves a date earlier than tomorrow up to tomorrow; regMode moves a date whose
	 * parsed time is later than now back to today.
	 */
	private boolean afterMode, regMode;
	private String defaultDate;
	/**
	 * 弹框构造
	 * @param context
	 * @param dateChangedListener
	 * @param afterMode 选取的时间 不能早于明天
	 * @param regMode 选取的时间 不能大于当前
	 */
	public DatePicker(Activity context, DatePickerChangedListener dateChangedListener,String defaultDate,boolean afterMode, boolean regMode) {
		super(context);
		mDateChangedListener = dateChangedListener;
		this.defaultDate = defaultDate;
		this.afterMode = afterMode;
		this.regMode = regMode;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.popup_pick_date, null);
		view.findViewById(R.id.finish_btn).setOnClickListener(this);
		initDateWheelView(context);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
		view.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// An up event above the top of pop_layout confirms the choice, reporting the date
				// before dismissing.
				int height = view.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						if (mDateChangedListener != null) {
							mDateChangedListener.datePickerChanged(getCurrentDate());
						}
						dismiss();
					}
				}
				// Consumes every touch on the root view, so none pass through.
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.finish_btn) {
			if (mDateChangedListener != null) {
				mDateChangedListener.datePickerChanged(getCurrentDate());
			}
			dismiss();
		}
	}

	/**
	 * Month and day are zero-padded: year item 124, month item 2 and day item 8 give 2024-03-09.
	 */
	private String getCurrentDate() {
		int year = yearWheel.getCurrentItem() + START_YEAR;
		int month = monthWheel.getCurrentItem() + 1;
		int day = dayWheel.getCurrentItem() + 1;
		return String.format("%d-%s-%s", year, (month < 10 ? "0" + month : ""+month),
				(day < 10 ? "0" + day : ""+day));
	}

	private View view;

	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;

	
    
	private NumericWheelAdapter dayAdapter ;
	/**
	 * 初始化时间滑轮
	 */
	protected void initDateWheelView(final Activity context) {
		yearWheel = (WheelView) view.findViewById(R.id.year);
		monthWheel = (WheelView) view.findViewById(R.id.month);
		dayWheel = (WheelView) view.findViewById(R.id.day);
		String months_big[] = { "1", "3", "5", "7", "8", "10", "12" };
		String months_little[] = { "4", "6", "9", "11" };
		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);
		// 年
		try {
			// With a null or unparsable defaultDate the exception is ignored and the wheels open
			// on today.
			cal.setTime(DateUtil.DATE_FORMAT.parse(defaultDate));
		} catch (Exception e) {
		}
		int year = cal.get(Calendar.YEAR);
		// Calendar months are 0-based, which matches the month wheel's item index.
		int month = cal.get(Calendar.MONTH );
		int day = cal.get(Calendar.DATE);
		NumericWheelAdapter yearAdapter = new NumericWheelAdapter(context,
				START_YEAR, END_YEAR);
		yearAdapter.setTextSize(18);
		yearWheel.setViewAdapter(yearAdapter);
		yearWheel.setCyclic(true);
		yearWheel.setCurrentItem(year - START_YEAR);
		// 月
		NumericWheelAdapter monthAdapter = new NumericWheelAdapter(context, 1, 12);
		monthWheel.setViewAdapter(monthAdapter);
		monthAdapter.setTextSize(18);
		monthWheel.setCyclic(true);
		monthWheel.setCurrentItem(month );
		// 日
		dayWheel.setCyclic(true);
		// Day count by month: 31 for months in the big list, 30 for the little list, 29 for
		// February in leap years, else 28. For example, 1900 divides by 100 but not by 400, so its
		// February has 28 days.
		if (list_big.contains(String.valueOf(month + 1))) {
			dayAdapter = new NumericWheelAdapter(context, 1, 31);
		} else if (list_little.contains(String.valueOf(month + 1))) {
			dayAdapter = new NumericWheelAdapter(context, 1, 30);
		} else {
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
				dayAdapter = new NumericWheelAdapter(context, 1, 29);
			else
				dayAdapter = new NumericWheelAdapter(context, 1, 28);
		}
		
		dayAdapter.setTextSize(18);
		dayWheel.setViewAdapter(dayAdapter);
		// Day items are 0-based, so the 9th is item 8.
		dayWheel.setCurrentItem(day -1);

		// Shared by all three wheels; a day change skips both resizing branches and runs only the
		// mode checks and the report.
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Recomputes the day count for the new year with the current month, so only
				// February changes length.
				if (wheel == yearWheel) {
					int year_num = newValue + START_YEAR;
					if (list_big
							.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
						dayAdapter = new NumericWheelAdapter(context, 1, 31);
					} else if (list_little.contains(String.valueOf(monthWheel
							.getCurrentItem() + 1))) {
						dayAdapter = new NumericWheelAdapter(context, 1, 30);
					} else {
						if ((year_num % 4 == 0 && year_num % 100 != 0)
								|| year_num % 400 == 0)
							dayAdapter = new NumericWheelAdapter(context, 1, 29);
						else
							dayAdapter = new NumericWheelAdapter(context, 1, 28);
					}
					dayAdapter.setTextSize(18);
					// Each change installs a new adapter in place of the old one.
					dayWheel.setViewAdapter(dayAdapter);
					
				} else if (wheel == monthWheel) {
					// newValue is the 0-based month item.
					int month_num = newValue + 1;
					if (list_big.contains(String.valueOf(month_num))) {
						dayAdapter = new NumericWheelAdapter(context, 1, 31);
					} else if (list_little.contains(String.valueOf(month_num))) {
						dayAdapter = new NumericWheelAdapter(context, 1, 30);
					} else {
						if (((yearWheel.getCurrentItem() + START_YEAR) % 4 == 0 && (yearWheel
								.getCurrentItem() + START_YEAR) % 100 != 0)
								|| (yearWheel.getCurrentItem() + START_YEAR) % 400 == 0)
							dayAdapter = new NumericWheelAdapter(context, 1, 29);
						else
							dayAdapter = new NumericWheelAdapter(context, 1, 28);
					}
					dayAdapter.setTextSize(18);
					dayWheel.setViewAdapter(dayAdapter);
				}
				if (afterMode) {//时间 不能早于明天
					// Both sides are parsed from date strings, so the time of day drops out; an
					// earlier choice animates all three wheels to tomorrow.
					long ts = DateUtil.parseToLong(getCurrentDate());
					Calendar cal = Calendar.getInstance();
					// A local that shadows the field, so the field's date is left alone.
					cal.add(Calendar.DATE, 1);
					if (ts < DateUtil.parseToLong(DateUtil.DATE_FORMAT.format(cal.getTime()))) {//如果所选时间早于明天 强制设置时间 为明天
						yearWheel.setCurrentItem(cal.get(Calendar.YEAR) - START_YEAR, true);
						monthWheel.setCurrentItem(cal.get(Calendar.MONTH), true);
						dayWheel.setCurrentItem(cal.get(Calendar.DAY_OF_MONTH) - 1, true);
					}
				}
				if (regMode) {//如果 时间 要小于当前
					long ts = DateUtil.parseToLong(getCurrentDate());
					// Compared against the current instant rather than against today's date
					// string.
					if (ts > System.currentTimeMillis()) {
						Calendar cal = Calendar.getInstance();
						yearWheel.setCurrentItem(cal.get(Calendar.YEAR) - START_YEAR, true);
						monthWheel.setCurrentItem(cal.get(Calendar.MONTH), true);
						dayWheel.setCurrentItem(cal.get(Calendar.DAY_OF_MONTH) - 1, true);
					}
				}
				// Reports after every change, including one forced by the mode checks above.
				if (mDateChangedListener != null) {
					mDateChangedListener.datePickerChanged(getCurrentDate());
				}
			}
		};
		yearWheel.addChangingListener(wheelListener);
		monthWheel.addChangingListener(wheelListener);
		dayWheel.addChangingListener(wheelListener);
	}
	
}
