// Stand-in for React Native's @ReactMethod (the RN runtime can't run off-device): marks a module method JS may call.
package com.facebook.react.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactMethod {

    /** True when JS waits for the method and receives its return value. */
    boolean isBlockingSynchronousMethod() default false;
}
