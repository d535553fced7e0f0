/*
 * A NoScrollView that intercepts a touch stream only when the parent's own interception test and a
 * gesture detector both accept it. The detector accepts drags that are at least as vertical as
 * horizontal, so horizontal drags stay with the child views.
 */
package com.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class CustomScrollView extends NoScrollView {

    // 纵向的检测
    private GestureDetector mGestureDetector;
    /**
     * Reset to true at each down and up event, so every gesture is judged afresh.
     */
    private boolean canScroll=true;

    public CustomScrollView(Context context, AttributeSet attrs) {
    	super(context, attrs);

        // 为ScrollView下的listview的滚动做判断处理，如果是纵向滚动，屏蔽scrollview的滚动，否则直接屏蔽listView的事件
        mGestureDetector = new GestureDetector(new YScrollDetector());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(ev.getAction()==MotionEvent.ACTION_DOWN||ev.getAction()==MotionEvent.ACTION_UP){
            canScroll=true;
        }
        // Because && short-circuits, the detector sees an event only when the parent's test has
        // already returned true.
        return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev) ? true : false;
    }

     class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            // Once a gesture is judged horizontal, it stays so until ACTION_UP or the next ACTION_DOWN resets canScroll.
            // Later vertical drift then cannot take it over.
            if(canScroll){
                // Equal distances count as vertical.
                if(Math.abs(distanceY)>=Math.abs(distanceX)){
                    canScroll=true;
                }else{
                    canScroll=false;
                }
            }

            return canScroll;
        }
    }

}
