// Stand-in for xUtils 2's @OnClick (the library is not served): marks a method taking a View that ViewUtils.inject sets as the click listener of the given ids.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {

    int[] value();

    /** Parent view id for each id in value (by index); 0 or a missing entry means the whole root. */
    int[] parentId() default 0;
}
