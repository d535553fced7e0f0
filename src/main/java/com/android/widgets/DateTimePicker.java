/*
 * Bottom-sheet popup for picking a date and time on five wheels (year, month, day, hour, minute),
 * which reports the choice as a formatted string. The constructor inflates the layout, seeds every
 * wheel from defaultDate through the shared cal field, and attaches one shared change listener to
 * all wheels. That listener resizes the day wheel to the month's length and moves the selection
 * forward to the present when it falls in the past. It then passes getCurrentDate() to the
 * DateTimePickerChangedListener. A release above the sheet also reports the current value before
 * the popup closes.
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
import android.view.ViewGroup.LayoutParams;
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
 * 日期选择器
 */
public class DateTimePicker extends PopupWindow implements OnClickListener
{

    /**
     * The year wheel covers START_YEAR to END_YEAR inclusive, and each wheel index maps to index +
     * START_YEAR; both the setup code and getCurrentDate rely on this offset.
     */
    private int START_YEAR = 1900, END_YEAR = 2200;

    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private WheelView hourWheel;
    private WheelView minuteWheel;

    /**
     * Starts at the current moment; initDateWheelView overwrites it with defaultDate when that
     * parses, so the wheels open on now otherwise.
     */
    private Calendar cal = Calendar.getInstance();
    private DateTimePickerChangedListener dateTimeChangedListener;

    /**
     * Replaced with a new adapter, not updated, whenever year or month changes, so the day wheel's
     * range matches the chosen month's length.
     */
    private NumericWheelAdapter dayAdapter;

    private String defaultDate;
    private View view;

