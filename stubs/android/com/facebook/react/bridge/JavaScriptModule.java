// Stand-in for React Native's JavaScriptModule (the RN runtime can't run off-device): marks an interface implemented in JS.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
