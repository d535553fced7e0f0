package com.sp.here.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * 五星评分条(小号星星，半星步进)，用于显示用户的评价等级。
 */
public class MyRatingBar extends RatingBar {

    public MyRatingBar(Context context) {
        this(context, null);
    }

    public MyRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.ratingBarStyleSmall);
        setNumStars(5);
        setStepSize(0.5f);
    }

    /**
     * 设置显示的星级，如 3.5
     */
    public void setStarRating(float rating) {
        setRating(rating);
    }
}
