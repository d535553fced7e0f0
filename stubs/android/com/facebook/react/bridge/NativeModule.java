// Stand-in for React Native's NativeModule (the RN runtime can't run off-device): a native object JS calls by name.
package com.facebook.react.bridge;

public interface NativeModule {

    String getName();
}