    public DateTimePicker(Activity context, DateTimePickerChangedListener dateChangedListener, String defaultDate)
    {
        super(context);

        this.dateTimeChangedListener = dateChangedListener;
        this.defaultDate = defaultDate;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.popup_pick_date_time, null);
        //确认
        view.findViewById(R.id.finish_btn).setOnClickListener(this);
        // Must run after the layout is inflated because it looks the wheels up in view, and it
        // fills the wheel fields that getCurrentDate reads.
        initDateWheelView(context);
        this.setContentView(view);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        // The popup fills the whole screen with this dim backdrop; the visible sheet is pop_layout
        // inside view, and the dimmed area around it is what the touch handler below treats as
        // outside.
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        this.setBackgroundDrawable(dw);
        view.setOnTouchListener(new OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                // Touch coordinates are relative to the root view, so a release above the top edge
                // of pop_layout counts as a tap on the dimmed area outside the sheet.
                int height = view.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    if (y < height)
                    {
                        if (dateTimeChangedListener != null)
                        {
                            // Reports the current selection before closing, so closing by tapping
                            // outside still delivers a value.
                            dateTimeChangedListener.dateTimePickerChanged(getCurrentDate());
                        }
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root, so none reach views beneath the
                // popup.
                return true;
            }
        });
    }

    public void onClick(View v)
    {
        // Only closes the popup; the listener has already received a value on each wheel change.
        if (v.getId() == R.id.finish_btn)
        {
            dismiss();
        }
    }

    /**
     * Builds "year-MM-dd HH:mm" from wheel indexes: month and day items are zero-based, so 1 is
     * added, while hour and minute items equal their values. For example month item 2 becomes 3
     * and is padded to "03", and hour 9 becomes "09"; the year is printed without padding.
     */
    private String getCurrentDate()
    {
        int year = yearWheel.getCurrentItem() + START_YEAR;
        int month = monthWheel.getCurrentItem() + 1;
        int day = dayWheel.getCurrentItem() + 1;
        
        int hour = hourWheel.getCurrentItem();
        int minute = minuteWheel.getCurrentItem();
        
        return String.format("%d-%s-%s %s:%s", year, (month < 10 ? "0" + month : "" + month), (day < 10 ? "0" + day : "" + day),hour < 10 ? "0" + hour : String.valueOf(hour),minute < 10 ? "0" + minute : String.valueOf(minute));
    }

    protected void initDateWheelView(final Activity context)
    {
        yearWheel = (WheelView) view.findViewById(R.id.year);
        monthWheel = (WheelView) view.findViewById(R.id.month);
        dayWheel = (WheelView) view.findViewById(R.id.day);
        hourWheel = (WheelView)view.findViewById(R.id.hour);
        minuteWheel = (WheelView)view.findViewById(R.id.minute);

        // Month numbers are held as strings to match the String.valueOf lookups below: these
        // months have 31 and 30 days, and any other month (only February) gets 28 or 29 by the
        // leap-year rule.
        String months_big[] = new String[]{"1","3","5","7","8","10","12"};
        String months_little[] = new String[]{"4","6","9","11"};
        
        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);
        
        try
        {
            // A parse failure is swallowed, leaving cal at the current time.
            cal.setTime(DateUtil.REFRESH_FORMAT.parse(defaultDate));
        } catch (Exception e)
        {
        }
        
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which matches the month wheel index directly but needs +1
        // for the day-count lookup.
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DATE);
        
        /*年*/
        NumericWheelAdapter yearAdapter = new NumericWheelAdapter(context, START_YEAR, END_YEAR);
        yearAdapter.setTextSize(18);
        yearWheel.setViewAdapter(yearAdapter);
        // A cyclic wheel wraps from END_YEAR back to START_YEAR and the other way.
        yearWheel.setCyclic(true);
        // Converts the year to a wheel index: year 2000 gives item 100.
        yearWheel.setCurrentItem(year - START_YEAR);

        /*月*/
        NumericWheelAdapter monthAdapter = new NumericWheelAdapter(context, 1, 12);
        monthWheel.setViewAdapter(monthAdapter);
        monthAdapter.setTextSize(18);
        monthWheel.setCyclic(true);        
        monthWheel.setCurrentItem(month);

        /*日*/
        dayWheel.setCyclic(true);

        // Sets the initial day range. The leap-year test is the Gregorian rule, divisible by 4 but
        // not by 100, or divisible by 400, so 1900 gets 28 days and 2000 gets 29.
        if(list_big.contains(String.valueOf(month+1)))
        {
            dayAdapter = new NumericWheelAdapter(context, 1, 31);
        }
        else if(list_little.contains(String.valueOf(month+1)))
        {
            dayAdapter = new NumericWheelAdapter(context, 1, 30);
        }
        else
        {
            if((year%4==0 && year%100!=0) || (year%400 == 0))
            {
                dayAdapter = new NumericWheelAdapter(context, 1, 29);
            }
            else
            {
                dayAdapter = new NumericWheelAdapter(context, 1, 28);
            }
        }
        dayAdapter.setTextSize(18);
        dayWheel.setViewAdapter(dayAdapter);
        // day - 1 turns the day of the month into a zero-based wheel item.
        dayWheel.setCurrentItem(day - 1);

        // One listener is shared by all five wheels, and the wheel argument tells which one moved.
        // Only a year or month change rebuilds the day adapter; day, hour and minute changes go
        // straight to the past-time check and the callback.
        OnWheelChangedListener wheelListener = new OnWheelChangedListener()
        {
            public void onChanged(WheelView wheel, int oldValue, int newValue)
            {                
                
                 if (wheel == yearWheel)//选择控件为年
                 {
                     // The new year is combined with the month currently shown to size the day
                     // wheel.
                     int year_num = newValue + START_YEAR;
                     if (list_big.contains(String.valueOf(monthWheel.getCurrentItem() + 1)))
                     {
                         dayAdapter = new NumericWheelAdapter(context, 1, 31);
                     }
                     else if (list_little.contains(String.valueOf(monthWheel.getCurrentItem() + 1)))
                     {
                         dayAdapter = new NumericWheelAdapter(context, 1, 30);
                     }
                     else
                     {
                         if((year_num%4==0 && year_num%100!=0) || (year_num%400 == 0))
                         {
                             dayAdapter = new NumericWheelAdapter(context, 1, 29);
                         }
                         else
                         {
                             dayAdapter = new NumericWheelAdapter(context, 1, 28);
                         }
                     }
                     dayAdapter.setTextSize(18);
                     dayWheel.setViewAdapter(dayAdapter);
                 }
                 else if (wheel == monthWheel)//选择控件为月
                 {
                     // newValue is zero-based, so item 1 gives month 2, which falls through to the
                     // leap-year branch.
                     int month_num = newValue + 1;
                     if (list_big.contains(String.valueOf(month_num)))
                     {
                         dayAdapter = new NumericWheelAdapter(context, 1, 31);
                     }
                     else if (list_little.contains(String.valueOf(month_num)))
                     {
                         dayAdapter = new NumericWheelAdapter(context, 1, 30);
                     }
                     else
                     {
                         // The year comes from the year wheel's current item, because only the
                         // month changed.
                         if((((yearWheel.getCurrentItem()+START_YEAR)%4==0 && (yearWheel.getCurrentItem()+START_YEAR)%100!=0) || ((yearWheel.getCurrentItem()+START_YEAR)%400 == 0)))
                         {
                             dayAdapter = new NumericWheelAdapter(context, 1, 29);
                         }
                         else
                         {
                             dayAdapter = new NumericWheelAdapter(context, 1, 28);
                         }
                     }
                     dayAdapter.setTextSize(18);
                     dayWheel.setViewAdapter(dayAdapter);
                 }
                //比较所选时间是否小于当前时间
                long ts = DateUtil.tsParseToLong(getCurrentDate());
                if(ts < System.currentTimeMillis())
                {
                    // This local Calendar shadows the field cal, so the field keeps the value used
                    // at setup.
                    Calendar cal = Calendar.getInstance();              
                    
                    yearWheel.setCurrentItem(cal.get(Calendar.YEAR) - START_YEAR, true);              
                    monthWheel.setCurrentItem(cal.get(Calendar.MONTH) , true);      
                    dayWheel.setCurrentItem(cal.get(Calendar.DAY_OF_MONTH) - 1, true);
              
                    // Hour and minute are set without animation, unlike the three date wheels
                    // above.
                    hourWheel.setCurrentItem(cal.get(Calendar.HOUR_OF_DAY));
                   
                    minuteWheel.setCurrentItem(cal.get(Calendar.MINUTE));
                }
                
                if (dateTimeChangedListener != null)
                {
                    // getCurrentDate is called again after any move to the present, so the
                    // listener sees the adjusted value.
                    dateTimeChangedListener.dateTimePickerChanged(getCurrentDate());
                }
            }
        };
        
        //小时
        NumericWheelAdapter hourAdapter = new NumericWheelAdapter(context, 0, 23,"%02d");
        hourWheel.setViewAdapter(hourAdapter);    
        hourAdapter.setTextSize(18);
        hourWheel.setCurrentItem(cal.get(Calendar.HOUR_OF_DAY));
        
        /* 分钟*/
        NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(context, 0, 59,"%02d");
        minuteWheel.setViewAdapter(minuteAdapter);        
        minuteWheel.setCurrentItem(cal.get(Calendar.MINUTE));
        minuteAdapter.setTextSize(18);

        // Listeners are added only after every wheel has its initial item, so none of the setup
        // calls above can reach the callback.
        yearWheel.addChangingListener(wheelListener);
        monthWheel.addChangingListener(wheelListener);
        dayWheel.addChangingListener(wheelListener);
    
        hourWheel.addChangingListener(wheelListener);
        minuteWheel.addChangingListener(wheelListener);
    }

    /**
     * Receives the getCurrentDate string on each wheel change and when the user taps outside the
     * sheet.
     */
    public interface DateTimePickerChangedListener
    {
        void dateTimePickerChanged(String time);
    }

}
