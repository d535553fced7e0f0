/*
 * Holds one custom permission name as a string constant.
 */
package com.sp.here;

public final class Manifest {

	public static final class permission
	{
	public static final String JPUSH_MESSAGE="com.sp.here.permission.JPUSH_MESSAGE";
	}
}
