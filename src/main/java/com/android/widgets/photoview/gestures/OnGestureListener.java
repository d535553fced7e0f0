/*
 * Callbacks a gesture detector fires for drag deltas, fling start and velocity, and scale factor
 * with focus.
 */
package com.android.widgets.photoview.gestures;

public interface OnGestureListener {

    public void onDrag(float dx, float dy);

    public void onFling(float startX, float startY, float velocityX,
            float velocityY);

    public void onScale(float scaleFactor, float focusX, float focusY);

}
