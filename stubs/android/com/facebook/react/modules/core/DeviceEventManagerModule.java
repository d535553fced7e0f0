// Stand-in for React Native's DeviceEventManagerModule (the RN runtime can't run off-device): holds the JS event emitter interface.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

import javax.annotation.Nullable;

public class DeviceEventManagerModule {

    private DeviceEventManagerModule() {
    }

    /** JS side of device events: emit sends an event with its data to the JS listeners of that name. */
    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, @Nullable Object data);
    }
}
