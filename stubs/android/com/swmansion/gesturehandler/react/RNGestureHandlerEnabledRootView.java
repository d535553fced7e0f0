// Stand-in for react-native-gesture-handler's RNGestureHandlerEnabledRootView (the RN runtime can't run off-device): a
// ReactRootView whose gestures would go to JS handlers.
package com.swmansion.gesturehandler.react;

import android.content.Context;

import com.facebook.react.ReactRootView;

public class RNGestureHandlerEnabledRootView extends ReactRootView {

    public RNGestureHandlerEnabledRootView(Context context) {
        super(context);
    }
}
