/*
 * Declares a single callback through which a task count, as an int, is handed to a listener.
 */
package com.sp.here.t.fragment.listener;

public interface TaskRefreshCountListener {
    public  void taskRefreshCount(int count);
}
