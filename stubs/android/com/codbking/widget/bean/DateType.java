// Stand-in for PickTime's DateType (the library is not served): which fields the date dialog picks.
package com.codbking.widget.bean;

public enum DateType {
    /** Year, month and day. */
    TYPE_YMD
}
