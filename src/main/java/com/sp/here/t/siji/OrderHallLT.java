/*
 * Hosts a React Native screen inside a lazily created fragment: when its view is built, a
 * ReactInstanceManager is created from the bundled JS asset and a gesture-enabled root view starts
 * the "sphere" app with the initial route "OrderHall". The latest manager is kept in a public
 * static field shared with other code, and the fragment also keeps its own copy so it can destroy
 * the exact one it built. The lazy lifecycle hooks forward pause, resume and destroy to the
 * manager, the fragment start publishes the current React context to CommModule, and selected
 * activity results are passed on to the JS side.
 */
package com.sp.here.t.siji;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.AppCc;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;
import com.horcrux.svg.SvgPackage;
import com.reactnative.ivpusic.imagepicker.PickerPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.shizhefei.fragment.LazyFragment;
import com.sp.here.t.rn.CommModule;
import com.sp.here.t.rn.CommPackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;
import com.swmansion.reanimated.ReanimatedPackage;
import com.th3rdwave.safeareacontext.SafeAreaContextPackage;

import java.util.Arrays;
import java.util.List;

/**
 * 订单大厅页面，加载 React Native 的 OrderHall 路由
 *
 */

public class OrderHallLT extends LazyFragment implements DefaultHardwareBackBtnHandler {
    /**
     * Every view creation overwrites this field, so it always refers to the most recently built
     * manager.
     */
    public static ReactInstanceManager mReactInstanceManager;
    /** The manager this view built, destroyed with the view even when a newer one took the static field. */
    private ReactInstanceManager ownReactInstanceManager;
    private RNGestureHandlerEnabledRootView mReactRootView;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        AppCc.isOrderHallLT = false;
        mReactRootView = new RNGestureHandlerEnabledRootView(getActivity());

        // Developer support is off, so the JS comes from the index.android.bundle asset, and the
        // manager starts in the RESUMED state.
        mReactInstanceManager = ReactInstanceManager.builder()
                .setApplication(getActivity().getApplication())
                .setCurrentActivity(getActivity())
                .setBundleAssetName("index.android.bundle")
                .setJSMainModulePath("index")
                .addPackages(getPackages())
                .setUseDeveloperSupport(false)
                .setInitialLifecycleState(LifecycleState.RESUMED)
                .build();
        // Kept separately so onDestroyViewLazy destroys this view's manager even if the static
        // field was replaced.
        ownReactInstanceManager = mReactInstanceManager;
        Bundle bundle1 = new Bundle();
        bundle1.putString("initialRoute", "OrderHall");
        // "sphere" must match the component name the JS bundle registers; the bundle is passed in
        // as initial props carrying the route.
        mReactRootView.startReactApplication(mReactInstanceManager, "sphere", bundle1);
        setContentView(mReactRootView);
    }

    private List<ReactPackage> getPackages() {
        // Each native module that the bundled JS calls must come from one of these packages.
        return Arrays.<ReactPackage>asList(
                new MainReactPackage(),
                new CommPackage(),
                new SvgPackage(),
                new PickerPackage(),
                new RNCWebViewPackage(),
                new RNGestureHandlerPackage(),

                new ReanimatedPackage(),
                new SafeAreaContextPackage()
        );
    }

    /**
     * Activity results are matched against these request codes before they are forwarded to React
     * Native.
     */
    private final int REQUEST_CODE_PICK_PHOTO_5T_REACT = 61111;
    private final int REQUEST_CODE_UPLOAD_FILE = 61110;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Photo-pick results are forwarded whatever their data, while upload-file results are
        // forwarded only when the intent carries a data string; in both cases only RESULT_OK is
        // passed on.
        if (requestCode == REQUEST_CODE_PICK_PHOTO_5T_REACT || ((requestCode == REQUEST_CODE_UPLOAD_FILE && (data != null && data.getDataString() != null)))) {
            // 多选
            if (resultCode == Activity.RESULT_OK) {
                mReactInstanceManager.onActivityResult(getActivity(), requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // React Native calls this when JS does not handle the back press, so the activity's
        // default back behaviour runs.
        super.getActivity().onBackPressed();
    }


    @Override
    protected void onPauseLazy() {
        super.onPauseLazy();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause(getActivity());
        }
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        if (mReactInstanceManager != null) {
            // Passing this fragment as the back-button handler routes unhandled back presses to
            // invokeDefaultOnBackPressed.
            mReactInstanceManager.onHostResume(getActivity(), this);
        }
    }

    @Override
    protected void onFragmentStartLazy() {
        // The current context can still be null if React Native has not finished creating it.
        CommModule.mContext = mReactInstanceManager.getCurrentReactContext();
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        // The host is told to destroy first, then the root view is unmounted, and the manager this
        // view built is destroyed last.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy(getActivity());
        }
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
        }
        if (ownReactInstanceManager != null) {
            ownReactInstanceManager.destroy();
        }
    }
}
