// Stand-in for React Native's ViewManager (the RN runtime can't run off-device): a native view type that JS can create.
package com.facebook.react.uimanager;

public abstract class ViewManager {

    public abstract String getName();
}
