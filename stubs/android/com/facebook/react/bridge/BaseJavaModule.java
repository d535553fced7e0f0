// Stand-in for React Native's BaseJavaModule (the RN runtime can't run off-device): a native module, with constants for JS.
package com.facebook.react.bridge;

import java.util.Map;

import javax.annotation.Nullable;

public abstract class BaseJavaModule implements NativeModule {

    /** Values handed to JS once when the module is set up; none by default. */
    @Nullable
    public Map<String, Object> getConstants() {
        return null;
    }
}
