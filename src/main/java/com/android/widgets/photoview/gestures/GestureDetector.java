/*
 * Gesture detector contract: takes MotionEvents, reports to a settable listener, and exposes
 * whether it is scaling.
 */
package com.android.widgets.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

	public abstract boolean isScaling();

	public abstract void setOnGestureListener(OnGestureListener OnGestureListener);

	boolean onTouchEvent(MotionEvent ev);
}
